/*
 * Commits the homepage dialog when OK is pressed: finds the position of the checked button, takes
 * the current tab's URL for choice 1, then saves the URL and index and updates the fragment's
 * label.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.utl.R;

final class HomepageDialogListener implements DialogInterface.OnClickListener {

    final HomepageClickListener homepageClick;
    final RadioGroup radioGroup;
    final int[] settingIds;

    HomepageDialogListener(HomepageClickListener homepageClick, RadioGroup radioGroup, int[] settingIds) {
        this.homepageClick = homepageClick;
        this.radioGroup = radioGroup;
        this.settingIds = settingIds;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final int checkedButtonId = radioGroup.getCheckedRadioButtonId();
        // The position t of the checked id in settingIds becomes the stored index; with no button
        // checked the id is -1, nothing matches and nothing is saved.
        for (int t = 0; t < settingIds.length; t++) {
            if (checkedButtonId == settingIds[t]) {
                if (checkedButtonId == R.id.setting1) {
                    LightningView currTab = homepageClick.tabManager.getTab(homepageClick.tabManager.currentIndex);
                    // When the tab is null, homepageUrl keeps whatever value it had before.
                    if (currTab != null) {
                        homepageClick.fragment.homepageUrl = currTab.getUrl() ;
                    }
                }
                homepageClick.fragment.settings.putString("home", homepageClick.fragment.homepageUrl);
                homepageClick.fragment.textSizeIndex = t;
                // With no URL, the label falls back to the choice's name; for example, index 3
                // with a null homepageUrl shows getHomepageLabel(3).
                homepageClick.fragment.homepageLabel.setText(homepageClick.fragment.homepageUrl == null ? homepageClick.fragment.getHomepageLabel(homepageClick.fragment.textSizeIndex) : homepageClick.fragment.homepageUrl);
                homepageClick.fragment.settings.putInt("homepageIndex", homepageClick.fragment.textSizeIndex);
                break;
            }
        }
    }
}

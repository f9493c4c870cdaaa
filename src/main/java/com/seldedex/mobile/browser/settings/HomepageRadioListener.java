/*
 * Sets fragment.homepageUrl as soon as a homepage radio button is checked: the speed-dial homepage
 * for setting0, about:blank for setting2, and the custom-homepage dialog for setting3. setting1 is
 * handled only by HomepageDialogListener, which reads the current tab on OK.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.RadioGroup;

import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

final class HomepageRadioListener implements RadioGroup.OnCheckedChangeListener {

    final HomepageClickListener homepageClick;

    HomepageRadioListener(HomepageClickListener homepageClick) {
        this.homepageClick = homepageClick;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int i) {
        if (i == R.id.setting0) {
            homepageClick.fragment.homepageUrl = SpeedDialConfigManager.getInstance().getHomePage();
        } else if (i == R.id.setting2) {
            homepageClick.fragment.homepageUrl = "about:blank";
        } else if (i == R.id.setting3) {
            homepageClick.fragment.showCustomHomepageDialog();
        }
    }
}

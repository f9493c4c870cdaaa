/*
 * Builds the homepage dialog with four radio choices and leaves the choice handling to
 * HomepageRadioListener and HomepageDialogListener. Both receive this object and read the fragment
 * and the tab list from its fields. The fragment's textSizeIndex holds the stored index when the
 * dialog opens and the confirmed index after OK.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.tabs.TabList;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

/**
 * Homepage choice listener
 */
final class HomepageClickListener implements View.OnClickListener {

    final TabList tabManager;
    final GeneralSettingsFragment fragment;

    HomepageClickListener(final GeneralSettingsFragment fragment, final TabList tabList) {
        this.fragment = fragment;
        this.tabManager = tabList;
    }

    @Override
    public final void onClick(final View v) {
        // Does nothing when the fragment is not attached, since the dialog needs its activity and
        // resources.
        if (!fragment.isAdded()) {
            return;
        }

        final Activity activity = fragment.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(fragment.getResources().getString(R.string.home));

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View dialogLayout = layoutInflater.inflate(R.layout.radio_settings_template, null);
        builder.setView(dialogLayout);

        final int[] settingsIds = new int[]{R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3};
        final RadioGroup group = (RadioGroup) dialogLayout.findViewById(R.id.radio_settings_group);
        // The stored homepage index is copied into fragment.textSizeIndex and decides which button
        // starts checked.
        fragment.textSizeIndex = fragment.settings.getHomepageIndex();

        for (int n = 0; n < 4; n++) {
            RadioButton setting = (RadioButton) dialogLayout.findViewById(settingsIds[n]);
            // Update each radioButton's text
            String settingLocation = fragment.getHomepageLabel(n);
            setting.setText(settingLocation);
            setting.setVisibility(View.VISIBLE);
            // Update the checked button
            setting.setChecked(n == fragment.textSizeIndex);
            // If no tab is opened, disable the use current setting
            if (n == 1 && tabManager.currentIndex == -1) {
                // Choice 1 copies the current tab's URL on OK, so it cannot be picked while
                // currentIndex is -1.
                setting.setEnabled(false);
            }
        }

        // The radio listener acts on each change before OK, and only the positive button writes
        // the settings. Closing the dialog without OK leaves the stored values as they were,
        // although fragment.homepageUrl may already have been changed by the radio listener.
        group.setOnCheckedChangeListener(new HomepageRadioListener(this));
        builder.setPositiveButton(fragment.getResources().getString(R.string.action_ok),
                new HomepageDialogListener(this, group, settingsIds));
        final AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }
}

/*
 * Runs both on direct taps and when PopupsClickListener flips popupsCheck from its row, so the row
 * and the box share this one write path into browserSettings.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state under "newwindows" on every change.
 */
final class PopupsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AdvancedSettingsFragment fragment;

    PopupsCheckListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean("newwindows", isChecked);
    }
}

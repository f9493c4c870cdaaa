/*
 * Runs both on direct taps and when RestoreTabsClickListener flips restoreTabsCheck from its row,
 * so both paths store the value through the same call.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state under "restoreclosed" on every change.
 */
final class RestoreTabsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AdvancedSettingsFragment fragment;

    RestoreTabsCheckListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean("restoreclosed", isChecked);
    }
}

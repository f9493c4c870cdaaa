/*
 * Links the cookies checkbox directly to the stored setting: each toggle, whether from a tap or
 * from code, writes the new value through the fragment's browserSettings.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state under "cookies" on every change.
 */
final class CookiesCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AdvancedSettingsFragment fragment;

    CookiesCheckListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean("cookies", isChecked);
    }
}

/*
 * Whenever the box changes, whether from a tap or from code, the new value goes straight through
 * the AdvancedSettingsFragment's browserSettings, so setting and box stay in step.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state under "incognitocookies" on every change.
 */
final class IncognitoCookiesCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AdvancedSettingsFragment fragment;

    IncognitoCookiesCheckListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean("incognitocookies", isChecked);
    }
}

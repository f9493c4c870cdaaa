/*
 * PrivacySettingsFragment.bind creates one instance for each privacy checkbox, each with its own
 * key. PrivacyRowListener flips the box when its row is tapped, and that change also arrives here
 * and is stored.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores a privacy checkbox state under its key on every change.
 */
final class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener {

    final PrivacySettingsFragment fragment;
    final String key;

    PrivacyCheckListener(PrivacySettingsFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean(key, isChecked);
    }
}

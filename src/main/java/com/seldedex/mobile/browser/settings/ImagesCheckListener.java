/*
 * Writes the images checkbox to the fragment's browserSettings whenever the box changes, including
 * changes made from code, so the stored flag always matches the box.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state under "blockimages" on every change.
 */
final class ImagesCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AdvancedSettingsFragment fragment;

    ImagesCheckListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.browserSettings.putBoolean("blockimages", isChecked);
    }
}

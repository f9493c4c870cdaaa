package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Row click handler that flips the immersiveModeBox; its check listener stores the value.
 */
final class ImmersiveModeRowListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    ImmersiveModeRowListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Setting the opposite state always changes the box, so its check listener runs on every
        // row click.
        fragment.immersiveModeBox.setChecked(!fragment.immersiveModeBox.isChecked());
    }
}

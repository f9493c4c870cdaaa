package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Row click handler that flips the overViewBox; its check listener stores the value.
 */
final class OverViewRowListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    OverViewRowListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Inverting always changes the state, so the box's change listener fires on every row
        // click.
        fragment.overViewBox.setChecked(!fragment.overViewBox.isChecked());
    }
}

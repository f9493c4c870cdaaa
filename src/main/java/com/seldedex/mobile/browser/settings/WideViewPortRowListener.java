package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Row click handler that flips the wideViewPortBox; its check listener stores the value.
 */
final class WideViewPortRowListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    WideViewPortRowListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Inverting always changes the state, so the box's check listener runs on every row click.
        fragment.wideViewPortBox.setChecked(!fragment.wideViewPortBox.isChecked());
    }
}

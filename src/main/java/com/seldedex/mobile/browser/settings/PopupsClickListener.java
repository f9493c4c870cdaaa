package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Row click handler that flips the popupsCheck box; its check listener stores the value.
 */
final class PopupsClickListener implements View.OnClickListener {

    final AdvancedSettingsFragment fragment;

    PopupsClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Inverting always changes the state, so every row click ends in a stored value.
        fragment.popupsCheck.setChecked(!fragment.popupsCheck.isChecked());
    }
}

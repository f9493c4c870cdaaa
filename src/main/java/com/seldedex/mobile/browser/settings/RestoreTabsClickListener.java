package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Row click handler that flips the restoreTabsCheck box; its check listener stores the value.
 */
final class RestoreTabsClickListener implements View.OnClickListener {

    final AdvancedSettingsFragment fragment;

    RestoreTabsClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Inverting always changes the state, so the check listener runs and stores the new value.
        fragment.restoreTabsCheck.setChecked(!fragment.restoreTabsCheck.isChecked());
    }
}

/*
 * Handles the grid's new-tab button: it closes the tab drawer, then after a 150 ms delay runs
 * NewTabRunnable to open a new tab.
 */
package com.seldedex.mobile.browser.tabs;

import android.os.Handler;
import android.view.View;

import com.seldedex.mobile.browser.BrowserView;

final class NewTabClickListener implements View.OnClickListener {
    final GridTabSwitcherFragment fragment;

    NewTabClickListener(GridTabSwitcherFragment tabSwitcherFragment) {
        this.fragment = tabSwitcherFragment;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored once the fragment is detached; the activity cast below needs it
        // attached and implementing BrowserView.
        if (!this.fragment.isAdded())
            return;

        ((BrowserView) this.fragment.getActivity()).closeTabDrawer();

        new Handler().postDelayed(new NewTabRunnable(this), 150L);
    }
}

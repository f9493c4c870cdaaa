/*
 * Closes the card's tab: removes it from the adapter's list at the position captured at bind time,
 * rebinds the grid, then updates the new-tab button and notifies the menu listener.
 */
package com.seldedex.mobile.browser.tabs;

import android.view.View;

final class TabCloseClickListener implements View.OnClickListener {
    final GridTabSwitcherFragment.TabGridAdapter adapter;
    final int position;

    TabCloseClickListener(GridTabSwitcherFragment.TabGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Clearing the tab's cache follows the adapter's setting, always off in incognito.
        adapter.tabList.removeTab(this.position, this.adapter.clearCache);
        // A full rebind is needed because every later card's captured position shifts down by one.
        adapter.notifyDataSetChanged();

        adapter.fragment.updateFabVisibility();
        adapter.listener.onTabsChanged();
    }
}

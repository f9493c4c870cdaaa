/*
 * Selects a tapped grid card. It closes the drawer, marks the card's position as current in the
 * fragment's list, and starts the browser activity for the card's mode only when that mode differs
 * from the current activity's.
 */
package com.seldedex.mobile.browser.tabs;

import android.content.Intent;
import android.view.View;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;

final class TabItemClickListener implements View.OnClickListener {
    final GridTabSwitcherFragment.TabGridAdapter adapter;
    final int position;

    TabItemClickListener(GridTabSwitcherFragment.TabGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ((BrowserView) adapter.fragment.getActivity()).closeTabDrawer();
        // The index is set in both cases, so a tap in the same mode changes only the selection.
        adapter.fragment.getTabList().currentIndex = this.position;

        // Both clauses hold only when exactly one of the fragment and the activity is incognito,
        // an exclusive or; for example, an incognito card tapped in a normal activity opens
        // IncognitoActivity.
        if ((!adapter.fragment.incognito || !((BrowserView) adapter.fragment.getActivity()).isIncognito())
                && (adapter.fragment.incognito || ((BrowserView) adapter.fragment.getActivity()).isIncognito())
        ) {
            Intent intent = BrowserActivity.createInternalIntent(adapter.fragment.getActivity(),
                    adapter.fragment.incognito
                            ? IncognitoActivity.class
                            : MainActivity.class);
            // The chosen position travels as the tab_position extra.
            intent.putExtra("tab_position", this.position);
            adapter.fragment.startActivity(intent);
        }
    }
}

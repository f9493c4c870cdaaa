/*
 * Turns horizontal swipes on the tab switcher into mode changes: a left swipe moves a
 * non-incognito switcher to mode 1 and a right swipe moves an incognito switcher to mode 0, each
 * only when the current page's tab list is empty.
 */
package com.seldedex.mobile.browser.tabs;

import com.seldedex.mobile.browser.views.SwipeCallback;

final class FragmentSwipeListener extends SwipeCallback {
    final TabSwitcherFragment fragment;

    FragmentSwipeListener(TabSwitcherFragment tabSwitcherFragment) {
        this.fragment = tabSwitcherFragment;
    }

    @Override
    public final void onSwipeLeft() {
        if (!this.fragment.incognito && this.fragment.getCurrentFragment() != null) {
            // The cast requires the current page to implement TabSwitcherView.
            if (((TabSwitcherView) this.fragment.getCurrentFragment()).isTabListEmpty()) {
                this.fragment.setMode(1);
            }
        }
    }

    @Override
    public final void onSwipeRight() {
        if (this.fragment.incognito && this.fragment.getCurrentFragment() != null) {
            if (((TabSwitcherView) this.fragment.getCurrentFragment()).isTabListEmpty()) {
                this.fragment.setMode(0);
            }
        }
    }
}

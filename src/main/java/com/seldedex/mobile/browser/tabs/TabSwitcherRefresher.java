package com.seldedex.mobile.browser.tabs;

/**
 * Posted to refresh the activity's pager adapter later.
 */
final class TabSwitcherRefresher implements Runnable {
    final TabSwitcherActivity activity;

    TabSwitcherRefresher(TabSwitcherActivity param) {
        this.activity = param;
    }

    @Override
    public final void run() {
        this.activity.refreshPagerAdapter();
    }
}

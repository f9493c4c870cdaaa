/*
 * Runnable that rebuilds the tab switcher activity's pager adapter when it runs.
 */
package com.seldedex.mobile.browser.tabs;

final class TabSwitcherRefresher implements Runnable {
    final TabSwitcherActivity activity;

    TabSwitcherRefresher(TabSwitcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshPagerAdapter();
    }
}

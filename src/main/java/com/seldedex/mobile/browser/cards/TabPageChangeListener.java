/*
 * Reacts to page selection on the start page. It dims a tab icon unless the speed dial tab is
 * chosen and counts views of the apps and games tabs. When the chosen page's fragment exists, it
 * tells that fragment it was shown and then marks only that fragment active among the existing
 * ones.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.utl.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    final StartPageTabsController controller;

    TabPageChangeListener(StartPageTabsController startPagerController) {
        controller = startPagerController;
    }

    /**
     * Scroll progress and scroll state changes are not used.
     */
    @Override
    public final void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        StartPageTabs.StartPageTab tabConfig = controller.config.getTab(i);
        ImageView imageView = (ImageView) controller.slidingTabs.tabStrip.getChildAt(controller.config.defaultIndex).findViewById(R.id.tab_icon);
        imageView.setAlpha("speedDial".equals(tabConfig.tabName) ? 1.0F : 0.5F);

        BrowserStatsTracker tracker = BrowserStatsTracker.getInstance();
        // Selecting the apps or games tab counts one usage event for that tab.
        if (tabConfig.tabName.equals("apps")) {
            tracker.countUsage("appsViewCount", true);
        }
        if (tabConfig.tabName.equals("games")) {
            tracker.countUsage("gamesViewCount", true);
        }
        // If the selected page's fragment has not been created yet, neither onShown nor the active
        // flags are updated.
        StartPageTabsController.TabFragment currentTabFragment = (StartPageTabsController.TabFragment) controller.pagerAdapter.findFragment(i);
        if (currentTabFragment != null) {
            currentTabFragment.onShown();
            for (StartPageTabs.StartPageTab t : controller.config.tabs) {
                StartPageTabsController.TabFragment tabFragment = (StartPageTabsController.TabFragment) controller.pagerAdapter.findFragment(t.index);
                if (tabFragment != null) {
                    tabFragment.setActive(i == t.index);
                }
            }
        }
    }
}

/*
 * Makes a ViewPager appear to loop. When scrolling settles on either end page, it jumps without
 * animation to the matching inner page. Each settle also counts one view in the stats tracker.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class PagerLoopListener implements ViewPager.OnPageChangeListener { final SpeedDialPagerView.SpeedDialPagerAdapter adapter;
    final SpeedDialPagerView pagerCard;

    PagerLoopListener(SpeedDialPagerView.SpeedDialPagerAdapter
                              pagerAdapter, SpeedDialPagerView
                              pagerView) {
        adapter =
                pagerAdapter;
        pagerCard =
                pagerView;
    }

    // Once scrolling settles on the first or last page, jump to the matching page at the other end
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // With a count of 5 (pages 0 to 4), settling on 0 jumps to 3 and settling on 4 jumps
            // to 1; pages 1 to 3 never trigger a jump.
            int lastPage = adapter.getCount() - 1;
            int current = adapter.pagerView.pager.getCurrentItem();
            if (current == 0) {
                adapter.pagerView.pager.setCurrentItem(lastPage - 1, false);
            } else if (current == lastPage) {
                adapter.pagerView.pager.setCurrentItem(1, false);
            }
            // The view is counted on every idle state, whether or not a jump happened.
            BrowserStatsTracker.getInstance().countUsage("sdAdViewCount", true);
        }
    }

    /**
     * Only the idle state matters here, so offsets and selection are ignored.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageSelected(int position) {
    }
}

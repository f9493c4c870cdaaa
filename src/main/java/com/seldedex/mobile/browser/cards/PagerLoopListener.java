package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class PagerLoopListener implements ViewPager.OnPageChangeListener { final SpeedDialPagerView.SpeedDialPagerAdapter pagerHolder;
    final SpeedDialPagerView pagerCard;

    PagerLoopListener(SpeedDialPagerView.SpeedDialPagerAdapter
                              paramSpeedDialPagerAdapter, SpeedDialPagerView
                              paramSpeedDialPagerView) {
        pagerHolder =
                paramSpeedDialPagerAdapter;
        pagerCard =
                paramSpeedDialPagerView;
    }

    // Once scrolling settles on the first or last page, jump to the matching page at the other end
    public final void onPageScrollStateChanged(int paramInt) {
        if (paramInt == ViewPager.SCROLL_STATE_IDLE) {
            paramInt = pagerHolder.getCount() - 1;
            int i = pagerHolder.pagerView.pager.getCurrentItem();
            if (i == 0) {
                pagerHolder.pagerView.pager.setCurrentItem(paramInt - 1, false);
            } else if (i == paramInt) {
                pagerHolder.pagerView.pager.setCurrentItem(1, false);
            }
            // Counted once for every scroll that settles, whether or not a jump happened.
            BrowserStatsTracker.getInstance().countUsage("sdAdViewCount", true);
        }
    }

    public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    }

    public final void onPageSelected(int paramInt) {
    }
}

/*
 * Keeps the tab switcher's incognito flag in step with the pager page, and updates the selected
 * page's new-tab button whenever a page is selected.
 */
package com.seldedex.mobile.browser.tabs;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final TabSwitcherFragment fragment;

    TabPageChangeListener(TabSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Page 1 is the incognito list; any other page counts as normal.
        this.fragment.incognito = position == 1;
        if (this.fragment.getCurrentFragment() != null) {
            ((TabSwitcherView) this.fragment.getCurrentFragment()).updateFabVisibility();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}

/*
 * Records the selected pager page for later restoration and highlights it in the page indicator.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final HumorCard humorCard;

    PageChangeListener(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void onPageScrolled(int p, float optionalModifier, int scrollIncrement) {
    }

    @Override
    public final void onPageSelected(int position) {
        // The position is kept in a separate field for single-column and multi-column layouts;
        // PageRefreshTask reads them to map between the two layouts after a relayout.
        if (humorCard.columnCount < 2) {
            humorCard.singlePagePosition = position;
        } else {
            humorCard.pageIndex = position;
        }
        // Highlights the pager's current item rather than the position argument.
        humorCard.updatePageIndicator(humorCard.viewPager.getCurrentItem());
    }

    @Override
    public final void onPageScrollStateChanged(int arg) {
    }
}

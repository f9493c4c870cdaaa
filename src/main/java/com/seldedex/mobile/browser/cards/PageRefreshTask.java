/*
 * Rebuilds the page indicator after a relayout and moves the pager to a page derived from the
 * position recorded under the other column layout.
 */
package com.seldedex.mobile.browser.cards;

final class PageRefreshTask implements Runnable {
    final HumorCard humorCard;

    PageRefreshTask(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void run() {
        humorCard.buildPageIndicator(humorCard.pagerAdapter.getCount());
        int target;
        // Examples: pageIndex 1 with columnCount 1 gives page 2; singlePagePosition 3 with
        // columnCount 2 gives 3 / 2 = page 1.
        if (humorCard.columnCount < 2) {
            target = humorCard.pageIndex * 2;
        } else {
            target = humorCard.singlePagePosition / humorCard.columnCount;
        }
        humorCard.viewPager.setCurrentItem(target);
        humorCard.updatePageIndicator(target);
    }
}

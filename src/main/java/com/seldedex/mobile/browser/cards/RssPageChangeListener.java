package com.seldedex.mobile.browser.cards;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class RssPageChangeListener implements ViewPager.OnPageChangeListener {
    final RssPagerCard.RssPagerAdapter adapter;
    final RssPagerCard card;

    RssPageChangeListener(RssPagerCard.RssPagerAdapter adapter, RssPagerCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int i) {
        // The button shows on any page except page 1, including page count-2, which holds the same
        // item as page 0.
        if (card.viewPager.getCurrentItem() != 1) {
            card.backToFirstButton.setVisibility(View.VISIBLE);
        } else {
            card.backToFirstButton.setVisibility(View.GONE);
        }

        // Same page-to-item mapping as RssItemClickListener: with 3 items, page 0 gives index 2
        // and page 4 gives index 0.
        int index = i == 0 ? adapter.getCount() - 3 : (i == adapter.getCount() - 1 ? 0 : i - 1);
        if (card.items.size() > index) {
            BrowserStatsTracker.getInstance().trackRSSScroll(card.cardId, card.items.get(index).getLink(), index);
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Jumping only once the pager is idle keeps the swipe animation from being cut short.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // if the first or last page is selected, jump without animation to the page
            // showing the same item, so that paging wraps around
            int count = adapter.getCount();
            int index = card.viewPager.getCurrentItem();
            if (index == 0) {
                card.viewPager.setCurrentItem(count - 2, false);
            } else if (index == count - 1) {
                card.viewPager.setCurrentItem(1, false);
            }
        }

        // detect that user has manually scrolled
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            card.userScrolled = true;
        }
    }
}

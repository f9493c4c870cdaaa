package com.seldedex.mobile.browser.cards;

import android.support.v7.widget.CardView;

/**
 * A speed dial card driven by the fragment for lifecycle, scroll position and whether its tab is
 * selected.
 */
public interface SpeedDialComponent {
    CardView getCardView();

    void pauseComponent();

    void resumeComponent();

    void onScroll(int state);

    void relayoutIfCentered();

    void setActive(boolean active);
}

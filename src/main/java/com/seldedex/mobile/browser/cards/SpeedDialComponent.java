package com.seldedex.mobile.browser.cards;

import android.support.v7.widget.CardView;

/**
 * A speed dial card driven by the fragment for lifecycle, scroll position and whether its tab is
 * selected.
 */
public abstract interface SpeedDialComponent {
    public abstract CardView getCardView();

    public abstract void pauseComponent();

    public abstract void resumeComponent();

    public abstract void onScroll(int paramInt);

    public abstract void relayoutIfCentered();

    public abstract void setActive(boolean active);
}

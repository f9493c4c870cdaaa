package com.seldedex.mobile.browser.cards;

import android.support.v7.widget.CardView;

/**
 * A speed dial card driven by the fragment for lifecycle, scroll position and compact mode.
 */
public abstract interface SpeedDialComponent {
    public abstract CardView getCardView();

    public abstract void onPause2();

    public abstract void onResume2();

    public abstract void onScroll(int paramInt);

    public abstract void relayoutIfCentered();

    public abstract void setCompact(boolean paramBoolean);
}

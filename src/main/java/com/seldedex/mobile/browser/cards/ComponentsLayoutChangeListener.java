package com.seldedex.mobile.browser.cards;

import android.view.View;

/**
 * Swaps the loading text for the cards once a card that comes in late (such as an ad card) has
 * become visible.
 */
final class ComponentsLayoutChangeListener implements View.OnLayoutChangeListener {
    final SpeedDialFragment fragment;

    ComponentsLayoutChangeListener(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                     int oldRight, int oldBottom) {
        // This runs on every layout pass of the watched view without comparing bounds, so onShown
        // can be called many times.
        fragment.onShown();
    }
}

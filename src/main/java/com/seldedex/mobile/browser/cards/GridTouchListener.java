package com.seldedex.mobile.browser.cards;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows ACTION_MOVE so the grid doesn't scroll on its own; taps still get through.
 */
final class GridTouchListener implements android.view.View.OnTouchListener {

    final LinkGridCard component;

    GridTouchListener(LinkGridCard gridCard) {
        component = gridCard;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return motionevent.getAction() == MotionEvent.ACTION_MOVE;
    }
}

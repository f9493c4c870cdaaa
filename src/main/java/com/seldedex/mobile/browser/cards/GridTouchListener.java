package com.seldedex.mobile.browser.cards;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows ACTION_MOVE so the grid doesn't scroll on its own; taps still get through.
 */
final class GridTouchListener implements android.view.View.OnTouchListener {

    final SpeedDialComponent2 component;

    GridTouchListener(SpeedDialComponent2 speedDialComponent2) {
        component = speedDialComponent2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return motionevent.getAction() == MotionEvent.ACTION_MOVE;
    }
}

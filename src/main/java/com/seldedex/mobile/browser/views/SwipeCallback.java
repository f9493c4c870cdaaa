/*
 * Records where a touch went down and compares the travel when it comes up. A move that is longer
 * than MIN_DISTANCE and more horizontal than vertical calls onSwipeLeft or onSwipeRight, chosen by
 * the sign of the x travel. Moves in between are not tracked.
 */
package com.seldedex.mobile.browser.views;

import android.view.MotionEvent;
import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * A touch listener that reports horizontal swipes of at least 50 dp.
 */
public abstract class SwipeCallback implements View.OnTouchListener {
    private static final int MIN_DISTANCE = BrowserUtils.dpToPx(50);
    private float downX;
    private float downY;

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Taking the down event is what brings the up event here.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // E.g. at density 3, MIN_DISTANCE is 150 px. A touch down at x 300 and up at x
                // 120, with dy 40, gives dx -180, so onSwipeLeft runs.
                if (Math.abs(dx) > MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}

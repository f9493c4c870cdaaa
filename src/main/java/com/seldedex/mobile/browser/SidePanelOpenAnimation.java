/*
 * Moves the omnibar's left view left by up to leftDx and its right view right by up to rightDx. It
 * sets the search card's side margins to the same amounts negated and requests a layout each
 * frame.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class SidePanelOpenAnimation extends Animation {

    final BrowserActivity activity;
    final float leftDx;
    final float rightDx;
    final RelativeLayout.LayoutParams params;

    /**
     * Offsets from the latest frame, overwritten on every call to applyTransformation.
     */
    float leftTrans = 0;
    float rightTrans = 0;

    SidePanelOpenAnimation(BrowserActivity activity, float leftDx, float rightDx, RelativeLayout.LayoutParams params) {
        this.activity = activity;
        this.leftDx = leftDx;
        this.rightDx = rightDx;
        this.params = params;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        leftTrans = leftDx * interpolatedTime;
        rightTrans = rightDx * interpolatedTime;
        activity.omnibarLeft.setTranslationX(-leftTrans);
        activity.omnibarRight.setTranslationX(rightTrans);
        // Example: leftDx 120 at time 0.5 gives a left translation of -60 and a left margin of
        // -60. The int cast truncates toward zero.
        params.leftMargin = (int) (-leftTrans);
        params.rightMargin = (int) (-rightTrans);
        activity.omnibarSearchCard.requestLayout();
    }
}

/*
 * Returns the omnibar from its open position. Over the run the left and right views slide from
 * their shifted offsets back to zero, and the search card's side margins shrink from the given
 * values to zero. A layout is requested each frame so the margin change is drawn.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class SidePanelCloseAnimation extends Animation {

    final BrowserActivity activity;
    final float leftDx;
    final float rightDx;
    final float leftDistance;
    final float rightDistance;
    final RelativeLayout.LayoutParams params;

    SidePanelCloseAnimation(BrowserActivity activity, float leftDx, float rightDx, RelativeLayout.LayoutParams params, float leftMargin, float rightMargin) {
        this.activity = activity;
        this.leftDx = leftDx;
        this.rightDx = rightDx;
        this.params = params;
        this.leftDistance = leftMargin;
        this.rightDistance = rightMargin;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // At time 0 the left view sits at -leftDx and the right at rightDx. At 0.5 they are at
        // -leftDx/2 and rightDx/2, and at 1 both are back at 0.
        activity.omnibarLeft.setTranslationX(interpolatedTime * leftDx - leftDx);
        activity.omnibarRight.setTranslationX(rightDx - rightDx * interpolatedTime);

        // The margins are cast to int each frame, so a leftDistance of 75 at time 0.5 gives 37.
        params.leftMargin = (int) (leftDistance - leftDistance * interpolatedTime);
        params.rightMargin = (int) (rightDistance - rightDistance * interpolatedTime);
        activity.omnibarSearchCard.requestLayout();
    }
}

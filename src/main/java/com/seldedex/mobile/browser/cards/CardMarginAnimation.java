/*
 * Animates the left and right margins of the search box card's CardView, writing the new values
 * into its layout params each frame and then requesting a layout so they take effect. The
 * direction flag picks one of two formulas, and the card supplies the start and end values.
 */
package com.seldedex.mobile.browser.cards;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CardMarginAnimation extends Animation { final boolean expanding;
    final float endLeftMargin;
    final float endRightMargin;
    final ViewGroup.MarginLayoutParams params;
    final float startLeftMargin;
    final float startRightMargin;
    final SearchBoxCard searchBoxCard;

    CardMarginAnimation(SearchBoxCard card, boolean expand, ViewGroup.MarginLayoutParams
            layoutParams, float startLeft, float endLeft, float startRight, float endRight) {
        searchBoxCard =
                card;
        expanding =
                expand;
        params =
                layoutParams;
        startLeftMargin =
                startLeft;
        endLeftMargin =
                endLeft;
        startRightMargin =
                startRight;
        endRightMargin =
                endRight;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (expanding) {
            // Expanding subtracts end times the interpolated time from each start margin: with
            // start 16 and end 16 px, t = 0.5 gives 8 and t = 1 gives 0.
            params.leftMargin = ((int) (startLeftMargin - endLeftMargin * interpolatedTime));
            params.rightMargin = ((int) (startRightMargin - endRightMargin * interpolatedTime));
        } else {
            // Collapsing ignores the start values and grows each margin from 0 up to the end
            // value; the int cast truncates, so 7.9 becomes 7.
            params.leftMargin = ((int) (endLeftMargin * interpolatedTime));
            params.rightMargin = ((int) (endRightMargin * interpolatedTime));
        }
        // Changing the params alone does not move the card; requestLayout is what applies the new
        // margins.
        searchBoxCard.speedDialCard.requestLayout();
    }
}

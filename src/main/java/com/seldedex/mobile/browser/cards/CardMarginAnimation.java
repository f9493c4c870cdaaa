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

    CardMarginAnimation(SearchBoxCard paramSearchBoxCard, boolean paramBoolean, ViewGroup.MarginLayoutParams
            paramMarginLayoutParams, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        searchBoxCard =
                paramSearchBoxCard;
        expanding =
                paramBoolean;
        params =
                paramMarginLayoutParams;
        startLeftMargin =
                paramFloat1;
        endLeftMargin =
                paramFloat2;
        startRightMargin =
                paramFloat3;
        endRightMargin =
                paramFloat4;
    }

    /**
     * Expanding shrinks margins from start toward start - end, e.g. 16 - 16*0.5 = 8 at the halfway
     * point; collapsing grows them from 0 to end, ignoring start.
     */
    protected final void applyTransformation(float paramFloat, Transformation paramTransformation) {
        if (expanding) {
            params.leftMargin = ((int) (startLeftMargin - endLeftMargin * paramFloat));
            params.rightMargin = ((int) (startRightMargin - endRightMargin * paramFloat));
        } else {
            params.leftMargin = ((int) (endLeftMargin * paramFloat));
            params.rightMargin = ((int) (endRightMargin * paramFloat));
        }
        // The params object is shared with the card, so only a new layout is needed to show the
        // change.
        searchBoxCard.speedDialCard.requestLayout();
    }
}

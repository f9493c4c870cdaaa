/*
 * Shows loading progress as one child view whose layout width is animated to a share of this
 * layout's width. Each setProgress clamps the value, cancels any running width or fade animation
 * and starts a 200 ms width animation. Only a value of 100 adds FadeOutListener, which fades the
 * bar over 300 ms, after which ResetRunnable zeroes the progress and the width.
 */
package com.seldedex.mobile.browser.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.utl.R;

/**
 * The page loading bar under the toolbar. A coloured bar grows to the progress in per cent; at
 * 100 it fills the width, fades out and starts again from 0.
 */
public class AnimatedProgressBar extends LinearLayout {
    private final View bar;
    private int progress;
    private ValueAnimator widthAnimator;

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new View(context);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.progress_color));
        addView(bar, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int newProgress) {
        // Out-of-range input is clamped, so 150 acts as 100 and -5 as 0.
        newProgress = Math.max(0, Math.min(100, newProgress));
        if (newProgress < progress) {
            // A new page started: the bar starts from the left again.
            setBarWidth(0);
        }
        progress = newProgress;
        // Stopping a fade from an earlier 100 and restoring full alpha keeps the bar visible for
        // the new progress.
        bar.animate().cancel();
        bar.setAlpha(1f);
        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        // The target width is a share of this layout's width, e.g. 800 px wide at 45 gives 360 px.
        // Before layout, getWidth() is 0, so the target is 0.
        int target = getWidth() * newProgress / 100;
        // The animation starts from the bar's current width, so it continues from wherever a
        // cancelled animation stopped.
        widthAnimator = ValueAnimator.ofInt(bar.getLayoutParams().width, target);
        widthAnimator.setDuration(200);
        widthAnimator.addUpdateListener(new WidthUpdater());
        if (newProgress == 100) {
            widthAnimator.addListener(new FadeOutListener());
        }
        widthAnimator.start();
    }

    void setBarWidth(int width) {
        bar.getLayoutParams().width = width;
        bar.requestLayout();
    }

    final class WidthUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setBarWidth((Integer) animation.getAnimatedValue());
        }
    }

    final class FadeOutListener extends AnimatorListenerAdapter {
        /**
         * onAnimationEnd also runs after a cancel, so this flag keeps a width animation
         * interrupted by a newer setProgress from starting the fade.
         */
        private boolean cancelled;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                bar.animate().alpha(0f).setDuration(300).withEndAction(new ResetRunnable());
            }
        }
    }

    final class ResetRunnable implements Runnable {
        @Override
        public void run() {
            progress = 0;
            setBarWidth(0);
            bar.setAlpha(1f);
        }
    }
}

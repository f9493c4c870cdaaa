/*
 * Slides the toolbar up out of view and moves the navigation bar, if present, down by
 * bottomMargin. Meanwhile the web view's offset falls from topMargin to zero, so the page follows
 * the toolbar.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

final class ToolbarHideAnimation extends Animation {

        final BrowserActivity activity;
        final int topMargin;
        final int bottomMargin;
        final WebView view;

        ToolbarHideAnimation(BrowserActivity activity, int topMargin, int bottomMargin, WebView view) {
            this.activity = activity;
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
            this.view = view;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // With topMargin 100, at time 0 the toolbar is at 0 and the web view at 100. At time 1
            // the toolbar is at -100 and the web view at 0.
            float top = ((1f - interpolatedTime) * topMargin);
            float bottom = (interpolatedTime * bottomMargin);
            activity.toolbarLayout.setTranslationY(top - topMargin);
            if (activity.navigationBar != null) {
                activity.navigationBar.setTranslationY(bottom);
            }
            view.setTranslationY(top);
        }
    }

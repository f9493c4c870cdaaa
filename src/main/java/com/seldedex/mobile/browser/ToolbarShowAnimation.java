/*
 * Brings the toolbar back from -topMargin to 0 and the navigation bar, if present, back from
 * bottomMargin to 0. The web view's offset grows from 0 to topMargin so the page sits below the
 * toolbar.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

final class ToolbarShowAnimation extends Animation {

    final BrowserActivity activity;
    final int topMargin;
    final int bottomMargin;
    final WebView view;

    ToolbarShowAnimation(BrowserActivity activity, int topMargin, int bottomMargin, WebView view) {
        this.activity = activity;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // With topMargin 100 and bottomMargin 60 at time 0.25, the toolbar is at -75, the web view
        // at 25 and the navigation bar at 45.
        float top = (interpolatedTime * topMargin);
        float bottom = (interpolatedTime * bottomMargin);
        activity.toolbarLayout.setTranslationY(top - topMargin);
        if (activity.navigationBar != null) {
            activity.navigationBar.setTranslationY(bottomMargin - bottom);
        }
        view.setTranslationY(top);
    }
}

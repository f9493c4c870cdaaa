/*
 * Touch listener that AdLoader attaches to an ad's touch target. It returns false, so the view
 * still handles every touch normally after the click is counted.
 */
package com.seldedex.mobile.browser.ads;

import android.view.MotionEvent;
import android.view.View;

final class AdTouchListener implements View.OnTouchListener {
    final AdLoader ads;

    AdTouchListener(AdLoader adLoader) {
        this.ads = adLoader;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Each completed tap is counted once as a click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ads.tracker.reportStep(view.getContext(), "click");
        }
        return false;
    }
}

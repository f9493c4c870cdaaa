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
        // Action 1 is MotionEvent.ACTION_UP, so each completed tap is counted once as a click.
        if (event.getAction() == 1) {
            ads.tracker.reportStep(view.getContext(), "click");
        }
        // Returning false lets the ad view handle the touch as usual.
        return false;
    }
}

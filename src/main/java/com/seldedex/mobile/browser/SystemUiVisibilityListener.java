/*
 * Reapplies the activity's systemUiFlags to the given view whenever a visibility change arrives
 * with the FULLSCREEN bit clear, for example once the status bar has been revealed. Changes with
 * the bit set are ignored.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final BrowserActivity activity;
    final View decorView;

    SystemUiVisibilityListener(BrowserActivity activity, View activityFrame) {
        this.activity = activity;
        this.decorView = activityFrame;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(activity.systemUiFlags);
        }
    }
}

package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;

/** Receives the A/B test variables through AnalyticsTracker.notifyListeners. */
public interface SettingsListener {
    /**
     * Called with the current map of variables each time the listeners are notified.
     */
    void onSettingsChanged(Context context, Map<String, String> settings);
}

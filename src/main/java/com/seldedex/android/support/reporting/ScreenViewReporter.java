package com.seldedex.android.support.reporting;

import android.content.Context;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for sending SCREEN_VIEW  events
 */

public final class ScreenViewReporter {

    /**
     * Reports a screen view event
     * @param context Application context
     * @param screenName Screen name for events
     */
    public static void reportScreenView(Context context, String screenName) {
        Analytics reporter = Analytics.getInstance(context);
        Map<String, String> params = new HashMap<>();
        // Uses the activity's simple class name, so activities with the same name in different
        // packages report the same screen.
        params.put("screenName", screenName);

        reporter.track(context, EventType.ScreenView, params);
    }
}

package com.seldedex.android.support.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to track one time events
 */

public final class OneTimeEventReporter {

    /**
     * Not synchronized. The flags live only in memory, so they start false in each new process.
     */
    private static OneTimeEventReporter instance;
    public boolean ready;
    boolean firstRunSent;
    boolean heartBeatSent;
    public boolean firstSearchLogged;

    /**
     * static method for singleton access
     * @return instance of OneTimeEventReporter
     */
    public static OneTimeEventReporter getInstance() {
        // Lazy creation; the first caller creates the shared instance.
        if(instance == null) {
            instance = new OneTimeEventReporter();
        }
        return instance;
    }

    /**
     * Helper method for reporting one time events like FIRST_RUN, FIRST_HEARTBEAT etc
     * @param context    - Application context
     * @param action     - One time event unique action name
     * @param prefKey    - Preference key to check and update if the event already triggered.
     */
    public static void reportOnce(Context context, String action, String prefKey) {

        // Initialize the preference and analytics
        SharedPreferences pref = context.getSharedPreferences("reporting-settings", Context.MODE_PRIVATE);
        Analytics analytics = Analytics.getInstance(context);

        // A missing key reads as false, so the first call after install reports. apply writes in
        // the background, after the event has been tracked.
        if(!pref.getBoolean(prefKey, false)) {
            Map<String, String> params = new HashMap<>();
            params.put("action", action);

            // Trigger the event
            analytics.track(context, EventType.ApplicationActivation, params);

            // Set flag to true in settings
            pref.edit().putBoolean(prefKey, true).apply();
        }
    }
}

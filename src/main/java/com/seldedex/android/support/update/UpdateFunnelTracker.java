/*
 * Reports each stage of an app update to Analytics as an ApplicationUpdateStep event. All steps of
 * one attempt share a funnel id kept in shared preferences. When no id is saved, the first step
 * creates a random UUID and stores it. reportDownloadFailed clears the id, so the next step starts
 * a new funnel. Each event also carries the update mode taken from the feature config, the install
 * method recorded by ApkInstaller, and the current installInfo text.
 */
package com.seldedex.android.support.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.FeatureConfig;
import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.util.HashMap;
import java.util.UUID;

/**
 * Singleton class for application update's funnel analysis
 */
public final class UpdateFunnelTracker {

    private static UpdateFunnelTracker instance;
    /**
     * Extra text sent with the next step. ApkInstaller sets it just before a failure step and
     * resets it to empty afterwards.
     */
    String installInfo = "";

    private UpdateFunnelTracker(){

    }

    public static UpdateFunnelTracker getInstance(){
        if(instance == null){
            instance = new UpdateFunnelTracker();
        }
        return instance;
    }

    /**
     * Adds step for download failure
     */
    public final void reportDownloadFailed(Context context) {
        trackStep(context, "DOWNLOAD_FAILED");
        // Storing null ends the current funnel, so the next tracked step generates a fresh id.
        saveFunnelId(context, null);
    }

    /**
     * Save funnelId
     */
    static void saveFunnelId(Context context, String updateFunnelId) {
        SharedPreferences preferences = context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
        preferences.edit().putString("update_funnel", updateFunnelId).apply();
    }

    /**
     * Sends Analytics tracking for single step
     */
    final void trackStep(Context context, String step) {
        // get saved funnel id
        SharedPreferences preferences = context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE);
        // The same preference file holds both the funnel id and install_method_actual, which is
        // read below.
        String funnelId = preferences.getString("update_funnel", null);
        if (funnelId == null) {
            funnelId = UUID.randomUUID().toString();
            saveFunnelId(context, funnelId);
        }

        // create tracking info
        HashMap<String, String> updateInfo = new HashMap<>();
        updateInfo.put("funnelId", funnelId);
        updateInfo.put("funnelStep", step);

        // add update manager info
        FeatureConfig config = ApiEndpoints.getConfig();
        updateInfo.put("um", config.leanplumEnabled ? "leanplum" : "native");
        // umc checks publishedOnGooglePlay first, then autoUpdate. For example, false and true
        // gives "auto". ufa falls back to empty when no install method has been recorded.
        updateInfo.put("umc", config.publishedOnGooglePlay ? "play" : (config.autoUpdate ? "auto" : "interactive"));
        updateInfo.put("ufa", preferences.getString("install_method_actual", ""));
        updateInfo.put("inf", installInfo);
        Analytics.getInstance(context.getApplicationContext()).track(context, EventType.ApplicationUpdateStep,
                updateInfo);
    }
}

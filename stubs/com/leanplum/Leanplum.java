/*
 * Stand-in for the Leanplum A/B testing service (not reachable here): no network. start runs each
 * added variables handler once, as the service does after it has fetched the variables.
 */
package com.leanplum;

import android.content.Context;

import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Leanplum {
    private static final List<VariablesChangedCallback> handlers = new ArrayList<>();
    private static boolean started;

    public static void setApplicationContext(Context context) {
    }

    public static void setAppIdForDevelopmentMode(String appId, String accessKey) {
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
    }

    public static void enableVerboseLoggingInDevelopmentMode() {
    }

    public static void setDeviceId(String deviceId) {
    }

    public static void start(Context context, Map<String, ?> attributes) {
        started = true;
        for (VariablesChangedCallback handler : new ArrayList<>(handlers)) {
            handler.variablesChanged();
        }
    }

    /**
     * Events are dropped in this stub, while Leanplum records and sends them.
     */
    public static void track(String event, Map<String, ?> params) {
    }

    public static void addVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.add(handler);
        if (started) {
            handler.variablesChanged();
        }
    }

    public static void removeVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.remove(handler);
    }
}

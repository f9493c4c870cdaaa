/*
 * Lazily creates one ConfigManager, which builds the ApiEndpoints settings from AppConfig.params
 * and keeps a list of config listeners. The static getters delegate straight to ApiEndpoints and
 * do not create the instance themselves.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton instance holding the ApiEndpoints configuration
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();
    private static ApiEndpoints sdkSettings = null;
    private static ConfigManager instance = null;

    List<ConfigListener> listeners = null;


    /**
     * Only the first call builds the instance, so AppConfig.params must already be set by then;
     * contexts passed on later calls are ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if(instance == null) {
            instance = new ConfigManager(context, AppConfig.params);
        }
        return instance;
    }

    public static void initialize(Context context) {
        getInstance(context.getApplicationContext());
    }

    private ConfigManager(Context context, Map<String, String> params) {
        sdkSettings = ApiEndpoints.create(context, params);
        listeners = new ArrayList<>();
    }

    /**
     * Each listener, in the order added, receives the current ApiEndpoints config;
     * LifecycleDispatcher.addConfigListener adds to this list.
     */
    public final void notifyListeners() {
        for(ConfigListener listener: listeners) {
            listener.onConfigLoaded(ApiEndpoints.getConfig());
        }
    }

    public static String getPartnerId() {
        return ApiEndpoints.getPartnerId();
    };

    public static String getSubId() {
        return ApiEndpoints.getSubId();
    };

    public static FeatureConfig getConfig() {
        return ApiEndpoints.getConfig();
    }

    public static boolean isEnabled() {
        return ApiEndpoints.isEnabled();
    }

    public static String getAppKey() {
        return ApiEndpoints.getAppKey();
    }
}

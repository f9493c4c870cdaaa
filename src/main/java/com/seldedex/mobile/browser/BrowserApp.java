package com.seldedex.mobile.browser;

import android.app.Application;
import android.content.Context;

import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.SdkCore;
import com.seldedex.android.support.reporting.EventTracker;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.rss.RSSFeedManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the SDK before the first activity: build parameters, SdkCore, the lifecycle dispatcher
 * and the loaded config handed to the ConfigListeners.
 */
public class BrowserApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppConfig.params = buildConfigStrings();
        AppConfig.paramLists = new HashMap<>();
        AppConfig.extras = null;
        SdkCore sdkCore = SdkCore.getInstance(this);
        registerActivityLifecycleCallbacks(sdkCore.lifecycleDispatcher);
        EventTracker.getInstance(this).registerListener(BrowserStatsTracker.getInstance(), new ArrayList<String>());
        sdkCore.configManager.notifyListeners();
        registerActivityLifecycleCallbacks(RSSFeedManager.getInstance(this));
    }

    /** The static String fields of BuildConfig, by name. */
    private static Map<String, String> buildConfigStrings() {
        Map<String, String> params = new HashMap<>();
        for (Field field : BuildConfig.class.getDeclaredFields()) {
            try {
                if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                    params.put(field.getName(), (String) field.get(null));
                }
            } catch (IllegalAccessException e) {
                e.getMessage();
            }
        }
        return params;
    }
}

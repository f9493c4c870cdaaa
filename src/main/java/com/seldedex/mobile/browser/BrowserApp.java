package com.seldedex.mobile.browser;

import android.app.Application;
import android.content.Context;

import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.SdkCore;
import com.seldedex.android.support.reporting.EventTracker;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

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
        // The build parameters are set before SdkCore is created below.
        AppConfig.params = SpeedDialConfigManager.getBuildConfigStrings();
        AppConfig.paramLists = new HashMap<>();
        AppConfig.extras = null;
        SdkCore sdkCore = SdkCore.getInstance(this);
        // Registered in onCreate, so it sees the first activity.
        registerActivityLifecycleCallbacks(sdkCore.lifecycleDispatcher);
        EventTracker.getInstance(this).registerListener(BrowserStatsTracker.getInstance(), new ArrayList<String>());
        // The start page is built from the config and the server's settings
        sdkCore.lifecycleDispatcher.addConfigListener(SpeedDialConfigManager.getInstance());
        sdkCore.lifecycleDispatcher.appSettings.addListener(SpeedDialConfigManager.getInstance());
        // Both listeners are added before this call, so they get the loaded config now rather than
        // only after the refresh.
        sdkCore.configManager.notifyListeners();
        registerActivityLifecycleCallbacks(RSSFeedManager.getInstance(this));
    }
}

/*
 * Builds the SDK's singletons once and wires EventTracker and LeanplumTracker into the
 * LifecycleDispatcher, so they receive forwarded activity events.
 */
package com.seldedex.android.support;

import android.content.Context;

import com.seldedex.android.support.listeners.AnalyticsTracker;
import com.seldedex.android.support.leanplum.LeanplumTracker;
import com.seldedex.android.support.reporting.EventTracker;

public class SdkCore {

    private final static String TAG = SdkCore.class.getSimpleName();
    private static SdkCore instance = null;

    public ConfigManager configManager = null;

    private AnalyticsTracker appSettings = null;

    private EventTracker eventTracker = null;
    public Analytics analytics = null;

    public LifecycleDispatcher lifecycleDispatcher = null;

    /**
     * ConfigManager is created first, so ApiEndpoints.create has run before the trackers,
     * Analytics and the dispatcher are built; the dispatcher's own ConfigManager.getInstance call
     * then reuses this instance.
     */
    private SdkCore(Context context) {
        configManager = ConfigManager.getInstance(context);
        appSettings = AnalyticsTracker.getInstance();
        eventTracker = EventTracker.getInstance(context);
        analytics = Analytics.getInstance(context);
        lifecycleDispatcher = LifecycleDispatcher.getInstance(context);
        lifecycleDispatcher.registerCallback(eventTracker);
        lifecycleDispatcher.registerCallback(LeanplumTracker.getInstance(context));
    }

    /**
     * Synchronized so the two callbacks are registered only once, even when first calls race.
     */
    public synchronized static SdkCore getInstance(Context context) {
        if(instance == null) {
            instance = new SdkCore(context);

        }
        return instance;
    }

}

/*
 * Fans out activity lifecycle callbacks, as one singleton, to a list of registered callbacks in
 * registration order. Creating it also obtains the EventTracker and ConfigManager singletons.
 * addConfigListener hands listeners to that ConfigManager. On every resume it also queues a
 * crash-report task on the CrashReporter single-thread executor when crash reporting is enabled,
 * before forwarding the event.
 */
package com.seldedex.android.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.listeners.AnalyticsTracker;
import com.seldedex.android.support.reporting.EventTracker;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleDispatcher implements android.app.Application.ActivityLifecycleCallbacks {
    private static LifecycleDispatcher instance = null;
    private List<Application.ActivityLifecycleCallbacks> callbacks;
    public AnalyticsTracker appSettings = AnalyticsTracker.getInstance();
    public EventTracker eventTracker;
    private ConfigManager configManager;

    /**
     * Dispatches the lifecycle events to certain singletons as well as custom {@link android.app.Application.ActivityLifecycleCallbacks}
     * which might be registered through {@link #registerCallback(Application.ActivityLifecycleCallbacks)}
     */
    private LifecycleDispatcher(final Context context) {
        eventTracker = EventTracker.getInstance(context);
        configManager = ConfigManager.getInstance(context);
        callbacks = new ArrayList<Application.ActivityLifecycleCallbacks>();
    }

    /**
     * Synchronized so concurrent first calls build a single dispatcher; the context matters only
     * on that first call.
     */
    public synchronized static LifecycleDispatcher getInstance(Context context) {
        if(instance == null) {
            instance = new LifecycleDispatcher(context);
        }

        return instance;
    }

    /**
     * There is no duplicate check, so a callback registered twice receives each event twice.
     */
    public final void registerCallback(Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Listeners added here are called by ConfigManager.notifyListeners with the current config.
     */
    public final void addConfigListener(ConfigListener listener) {
        configManager.listeners.add(listener);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The first resume builds the crash reporter with this activity as context, registering
        // with HockeyApp then if an id is configured.
        CrashReporter crashReporter = CrashReporter.getInstance(activity);
        if (crashReporter.enabled) {
            // A new task is queued on every resume, not once, and the shared single-thread
            // executor runs these tasks in order.
            CrashReporter.executor.execute(new CrashRegistrationTask(crashReporter, activity));
        }
        // Custom callbacks see the resume after the crash task is queued, not after it has run.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }

    }

    @Override
    public final void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}

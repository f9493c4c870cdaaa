/*
 * A JUnit rule that wipes the static state of the listed SDK classes before and after each test.
 * Before the wipe it detaches the old lifecycle dispatcher and removes the default crash handler,
 * then calls onCreate to rebuild everything. The order matters: the dispatcher is read from
 * SdkCore before clear() sets that instance to null.
 */
package com.seldedex.android.support;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps static fields from one test to the next, so the SDK singletons would still hold
 * an earlier test's application. This clears them and runs BrowserApp.onCreate again for the
 * current application.
 */
public class SdkRule extends ExternalResource {
    /**
     * Names without the android. prefix are relative to com.seldedex.android.support, e.g.
     * logging.ConfigLoader.
     */
    private static final String[] SINGLETONS = {"SdkCore", "ConfigManager", "ApiEndpoints", "Analytics",
            "LifecycleDispatcher", "CrashReporter", "MobileEventFactory", "logging.ConfigLoader",
            "storage.EventDispatcher", "reporting.EventTracker", "reporting.SessionManager",
            "reporting.OneTimeEventReporter", "leanplum.LeanplumTracker", "listeners.AnalyticsTracker",
            "tracking.TrackingManager", "update.UpdateManager", "update.ApkInstaller", "update.UpdateFunnelTracker",
            "android.support.v4.content.LocalBroadcastManager"};

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Otherwise the old dispatcher stays registered on the shared application and would still
        // receive lifecycle callbacks next to the new one.
        app.unregisterActivityLifecycleCallbacks(SdkCore.getInstance(app).lifecycleDispatcher);
        clear();
        // the crash handler of an earlier test's application would be chained too
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Rebuilds the singletons for the current application, the same way app start-up does.
        app.onCreate();
    }

    @Override
    protected void after() {
        try {
            clear();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so reflection failures are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void clear() throws Exception {
        for (String name : SINGLETONS) {
            String className = name.startsWith("android.") ? name : "com.seldedex.android.support." + name;
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final reference fields are reset; primitives, String and Object
                // fields keep their values.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && field.getType() != String.class && field.getType() != Object.class) {
                    field.setAccessible(true);
                    // Map fields get an empty HashMap rather than null, so code that reads them
                    // finds them empty instead of failing.
                    field.set(null, Map.class.isAssignableFrom(field.getType()) ? new java.util.HashMap<>() : null);
                }
            }
        }
    }
}

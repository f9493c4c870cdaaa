/*
 * A JUnit rule extending BookmarksRule. Before each test it sets the static, non-final,
 * non-primitive fields of the listed singleton classes to null by reflection, then runs the
 * parent's setup. Its helpers build the package's launch intent and start MainActivity with it
 * through Robolectric. They idle the main looper so queued work has run before a test inspects the
 * activity.
 */
package com.seldedex.mobile.browser;

import android.content.Context;
import android.content.Intent;

import com.seldedex.mobile.browser.bookmarks.BookmarksRule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Also clears the browser screen's singletons (tab lists, stats, downloads, SSL exceptions,
 * settings), and starts MainActivity as the launcher does.
 */
public class BrowserRule extends BookmarksRule {
    /**
     * Every class listed here loses all its static non-final object fields, not just an instance
     * holder, so a class added to the array must tolerate that.
     */
    private static final Class<?>[] SINGLETONS = {com.seldedex.mobile.browser.tabs.TabManager.class,
            com.seldedex.mobile.browser.analytics.BrowserStatsTracker.class,
            com.seldedex.mobile.browser.download.DownloadCompleteReceiver.class,
            com.seldedex.mobile.browser.download.DownloadHandler.class,
            com.seldedex.mobile.browser.ssl.SslExceptionRegistry.class,
            com.seldedex.mobile.browser.settings2.BrowserSettings.class};

    @Override
    protected void before() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields cannot be set this way, and primitive fields would reject null, so
                // both are skipped. A primitive static counter therefore keeps its value from one
                // test to the next.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        super.before();
    }

    /** The launcher's intent for the manifest's MAIN/LAUNCHER activity. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // controller holds a running activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}

/*
 * One lazily built reporter takes the device install id and registers HockeyApp crash handling
 * when AppConfig.params has a hockeyAppId. Otherwise it marks itself disabled, which makes
 * LifecycleDispatcher skip queuing crash tasks.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CrashReporter {
    /**
     * A single worker thread, so queued crash tasks run one at a time in submission order.
     */
    final static Executor executor = Executors.newSingleThreadExecutor();
    final static  String TAG = CrashReporter.class.getSimpleName();

    private static CrashReporter instance = null;
    String installId;
    boolean enabled = true;

    /**
     * Field initializers run before the constructor body, so this listener exists when register
     * uses it.
     */
    public net.hockeyapp.android.CrashManagerListener crashListener = new CrashListener(this);

    private CrashReporter(final Context context) {
        installId = DeviceId.getUniqueId(context);
        Map<String, String> params = AppConfig.params;
        if(params != null && params.containsKey("hockeyAppId")) {
            if(enabled) {
                net.hockeyapp.android.CrashManager.register(context, params.get("hockeyAppId"), crashListener);
            }
        } else {
            new StringBuilder("Build config parameter: ")
                    .append("hockeyAppId")
                    .append(" not set, skipping crash reporting");
            this.enabled = false ;
        }
    }

    public static synchronized  CrashReporter getInstance(Context context) {
        if(instance == null) {
            instance = new CrashReporter(context);
        }
        return instance;
    }
}

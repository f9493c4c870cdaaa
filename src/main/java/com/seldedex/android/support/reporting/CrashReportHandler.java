package com.seldedex.android.support.reporting;

import android.content.Context;
import android.util.Log;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.util.HashMap;
import java.util.Map;

/**
 * handler to catch exception and report as event
 */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Analytics reporter;
    private final String packageName;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Constructor
     * @param context Application context
     */
    public CrashReportHandler(Context context) {
        this.context = context;
        // Captured before this handler becomes the default, so the previous handler can still be
        // called once this one replaces it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.packageName = this.context.getPackageName();
        this.reporter = Analytics.getInstance(context);
    }

    /**
     * Implements Thread.UncaughtExceptionHandler
     * @param t Thread
     * @param e   Throwable error
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {

        // The trace includes causes, so a crash whose own frames are elsewhere is still reported
        // if any cause passes through the app or the library packages.
        String stackTrace = Log.getStackTraceString(e);
        // Check for exception related to APN SDK or Application package
        if (stackTrace.contains(this.packageName) || stackTrace.contains("com.seldedex")) {
            Map<String, String> params = new HashMap<>();
            params.put("errorCode", e.getClass().getSimpleName());
            params.put("errorMessage", stackTrace);

            // Report the error
            this.reporter.track(context, EventType.Error, params);
        }
        // Every crash is passed on, reported or not, so the platform's usual crash handling still
        // runs; if there was no previous handler, nothing further happens.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(t, e);
        }
    }
}

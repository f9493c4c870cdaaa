/*
 * Runnable that LifecycleDispatcher queues on each resume; it runs HockeyApp's crash check on the
 * application context with the reporter's listener.
 */
package com.seldedex.android.support;

import android.content.Context;

final class CrashRegistrationTask implements Runnable {
    final CrashReporter reporter;
    final Context context;

    CrashRegistrationTask(CrashReporter reporter, Context context) {
        this.reporter = reporter;
        this.context = context;
    }

    @Override
    public final void run() {
        net.hockeyapp.android.CrashManager.execute(this.context.getApplicationContext(), reporter.crashListener);
    }
}

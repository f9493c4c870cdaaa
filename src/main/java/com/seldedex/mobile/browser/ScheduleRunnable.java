package com.seldedex.mobile.browser;

/**
 * Wraps scheduleUpdates so it can be posted or delayed.
 */
final class ScheduleRunnable implements Runnable {
    final BrowserActivity activity;

    ScheduleRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        BrowserActivity.scheduleUpdates(activity);
    }
}

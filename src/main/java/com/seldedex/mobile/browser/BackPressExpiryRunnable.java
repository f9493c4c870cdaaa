package com.seldedex.mobile.browser;

/**
 * Posted 3 s after a back press; it takes that press off the count again.
 */
final class BackPressExpiryRunnable implements Runnable {
    final BrowserActivity activity;

    BackPressExpiryRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        // Never drops below zero, even if the count was reset before this ran.
        if (activity.backPressCount > 0) {
            activity.backPressCount--;
        }
    }
}

package com.seldedex.mobile.browser;

/**
 * Posted 3 s after the exit confirmation is shown; it ends the wait for a second close.
 */
final class ExitConfirmExpiryRunnable implements Runnable {
    final BrowserActivity activity;

    ExitConfirmExpiryRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        // Clears the flag, so the next close counts as a first one again.
        activity.exitConfirmPending = false;
    }
}

package com.seldedex.mobile.browser;

/**
 * Defers loadHistory so it can be posted to a handler or thread.
 */
final class HistoryRunnable implements Runnable {
    final BrowserActivity activity;

    HistoryRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        BrowserActivity.loadHistory(activity);
    }
}

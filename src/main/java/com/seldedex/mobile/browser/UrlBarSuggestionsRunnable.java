package com.seldedex.mobile.browser;

/**
 * Runnable that gives the URL bar its suggestions through
 * BrowserActivity.setupUrlBarSuggestions.
 */
final class UrlBarSuggestionsRunnable implements Runnable {
    final BrowserActivity activity;

    UrlBarSuggestionsRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        // The urlBar is read when the runnable runs, not when it is made.
        activity.setupUrlBarSuggestions(activity.urlBar);
    }
}

package com.seldedex.mobile.browser;

/**
 * Runnable that copies the activity's urlInput back into the URL field through
 * BrowserActivity.setUrlField.
 */
final class ToolbarUpdateRunnable implements Runnable {
    final BrowserActivity activity;

    ToolbarUpdateRunnable(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void run() {
        activity.setupUrlBarSuggestions(((BrowserActivity) activity).urlBar);
    }
}

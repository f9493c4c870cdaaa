/*
 * Selects all text in the URL bar and asks the input method manager to show the soft keyboard for
 * it.
 */
package com.seldedex.mobile.browser;

final class SelectAllRunnable implements Runnable {
    final BrowserActivity activity;

    SelectAllRunnable(BrowserActivity browser) {
        activity = browser;
    }

    @Override
    public final void run() {
        activity.urlBar.selectAll();
        activity.inputMethodManager.showSoftInput(activity.urlBar, 0);
    }
}

package com.seldedex.mobile.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links followed on a consent document inside the consent web view.
 */
final class ConsentWebViewClient extends WebViewClient {
    final MainActivity activity;

    ConsentWebViewClient(MainActivity activity) { this.activity = activity; }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps the link in this view without a second load.
        view.loadUrl(url);
        return true;
    }
}

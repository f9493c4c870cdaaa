package com.seldedex.mobile.browser.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Sends links that a web page can't show (app store pages, intent: links, other schemes) to the
 * app that handles them.
 */
public final class UrlRouter {

    /**
     * market:, intent: and app store web links are started as activities; true when one started.
     */
    public static boolean handleUrl(Activity activity, String url) {
        if (url == null) {
            return false;
        }
        try {
            // Prefixes are matched case-sensitively. A malformed intent: URI or a missing target
            // app makes this return false, so the WebView can deal with the link.
            if (url.startsWith("intent:")) {
                activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                return true;
            }
            // The store host is matched anywhere in the URL, including in its query.
            if (url.startsWith("market:") || url.contains("play.google.com/store/apps")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        } catch (ActivityNotFoundException | URISyntaxException e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Any other scheme than http(s) is given to the app that views it; http(s) links stay in the
     * WebView, so that redirects are followed.
     */
    public static boolean handleUrlFallback(Activity activity, String url) {
        if (url == null || url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            // A scheme with no app that views it gives false.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

package com.seldedex.mobile.browser;

/**
 * Receives a URL picked from a list, a card or a bookmark.
 */
public interface UrlCallback {

    /**
     * newTab true opens the URL in a new tab, false in the current one.
     */
    void onUrlSelected(String url, boolean newTab);
}

package com.seldedex.mobile.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.seldedex.mobile.browser.cards.ComponentLifecycle;
import com.seldedex.mobile.browser.cards.InterstitialAdView;

/**
 * The browser screen as tabs and cards see it. Several names do not match what BrowserActivity
 * does with them; its Javadoc gives the meaning, and callers call by that meaning.
 */
public interface BrowserView {

    /**
     * Stores a visited page in the history: title first, then url.
     */
    void saveUrlAndTitle(String title, String url);

    boolean isIncognito();

    void setComponentLifecycle(ComponentLifecycle callback);

    boolean isExpanded();

    /** Stops the pull-to-refresh spinner. */
    void reload();

    void setSslState(int sslState);

    /** Shows the SSL error warning. */
    void stopLoading();

    /** Switches the screen into page mode. */
    boolean canGoForward();

    /** Shows the start page. */
    void goBack();

    /** Closes the tab drawer. */
    void hideKeyboard();

    boolean addTab(InterstitialAdView adView, boolean skipRecord);

    /** Removes the interstitial. */
    void goForward();

    /** Loads typed text, a URL or a search. */
    void showMessage(String msg, int type);

    void setUrlAndTitle(String url, String title);

    /** Read-once flag: the URL was just set. */
    boolean canGoBack();

    /** Loading progress, 0 to 100. */
    void setCurrentTab(int progress);

    void openFileChooser(ValueCallback<Uri> uploadFile);

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    /** Asks the WebView for the long-pressed link. */
    void clearCache();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /** Leaves the fullscreen custom view. */
    void hideToolbar();

    /** The default video poster. */
    Bitmap getFavicon();

    /** The video loading view. */
    View getCustomView();

    boolean openNewTab(Message msg);

    void hideCustomView();

    void pauseTimers();

    /** Hides the toolbar. */
    void resumeTimers();

    /** Shows the toolbar. */
    void saveState();

    /** Enables the back button. */
    void setToolbarVisible(boolean visible);

    /** Enables the forward button. */
    void setNavigationVisible(boolean visible);

    /** Shows the long-press dialog for the link. */
    void loadUrl(String url);
}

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
 * The browser screen as tabs and cards see it.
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
    void stopRefreshing();

    /**
     * Takes LightningView.sslState: -1 none, 0 https loading, 1 https finished, 3 certificate
     * error passed by a stored exception.
     */
    void setSslState(int sslState);

    /** Shows the SSL error warning. */
    void showSslWarning();

    /** Switches the screen into page mode. */
    boolean enterPageMode();

    /** Shows the start page. */
    void showStartPage();

    /** Closes the tab drawer. */
    void closeTabDrawer();

    boolean showInterstitial(InterstitialAdView adView, boolean skipRecord);

    /** Removes the interstitial. */
    void removeInterstitial();

    /** Loads typed text, a URL or a search. */
    void loadInput(String input, int source);

    /**
     * URL first, then title, the reverse of saveUrlAndTitle. The title is null while a page is
     * only starting.
     */
    void setUrlAndTitle(String url, String title);

    /** Read-once flag: the URL was just set. */
    boolean consumeUrlChanged();

    /** Loading progress, 0 to 100. */
    void showProgress(int progress);

    void openFileChooser(ValueCallback<Uri> uploadFile);

    /**
     * LightningView returns true for every chooser request, so each callback needs a result, null
     * when cancelled.
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    /** Asks the WebView for the long-pressed link. */
    void requestFocusedLink();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /** Leaves the fullscreen custom view. */
    void exitCustomView();

    /** The default video poster. */
    Bitmap getDefaultVideoPoster();

    /** The video loading view. */
    View getVideoLoadingView();

    /**
     * Its answer is returned from onCreateWindow: true means the browser makes the window and
     * sends the message.
     */
    boolean openNewTab(Message msg);

    void onSearchBoxExpanded();

    void onSearchBoxCollapsed();

    /** Hides the toolbar. */
    void hideToolbar();

    /** Shows the toolbar. */
    void showToolbar();

    /** Enables the back button. */
    void setBackEnabled(boolean enabled);

    /** Enables the forward button. */
    void setForwardEnabled(boolean enabled);

    /** Shows the long-press dialog for the link. */
    void showLinkDialog(String url);
}

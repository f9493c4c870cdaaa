/*
 * Wraps one WebView per tab and routes its callbacks to the activity, which is cast to
 * BrowserView, so the hosting activity has to implement that interface. The isForeground flag
 * gates most screen updates: every tab keeps its own url, title, progress and SSL state, but only
 * the foreground tab pushes them to the screen. A restored tab can hold a pendingUrl and stay
 * empty until setForeground(true) or reload loads it, and the loaded flag, set by loadUrl, marks
 * the end of that delay. Settings are applied in the constructor and again on each onResume, and
 * destroy sets webView to null, after which the null checks turn most calls into no-ops.
 */
package com.seldedex.mobile.browser;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.download.DownloadHandler;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.ssl.SslExceptionRegistry;
import com.seldedex.mobile.browser.util.BrowserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One browser tab: a WebView set up from the user's settings. Its clients report to the activity
 * through BrowserView.
 */
public class LightningView {

    /** Text zoom in per cent for the text size setting; index 3 is the default. */
    private static final int[] TEXT_ZOOM = {200, 150, 125, 100, 75};
    /**
     * Used for user-agent choice 1; choice 2 takes the mobile string below, choice 3 the user's
     * own string, and any other value the WebView's default.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

    /**
     * Becomes null after destroy, so every method that reads it must check for null first.
     */
    public WebView webView;
    /** Unique, and usable as a disk cache key. */
    public String id = UUID.randomUUID().toString();
    /**
     * For a tab restored in the background: the URL it loads when it is first shown.
     */
    public String pendingUrl;
    /** -1 no lock, 0 lock, 1 secure, 2 open lock, 3 insecure: the values of setSslState. */
    public int sslState = -1;
    /** The SslError code of the last refused certificate. */
    public int sslErrorType;
    /**
     * Set only through setForeground; while false, the clients update this tab's fields but do not
     * touch the toolbar, progress or SSL display.
     */
    public boolean isForeground;
    public final TitleInfo titleInfo = new TitleInfo();

    private final Activity activity;
    private final BrowserView browser;
    private final boolean incognito;
    /**
     * Read in the constructor before initializeSettings replaces it, so choosing the default again
     * later restores the WebView's own user agent.
     */
    private final String defaultUserAgent;
    /**
     * Last URL passed to loadUrl or reported by onPageStarted; getUrl falls back to it when the
     * WebView has none.
     */
    private String url = "";
    private int progress;
    /**
     * Set to true by the first loadUrl and never cleared, which ends any use of pendingUrl by
     * getUrl, reload and loadPending.
     */
    private boolean loaded;
    private String geolocationOrigin;
    /**
     * Only one prompt is held at a time: a second prompt before the permission is answered
     * replaces the first origin and callback.
     */
    private GeolocationPermissions.Callback geolocationCallback;

    /**
     * Mutable holder shared by the clients; onPageStarted clears the title, and the title and
     * favicon callbacks fill both fields again.
     */
    public static final class TitleInfo {
        public String title = "";
        public Bitmap favicon;
    }

    /**
     * A null url opens about:blank (the start page); "" loads nothing, for a window that a page
     * opens and fills itself. The state bundle is not used.
     */
    public LightningView(Activity activity, String url, Bundle state, boolean incognito) {
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement BrowserView.
        this.browser = (BrowserView) activity;
        this.incognito = incognito;
        // An inner class, so its scroll handler can read this tab's isForeground and reach the
        // browser.
        webView = new TabWebView(activity);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        webView.setDownloadListener(new TabDownloadListener());
        webView.setOnLongClickListener(new LongPressListener());
        // Captured before initializeSettings can replace it with another agent.
        defaultUserAgent = webView.getSettings().getUserAgentString();
        initializeSettings();
        if (url == null) {
            loadUrl("about:blank");
        } else if (!url.isEmpty()) {
            loadUrl(url);
        }
    }

    /**
     * Applies the settings; it runs again on each resume, so changes reach open tabs.
     */
    private void initializeSettings() {
        BrowserSettings settings = BrowserSettings.getInstance(activity);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        switch (settings.getUserAgentChoice()) {
            case 1:
                ws.setUserAgentString(DESKTOP_USER_AGENT);
                break;
            case 2:
                ws.setUserAgentString(MOBILE_USER_AGENT);
                break;
            case 3:
                String custom = settings.getUserAgentString();
                // An empty custom string falls back to the default agent rather than sending an
                // empty header.
                ws.setUserAgentString(custom.isEmpty() ? defaultUserAgent : custom);
                break;
            default:
                ws.setUserAgentString(defaultUserAgent);
        }
        int textSize = settings.getTextSize();
        // Out-of-range values use index 3: a text size of 7 gives 100 per cent, while a text size
        // of 1 gives 150.
        ws.setTextZoom(TEXT_ZOOM[textSize >= 0 && textSize < TEXT_ZOOM.length ? textSize : 3]);
        boolean blockImages = settings.isBlockImages();
        ws.setBlockNetworkImage(blockImages);
        // Both are set from one setting, so a blocked image is neither fetched from the network
        // nor loaded automatically.
        ws.setLoadsImagesAutomatically(!blockImages);
        ws.setUseWideViewPort(settings.isWideViewport());
        ws.setLoadWithOverviewMode(settings.isOverviewMode());
        // Incognito tabs never save form data, whatever the setting says.
        ws.setSaveFormData(!incognito && settings.isSaveFormData());
        boolean popups = settings.isNewWindowsAllowed();
        ws.setJavaScriptCanOpenWindowsAutomatically(popups);
        // The WebView calls onCreateWindow only when multiple windows are supported, so both flags
        // follow the same setting.
        ws.setSupportMultipleWindows(popups);
        // Incognito tabs load without the cache; normal tabs use the default cache rules.
        ws.setCacheMode(incognito ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        // setAcceptThirdPartyCookies exists only from Android 5, so older versions keep the
        // WebView's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    incognito ? settings.isIncognitoCookiesEnabled() : settings.isCookiesEnabled());
        }
        setRenderMode(settings.getRenderMode());
    }

    /**
     * 0 normal, 1 inverted, 2 grayscale, 3 inverted grayscale.
     */
    private void setRenderMode(int mode) {
        // Mode 0 or any value outside 1 to 3 clears the layer, which also removes a filter set by
        // an earlier call.
        if (mode < 1 || mode > 3) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Modes 2 and 3 first drop all colour.
        if (mode >= 2) {
            matrix.setSaturation(0);
        }
        // Modes 1 and 3 then invert: each colour channel c becomes 255 - c, so 40 turns into 215,
        // while alpha is kept; postConcat applies the inversion after the grayscale step.
        if (mode != 2) {
            ColorMatrix invert = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
            matrix.postConcat(invert);
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // A hardware layer drawn with this paint applies the colour filter to everything the
        // WebView renders.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public final void setTabId(String tabId) {
        // A null id keeps the random UUID given at construction.
        if (tabId != null) {
            id = tabId;
        }
    }

    /**
     * Never null. A background tab that has not loaded yet gives the URL it will load.
     */
    public final String getUrl() {
        // Order: the WebView's own URL, then pendingUrl for a tab that has not loaded yet, then
        // the url field; a restored tab not yet shown thus reports its pendingUrl.
        String current = webView != null ? webView.getUrl() : null;
        if (current != null && !current.isEmpty()) {
            return current;
        }
        if (!loaded && pendingUrl != null) {
            return pendingUrl;
        }
        return url;
    }

    public final String getTitle() {
        return titleInfo.title;
    }

    public final int getProgress() {
        return progress;
    }

    public final String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /**
     * The tab as it is drawn now, or null before it has a size.
     */
    public final Bitmap getSnapshot() {
        // Width and height are 0 before layout, and Bitmap.createBitmap throws for a zero size.
        if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view gives a bitmap of about 8.3
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public final boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public final boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public final void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public final void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public final void loadUrl(String newUrl) {
        if (webView == null || newUrl == null) {
            return;
        }
        url = newUrl;
        // Set before loading, so a later setForeground or onResume does not load pendingUrl over
        // this page.
        loaded = true;
        webView.loadUrl(newUrl);
    }

    public final void navigate(String newUrl) {
        loadUrl(newUrl);
    }

    public final void reload() {
        // A tab that has not loaded yet has nothing in its WebView to reload, so its pendingUrl is
        // loaded instead.
        if (!loaded && pendingUrl != null) {
            loadUrl(pendingUrl);
        } else if (webView != null) {
            webView.reload();
        }
    }

    public final void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public final void find(String text) {
        if (webView != null) {
            webView.findAllAsync(text);
        }
    }

    public final void requestFocus() {
        // Skips the call when the WebView already has focus.
        if (webView != null && !webView.hasFocus()) {
            webView.requestFocus();
        }
    }

    public final boolean isShown() {
        return webView != null && webView.isShown();
    }

    public final void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    /**
     * A restored background tab loads its URL the first time it comes to the foreground.
     */
    public final void setForeground(boolean foreground) {
        isForeground = foreground;
        // Moving a tab to the background changes only the flag; nothing is loaded or stopped.
        if (foreground) {
            loadPending();
        }
    }

    private void loadPending() {
        if (!loaded && pendingUrl != null && !pendingUrl.isEmpty()) {
            loadUrl(pendingUrl);
        }
    }

    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public final void onResume() {
        if (webView != null) {
            // Settings are reapplied before the WebView resumes, so changes made in the settings
            // screen reach tabs that are already open.
            initializeSettings();
            webView.onResume();
            // Background tabs stay unloaded until they are shown.
            if (isForeground) {
                loadPending();
            }
        }
    }

    public final void pause() {
        // WebView.pauseTimers pauses layout, parsing and JavaScript timers for every WebView in
        // the process, not just this tab.
        pauseTimers();
        onPause();
    }

    public final void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public final void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public final void clearCache() {
        if (webView != null) {
            // The WebView cache is shared across the app, and true also deletes the files on disk,
            // so every tab loses its cache.
            webView.clearCache(true);
        }
    }

    public final void destroy() {
        if (webView != null) {
            // Loading is stopped and the view detached from its parent before destroy; webView is
            // then set to null, which turns later calls into no-ops.
            webView.stopLoading();
            if (webView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Answers the page that asked for the location while the permission was requested.
     */
    public final void onLocationPermissionGranted() {
        // Does nothing unless a prompt was stored; allow is true and retain is false, so the grant
        // is not remembered for the origin, and the callback is cleared so it runs once.
        if (geolocationCallback != null) {
            geolocationCallback.invoke(geolocationOrigin, true, false);
            geolocationCallback = null;
        }
    }

    private void updateNavigation() {
        // Only the foreground tab updates the back and forward buttons.
        if (isForeground) {
            browser.setBackEnabled(canGoBack());
            browser.setForwardEnabled(canGoForward());
        }
    }

    /**
     * Keeps a page's icon for the tab list and as the cached icon of its host.
     */
    private void saveFavicon(String pageUrl, Bitmap icon) {
        titleInfo.favicon = icon;
        // The in-memory favicon is set for every tab, incognito included; only normal tabs write
        // it to disk, and a null icon or URL skips the file.
        if (incognito || icon == null || pageUrl == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), BrowserUtils.toCacheFileName(pageUrl));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write only prints the stack trace; the icon still stays in titleInfo.
            e.printStackTrace();
        }
    }

    final class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            url = pageUrl;
            // HTTPS pages start at 0 and everything else at -1; onPageFinished raises 0 to 1,
            // while a certificate allowed by the exception registry sets 3 first, which finishing
            // keeps.
            sslState = pageUrl != null && pageUrl.startsWith("https://") ? 0 : -1;
            // Cleared so the previous page's title is not shown while the new one loads.
            titleInfo.title = "";
            if (favicon != null) {
                titleInfo.favicon = favicon;
            }
            if (isForeground) {
                browser.setUrlAndTitle(pageUrl, null);
                browser.setSslState(sslState);
            }
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            if (sslState == 0) {
                sslState = 1;
            }
            // An empty WebView title keeps the title already received through onReceivedTitle.
            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                titleInfo.title = view.getTitle();
            }
            if (isForeground) {
                browser.setUrlAndTitle(pageUrl, titleInfo.title);
                browser.setSslState(sslState);
                browser.stopRefreshing();
            }
            updateNavigation();
            // Non-incognito pages go to the history even when the tab is in the background.
            if (!incognito) {
                browser.saveUrlAndTitle(titleInfo.title, pageUrl);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String pageUrl, boolean isReload) {
            // Also runs for history entries that do not start a new page load, so the buttons stay
            // current.
            updateNavigation();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A URL matching a domain suffix in SslExceptionRegistry loads anyway and is marked 3
            // rather than raising the warning.
            if (SslExceptionRegistry.getInstance(activity).matchesDomainSuffix(error.getUrl())) {
                sslState = 3;
                if (isForeground) {
                    browser.setSslState(sslState);
                }
                handler.proceed();
                return;
            }
            sslErrorType = error.getPrimaryError();
            // The error code is kept for the warning before the load is cancelled; background tabs
            // record it but show nothing.
            handler.cancel();
            if (isForeground) {
                browser.showSslWarning();
            }
        }
    }

    final class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is stored for every tab, so getProgress is current when a background tab is
            // brought forward.
            progress = newProgress;
            if (isForeground) {
                browser.showProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleInfo.title = title == null ? "" : title;
            if (isForeground) {
                // This callback has no URL, so the tab's getUrl supplies it.
                browser.setUrlAndTitle(getUrl(), titleInfo.title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // view.getUrl can be null, in which case saveFavicon keeps the icon in memory only.
            saveFavicon(view.getUrl(), icon);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The return value tells the WebView whether a new window is being created for
            // resultMsg.
            return browser.openNewTab(resultMsg);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            browser.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            browser.exitCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return browser.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return browser.getVideoLoadingView();
        }

        /**
         * Called by WebViews before Android 5.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // No @Override, because WebChromeClient does not declare this method in its public
            // API.
            browser.openFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            browser.onShowFileChooser(filePathCallback);
            // Returning true commits to answering the callback, which the activity must then
            // invoke.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the permission already granted the page is allowed at once; otherwise the
            // prompt is stored and answered later through onLocationPermissionGranted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            geolocationOrigin = origin;
            geolocationCallback = callback;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        }
    }

    final class TabDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            // The content length is not passed on; DownloadHandler gets the URL, user agent,
            // disposition and MIME type.
            DownloadHandler.getInstance().onDownloadStart(activity, downloadUrl, userAgent,
                    contentDisposition, mimeType);
        }
    }

    /**
     * A long press on a link or an image asks the activity for its dialog; other long presses
     * keep the WebView's own handling, such as text selection.
     */
    final class LongPressListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            WebView.HitTestResult result = webView.getHitTestResult();
            // Unknown targets and editable fields return false, so the WebView keeps its own
            // long-press handling.
            if (result == null || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE
                    || result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                return false;
            }
            // Returning true consumes the press; the activity fetches the link itself through
            // requestFocusedLink.
            browser.requestFocusedLink();
            return true;
        }
    }

    /**
     * Scrolling down hides the toolbar and scrolling up brings it back.
     */
    final class TabWebView extends WebView {
        TabWebView(Activity context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
            // Background tabs never change the toolbar, and a horizontal-only scroll leaves it as
            // it is.
            if (!isForeground || scrollY == oldScrollY) {
                return;
            }
            // For example, scrollY going from 120 to 300 is a scroll down and hides the toolbar,
            // while 300 back to 120 shows it.
            if (scrollY > oldScrollY) {
                browser.hideToolbar();
            } else {
                browser.showToolbar();
            }
        }
    }
}

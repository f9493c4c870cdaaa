/*
 * A test activity that lays out the speed dial screen and answers the browser view and URL
 * callbacks, so cards can be built on it and their requests counted. Two public lists record the
 * URLs a card selects and the interstitials it asks to show; tests read them after tapping tiles.
 * The static start() sets the config URL before building the activity, so everything read during
 * setup sees that value. The other overrides do nothing and return false or null, so no page, tab
 * or toolbar work happens.
 */
package com.seldedex.mobile.browser.cards;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.seldedex.android.support.AppConfig;
import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stands in for BrowserActivity as the screen that hosts the start page, so that BookmarksCardTest can
 * count the interstitials the card asks for: MainActivity's ad placer stand-in never has an ad view.
 */
public class CardsHost extends BaseActivity implements BrowserView, UrlCallback {
    /**
     * Every URL passed to onUrlSelected, in call order, whatever newTab is; the list is never
     * cleared, so counts add up over a test (six taps give six entries).
     */
    public final List<String> selectedUrls = new ArrayList<>();
    /**
     * Each ad view handed to showInterstitial, whether or not skipRecord is set.
     */
    public final List<InterstitialAdView> interstitials = new ArrayList<>();

    /** Starts the host on the shipped config: no config server answers. */
    public static CardsHost start() {
        // AppConfig.params is static, so this value is still set after start returns.
        AppConfig.params.put("configUrl", "http://127.0.0.1:1/config");
        // setup() drives the activity through create, start, post-create, resume and visible
        // before returning it.
        return Robolectric.buildActivity(CardsHost.class).setup().get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so any views built there resolve the app theme's attributes.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * The speed_dial layout holds the speed_dial_view scroll view and the components container
     * that BookmarksCardTest adds its card to.
     */
    @Override public int getLayoutResId() { return R.layout.speed_dial; }
    @Override public void onUrlSelected(String url, boolean newTab) { selectedUrls.add(url); }
    @Override public void loadInput(String input, int source) { }
    /**
     * Records the ad view and returns false whatever skipRecord is.
     */
    @Override public boolean showInterstitial(InterstitialAdView adView, boolean skipRecord) { interstitials.add(adView); return false; }
    @Override public boolean isIncognito() { return false; }
    @Override public void setComponentLifecycle(ComponentLifecycle callback) { }
    @Override public void saveUrlAndTitle(String title, String url) { }
    @Override public boolean isExpanded() { return false; }
    @Override public void stopRefreshing() { }
    @Override public void setSslState(int sslState) { }
    @Override public void showSslWarning() { }
    @Override public boolean enterPageMode() { return false; }
    @Override public void showStartPage() { }
    @Override public void closeTabDrawer() { }
    @Override public void removeInterstitial() { }
    @Override public void setUrlAndTitle(String url, String title) { }
    @Override public boolean consumeUrlChanged() { return false; }
    @Override public void showProgress(int progress) { }
    @Override public void openFileChooser(ValueCallback<Uri> uploadFile) { }
    @Override public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) { }
    @Override public void requestFocusedLink() { }
    @Override public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) { }
    @Override public void exitCustomView() { }
    @Override public Bitmap getDefaultVideoPoster() { return null; }
    @Override public View getVideoLoadingView() { return null; }
    @Override public boolean openNewTab(Message msg) { return false; }
    @Override public void onSearchBoxExpanded() { }
    @Override public void onSearchBoxCollapsed() { }
    @Override public void hideToolbar() { }
    @Override public void showToolbar() { }
    @Override public void setBackEnabled(boolean enabled) { }
    @Override public void setForwardEnabled(boolean enabled) { }
    @Override public void showLinkDialog(String url) { }
}

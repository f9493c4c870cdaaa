package com.seldedex.mobile.browser.tabs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.cards.ComponentLifecycle;
import com.seldedex.mobile.browser.cards.InterstitialAdView;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.lang.reflect.Field;

/**
 * The activity the tests' LightningViews report to, and the host of the drawer's tab grid in place
 * of the browser screen: the tab tests need tabs, not that screen.
 */
public class TabHostActivity extends AppCompatActivity implements BrowserView {
    /** hideKeyboard closes the browser's drawer. */
    boolean keyboardHidden;

    /**
     * Robolectric keeps the process-wide TabManager and BrowserSettings, with an earlier test's
     * application, from one test to the next.
     */
    static void clearSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[]{TabManager.class, BrowserSettings.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Adds a tab to the list and selects it, as the browser does for a new tab. */
    LightningView openTab(boolean incognito, String url) {
        TabList list = TabManager.getInstance().getTabList(incognito);
        LightningView tab = new LightningView(this, url, null, incognito);
        tab.titleInfo.title = url;
        list.normalTabs.add(tab);
        list.currentIndex = list.normalTabs.size() - 1;
        return tab;
    }

    @Override public void saveUrlAndTitle(String title, String url) { }
    @Override public boolean isIncognito() { return false; }
    @Override public void setComponentLifecycle(ComponentLifecycle callback) { }
    @Override public boolean isExpanded() { return false; }
    @Override public void reload() { }
    @Override public void setSslState(int sslState) { }
    @Override public void stopLoading() { }
    @Override public boolean canGoForward() { return false; }
    @Override public void goBack() { }
    @Override public void hideKeyboard() { keyboardHidden = true; }
    @Override public boolean addTab(InterstitialAdView adView, boolean skipRecord) { return false; }
    @Override public void goForward() { }
    @Override public void showMessage(String msg, int type) { }
    @Override public void setUrlAndTitle(String url, String title) { }
    @Override public boolean canGoBack() { return false; }
    @Override public void setCurrentTab(int progress) { }
    @Override public void openFileChooser(ValueCallback<Uri> uploadFile) { }
    @Override public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) { }
    @Override public void clearCache() { }
    @Override public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) { }
    @Override public void hideToolbar() { }
    @Override public Bitmap getFavicon() { return null; }
    @Override public View getCustomView() { return null; }
    @Override public boolean openNewTab(Message msg) { return false; }
    @Override public void hideCustomView() { }
    @Override public void pauseTimers() { }
    @Override public void resumeTimers() { }
    @Override public void saveState() { }
    @Override public void setToolbarVisible(boolean visible) { }
    @Override public void setNavigationVisible(boolean visible) { }
    @Override public void loadUrl(String url) { }
}

package com.seldedex.mobile.browser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

/**
 * Keeps the tab switcher in the drawer current: its tabs are refreshed when the drawer opens; when
 * it closes, its page position is kept and the tab chosen in it is shown.
 */
final class TabSwitcherDrawerToggle extends DrawerLayout.SimpleDrawerListener {
    final Activity activity;
    final BrowserView browser;
    final DrawerLayout drawerLayout;
    final TabSwitcherFragment fragment;

    TabSwitcherDrawerToggle(Activity activity, BrowserView browser, DrawerLayout drawerLayout,
                            TabSwitcherFragment fragment) {
        this.activity = activity;
        this.browser = browser;
        this.drawerLayout = drawerLayout;
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        fragment.refreshTabs();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden so it does not stay up over the open drawer.
        imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        // The switcher's page position is saved before the chosen tab is shown and counted.
        fragment.saveTabPosition();
        // Only a BrowserActivity shows the chosen tab and updates the count; other BrowserView
        // types only keep the position.
        if (browser instanceof BrowserActivity) {
            ((BrowserActivity) browser).ensureActiveTab();
            ((BrowserActivity) browser).updateTabCount();
        }
    }
}

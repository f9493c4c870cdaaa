/*
 * Process-wide singleton that owns one TabList for normal tabs, one for incognito tabs, and the
 * thumbnail cache they share.
 */
package com.seldedex.mobile.browser.tabs;

public final class TabManager {
    public boolean active = false;
    private TabList normalTabs = new TabList();
    private TabList incognitoTabs = new TabList();
    public ThumbnailCache thumbnails = new ThumbnailCache();
    private static TabManager instance;

    private TabManager() {
    }

    public static TabManager getInstance() {
        // Created on first use; later calls return the same instance and the same lists.
        if (instance == null)
            instance = new TabManager();

        return instance;
    }

    public final TabList getTabList(boolean incognito) {
        return incognito ? this.incognitoTabs : this.normalTabs;
    }

    /**
     * Sum over both modes, which the switchers use to hide the new-tab button at 25.
     */
    public final int getTabCount() {
        return this.normalTabs.getTabCount() + this.incognitoTabs.getTabCount();
    }
}

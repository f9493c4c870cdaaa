/*
 * Shared contract that lets listeners drive either switcher fragment, the grid or the card stack.
 */
package com.seldedex.mobile.browser.tabs;

public interface TabSwitcherView {
    TabList getTabList();

    void refresh();

    void updateFabVisibility();

    boolean isTabListEmpty();
}

/*
 * Reacts to a mode toggle by storing the opposite of the reported flag as the tab switcher's
 * incognito state and redrawing its page, unless the activity is already finishing.
 */
package com.seldedex.mobile.browser.tabs;

final class IncognitoToggleListener implements TaskTabSwitcherFragment.TabModeListener {
    final TabSwitcherFragment fragment;

    IncognitoToggleListener(TabSwitcherFragment tabSwitcherFragment) {
        this.fragment = tabSwitcherFragment;
    }

    @Override
    public void onIncognitoToggled(boolean isIncognito) {
        if (!this.fragment.getActivity().isFinishing()) {
            this.fragment.incognito = !isIncognito;
            this.fragment.updatePage();
        }
    }
}

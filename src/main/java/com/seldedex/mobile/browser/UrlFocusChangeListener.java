/*
 * Switches the URL bar between editing and display when its focus changes, using the activity's
 * current tab for the URL and title.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;

/**
 * Focus widens the search card and shows the page's full URL for editing; losing it narrows the
 * card and shows the page again.
 */
final class UrlFocusChangeListener implements View.OnFocusChangeListener {
    final BrowserActivity activity;

    UrlFocusChangeListener(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        LightningView tab = activity.currentTab;
        if (hasFocus) {
            activity.widenSearchCard();
            activity.focusClickLayout.setVisibility(View.VISIBLE);
            String url = tab != null ? tab.getUrl() : "";
            if (url.startsWith("about:") || url.startsWith("file://")) {
                url = "";
            }
            activity.urlBar.setText(url);
            // Selecting all lets the first typed key replace the whole URL.
            activity.urlBar.selectAll();
            if (!url.isEmpty()) {
                activity.showClearIcon();
            }
        } else {
            activity.narrowSearchCard();
            activity.focusClickLayout.setVisibility(View.GONE);
            // Without a tab, the bar keeps whatever text it held when focus left.
            if (tab != null) {
                activity.setUrlAndTitle(tab.getUrl(), tab.getTitle());
            }
            BrowserUtils.hideKeyboard(activity.urlBar, activity.context);
        }
    }
}

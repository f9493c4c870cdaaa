package com.seldedex.mobile.browser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * While the URL bar is being edited, text shows the clear icon and an empty bar the mic icon.
 */
final class UrlTextWatcher implements TextWatcher {
    final BrowserActivity activity;

    UrlTextWatcher(BrowserActivity activity) { this.activity = activity; }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Text set while the bar is unfocused, such as the page URL, leaves the icons alone.
        if (!activity.urlBar.hasFocus()) {
            return;
        }
        if (s.length() > 0) {
            // rightIcon is kept so a tap can later tell which icon is showing.
            activity.rightIcon = activity.clearIcon;
            activity.urlBar.setCompoundDrawables(activity.leftIcon, null, activity.rightIcon, null);
        } else {
            activity.showMicIcon();
        }
    }
}

package com.seldedex.mobile.browser;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The EULA link in the consent message; the settings' About dialog opens the same page.
 */
final class EulaLinkSpan extends ClickableSpan {
    static final String EULA_URL = "http://static.example/legal/browser-eula.html";
    final MainActivity activity;

    EulaLinkSpan(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View widget) {
        // Opens in the consent web view, whose client keeps followed links there too.
        activity.showConsentWebView(EULA_URL);
    }
}

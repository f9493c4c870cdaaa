package com.seldedex.mobile.browser;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The privacy policy link in the consent message; the settings' About dialog opens the same page.
 */
final class PrivacyPolicyLinkSpan extends ClickableSpan {
    static final String PRIVACY_URL = "http://static.example/legal/browser-pp.html";
    final MainActivity activity;

    PrivacyPolicyLinkSpan(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View widget) {
        // The policy opens in the consent web view rather than in a browser tab.
        activity.showConsentWebView(PRIVACY_URL);
    }
}

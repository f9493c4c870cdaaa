package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.ssl.SslExceptionRegistry;

/**
 * Proceed anyway on the SSL warning: adds the tab's lowercased domain to the SSL exception
 * registry, then reloads the tab.
 */
final class SslProceedListener implements View.OnClickListener {
    final BrowserActivity activity;

    SslProceedListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.currentTab != null) {
            SslExceptionRegistry registry = SslExceptionRegistry.getInstance(activity.context);
            // The host is stored lowercased, so one domain always lands in the registry in the
            // same form.
            String url = activity.currentTab.getUrl();
            // A null URL skips the registry update but still resets and reloads the tab.
            if (url != null)
                registry.domainSuffixes.add(BrowserUtils.getHost(url).toLowerCase());
            // hideSslWarning runs before reading the URL again for the reload, so the reload uses
            // whatever URL the reset leaves.
            activity.hideSslWarning();
            // False reloads in the current tab rather than opening a new one.
            activity.onUrlSelected(activity.currentTab.getUrl(), false);
        }
    }
}

package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.ssl.SslExceptionRegistry;

/**
 * Despite the name, this adds the tab's lowercased domain to the SSL exception registry, then
 * reloads the tab.
 */
final class BookmarkAddListener implements View.OnClickListener {
    final BrowserActivity activity;

    BookmarkAddListener(BrowserActivity browser) { this.activity = browser; }

    @Override
    public final void onClick(View view) {
        if (activity.tab != null) {
            SslExceptionRegistry registry = SslExceptionRegistry.getInstance(activity.appContext);
            String url = activity.tab.url;
            // A null URL skips the registry update but still resets and reloads the tab.
            if (url != null)
                registry.domainSuffixes.add(BrowserUtils.getHost(url).toLowerCase());
            // resetTabState runs before reading tab.url again for the reload, so the reload uses
            // whatever URL the reset leaves.
            activity.resetTabState();
            activity.loadUrl(activity.tab.url, false);
        }
    }
}

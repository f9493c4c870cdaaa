/*
 * Drives the suggested-apps content WebView. Link taps are counted per tab and handed to the
 * fragment's click helper WebView, and page start and load errors switch the fragment's display
 * state.
 */
package com.seldedex.mobile.browser.cards;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;

final class ContentWebViewClient extends WebViewClient {
	final SuggestedAppsFragment fragment;

	ContentWebViewClient(final SuggestedAppsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The tab name is matched without regard to case, so "Games" and "GAMES" both count as
		// games.
		final String tabName = fragment.getArguments().getString("tabName")
				.toLowerCase();
		if (tabName.equals("games")) {
			BrowserStatsTracker.getInstance().countUsage("gamesAdClickCount",
					true);
		}
		if (tabName.equals("apps")) {
			BrowserStatsTracker.getInstance().countUsage("appsAdClickCount",
					true);
		}
		// Returning true keeps the content page in place, and the target loads in the click helper
		// WebView instead.
		fragment.clickHelper.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// State 1 is set as soon as a page starts, and from then on the fragment keeps showing the
		// content view.
		SuggestedAppsFragment.applyState(fragment, 1);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		new StringBuilder("Error [").append(errorCode).append("] : ").append(description)
				.append(". while loading url: ").append(failingUrl);
		SuggestedAppsFragment.applyState(fragment, -1);
	}
}

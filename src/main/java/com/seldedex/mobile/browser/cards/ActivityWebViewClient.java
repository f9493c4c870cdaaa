/*
 * Routes each link that loads in the suggested-apps click helper WebView to the activity, and
 * handles page load errors.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.mobile.browser.util.UrlRouter;

final class ActivityWebViewClient extends WebViewClient {
	final Activity activity;
	final SuggestedAppsFragment fragment;

	ActivityWebViewClient(SuggestedAppsFragment fragment, Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The fallback router is asked only when handleUrl returns false. Returning true keeps the
		// WebView from loading the URL itself, and false lets it load.
		return UrlRouter.handleUrl(activity, url) || UrlRouter.handleUrlFallback(activity, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		new StringBuilder("Error [").append(errorCode).append("] : ").append(description)
				.append(". while loading url: ").append(failingUrl);
	}
}

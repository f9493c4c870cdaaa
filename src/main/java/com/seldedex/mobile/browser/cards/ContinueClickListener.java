/*
 * Handles the interstitial's continue button. The hosting BrowserView removes the interstitial,
 * then the ad's tracker records a "skip" step.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.BrowserView;

final class ContinueClickListener implements View.OnClickListener {
	final InterstitialAdView owner;

	ContinueClickListener(final InterstitialAdView adView) {
		this.owner = adView;
	}

	@Override
	public void onClick(View v) {
		((BrowserView) v.getContext()).removeInterstitial();
		
		owner.tracker.reportStep(v.getContext(), "skip");
	}
}

/*
 * Handles the interstitial's opt-out link. It removes the interstitial, marks the record opted
 * out, saves that flag under the record's opt-out key in the same preferences file the manager
 * uses, and reports an "opt-out" step.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.seldedex.mobile.browser.BrowserView;

final class OptOutClickListener implements View.OnClickListener {

	final InterstitialAdView owner;

	OptOutClickListener(final InterstitialAdView ad) {
		owner = ad;
	}

	@Override
	public void onClick(View v) {
		((BrowserView) v.getContext()).removeInterstitial();
		InterstitialManager.InterstitialRecord record = owner.record;
		// Save preference to this record's key
		record.optedOut = true;
		new StringBuilder("Opt out for url => ").append(record.url).append(" with ").append(record.showCount);
		final Context appCtx = InterstitialManager.getContext(InterstitialManager
				.getInstance(v.getContext()));
		SharedPreferences.Editor e = appCtx.getSharedPreferences("interstitial_prefs", Context.MODE_PRIVATE).edit();
		// Only the opt-out key is written, so the show count and the other fields stay as last
		// saved.
		e.putBoolean(record.optOutKey(), record.optedOut);
		e.apply();
		
		//Report opt-out
		owner.tracker.reportStep(v.getContext(), "opt-out");
	}
}

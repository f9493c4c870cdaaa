/*
 * Records a "click" step when a touch on the install button lifts. Returning false lets the
 * button's normal touch and click handling still run.
 */
package com.seldedex.mobile.browser.cards;

import android.view.MotionEvent;
import android.view.View;

final class InstallTouchListener implements View.OnTouchListener {
	final InterstitialAdView owner;

	InstallTouchListener(final InterstitialAdView adView) {
		this.owner = adView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.tracker.reportStep(v.getContext(), "click");
		}
		return false;
	}
}

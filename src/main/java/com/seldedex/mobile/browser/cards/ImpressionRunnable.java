/*
 * Runs after a delay once an ad looked visible, and reports the impression only if the view is
 * still visible and not yet counted.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class ImpressionRunnable implements Runnable {

	final NativeAdCardView owner;
	final View view;
	final int index;

	ImpressionRunnable(final NativeAdCardView component, final View view, final int index) {
		this.owner = component;
		this.view = view;
		this.index = index;
	}
	
	@Override
	public void run() {
		if (owner.isViewVisible(view)) {
			if (!owner.impressionTracked[index]) {
				owner.tracker.reportStep(owner.getContext(), "impression");
				owner.impressionTracked[index] = true;
				boolean allTracked = true;
				for (int idx = 0; idx < owner.impressionTracked.length; idx++) {
					if (!owner.impressionTracked[idx]) {
						allTracked = false;
						break;
					}
				}

				// Once every slot is tracked and the loaded count has reached maxAds, the scroll
				// listener is removed, so visibility checks stop.
				if (allTracked && owner.adCount >= owner.maxAds) {
					// Remove scroll listener
					owner.viewTreeObserver = owner.getViewTreeObserver();
					owner.viewTreeObserver
							.removeOnScrollChangedListener(owner.scrollListener);
				}
			}
		}	
	}
}

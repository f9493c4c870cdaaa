/*
 * Writes each toggle's checked state into the feed settings adapter's checkedStates array, at the
 * slot fixed when the listener is built.
 */
package com.seldedex.mobile.browser.cards;

import android.widget.CompoundButton;

final class BooleanCheckListener implements
		CompoundButton.OnCheckedChangeListener {
	final int index;
	final HumorCard.FeedSettingsAdapter states;

	BooleanCheckListener(final HumorCard.FeedSettingsAdapter states, final int i) {
		this.states = states;
		this.index = i;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		states.checkedStates[index] = isChecked;
	}
}

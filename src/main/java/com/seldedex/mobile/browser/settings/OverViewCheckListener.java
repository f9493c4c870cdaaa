/*
 * Saves the overview mode check box state under the "overviewmode" key on every change; this key
 * is lowercase, unlike the immersive mode key.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

final class OverViewCheckListener implements CompoundButton.OnCheckedChangeListener {

	final GeneralSettingsFragment fragment;

	OverViewCheckListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		fragment.settings.putBoolean("overviewmode", isChecked);
	}
}

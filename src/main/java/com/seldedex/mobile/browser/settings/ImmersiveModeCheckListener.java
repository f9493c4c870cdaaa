/*
 * Writes the immersive mode check box state to settings under the "immersiveMode" key every time
 * the box changes, whatever changed it.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

final class ImmersiveModeCheckListener implements CompoundButton.OnCheckedChangeListener {

	final GeneralSettingsFragment fragment;

	ImmersiveModeCheckListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		this.fragment.settings.putBoolean("immersiveMode", isChecked);
	}
}

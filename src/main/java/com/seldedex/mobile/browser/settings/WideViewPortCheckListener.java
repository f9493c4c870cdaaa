/*
 * Saves the wide viewport check box state under the "wideviewport" key on every change of the box,
 * whether the change comes from the user or from code.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.CompoundButton;

final class WideViewPortCheckListener implements CompoundButton.OnCheckedChangeListener {

	final GeneralSettingsFragment fragment;

	WideViewPortCheckListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		fragment.settings.putBoolean("wideviewport", isChecked);
	}
}

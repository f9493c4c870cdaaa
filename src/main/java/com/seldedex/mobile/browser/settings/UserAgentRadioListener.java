/*
 * Shows the custom agent field while the fourth radio button is checked and hides it for any other
 * choice. It does this by adding the field to, or removing it from, the layout that holds the
 * radio group.
 */
package com.seldedex.mobile.browser.settings;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.utl.R;

final class UserAgentRadioListener implements RadioGroup.OnCheckedChangeListener {

	final UserAgentClickListener owner;
	final LinearLayout parent;

	UserAgentRadioListener(UserAgentClickListener owner,
			LinearLayout parent_layout) {
		super();
		this.owner = owner;
		this.parent = parent_layout;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.setting3) {
			// Both branches check indexOfChild first, so repeated events neither add the field
			// twice nor try to remove a field that is absent.
			if (parent.indexOfChild(owner.customUrlInput) == -1) {
				parent.addView(owner.customUrlInput);
			}
		} else if (parent.indexOfChild(owner.customUrlInput) != -1) {
			parent.removeView(owner.customUrlInput);
		}

	}
}

/*
 * When the user agent dialog is cancelled, detaches the shared custom agent field from the dialog
 * layout so the next dialog can add it again; a view can have only one parent.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class UserAgentCancelListener implements DialogInterface.OnCancelListener {
	final UserAgentClickListener owner;
	final LinearLayout parent;

	UserAgentCancelListener(UserAgentClickListener owner,
			LinearLayout parent_layout) {
		super();
		this.owner = owner;
		this.parent = parent_layout;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		parent.removeView(owner.customUrlInput);
	}
}

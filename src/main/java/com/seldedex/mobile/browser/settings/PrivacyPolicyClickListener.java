/*
 * Opens the privacy policy page in the browser from the about dialog, then finishes the hosting
 * activity. It mirrors EulaClickListener and reaches the fragment through the AboutClickListener
 * that created it.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.MainActivity;

final class PrivacyPolicyClickListener implements View.OnClickListener {
	final AboutClickListener owner;
	final Activity activity;

	PrivacyPolicyClickListener(AboutClickListener dialog_listener,
			Activity activity) {
		super();
		this.owner = dialog_listener;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.owner.fragment
				.startActivity(BrowserActivity.createInternalUriIntent("android.intent.action.VIEW", Uri
						.parse("http://static.example/legal/browser-pp.html"),
						activity, MainActivity.class));
		// Same order as the license row: the intent is started from the fragment first, then the
		// activity is finished.
		activity.finish();
	}
}

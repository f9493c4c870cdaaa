/*
 * Opens the license page inside the browser when its row in the about dialog is clicked, then
 * finishes the activity that hosts the settings. It reaches the fragment through the
 * AboutClickListener that created it.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.MainActivity;

final class EulaClickListener implements View.OnClickListener {
	final AboutClickListener owner;
	final Activity activity;

	EulaClickListener(AboutClickListener dialog_listener, Activity activity) {
		super();
		this.owner = dialog_listener;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.owner.fragment
				.startActivity(BrowserActivity.createInternalUriIntent("android.intent.action.VIEW", Uri
						.parse("http://static.example/legal/browser-eula.html"),
						activity, MainActivity.class));
		// The activity is finished only after the intent has been started from the fragment, so
		// the settings screen is not left behind the page.
		activity.finish();
	}
}

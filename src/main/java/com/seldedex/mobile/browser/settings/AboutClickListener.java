package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

final class AboutClickListener implements View.OnClickListener {
	/**
	 * The two link listeners read this through their owner field so they can start activities from
	 * the fragment.
	 */
	final GeneralSettingsFragment fragment;

	AboutClickListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
		
	}

	@Override
	public final void onClick(View v) {
		// getActivity is null while the fragment is detached, and every step below needs the
		// activity.
		if (this.fragment.isAdded()) {
			Activity activity = this.fragment.getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater factory = activity.getLayoutInflater();
			// Inflated with no parent; the dialog builder becomes its container through setView.
			View layout = factory.inflate(R.layout.about_settings, null);

			TextView versionText = (TextView) layout
					.findViewById(R.id.about_version_text);
			versionText.setText("2.4.3.3065");

			RelativeLayout eula_layout = (RelativeLayout) layout
					.findViewById(R.id.about_eula);

			eula_layout.setOnClickListener(new EulaClickListener(this, activity));
			TextView eulaLink = (TextView) eula_layout
					.findViewById(R.id.about_eula_link);
			// OR-ing the flag keeps the text's existing paint flags and only adds the underline.
			eulaLink.setPaintFlags(eulaLink.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);

			RelativeLayout pp_layout = (RelativeLayout) layout
					.findViewById(R.id.about_pp);
			pp_layout.setOnClickListener(new PrivacyPolicyClickListener(this,
					activity));
			TextView privacyPolicyLink = (TextView) pp_layout
					.findViewById(R.id.about_pp_link);
			privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);

			TextView copyright_line = (TextView) layout
					.findViewById(R.id.about_copyright_text);
			copyright_line.setText("Copyright: \u00a9 2015 Sample Corp");

			builder.setTitle(this.fragment.getResources().getString(R.string.settings_about));
			builder.setView(layout);
			AlertDialog about = builder.create();
			about.show();
			DialogHelper.DialogStyler.styleDialog(activity, about);
		}
	}
}

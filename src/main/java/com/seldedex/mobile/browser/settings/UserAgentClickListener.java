/*
 * Opens the user agent dialog: four radio buttons labelled by getUserAgentLabel, plus a text field
 * for a custom agent string that is shown only while the fourth choice is checked. One EditText,
 * created with the listener, is reused by every dialog it opens. UserAgentRadioListener adds and
 * removes it as the selection changes, and both the OK and cancel listeners detach it before the
 * dialog goes away. Nothing is saved until OK is pressed.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

final class UserAgentClickListener implements View.OnClickListener {

	/**
	 * Shared across dialog openings; it must have no parent whenever a new dialog adds it.
	 */
	final EditText customUrlInput;

	final GeneralSettingsFragment fragment;

	UserAgentClickListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
		// Without a host, the field is created with a null context.
		this.customUrlInput = new EditText(this.fragment.getContext());
	}

	@Override
	public final void onClick(View v) {

		if (this.fragment.isAdded()) {
			final Activity activity = this.fragment.getActivity();
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater factory = activity.getLayoutInflater();
			final View layout = factory.inflate(
					R.layout.radio_settings_template, null);
			builder.setTitle(this.fragment.getResources().getString(
					R.string.title_user_agent));
			builder.setView(layout);

			// Refreshes the fragment's cached choice so the dialog reflects the stored value, not
			// the one read when the view was built.
			this.fragment.userAgentIndex = this.fragment.settings
					.getUserAgentChoice();

			int agentSourceid[] = { R.id.setting0, R.id.setting1,
					R.id.setting2, R.id.setting3 };

			final RadioGroup radioGroup = (RadioGroup) layout
					.findViewById(R.id.radio_settings_group);
			// Prefilled with the stored custom string on every open, which drops any unsaved text
			// from a cancelled dialog.
			customUrlInput.setText(this.fragment.settings.getUserAgentString());

			final LinearLayout parentLayout = ((LinearLayout) radioGroup
					.getParent());

			for (int index = 0; index < 4; index++) {
				RadioButton radio1 = (RadioButton) layout
						.findViewById(agentSourceid[index]);
				radio1.setText(this.fragment.getUserAgentLabel(index));
				radio1.setVisibility(View.VISIBLE);
				radio1.setChecked((index == this.fragment.userAgentIndex));

				// The index check does not depend on the loop, so this test runs up to four times;
				// the indexOfChild guard makes sure the field is added only once.
				if ((this.fragment.userAgentIndex == 3)
						&& (parentLayout.indexOfChild(customUrlInput) == -1)) {
					parentLayout.addView(customUrlInput);
				}
			}

			radioGroup.setOnCheckedChangeListener(new UserAgentRadioListener(
					this, parentLayout));

			builder.setPositiveButton(this.fragment.getResources().getString(R.string.action_ok),
					new UserAgentOkListener(this, radioGroup, parentLayout,
							agentSourceid));

			// Without this, the field would stay attached to the old layout after a cancel, and
			// adding it to the next dialog would throw.
			builder.setOnCancelListener(new UserAgentCancelListener(this, parentLayout));

			AlertDialog agentDialog = builder.create();

			agentDialog.show();

			// let the custom agent field receive focus and the keyboard
			Window window = agentDialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			DialogHelper.DialogStyler.styleDialog(activity, agentDialog);
		}
	}
}

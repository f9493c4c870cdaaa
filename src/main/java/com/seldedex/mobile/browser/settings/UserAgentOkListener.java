/*
 * Saves the user agent choice when OK is pressed. The chosen position goes under "agentchoose",
 * the custom field's text goes under "userAgentString" when the fourth choice is picked, and the
 * fragment's label is updated to match.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

final class UserAgentOkListener implements DialogInterface.OnClickListener {
	final UserAgentClickListener owner;
	final RadioGroup group;
	final LinearLayout parent;
	final int radioIds[];

	UserAgentOkListener(UserAgentClickListener owner,
			final RadioGroup radioGroup,
			final LinearLayout parent_layout, final int agentSourceid[]) {
		super();
		this.owner = owner;
		this.group = radioGroup;
		this.parent = parent_layout;
		this.radioIds = agentSourceid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		int checkedId = group.getCheckedRadioButtonId();

		// Detached first and unconditionally, even when nothing is checked, so the shared field is
		// free for the next dialog.
		parent.removeView(owner.customUrlInput);

		for (int index = 0; index < radioIds.length; index++) {

			if (checkedId == radioIds[index]) {

				this.owner.fragment.settings.putInt("agentchoose", index);

				// Example: with setting3 checked, index 3 stores both the choice and the typed
				// string; any other choice leaves the stored string as it was.
				if (index == 3) {
					this.owner.fragment.settings
							.putString("userAgentString", owner.customUrlInput
									.getText().toString());
				}

				owner.fragment.agentLabel.setText(owner.fragment
						.getUserAgentLabel(index));

				break;
			}
		}
	}
}

/*
 * Stores the search engine picked in the dialog when OK is pressed and updates the fragment's
 * label to match.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class SearchEngineDialogListener implements DialogInterface.OnClickListener {

	final SearchEngineClickListener owner;
	final RadioGroup group;
	final int radioIds[];

	SearchEngineDialogListener(SearchEngineClickListener owner,
			final RadioGroup radioGroup, int searchengineSourceid[]) {
		super();
		this.owner = owner;
		this.group = radioGroup;
		this.radioIds = searchengineSourceid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		int checkedId = group.getCheckedRadioButtonId();

		// Example: with setting2 checked, index 2 is stored under "search" and shown through
		// getSearchEngineName(2). With nothing checked the id is -1, no position matches and
		// nothing is written.
		for (int index = 0; index < radioIds.length; index++) {

			if (checkedId == radioIds[index]) {
				this.owner.fragment.settings.putInt("search", index);
				this.owner.fragment.searchEngineLabel
						.setText(this.owner.fragment.getSearchEngineName(index));
				break;
			}
		}
	}
}

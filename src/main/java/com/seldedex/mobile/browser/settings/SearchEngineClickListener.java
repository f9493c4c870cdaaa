/*
 * Opens a single-choice dialog for the search engine, reusing the generic four-radio layout and
 * labelling each button through the fragment's getSearchEngineName. The choice is stored only when
 * OK is pressed, by SearchEngineDialogListener. That listener gets the same radio group and id
 * array and maps the checked id back to a position.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

final class SearchEngineClickListener implements View.OnClickListener {

	final GeneralSettingsFragment fragment;

	SearchEngineClickListener(GeneralSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if(this.fragment.isAdded())
		{
	    	final Activity activity = this.fragment.getActivity();	        
	        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        LayoutInflater factory = activity.getLayoutInflater();
	        final View layout = factory.inflate(
	                R.layout.radio_settings_template, null);
	        
	        builder.setView(layout);
			builder.setTitle(this.fragment.getResources().getString(R.string.title_search_engine));
					
			int engineIndex = this.fragment.settings.getSearchEngine();
					
			// The index in effect before the dialog opens is kept under "prevSearch"; this is
			// written on every open, even if the dialog is then dismissed.
			this.fragment.settings.putInt("prevSearch", engineIndex);
					
			// An id's array position equals the stored engine index, so the dialog listener can
			// turn a checked id back into that index.
			int searchEngineSourceid[] = { R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3 };
					
			final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_settings_group);
					
			for (int index = 0; index < 4; index++) {
				RadioButton radio = (RadioButton) layout.findViewById(searchEngineSourceid[index]);
				radio.setText(this.fragment.getSearchEngineName(index));
				radio.setVisibility(View.VISIBLE);
				// A stored index outside 0 to 3 leaves every button unchecked.
				radio.setChecked((index == engineIndex));
			}
					
			builder.setPositiveButton(this.fragment.getResources().getString(R.string.action_ok), 
				new SearchEngineDialogListener(this, radioGroup, searchEngineSourceid));
					
			AlertDialog searchDialog = builder.create();
					
			searchDialog.show();
					
			DialogHelper.DialogStyler.styleDialog(activity, searchDialog);
		}
	}
}

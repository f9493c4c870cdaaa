package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

/**
 * Dialog for creating an empty top-level bookmark folder from a typed name.
 */
public class NewFolderDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String TAG = NewFolderDialogFragment.class
			.getSimpleName();

	private BookmarkManager bookmarkManager;

	/**
	 * Static, so it outlives the fragment and holds the last folder made by any instance until the
	 * next one replaces it.
	 */
	protected static BookmarkFolder lastCreatedFolder = null;

	EditText folderNameField;

	/**
	 * 
	 * @return instance
	 */
	public static NewFolderDialogFragment newInstance() {
		return new NewFolderDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manager is fetched with the application context, so holding it does not keep the
		// activity alive.
		super.onCreate(savedInstanceState);
		// Get bookmark manager instance;
		bookmarkManager = BookmarkManager.getInstance(getActivity()
				.getApplicationContext());

		// set dialog style
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate dialog
		View dialogView = inflater.inflate(
				R.layout.bookmark_dialog_new_folder, container, false);

		// set dialog title
		TextView dialogTitle = (TextView) dialogView
				.findViewById(R.id.dialog_title);
		dialogTitle.setText(getResources().getString(R.string.title_new_folder));

		// update size
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Dialog width is 90% of screen width; a 1080 pixel screen gives 972.
		params.width = (int) ((BrowserUtils.getScreenSize(getActivity()).x * 0.9));
		getDialog().getWindow().setAttributes(params);

		// get new folder view handle
		folderNameField = (EditText) dialogView
				.findViewById(R.id.bookmark_new_folder);

		// get new folder done button
		Button doneButton = (Button) dialogView
				.findViewById(R.id.bookmark_done_btn);

		// set on click listener
		// on done button click, on dismiss of dialog create a folder
		doneButton.setOnClickListener(this);

		// on done button click of soft keyboard, create a folder
		folderNameField.setOnEditorActionListener(new NewFolderEditorActionListener(this));

		// return dialog
		return dialogView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The keyboard is forced open only when the field actually took focus.
		if (folderNameField.requestFocus()) {
			getDialog().getWindow().setSoftInputMode(WindowManager.
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Names are trimmed, so a name of only spaces creates nothing, but the dialog still
		// closes.
		if (folderNameField.getText().toString().trim().length() > 0) {
			createFolder(folderNameField.getText().toString().trim());
		}
		getDialog().dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// dialog with custom back press handling
		Dialog dialog = new NewFolderDialog(this, getActivity(), getTheme());
		// A custom Dialog subclass is returned so back press goes through
		// NewFolderDialog.onBackPressed.
		return dialog;
	}

	final void createFolder(String name) {

		// Zeroed ids and flags; the manager receives this object as is.
		BookmarkFolder folder = new BookmarkFolder(0, 0, name, 0, false, 0);

		// create empty folder
		bookmarkManager.addFolder(folder);

		// inform listeners
		LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));

		// Recorded only after add and the broadcast, so it always points to a folder already
		// passed to the manager.
		lastCreatedFolder = folder;
	}
}

package com.seldedex.mobile.browser.bookmarks;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

/**
 * Dialog for renaming or deleting a bookmark folder
 */
public class BookmarkFolderDialog 
    extends DialogFragment implements View.OnClickListener {

    /** the tag for the class name */
    static final String TAG = BookmarkFolderDialog.class.getSimpleName();

    /** the selected folder */
    BookmarkNode folder;

    /** the bookmark manager for the app */
    BookmarkManager bookmarkController;
    
    /** the button for deleting a folder */
    private Button deleteButton;    
    
    /** the button for indicating the folder rename is finished */
    Button doneButton;
    
    /** the current folder name */
    private String folderName;
    
    /** the text input field for the folder name */
    EditText folderNameInput;
    
    /** the Bookmark context */
    private Context context;
    
    /** create a new instance of the dialog */
    public static BookmarkFolderDialog newInstance() {
        return new BookmarkFolderDialog();
    }

    /** text watcher for the folder name input field */
    private final TextWatcher textWatcher = new EditBookmarkTextWatcher(this);

    public BookmarkFolderDialog() {
    	folderName = "";
    }
    
    /** delete the given folder and notify listeners */
    static void deleteFolder(BookmarkFolderDialog dialog, BookmarkNode folder) {
		boolean success = false;
		// This uses the manager's store, so the same folder rules apply here.
		BookmarkManager controller = dialog.bookmarkController;

		if (folder instanceof BookmarkFolder) {
			success = controller.store.removeFolder((BookmarkFolder) folder);
		}

		if (!success) {
			new StringBuilder("Unable to delete Bookmark Folder ").append(folder.title);
		}

		// The update is broadcast even when removal failed, so listeners reload in either case.
		LocalBroadcastManager.getInstance(dialog.getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }
    
    /** enable the done button */
    static void enableDoneButton(BookmarkFolderDialog dialog) {
    	dialog.setButtonEnabled(dialog.doneButton, true);
    }
    
    /** initialize the dialog */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bookmarkController = BookmarkManager.getInstance(context.getApplicationContext());
        setStyle(STYLE_NO_TITLE, getTheme());
    }
    
    /** create and return the bookmark dialog view */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle icicle) {
    	View layout = inflater.inflate(R.layout.bookmark_dialog_edit_folder, container, false);
    
    	((TextView) layout.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.title_edit_folder));
    	  	
    	WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	// The dialog width is 90% of the display width; for example, a 1080 px screen gives 972
    	// px.
    	params.width = (int) (BrowserUtils.getScreenSize(getActivity()).x * .9);
    	getDialog().getWindow().setAttributes(params);
    	
    	folderNameInput = (EditText) layout.findViewById(R.id.bookmark_edit_folder);
        folderNameInput.addTextChangedListener(textWatcher);
        
        deleteButton = (Button) layout.findViewById(R.id.bookmark_delete_btn);      
        deleteButton.setOnClickListener(this);

        doneButton = (Button) layout.findViewById(R.id.bookmark_done_btn);     
        doneButton.setOnClickListener(this);
        folderNameInput.setOnEditorActionListener(new EditBookmarkActionListener(this));
        
        if (folder != null)
        	folderNameInput.setText(folder.title);
        
        setButtonEnabled(deleteButton, true);
        // Done starts disabled. The text watcher turns it on once the name is edited.
        setButtonEnabled(doneButton, false);

        return layout;

    }
    
    /** set some properties on various UI widgets */
    @Override
    public void onResume() {
        super.onResume();
        // The cursor is put at the end of the name, and the keyboard is forced open only when
        // focus was granted.
        if (folderNameInput.requestFocus()) {
            folderNameInput.setSelection(folderNameInput.getText().length());
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bookmark_done_btn:
			/* rename bookmark folder here */
			if (folder != null) {
				String name = getFolderName();					
				// The rename is saved only if the title changed. The node's title is set before
				// the database write, so a failed save still leaves the new title in memory.
				if (!folder.title.equals(name)) {
					folder.title = getFolderName();
					saveFolder(folder);
				}
			}
			break;
		
		case R.id.bookmark_delete_btn:
			if (folder != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setMessage(getString(R.string.bookmark_folder_verify_delete));
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.yes, new EditBookmarkSaveListener(this));
				builder.setNegativeButton(android.R.string.no, new EditBookmarkCancelListener(this));		               
			   	AlertDialog dialog = builder.create();
			   	dialog.show();
			   	DialogHelper.DialogStyler.styleDialog(getActivity(), dialog);
			}
			break;
		
		default:
			break;
		}
		
		// Dismisses on any click, including delete. The confirmation is a separate AlertDialog, so
		// it stays shown.
		getDialog().dismiss();
		
	}
    
    /* set a buttons enabled/disabled state */
	final void setButtonEnabled(Button button, boolean value) {
		button.setEnabled(value);
		if (!value) {
			button.setTextColor(ContextCompat.getColor(context, R.color.gray_disabled));
		} else {
			button.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
		}
	}

	final String getFolderName() {
		// folderName starts as "" and is never null, so this always reads the input field.
		if (folderName != null)
			folderName = folderNameInput.getText().toString();
	
		return folderName;
	}
	
	final void saveFolder(BookmarkNode folder) {
		boolean success = false;
		BookmarkManager controller = bookmarkController;

		if (folder instanceof BookmarkFolder) {
			success = controller.store.updateFolder((BookmarkFolder) folder);
		}

		if (!success) {
			new StringBuilder("Unable to update Bookmark Folder ").append(folder.title);
		}
		
		/* notify listeners that the bookmarks changed */
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
	}	

}

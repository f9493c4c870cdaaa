/*
 * Builds an AlertDialog whose title and URL fields, history suggestions and folder spinner feed a
 * save through BookmarkManager. onCreateDialog picks ADD or EDIT from the arguments and wires the
 * field watchers and the spinner listener. onStart takes the positive button, which validateInput
 * enables or disables after each change and on every bookmark broadcast while the dialog is
 * started. The spinner's first and last entries are placeholders with nodeId -1; picking the last
 * lets getFolder use NewFolderDialogFragment.lastCreatedFolder as the target.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for adding a bookmark (title, URL and folder) or editing one. Arguments:
 * pref_bookmark_url and pref_bookmark_title fill the fields; pref_node_id with pref_parent_node_id
 * selects the node to edit; show_suggestions shows history entries matching the typed title.
 */
public class BookmarkPropertiesDialog extends DialogFragment implements BookmarkUpdateWatcher.ChangeListener {

    static final String TAG = BookmarkPropertiesDialog.class.getSimpleName();

    enum Mode {ADD, EDIT}

    /**
     * Stays ADD unless the arguments name a node in onCreateDialog.
     */
    Mode mode = Mode.ADD;

    EditText titleField;

    EditText urlField;

    Button positiveButton;

    Button negativeButton;

    /**
     * The spinner's current entry, which may be one of the -1 placeholders.
     */
    BookmarkFolder selectedFolder;

    /**
     * The node being edited; it is looked up only in EDIT mode.
     */
    BookmarkNode selectedNode;

    int textChangeCount;

    /**
     * The hosting activity, kept for the manager, toasts and receiver registration.
     */
    Context context;

    private BookmarkManager manager;

    private LinearLayout suggestionsView;

    private LinearLayout fieldsPanel;

    /** Tells of a folder made through the "New folder" entry while this dialog is open. */
    private final BookmarkUpdateWatcher watcher = new BookmarkUpdateWatcher(this);

    public static BookmarkPropertiesDialog newInstance() {
        return new BookmarkPropertiesDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        manager = BookmarkManager.getInstance(context);
        // Missing arguments act as an empty bundle, which gives ADD mode with empty fields.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.containsKey("pref_node_id")) {
            mode = Mode.EDIT;
            selectedNode = manager.store.findNodeByIdAndParent(args.getInt("pref_node_id"),
                    args.getInt("pref_parent_node_id"));
        }
        // Only a folder made from this dialog is taken for "New folder".
        NewFolderDialogFragment.lastCreatedFolder = null;

        View view = getActivity().getLayoutInflater().inflate(R.layout.bookmark_dialog_properties, null);
        titleField = (EditText) view.findViewById(R.id.bookmark_title_field);
        urlField = (EditText) view.findViewById(R.id.bookmark_url_field);
        suggestionsView = (LinearLayout) view.findViewById(R.id.bookmark_suggestions);
        fieldsPanel = (LinearLayout) view.findViewById(R.id.bookmark_fields_panel);

        // The watchers are added before setText below, so the first values pass through them as
        // typed text would.
        titleField.addTextChangedListener(new TitleTextWatcher(this));
        if (args.getBoolean("show_suggestions")) {
            titleField.addTextChangedListener(new SearchTextWatcher(this));
        }
        urlField.addTextChangedListener(new UrlTextWatcher(this));
        titleField.setText(args.getString("pref_bookmark_title", ""));
        urlField.setText(args.getString("pref_bookmark_url", ""));

        List<BookmarkFolder> items = new ArrayList<>();
        // Placeholders sit at both ends with nodeId -1: the first stands for no choice and the
        // last for "New folder", with the store's folders between them. For example, two store
        // folders give four entries, each shown by its title through toString.
        items.add(new BookmarkFolder(-1, 0, getString(R.string.action_select_a_folder), 0, false, 0));
        items.addAll(manager.store.folders);
        items.add(new BookmarkFolder(-1, 0, getString(R.string.action_new_folder), 0, false, 0));
        ArrayAdapter<BookmarkFolder> folderAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, items);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) view.findViewById(R.id.bookmark_folder_spinner);
        spinner.setAdapter(folderAdapter);
        spinner.setOnItemSelectedListener(new FolderSelectedListener(this));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(mode == Mode.EDIT ? R.string.title_edit_bookmark : R.string.title_add_bookmark)
                .setView(view)
                .setPositiveButton(R.string.action_ok, new SaveBookmarkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new SoftInputModeClickListener(this))
                .create();
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown now: Save starts enabled only for valid fields (DialogShowListener
        // then disables it in EDIT mode until something changes).
        positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        validateInput();
        // Registered only while started; onStop unregisters the same receiver, so a stopped dialog
        // gets no updates.
        LocalBroadcastManager.getInstance(context).registerReceiver(watcher.receiver,
                new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(watcher.receiver);
        super.onStop();
    }

    @Override
    public void onBookmarksChanged() {
        // A folder made through "New folder" arrives as a bookmark broadcast, and checking again
        // lets Save turn on once getFolder can return it.
        validateInput();
    }

    String getTitle() {
        return titleField.getText().toString().trim();
    }

    String getUrl() {
        return urlField.getText().toString().trim();
    }

    /** The chosen folder, the one made through "New folder", or null for the top level. */
    BookmarkFolder getFolder() {
        BookmarkFolder folder = selectedFolder;
        // The title test tells the "New folder" placeholder from the "Select a folder" one, since
        // both carry nodeId -1.
        if (folder != null && folder.nodeId == -1
                && folder.title.equalsIgnoreCase(getString(R.string.action_new_folder))) {
            folder = NewFolderDialogFragment.lastCreatedFolder;
        }
        // Placeholders and any folder without a positive id give null, the top level. For example,
        // "Select a folder" (nodeId -1) gives null, and so does "New folder" before a folder has
        // been made.
        return folder == null || folder.nodeId <= 0 ? null : folder;
    }

    void addBookmark(String title, String url, BookmarkFolder folder) {
        boolean added;
        // Top-level bookmarks go through addBookmark with the two-argument constructor's zero
        // defaults. A folder's bookmarks go through insertBookmark with that folder's id as parent
        // and a null next node.
        if (folder == null) {
            added = manager.addBookmark(new Bookmark(title, url));
        } else {
            added = manager.insertBookmark(new Bookmark(0, folder.nodeId, title, null, url, 0));
        }
        if (!added) {
            // The title is already used in that folder.
            Toast.makeText(context, R.string.message_bookmark_exists, Toast.LENGTH_SHORT).show();
        }
    }

    void updateBookmark(BookmarkNode node) {
        // The spinner's choice is read first; null leaves a bookmark's parent as it was.
        BookmarkFolder folder = getFolder();
        if (node instanceof Bookmark) {
            Bookmark bookmark = (Bookmark) node;
            bookmark.title = getTitle();
            bookmark.url = getUrl();
            if (folder != null) {
                bookmark.parentNodeId = folder.nodeId;
            }
            manager.store.updateBookmark(bookmark);
        } else if (node instanceof BookmarkFolder) {
            // A folder takes only the new title; the URL and folder choice are not applied to it.
            node.title = getTitle();
            manager.store.updateFolder((BookmarkFolder) node);
        }
    }

    /** Save is enabled for a title, a URL that looks valid and no unfinished "New folder" choice. */
    void validateInput() {
        // The button is null until onStart fetches it, while the watchers already fire during
        // setText in onCreateDialog.
        if (positiveButton == null) {
            return;
        }
        String url = getUrl();
        // A URL passes if URLUtil accepts it or it contains a dot. For example, example.com passes
        // without a scheme, while localhost fails.
        boolean valid = getTitle().length() > 0 && url.length() > 0
                && (URLUtil.isValidUrl(url) || url.contains("."));
        // Either -1 placeholder blocks Save while getFolder finds no real folder. That holds for
        // "New folder" until one has been made, and for "Select a folder" whenever it is the
        // selected entry.
        if (selectedFolder != null && selectedFolder.nodeId == -1 && getFolder() == null) {
            valid = false;
        }
        positiveButton.setEnabled(valid);
    }

    void showSuggestions(LayoutInflater inflater, List<LegacyBookmark> suggestions) {
        // Old rows are removed first, so each call replaces the list.
        suggestionsView.removeAllViews();
        for (LegacyBookmark bookmark : suggestions) {
            View row = inflater.inflate(R.layout.two_line_autocomplete, suggestionsView, false);
            ((TextView) row.findViewById(R.id.title)).setText(bookmark.title);
            ((TextView) row.findViewById(R.id.url)).setText(bookmark.url);
            ((ImageView) row.findViewById(R.id.suggestionIcon)).setImageResource(bookmark.iconRes);
            // The tag carries the suggestion on the row for its click listener.
            row.setTag(bookmark);
            row.setOnClickListener(new SuggestionClickListener(this));
            suggestionsView.addView(row);
        }
    }

    /**
     * Landscape: the suggestions stand beside the fields, with these weights, in a window of the
     * given fraction of the screen width.
     */
    void adjustTitleLayout(float suggestionsWeight, float fieldsWeight, float widthFraction) {
        ((LinearLayout) fieldsPanel.getParent()).setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with a weight splits the row by weight; for example, 1 and 2 give a third
        // and two thirds.
        suggestionsView.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, suggestionsWeight));
        fieldsPanel.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, fieldsWeight));
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // For example, a screen 1080 pixels wide and a fraction of 0.9 give a 972-pixel window.
        params.width = (int) (BrowserUtils.getScreenSize(getActivity()).x * widthFraction);
        getDialog().getWindow().setAttributes(params);
    }
}

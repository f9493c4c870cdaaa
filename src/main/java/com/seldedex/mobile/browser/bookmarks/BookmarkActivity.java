/*
 * Shows the bookmark store as an expandable list and builds the list again on every
 * INTENT_BOOKMARKS_UPDATED local broadcast, after an import and when the file chooser is
 * dismissed. The receiver is registered in onCreate and unregistered in onDestroy, so changes made
 * from dialogs show while the screen lives. For a file import, changeDirectory fills fileList and
 * dialogView together before the chooser dialog is built on them. Picking a bookmark starts a
 * browser screen and finishes this one.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.util.Arrays;

/**
 * The bookmarks screen: top-level bookmarks and folders, the folders expandable. A tap opens the
 * bookmark in a new tab of the browser; the menu makes folders, imports and exports bookmarks.
 */
public class BookmarkActivity extends AppCompatActivity implements UrlCallback,
        BookmarkManager.ImportListener, BookmarkUpdateWatcher.ChangeListener {

    BookmarkManager bookmarkManager;

    /** The file chooser's entries: the parent folder first, then the folder's files. */
    File[] fileList;

    /**
     * Display names parallel to fileList: index i of one matches index i of the other, so a
     * position clicked in the dialog picks the file.
     */
    String[] dialogView;

    /**
     * Kept so dismissChooser can close the dialog after an import.
     */
    private AlertDialog chooser;

    private ExpandableListView listView;

    /**
     * Built once with this activity as listener, so the same receiver object is both registered
     * and unregistered.
     */
    private final BookmarkUpdateWatcher watcher = new BookmarkUpdateWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setSupportActionBar((Toolbar) findViewById(R.id.bookmark_toolbar));
        setTitle(R.string.action_bookmarks);
        bookmarkManager = BookmarkManager.getInstance(this);
        listView = (ExpandableListView) findViewById(R.id.bookmark_list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        LocalBroadcastManager.getInstance(this).registerReceiver(watcher.receiver,
                new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        // Fills the list the first time; later fills come from the receiver and the import
        // callbacks.
        onBookmarksChanged();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(watcher.receiver);
        super.onDestroy();
    }

    /** Builds the list again from the store, folders expanded as they were left. */
    @Override
    public void onBookmarksChanged() {
        // A new adapter each time, so the listeners below must be attached again; they are inner
        // classes bound to this adapter.
        BookmarkListAdapter adapter = new BookmarkListAdapter(this, bookmarkManager.getAllItems());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(adapter.new ChildClickListener());
        listView.setOnGroupClickListener(adapter.new GroupClickListener());
        listView.setOnGroupExpandListener(adapter.new GroupExpandListener());
        listView.setOnGroupCollapseListener(adapter.new GroupCollapseListener());
        listView.setOnItemLongClickListener(adapter.new BookmarkLongClickListener());
        // Each group whose folder is marked expanded (folderState 0) is opened again, so a rebuild
        // keeps the user's layout; plain bookmarks and collapsed folders stay closed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            BookmarkNode node = adapter.getItem(i);
            if (node instanceof BookmarkFolder && ((BookmarkFolder) node).folderState == 0) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmarks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_folder:
                NewFolderDialogFragment.newInstance().show(getFragmentManager(), null);
                return true;
            case R.id.action_import_file:
                // The chooser starts in the public Downloads folder; dialogView must be filled
                // here before setItems reads it below.
                changeDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.action_import_file);
                builder.setItems(dialogView, new FileChooserClickListener(this, builder));
                chooser = builder.show();
                return true;
            case R.id.action_import_browser:
                bookmarkManager.importFromBrowser(this);
                return true;
            case R.id.action_export:
                String path = bookmarkManager.exportBookmarks();
                // A null path means the export failed, and an error dialog is shown instead of the
                // toast.
                if (path != null) {
                    Toast.makeText(this, getString(R.string.message_export_done, path), Toast.LENGTH_LONG).show();
                } else {
                    showError(getString(R.string.message_export_failed));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Lists dir for the file chooser, its parent folder first as "..". */
    void changeDirectory(File dir) {
        // listFiles gives null when dir is not a readable folder; the empty array then leaves just
        // the ".." entry, if there is a parent.
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // File compares by path name, so entries come in path order.
        Arrays.sort(files);
        File parent = dir.getParentFile();
        // The root has no parent and so no ".." entry. For example, a folder with 3 files gives 4
        // entries, with the files at 1 to 3.
        int offset = parent != null ? 1 : 0;
        fileList = new File[files.length + offset];
        dialogView = new String[fileList.length];
        if (parent != null) {
            fileList[0] = parent;
            dialogView[0] = "..";
        }
        for (int i = 0; i < files.length; i++) {
            fileList[i + offset] = files[i];
            // A trailing slash marks folders in the list.
            dialogView[i + offset] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
        }
    }

    /** Closes the file chooser after an import and shows what it brought. */
    void dismissChooser() {
        if (chooser != null && chooser.isShowing()) {
            chooser.dismiss();
        }
        // Rebuilt even when the dialog was already gone, so imported bookmarks still show.
        onBookmarksChanged();
    }

    @Override
    public void onImported(int added) {
        // The count leads the message, e.g. 12 gives "12 " followed by the import string.
        Toast.makeText(this, added + " " + getString(R.string.message_import), Toast.LENGTH_SHORT).show();
        onBookmarksChanged();
    }

    @Override
    public void onImportFailed() {
        showError(getString(R.string.import_bookmark_error));
    }

    private void showError(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setMessage(message)
                .setPositiveButton(R.string.action_ok, new DismissClickListener(this))
                .create();
        dialog.show();
        // Styled after show, once the dialog's views exist.
        DialogHelper.DialogStyler.styleDialog(this, dialog);
    }

    /**
     * Opens the URL in a new tab of the browser screen this was started from (the incognito one
     * when the isIncognito extra is set).
     */
    @Override
    public void onUrlSelected(String url, boolean newTab) {
        // The target is chosen from the extra of the intent that started this screen.
        Class<?> screen = getIntent().getBooleanExtra("isIncognito", false) ? IncognitoActivity.class : MainActivity.class;
        startActivity(BrowserActivity.createNewTabIntent(this, screen).setData(Uri.parse(url)));
        // Finishing removes this screen from the back stack.
        finish();
    }
}

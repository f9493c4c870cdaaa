/*
 * Exercises BookmarkActivity's expandable list against a BookmarkManager seeded in @Before with a
 * "News" folder holding "Daily" and a top-level "Mail". With News expanded, the rows read News,
 * Daily, Mail. Each test opens the screen, acts through the list's click and long-click listeners
 * and the dialogs or fragments these open, then checks both the rows and what the manager's store
 * holds. Much of the work is posted to the main looper, so idle() follows most actions before
 * anything is asserted. Opening a bookmark is followed into a MainActivity or IncognitoActivity by
 * handing them the intent the bookmark screen started.
 */
package com.seldedex.mobile.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.tabs.TabList;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    @Rule public BookmarksRule rule = new BrowserRule();
    private BookmarkManager manager;

    @Before
    public void fill() {
        // The tests read the outcome of UI actions through this instance and its store.
        manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.addFolder(new BookmarkFolder(0, 0, "News", 0, false, 0)));
        // The folder's id is only known once it is stored, so it is looked up by title and used as
        // Daily's parent.
        int news = manager.store.findFolderId("News");
        assertTrue(manager.insertBookmark(new Bookmark(0, news, "Daily", null, "http://daily.test/", 0)));
        // Added with only a title and URL, Mail lands at the top level after the News folder, as
        // the row order in the tests shows.
        assertTrue(manager.addBookmark(new Bookmark("Mail", "http://mail.test/")));
    }

    private BookmarkActivity start() {
        // setup() takes the activity through create, start and resume; the looper is drained
        // afterwards so the list is filled before it is read.
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class)).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListView list(BookmarkActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.bookmark_list);
    }

    /**
     * Builds the row view straight from the adapter for a flat position. Bookmark rows have text1;
     * folder header rows do not, so the header title view is used for them instead.
     */
    private static String rowText(ExpandableListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.text1);
        return (title != null ? title : (TextView) row.findViewById(R.id.bookmark_folder_list_header_title)).getText().toString();
    }

    private static void longPress(ExpandableListView list, int position) {
        // Calls the long-click listener directly with a freshly built row view and id 0, then
        // drains the looper so the dialog or fragment it opens is shown.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFoldersExpandedWithTheirBookmarksAndOpensOneInANewTab() {
        BookmarkActivity activity = start();
        ExpandableListView list = list(activity);
        // Three flat rows: the News header, its child Daily, then Mail, because expanded children
        // are counted among the positions.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("News", rowText(list, 0));
        assertEquals("Daily", rowText(list, 1));
        assertEquals("Mail", rowText(list, 2));

        // collapsing is kept in the store
        list.collapseGroup(0);
        // Collapsing group 0 writes folderState 1 to the News folder in the store.
        assertEquals(1, ((BookmarkFolder) manager.store.findNodeById(manager.store.findFolderId("News"))).folderState);

        list.expandGroup(0);
        // A browser screen is started first, so that something is there to receive the intent the
        // bookmark screen starts.
        ActivityController<MainActivity> browser = BrowserRule.start(BrowserRule.launchIntent());
        // Position 1 is Daily.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // After launching the browser, the bookmark screen finishes itself.
        assertTrue(activity.isFinishing());

        // the browser screen it came from opens the bookmark in a new tab
        browser.pause().newIntent(started).resume();
        TabList tabs = TabManager.getInstance().getTabList(false);
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://daily.test/", shadowOf(tabs.getTab(tabs.currentIndex).webView).getLastLoadedUrl());

        // from the incognito screen, in a new incognito tab
        ActivityController<IncognitoActivity> incognito = Robolectric.buildActivity(IncognitoActivity.class,
                BrowserActivity.createNewTabIntent(browser.get(), IncognitoActivity.class)).setup();
        activity = Robolectric.buildActivity(BookmarkActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BookmarkActivity.class).putExtra("isIncognito", true)).setup().get();
        list(activity).performItemClick(null, 1, 0);
        incognito.pause().newIntent(shadowOf(activity).getNextStartedActivity()).resume();
        tabs = TabManager.getInstance().getTabList(true);
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://daily.test/", shadowOf(tabs.getTab(tabs.currentIndex).webView).getLastLoadedUrl());
    }

    @Test
    public void longPressEditsMovesAndDeletesABookmark() {
        BookmarkActivity activity = start();
        ExpandableListView list = list(activity);

        // Position 2 is Mail, a top-level bookmark; the neutral button of its long-press dialog
        // opens the editor.
        longPress(list, 2);
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        BookmarkPropertiesDialog editor = (BookmarkPropertiesDialog) activity.getFragmentManager().getFragments().get(0);
        assertEquals(BookmarkPropertiesDialog.Mode.EDIT, editor.mode);
        assertEquals("Mail", editor.titleField.getText().toString());
        Button save = ((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Save starts disabled with the title unchanged, and is enabled once the title is changed
        // and a folder is chosen.
        assertFalse(save.isEnabled());
        editor.titleField.setText("Webmail");
        // the folder spinner lists: select, News, new folder
        android.widget.Spinner folders = (android.widget.Spinner) editor.getDialog().findViewById(R.id.bookmark_folder_spinner);
        // Index 1 is News, following the spinner order noted above.
        folders.setSelection(1);
        idle();
        assertTrue(save.isEnabled());
        save.performClick();
        idle();

        // moved into News, after Daily, with the new title
        BookmarkFolder news = (BookmarkFolder) manager.getAllItems().get(0);
        // With Mail moved into News, News is the only top-level item.
        assertEquals(1, manager.getAllItems().size());
        assertEquals("Daily", news.children.get(0).title);
        assertEquals("Webmail", news.children.get(1).title);
        // The list still has three rows, with Webmail now shown under News at position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Webmail", rowText(list, 2));

        // Position 1 is Daily; the negative button deletes it, leaving News with Webmail only and
        // two rows.
        longPress(list, 1);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, ((BookmarkFolder) manager.getAllItems().get(0)).children.size());
        assertEquals("Webmail", ((BookmarkFolder) manager.getAllItems().get(0)).children.get(0).title);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sharesABookmarkButOffersNoEditOrDeleteForAReadOnlyOne() {
        // Start is added after the seeded items, so it becomes the fourth row, position 3, which
        // is the one long-pressed.
        manager.addBookmark(new Bookmark(0, 0, "Start", 0, "http://start.test/", 2));
        BookmarkActivity activity = start();
        ExpandableListView list = list(activity);

        longPress(list, 3);
        AlertDialog dialog = latestDialog();
        // No delete button is offered for this bookmark.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button shares through a chooser whose nested ACTION_SEND carries the URL as
        // text and the title as subject.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://start.test/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Start", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void makesRenamesAndDeletesAFolder() {
        BookmarkActivity activity = start();
        ExpandableListView list = list(activity);

        // The new-folder menu item opens NewFolderDialogFragment as the first fragment.
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        idle();
        NewFolderDialogFragment made = (NewFolderDialogFragment) activity.getFragmentManager().getFragments().get(0);
        made.folderNameField.setText("Work");
        made.getDialog().findViewById(R.id.bookmark_done_btn).performClick();
        idle();
        // A positive id shows that Work exists; the later checks expect -1 for a title with no
        // folder.
        assertTrue(manager.store.findFolderId("Work") > 0);
        // Work follows News, Daily and Mail, at position 3.
        assertEquals("Work", rowText(list, 3));

        longPress(list, 3);
        BookmarkFolderDialog edit = (BookmarkFolderDialog) activity.getFragmentManager().getFragments().get(0);
        Button done = (Button) edit.getDialog().findViewById(R.id.bookmark_done_btn);
        // Done stays disabled until the name is changed.
        assertFalse(done.isEnabled());
        ((EditText) edit.getDialog().findViewById(R.id.bookmark_edit_folder)).setText("Office");
        done.performClick();
        idle();
        // The rename keeps one folder: the old title no longer finds it.
        assertEquals(-1, manager.store.findFolderId("Work"));
        assertEquals("Office", rowText(list, 3));

        // deleting News takes its bookmark along; the confirm comes after the folder dialog closed
        longPress(list, 0);
        edit = (BookmarkFolderDialog) activity.getFragmentManager().getFragments().get(0);
        edit.getDialog().findViewById(R.id.bookmark_delete_btn).performClick();
        idle();
        // The confirmation is the latest dialog once the folder dialog has closed; its positive
        // button deletes.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, manager.store.findFolderId("News"));
        assertNull(manager.store.findNodeById(2));
        // Two rows remain, Mail then Office, and Office is still stored.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mail", rowText(list, 0));
        assertNotNull(manager.store.findNodeById(manager.store.findFolderId("Office")));
    }

    @Test
    public void aSubfolderShowsInItsFolderAndTakesARenameAndACollapse() {
        // Archive is made with News as its parent, so the rows become News, Daily, Archive, Mail.
        assertTrue(manager.addFolder(new BookmarkFolder(0, manager.store.findFolderId("News"), "Archive", 0, false, 0)));
        ExpandableListView list = list(start());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Archive", rowText(list, 2));

        BookmarkFolder archive = (BookmarkFolder) manager.store.findNodeById(manager.store.findFolderId("Archive"));
        // The rename goes through store.updateFolder and the collapse state through
        // manager.updateFolderState; both are read back from the store by node id.
        archive.title = "Old news";
        assertTrue(manager.store.updateFolder(archive));
        archive.folderState = 1;
        assertTrue(manager.updateFolderState(archive));
        BookmarkFolder stored = (BookmarkFolder) manager.store.findNodeById(archive.nodeId);
        assertEquals("Old news", stored.title);
        assertEquals(1, stored.folderState);
    }
}

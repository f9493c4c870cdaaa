/*
 * Tests BookmarkPropertiesDialog shown over a BookmarkActivity whose manager holds one "News"
 * folder. show() sets an argument bundle before showing the dialog, and the keys
 * pref_bookmark_url, pref_bookmark_title and show_suggestions decide what it starts with. The
 * folder spinner is driven by index: 1 is News and 2 makes a new folder through
 * NewFolderDialogFragment. The Save button's enabled state is checked around these steps. Entries
 * added to BookmarkStore supply the title suggestions.
 */
package com.seldedex.mobile.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkPropertiesDialogTest {
    @Rule public BookmarksRule rule = new BookmarksRule();
    private BookmarkManager manager;
    private BookmarkActivity activity;

    @Before
    public void start() {
        manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addFolder(new BookmarkFolder(0, 0, "News", 0, false, 0));
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments are set before show so the dialog has them when it is created; the looper is
     * drained so it is showing on return.
     */
    private BookmarkPropertiesDialog show(Bundle args) {
        BookmarkPropertiesDialog dialog = BookmarkPropertiesDialog.newInstance();
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), null);
        idle();
        return dialog;
    }

    /**
     * Save is the AlertDialog's positive button.
     */
    private static Button save(BookmarkPropertiesDialog dialog) {
        return ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static Spinner folders(BookmarkPropertiesDialog dialog) {
        return (Spinner) dialog.getDialog().findViewById(R.id.bookmark_folder_spinner);
    }

    @Test
    public void bookmarksThePageInTheChosenFolderAndRefusesTheSameTitleThereAgain() {
        Bundle args = new Bundle();
        args.putString("pref_bookmark_url", "http://page.test/a");
        args.putString("pref_bookmark_title", "Page A");
        BookmarkPropertiesDialog dialog = show(args);
        assertEquals(BookmarkPropertiesDialog.Mode.ADD, dialog.mode);
        // With a URL and title given, the dialog is in ADD mode and Save is enabled at once.
        assertTrue(save(dialog).isEnabled());
        folders(dialog).setSelection(1);
        idle();
        save(dialog).performClick();
        idle();

        BookmarkFolder news = (BookmarkFolder) manager.getAllItems().get(0);
        Bookmark saved = (Bookmark) news.children.get(0);
        assertEquals("Page A", saved.title);
        assertEquals("http://page.test/a", saved.url);
        // the open bookmarks screen was told
        assertEquals(2, ((android.widget.ExpandableListView) activity.findViewById(R.id.bookmark_list)).getAdapter().getCount());

        // The same title saved into the same folder again is refused: News keeps one child and a
        // message_bookmark_exists toast is shown.
        dialog = show(args);
        folders(dialog).setSelection(1);
        idle();
        save(dialog).performClick();
        idle();
        assertEquals(1, ((BookmarkFolder) manager.getAllItems().get(0)).children.size());
        assertEquals(activity.getString(R.string.message_bookmark_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestsVisitedPagesForTheTypedTitleAndSavesIntoAFolderMadeOnTheWay() {
        // Two history entries, of which only one should match the typed text.
        BookmarkStore.getInstance(activity).addEntry("http://weather.test/", "Weather today");
        BookmarkStore.getInstance(activity).addEntry("http://mail.test/", "Mail");
        Bundle args = new Bundle();
        args.putString("pref_bookmark_url", "");
        args.putString("pref_bookmark_title", "");
        args.putBoolean("show_suggestions", true);
        BookmarkPropertiesDialog dialog = show(args);
        // With an empty URL and title, Save starts disabled.
        assertFalse(save(dialog).isEnabled());

        dialog.titleField.setText("weath");
        ViewGroup suggestions = (ViewGroup) dialog.getDialog().findViewById(R.id.bookmark_suggestions);
        assertEquals(1, suggestions.getChildCount());
        assertEquals("Weather today", ((TextView) suggestions.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Clicking a suggestion fills in both the title and the URL.
        suggestions.getChildAt(0).performClick();
        assertEquals("Weather today", dialog.getTitle());
        assertEquals("http://weather.test/", dialog.getUrl());

        // the last entry makes a folder; saving waits for it
        folders(dialog).setSelection(2);
        idle();
        // Save stays disabled while the new folder is pending.
        assertFalse(save(dialog).isEnabled());
        NewFolderDialogFragment made = null;
        // The new-folder dialog is found by type, because the properties dialog is also among the
        // fragments.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof NewFolderDialogFragment) made = (NewFolderDialogFragment) fragment;
        }
        made.folderNameField.setText("Trips");
        made.getDialog().findViewById(R.id.bookmark_done_btn).performClick();
        idle();
        // Once Trips is made, Save is enabled again and Trips is the chosen folder.
        assertTrue(save(dialog).isEnabled());
        save(dialog).performClick();
        idle();

        BookmarkFolder trips = (BookmarkFolder) manager.store.findNodeById(manager.store.findFolderId("Trips"));
        BookmarkFolder listed = (BookmarkFolder) manager.getAllItems().get(1);
        // Trips is the second top-level item after News and holds the saved bookmark.
        assertEquals(trips, listed);
        assertEquals("http://weather.test/", ((Bookmark) listed.children.get(0)).url);
    }
}

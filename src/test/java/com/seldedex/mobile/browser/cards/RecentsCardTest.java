/*
 * Tests the recents cards on the start page, fed by pages added to the BookmarkStore history. The
 * test opens the shipped config's recents grid, then switches the recents component to a list and
 * opens the start page again to get RecentsListCard. Its long press dialog bookmarks the page or
 * its domain, or removes the entry. urls reads the adapter's entries; bookmarkedUrls joins each
 * bookmark's URL and title so one string checks both.
 */
package com.seldedex.mobile.browser.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecentsCardTest {
    @Rule public BrowserRule rule = new BrowserRule();

    private static List<String> urls(GridView grid) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The cast holds only while the adapter serves LegacyBookmark entries.
            urls.add(((LegacyBookmark) grid.getAdapter().getItem(i)).url);
        }
        return urls;
    }

    private static List<String> bookmarkedUrls() {
        List<String> urls = new ArrayList<>();
        for (LegacyBookmark bookmark : BookmarkManager.getInstance(RuntimeEnvironment.getApplication()).getSortedBookmarks()) {
            urls.add(bookmark.url + " " + bookmark.title);
        }
        return urls;
    }

    @Test
    public void recentsShowVisitedPagesAndTheLongPressDialogBookmarksOrRemovesOne() throws Exception {
        BookmarkStore history = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        history.addEntry("http://a.example/page", "A page");
        history.addEntry("http://b.example/news/today", "B news");

        // the shipped config's grid of recents
        RecentsCard gridCard = StartPageTest.startPageCard(RecentsCard.class);
        GridView grid = (GridView) gridCard.findViewById(R.id.sd_list_grid);
        // Newest first: b was added after a.
        assertEquals("[http://b.example/news/today, http://a.example/page]", urls(grid).toString());
        View tile = grid.getAdapter().getView(1, null, grid);
        // Position 1 is the older entry, a.
        gridCard.onItemClick(grid, tile, 1, 1);
        assertEquals("http://a.example/page", StartPageTest.loaded());

        // a list of recents, whose rows take a long press
        SpeedDialConfigManager.getInstance().config.getOptionalFeature("speedDial-v2").getJSONArray("components")
                .getJSONObject(2).put("layoutType", "list");
        // Component 2, set to the list layout above, now builds a RecentsListCard.
        RecentsListCard listCard = StartPageTest.startPageCard(RecentsListCard.class);
        GridView list = (GridView) listCard.findViewById(R.id.sd_list_grid);
        View row = list.getAdapter().getView(0, null, list);

        listCard.onItemLongClick(list, row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The domain option is labelled with the entry's host.
        assertEquals("Bookmark b.example", ((TextView) dialog.findViewById(R.id.add_domain_bookmark)).getText().toString());
        dialog.findViewById(R.id.add_page_bookmark).performClick();
        assertTrue(bookmarkedUrls().contains("http://b.example/news/today B news"));

        listCard.onItemLongClick(list, row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_domain_bookmark).performClick();
        // A domain bookmark keeps just scheme and host, as both URL and title.
        assertTrue(bookmarkedUrls().contains("http://b.example http://b.example"));

        listCard.onItemLongClick(list, row, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remove_recent).performClick();
        // Idling lets the removal refresh the list's adapter.
        ShadowLooper.idleMainLooper();
        assertEquals("[http://a.example/page]", urls(list).toString());
        assertEquals(1, BookmarkStore.getRecent(10, false).size());
        assertTrue(!dialog.isShowing());
    }
}

package com.seldedex.mobile.browser.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkFolder;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.BookmarkPropertiesDialog;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksCardTest {
    private static final String CONFIG_URL = "http://127.0.0.1:8080/";
    @Rule public BrowserRule rule = new BrowserRule();

    private CardsHost host;
    private BookmarksCard card;
    private GridView grid;

    /**
     * The interstitial rules are counted on CardsHost: MainActivity's ad placer stand-in never has an
     * ad view, so it shows none and leaves no trace but an analytics event.
     */
    private void showCardOnCardsHost(Bundle args) throws Exception {
        // Uses the shipped config, so bookmarks array item 0 is the config bookmark that tiles and
        // records are keyed on.
        host = CardsHost.start();
        ShadowLooper.idleMainLooper();
        // the config bookmark promotes an app: its interstitial record comes from the config
        JSONObject item = SpeedDialConfigManager.getInstance().getBookmarksArray().getJSONObject(0);
        // Changed before syncFromConfig, so the imported bookmark carries the ad source and
        // package.
        item.put("adSource", "partner").put("pkgId", "com.example.partner");
        // the config's bookmarks, imported as a config load does
        BookmarkManager.getInstance(host).syncFromConfig();
        args.putInt("rowsToDisplay", 2);
        args.putString("title", "bookmarks");
        // Built directly on CardsHost rather than through MainActivity's start page, so
        // interstitial requests land in host.interstitials.
        card = new BookmarksCard(host, args, (ScrollView) host.findViewById(R.id.speed_dial_view));
        ((LinearLayout) host.findViewById(R.id.speed_dial_components_container)).addView(card);
        grid = (GridView) card.findViewById(R.id.sd_list_grid);
    }

    /**
     * Builds a new view each call, with no convertView, rather than returning the one on screen.
     */
    private View tile(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private void tap(int position) {
        // The position doubles as the item id.
        card.onItemClick(grid, tile(position), position, position);
        // Runs posted work, such as loads and interstitial requests, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tilesOpenTheirUrlAndTheAddTileOpensTheAddBookmarkDialog() throws Exception {
        // the config's bookmarks, imported as a config load does, on the start page of MainActivity
        BookmarkManager.getInstance(RuntimeEnvironment.getApplication()).syncFromConfig();
        card = StartPageTest.startPageCard(BookmarksCard.class);
        MainActivity activity = (MainActivity) card.getContext();
        grid = (GridView) card.findViewById(R.id.sd_list_grid);
        // the config bookmark, then the Add tile
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Local start", ((TextView) tile(0).findViewById(R.id.bookmark_title)).getText().toString());
        assertEquals("Add", ((TextView) tile(1).findViewById(R.id.bookmark_title)).getText().toString());

        // a bookmark on the search domain gets the partner code
        tap(0);
        String loaded = CONFIG_URL + "?o=LOCAL&mgct=icon";
        assertEquals(loaded, StartPageTest.loaded());

        tap(1);
        // Makes the dialog's add transaction run now, so the fragment list below includes it.
        activity.getFragmentManager().executePendingTransactions();
        boolean dialogShown = false;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            dialogShown |= fragment instanceof BookmarkPropertiesDialog;
        }
        assertTrue(dialogShown);
        // The Add tile loads nothing, so the last loaded URL is still tile 0's.
        assertEquals(loaded, StartPageTest.loaded());
    }

    @Test
    public void folderCardShowsTheFolderBookmarksOnceThereAreSomeAndKeepsThemBesideAnAd() throws Exception {
        BookmarkManager manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        // Parent 0 makes a top-level folder. The id passed is 0, so the real id is looked up by
        // name.
        manager.addFolder(new BookmarkFolder(0, 0, "Work", 0, false, 0));
        int work = manager.store.findFolderId("Work");
        manager.addFolder(new BookmarkFolder(0, work, "Old", 0, false, 0));
        // Components entry 1 is the bookmarks card, per the start page order. It must be edited
        // before the card is built, because the card reads it then.
        SpeedDialConfigManager.getInstance().config.getOptionalFeature("speedDial-v2").getJSONArray("components")
                .getJSONObject(1).put("bookmarkFolder", new JSONArray().put("Work")).put("adSource", "bookmarkAd");
        card = StartPageTest.startPageCard(BookmarksCard.class);
        grid = (GridView) card.findViewById(R.id.sd_list_grid);
        // a subfolder only: no tiles, so a reload hides the card
        card.onScroll(0);
        assertEquals(View.GONE, card.getVisibility());

        // a bookmark saved into the folder shows the card again
        manager.insertBookmark(new Bookmark(0, work, "Docs", null, "http://docs.test/", 0));
        // The card reloads on this broadcast; inserting the bookmark alone does not update the
        // grid.
        LocalBroadcastManager.getInstance(card.getContext())
                .sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        // the ad service delivers an ad: it takes the first tile and the bookmark the next
        card.onAdLoaded(0);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(tile(0) instanceof BookmarkAdCard);
        assertEquals("Docs", ((TextView) tile(1).findViewById(R.id.bookmark_title)).getText().toString());
    }

    @Test
    public void interstitialShowsOnlyWithinFrequencyCapOptOutAndWhenTheAppIsMissing() throws Exception {
        Bundle args = new Bundle();
        // One impression per day spacing, at most 3 impressions, opt-out after 2; each step below
        // trips one rule.
        args.putInt("impressionFreq", 1);
        args.putInt("maxImpressions", 3);
        args.putInt("optOutThreshold", 2);
        showCardOnCardsHost(args);
        // Later steps steer the card by editing this record's fields between taps.
        InterstitialManager.InterstitialRecord record = InterstitialManager.getInstance(host).getRecord(CONFIG_URL);

        tap(0);
        assertEquals(1, host.interstitials.size());

        // shown a day ago: too soon within one day, allowed after it
        record.lastShownTime = System.currentTimeMillis() - 23 * 3600 * 1000L;
        tap(0);
        assertEquals(1, host.interstitials.size());
        record.lastShownTime = System.currentTimeMillis() - 25 * 3600 * 1000L;
        tap(0);
        assertEquals(2, host.interstitials.size());

        // A lastShownTime of 0 lies far in the past, so only showCount 3, equal to maxImpressions
        // 3, can block.
        record.lastShownTime = 0;
        record.showCount = 3;
        tap(0);
        assertEquals(2, host.interstitials.size());

        // Count reset, so only the opt-out flag blocks here.
        record.showCount = 0;
        record.optedOut = true;
        tap(0);
        assertEquals(2, host.interstitials.size());

        // the promoted app is this app: already installed
        record.optedOut = false;
        record.packageId = host.getPackageName();
        tap(0);
        assertEquals(2, host.interstitials.size());
        // Six taps, each selecting the URL whether or not an interstitial was asked for.
        assertEquals(6, host.selectedUrls.size());
    }
}

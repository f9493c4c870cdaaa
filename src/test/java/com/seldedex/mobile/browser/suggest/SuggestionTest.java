/*
 * Starts a local server on the files under stubs/server, loads its /config JSON into the
 * speed-dial config manager, and points the suggestion manager at the suggestion URL taken from
 * that config. One bookmark and one history entry are then added. A search for "weather" must list
 * the bookmark first, then the history entry, then the server's suggestions, each with its own
 * icon. fetchRemote alone is then tried with a word from inside a phrase, with Cyrillic text and
 * with an empty query.
 */
package com.seldedex.mobile.browser.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldedex.android.support.FeatureConfig;
import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.BookmarksRule;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    @Rule public BookmarksRule rule = new BookmarksRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Stays null if the test fails before starting it, which is why stopServer checks for null.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void typedTextGetsBookmarksThenHistoryThenServerSuggestionsAndAnEmptyQueryNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LocalServer(new File("stubs/server"), temp.newFolder());
        // Port 0 lets the server take a free port; start returns the base URL every request below
        // builds on.
        String base = server.start(0);
        // the served config's suggestion URL, as SearchBoxCard hands it on
        try (InputStream in = new URL(base + "/config").openStream()) {
            // The whole body is read as UTF-8 and wrapped in a FeatureConfig, so the manager takes
            // it as a loaded config.
            SpeedDialConfigManager.getInstance().onConfigLoaded(new FeatureConfig(app,
                    new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        }
        // Must come before any search, since remote suggestions are fetched from this base URL.
        SuggestionManager.setBaseUrl(SpeedDialConfigManager.getInstance().getSuggestionUrl());
        assertTrue(SpeedDialConfigManager.getInstance().getSuggestionUrl().startsWith(base + "/suggest?"));

        BookmarkManager.getInstance(app).addBookmark(new Bookmark("Weather radar", "http://radar.test/"));
        BookmarkStore.getInstance(app).addEntry("http://forecast.test/", "Weather forecast");
        SuggestionManager suggestions = new SuggestionManager(app);

        List<LegacyBookmark> found = suggestions.search("weather", app);
        // 5 results = 1 bookmark + 1 history entry + 3 server suggestions, in that order.
        assertEquals(5, found.size());
        assertEquals("Weather radar", found.get(0).title);
        assertEquals(R.drawable.ic_bookmark, found.get(0).iconRes);
        assertEquals("http://forecast.test/", found.get(1).url);
        assertEquals(R.drawable.ic_history, found.get(1).iconRes);
        // Indexes 2 to 4 hold the server's suggestions.
        assertEquals("weather", found.get(2).title);
        assertEquals("weather today", found.get(3).url);
        assertEquals(R.drawable.ic_search, found.get(4).iconRes);

        // computed from the query: words later in a phrase match too
        List<LegacyBookmark> remote = suggestions.fetchRemote("near", app);
        assertEquals("movies near me", remote.get(0).title);
        // Cyrillic text with a space goes to the server and comes back intact, so the query and
        // the reply keep non-ASCII characters.
        assertEquals("погода завтра", suggestions.fetchRemote("погода з", app).get(0).title);
        // An empty query gives no remote suggestions at all.
        assertEquals(0, suggestions.fetchRemote("", app).size());
    }
}

/*
 * Checks that DatabaseInsertRunnable stores visits in BookmarkStore with one entry per URL, newest
 * first. It also checks that UrlBuilder writes a history.html file listing them with escaped
 * titles and URLs, and that clearAll empties both the store and the page.
 */
package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldedex.mobile.browser.bookmarks.BookmarksRule;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.history.UrlBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule public BookmarksRule rule = new BookmarksRule();

    @Test
    public void visitsAreStoredOncePerUrlNewestFirstAndListedOnTheHistoryPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as MainActivity.saveUrlAndTitle stores each visited page
        new DatabaseInsertRunnable(app, "http://a.test/", "A & <b>").run();
        new DatabaseInsertRunnable(app, "http://b.test/?x=1&y=2", "B").run();
        // Visiting a.test again must not add a row. It moves a.test ahead of b.test, so the recent
        // list holds two entries with a.test first.
        new DatabaseInsertRunnable(app, "http://a.test/", "A & <b>").run();

        List<LegacyBookmark> recent = BookmarkStore.getRecent(10, false);
        assertEquals(2, recent.size());
        assertEquals("http://a.test/", recent.get(0).url);
        assertEquals("http://b.test/?x=1&y=2", recent.get(1).url);

        String page = UrlBuilder.build(app);
        assertTrue(page.startsWith("file://") && page.endsWith("history.html"));
        String html = new String(Files.readAllBytes(new File(page.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        // Both parts must be escaped: "&" in the title and the query as &amp;, and "<" and ">" as
        // &lt; and &gt;. The check a > 0 also means the link cannot sit at offset 0.
        int a = html.indexOf("<a href=\"http://a.test/\">A &amp; &lt;b&gt;</a>");
        int b = html.indexOf("<a href=\"http://b.test/?x=1&amp;y=2\">B</a>");
        assertTrue(html, a > 0 && b > a);

        BookmarkStore.getInstance(app).clearAll();
        assertEquals(0, BookmarkStore.getRecent(10, false).size());
        assertTrue(!new String(Files.readAllBytes(new File(UrlBuilder.build(app).substring(7)).toPath()), StandardCharsets.UTF_8).contains("<a "));
    }
}

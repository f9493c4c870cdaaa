/*
 * Tests RSSFeedManager against the local server set up by FeedServerRule. register hooks a local
 * broadcast receiver that records each updated RSS id in updates, then registers one feed with the
 * manager; serve writes an RSS 2.0 document into the served feeds folder, built from item strings.
 * stored reads one item back from RSSDAO as its image path or its formatted date. The tests start
 * a plain activity, since the second test shows that no fetch happens without one, wait for the
 * update broadcast, and then inspect what was stored and which timestamp preference exists.
 */
package com.seldedex.mobile.browser.rss;

import static com.seldedex.mobile.browser.rss.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedManagerTest {
    @Rule public FeedServerRule feeds = new FeedServerRule();
    /**
     * Shared by every receiver that register adds; each register call adds another receiver, so a
     * second call would record each broadcast twice.
     */
    private final List<String> updates = new ArrayList<>();

    private RSSFeedManager register(String feed, int perUrl) {
        String url = feeds.url + "/feeds/" + feed;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getStringExtra(RSSDataChangeListener.INTENT_EXTRA_RSS_ID));
            }
        }, new IntentFilter(RSSDataChangeListener.INTENT_RSS_DATA_UPDATED));
        RSSFeedManager manager = RSSFeedManager.getInstance(RuntimeEnvironment.getApplication());
        // perUrl is passed through as the number of items kept for the URL: the first test uses 5
        // and the second -1.
        manager.registerFeed(url, "Test", 3600000, perUrl, feed, feeds.url + "/img/fallback.png", "Source", "",
                Arrays.asList(url));
        return manager;
    }

    private void serve(String feed, String items) throws Exception {
        // Overwrites the served feed file; the assertions expect each {server} placeholder to come
        // back as the rule's base url.
        Files.write(new File(feeds.files, "feeds/" + feed).toPath(), ("<rss version=\"2.0\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Edge</title>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
    }

    private static String item(int n, String date, String extra) {
        // The link of item n ends in "/edge/n", which stored matches on.
        return "<item><title>Item " + n + "</title><link>{server}/edge/" + n + "</link><pubDate>" + date
                + "</pubDate>" + extra + "</item>";
    }

    /**
     * Reads up to 20 items with dates formatted "yyyy-MM-dd HH:mm" and returns the image URL with
     * the base url removed, or the date; null when no stored item has that link.
     */
    private String stored(String feed, int n, boolean image) {
        for (Item item : RSSDAO.getInstance(RuntimeEnvironment.getApplication()).getRSSItems(
                Arrays.asList(feeds.url + "/feeds/" + feed), 20, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH))) {
            if (item.getLink().endsWith("/edge/" + n)) {
                return image ? item.getImgUrl().replace(feeds.url, "") : item.getPubDate();
            }
        }
        return null;
    }

    @Test
    public void imagesDatesAndItemLimitOfAStoredFeed() throws Exception {
        String date = "Tue, 08 Dec 2026 10:00:00 GMT";
        // The expected images fix the order of sources: item 1 takes the image element over the
        // description img, item 2 content:encoded over the thumbnail, item 3 the thumbnail over
        // the description, item 4 the description img, item 5 media:content over the enclosure.
        // Item 6 has no image and is beyond the limit of 5.
        serve("edge.xml", item(1, date, "<image><url>{server}/img/a.png</url></image><description><![CDATA[<img src=\"{server}/img/x.png\">]]></description>")
                + item(2, date, "<content:encoded><![CDATA[<p><img src='{server}/img/b.png'></p>]]></content:encoded><media:thumbnail url=\"{server}/img/x.png\"/>")
                + item(3, date, "<media:thumbnail url=\"{server}/img/c.png\"/><description><![CDATA[<img src=\"{server}/img/x.png\">]]></description>")
                + item(4, "Fri, 01 Jan 2100 10:00:00 GMT", "<description><![CDATA[<b>hi</b><img src=\"{server}/img/d.png\"/>]]></description>")
                + item(5, "yesterday", "<enclosure url=\"{server}/img/e.png\" type=\"image/png\"/><media:content url=\"{server}/img/f.png\"/>")
                + item(6, date, ""));
        Robolectric.buildActivity(Activity.class).setup();
        register("edge.xml", 5);
        // The first update broadcast arrives once the fetched items are stored.
        waitFor(() -> !updates.isEmpty());

        assertEquals(Arrays.asList("edge.xml"), updates);
        assertEquals("/img/a.png", stored("edge.xml", 1, true));
        assertEquals("/img/b.png", stored("edge.xml", 2, true));
        assertEquals("/img/c.png", stored("edge.xml", 3, true));
        assertEquals("/img/d.png", stored("edge.xml", 4, true));
        assertEquals("/img/f.png", stored("edge.xml", 5, true));
        // at most feedCountPerUrl items are kept
        assertEquals(null, stored("edge.xml", 6, true));
        // future and unreadable dates become today 00:00
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()) + " 00:00";
        assertEquals(today, stored("edge.xml", 4, false));
        assertEquals(today, stored("edge.xml", 5, false));

        // the same newest item again sends no update
        feeds.refetch("edge.xml");
        // Gives the background fetch time to finish; waitFor with a true condition then delivers
        // any queued broadcast once, and the count must stay at one.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(1, updates.size());
    }

    @Test
    public void feedsAreFetchedWhileAnActivityIsStartedAndRetriedAfterAFailure() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The same preference key that refetch removes; it exists only after a successful fetch.
        String key = (feeds.url + "/feeds/late.xml").hashCode() + "-lastRequestTS";
        RSSFeedManager manager = register("late.xml", -1);
        // Without a started activity the check asks nothing, so no timestamp is written.
        manager.checkForNextRequest();
        Thread.sleep(500);
        waitFor(() -> true);
        // no activity started: nothing is asked
        assertFalse(prefs.contains(key));

        Robolectric.buildActivity(Activity.class).setup();
        // late.xml does not exist yet in the served folder.
        manager.checkForNextRequest();
        Thread.sleep(1000);
        waitFor(() -> true);
        // 404: nothing stored, and the next tick asks again
        assertFalse(prefs.contains(key));
        assertEquals(0, feeds.stored("late.xml").size());

        // Once the file exists, the next check fetches it, stores its one item, and writes the
        // timestamp.
        serve("late.xml", item(1, "Tue, 08 Dec 2026 10:00:00 GMT", ""));
        manager.checkForNextRequest();
        waitFor(() -> !updates.isEmpty());
        assertTrue(prefs.contains(key));
        assertEquals(1, feeds.stored("late.xml").size());
    }
}

/*
 * JUnit rule that gives each feed test fresh singletons, a fresh SDK setup, and a local server
 * serving copies of the sample feeds. apply chains its parts from outer to inner: clearing static
 * singletons, SdkRule, the temporary folder, then the feed server. That order makes the singletons
 * vanish before SdkRule runs, and lets the server start after the folder exists and stop before
 * the folder is deleted. The server, files and url fields are filled when the server starts and
 * are read by tests, which build feed addresses as url plus "/feeds/" plus a file name. waitFor is
 * a static polling helper shared with other test classes.
 */
package com.seldedex.mobile.browser.rss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.seldedex.android.support.SdkRule;
import com.seldedex.mobile.browser.history.BookmarkDatabaseHelper;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/**
 * Robolectric keeps static singletons between tests: this drops the feed ones, so that
 * BrowserApp.onCreate (run again by SdkRule) registers a fresh RSSFeedManager, and serves a copy of
 * the sample feeds (stubs/server) from the local server.
 */
public class FeedServerRule implements TestRule {
    /**
     * Not annotated as a rule: it gets its create and delete only through the chain built in
     * apply.
     */
    private final TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null after stopServer, which is why the feed part's after checks it before stopping.
     */
    public LocalServer server;
    public File files;
    public String url;

    @Override
    public Statement apply(Statement base, Description description) {
        ExternalResource singletons = new ExternalResource() {
            @Override
            protected void before() throws Exception {
                // The current manager is removed from the application's lifecycle callbacks before
                // its field is cleared, so the old instance does not keep receiving activity
                // events next to the new one.
                RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(
                        RSSFeedManager.getInstance(RuntimeEnvironment.getApplication()));
                for (Class<?> type : new Class<?>[] {RSSFeedManager.class, RSSDAO.class,
                        BookmarkDatabaseHelper.class, BrowserSettings.class}) {
                    // Each listed class must declare a static field named "instance", else
                    // getDeclaredField throws and the test fails in setup.
                    clearStatic(type, "instance");
                }
                clearStatic(Picasso.class, "singleton");
            }
        };
        ExternalResource feeds = new ExternalResource() {
            @Override
            protected void before() throws Exception {
                // The "feeds" and "img" folders are copied file by file into a fresh "server"
                // folder, so tests can rewrite feeds without touching stubs/server; a missing
                // source folder makes listFiles return null and the loop throw.
                files = temp.newFolder("server");
                for (String dir : new String[] {"feeds", "img"}) {
                    new File(files, dir).mkdirs();
                    for (File f : new File("stubs/server/" + dir).listFiles()) {
                        Files.copy(f.toPath(), new File(files, dir + "/" + f.getName()).toPath());
                    }
                }
                Files.copy(new File("stubs/server/config.json").toPath(), new File(files, "config.json").toPath());
                // The server gets its own "store" folder beside the copied files.
                server = new LocalServer(files, temp.newFolder("store"));
                url = server.start(0);
            }

            @Override
            protected void after() {
                if (server != null) server.stop();
            }
        };
        // outerRule runs first on the way in and last on the way out; each around adds a rule
        // nested inside the previous one.
        return RuleChain.outerRule(singletons).around(new SdkRule()).around(temp).around(feeds).apply(base, description);
    }

    /**
     * Sets a static field to null by reflection; setAccessible lets it reach private fields, and
     * the null target is allowed because the field is static.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Nulling the field keeps the rule's after from stopping the server a second time; calling
     * this twice throws a NullPointerException.
     */
    public void stopServer() {
        server.stop();
        server = null;
    }

    /** What the minute tick does once a feed's refresh interval has passed. */
    public void refetch(String feed) {
        // Removes the feed's last-request timestamp, keyed by the hash of its full URL, from the
        // "settings" preferences; commit writes synchronously, so the check that follows cannot
        // see the old value.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .remove((url + "/feeds/" + feed).hashCode() + "-lastRequestTS").commit();
        RSSFeedManager.getInstance(RuntimeEnvironment.getApplication()).checkForNextRequest();
    }

    /**
     * Returns at most 20 stored items, for this single feed URL.
     */
    public List<Item> stored(String feed) {
        return RSSDAO.getInstance(RuntimeEnvironment.getApplication())
                .getRSSItems(Arrays.asList(url + "/feeds/" + feed), 20);
    }

    /**
     * Polls for up to 15 seconds of wall time; each round moves the main looper's fake clock by 20
     * ms and sleeps 20 ms so background threads can run. Called with a condition that is already
     * true, it only idles the main looper once. A condition that never holds fails after about 750
     * rounds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the fake clock keeps pace: Picasso hands over its images in batches timed on it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs anything still queued on the main looper once the condition holds, so callbacks
        // posted with it are done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric test of event log upload. Queued analytics events are sent to a local server in
 * batches, removed from the SDK database once stored, kept with status 0 when the server fails,
 * and held back during the backoff that follows. The rows helper reads the database directly and
 * waitFor polls for background work to finish.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.android.support.events.EventType;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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
public class LogUploadTest {
    @Rule public SdkRule sdk = new SdkRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void eventsAreUploadedInBatchesAndKeptWithBackoffWhileTheServerFails() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        server = new LocalServer(new File("stubs/server"), temp.newFolder());
        AppConfig.params.put("logEndpoint", server.start(0) + "/log");
        // Events go through the SDK instance that SdkRule rebuilt for this test's application.
        Analytics analytics = SdkCore.getInstance(app).analytics;

        // the 21st queued event starts a flush: 7 batches of 3 for a debug build
        for (int i = 0; i < 21; i++) {
            analytics.track(app, EventType.ScreenView, Collections.singletonMap("screenName", "S" + i));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when the server holds seven batch files and the table is empty, meaning
                // every uploaded row was deleted.
                return server.storedLogs().length == 7 && rows(app, "1=1") == 0;
            }
        });
        Set<String> ids = new HashSet<>();
        for (File log : server.storedLogs()) {
            JSONObject batch = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            assertEquals("com.seldedex.mobile.browser", batch.getString("appKey"));
            JSONArray events = batch.getJSONArray("anxEvents");
            // Each stored batch carries the app key and exactly three ScreenView events.
            assertEquals(3, events.length());
            for (int i = 0; i < events.length(); i++) {
                assertEquals("ScreenView", events.getJSONObject(i).getString("anxe"));
                assertTrue(events.getJSONObject(i).getString("screenName").startsWith("S"));
                ids.add(events.getJSONObject(i).getString("anxi"));
            }
        }
        // 21 distinct anxi ids across the batches show that no event was sent twice or dropped.
        assertEquals(21, ids.size());

        // the server fails: the events go back to the queue
        server.stop();
        for (int i = 0; i < 21; i++) {
            analytics.track(app, EventType.ScreenView, Collections.singletonMap("screenName", "F" + i));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All 21 events of the failed flush are back in the table with status 0.
                return rows(app, "status=0") == 21;
            }
        });

        // during the backoff nothing is sent, even to a working server, and nothing is lost
        server = new LocalServer(new File("stubs/server"), temp.newFolder());
        // The endpoint now points at a working server, so any upload seen here would have gone
        // through.
        AppConfig.params.put("logEndpoint", server.start(0) + "/log");
        for (int i = 0; i < 21; i++) {
            analytics.track(app, EventType.ScreenView, Collections.singletonMap("screenName", "B" + i));
        }
        // A fixed wait is used because the check is that nothing happens, which waitFor cannot
        // detect.
        Thread.sleep(500);
        // 21 failed events plus 21 new ones make 42, all still queued.
        assertEquals(42, rows(app, "status=0"));
        assertEquals(0, server.storedLogs().length);
    }

    /**
     * Opens its own read-only connection per call and closes it, so polling never keeps the SDK's
     * database file open.
     */
    static long rows(Application app, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("unifiedlogging.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "unifiedlogging", where);
        } finally {
            db.close();
        }
    }

    /**
     * Polls every 50 ms for up to 15 s; the first poll after the deadline fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}

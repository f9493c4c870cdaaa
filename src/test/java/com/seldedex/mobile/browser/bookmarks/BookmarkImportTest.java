/*
 * Checks the ways bookmarks reach or leave the store apart from editing on the bookmark screen.
 * These are entries from the app's feature config, a legacy bookmarks.dat file, a file chosen from
 * Downloads, export, and an interstitial preference tied to an ad source. Config bookmarks arrive
 * through SpeedDialConfigManager.onConfigLoaded, either with the packaged config or with a copy of
 * the packaged config file whose optionalFeatures.bookmarks section is replaced.
 * BookmarksRule.clearStores is called where a test needs the stores to open again as at a fresh
 * start. Results are read back from BookmarkManager, toasts, dialogs and files on disk.
 */
package com.seldedex.mobile.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.FeatureConfig;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkImportTest {
    @Rule public BookmarksRule rule = new BookmarksRule();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the packaged config from a path relative to the working directory, which must
     * therefore be the module root. It replaces optionalFeatures.bookmarks with the given JSON and
     * hands the result to SpeedDialConfigManager as a loaded config. getJSONObject throws if
     * optionalFeatures is absent.
     */
    private static void loadConfigBookmarks(String bookmarks) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("src/main/config/com.seldedex.mobile.browser.conf").toPath()), StandardCharsets.UTF_8));
        json.getJSONObject("optionalFeatures").put("bookmarks", new JSONObject(bookmarks));
        SpeedDialConfigManager.getInstance().onConfigLoaded(new FeatureConfig(RuntimeEnvironment.getApplication(), json));
    }

    @Test
    public void configBookmarksAreImportedAndReplacedOnTheNextConfig() throws Exception {
        BookmarkManager manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        SpeedDialConfigManager.getInstance().onConfigLoaded(ConfigManager.getConfig());
        // Loading the same config twice still leaves one item, so a repeat does not duplicate it.
        SpeedDialConfigManager.getInstance().onConfigLoaded(ConfigManager.getConfig());
        assertEquals(1, manager.getAllItems().size());
        Bookmark start = (Bookmark) manager.getAllItems().get(0);
        assertEquals("Local start", start.title);
        assertEquals("http://127.0.0.1:8080/", start.url);
        assertEquals(false, start.isReadOnly());

        // The next config has top-level readOnly true, with Docs inside a Work folder and Portal
        // at the top level.
        loadConfigBookmarks("{\"readOnly\":true,\"items\":["
                + "{\"name\":\"Docs\",\"url\":\"http://docs.test/\",\"folder\":[{\"name\":\"Work\",\"isHidden\":false}]},"
                + "{\"name\":\"Portal\",\"url\":\"http://portal.test/\"}]}");

        // The earlier config bookmark is replaced: only Work and Portal remain at the top level.
        assertEquals(2, manager.getAllItems().size());
        BookmarkFolder work = (BookmarkFolder) manager.getAllItems().get(0);
        assertEquals("Work", work.title);
        assertEquals("http://docs.test/", ((Bookmark) work.children.get(0)).url);
        Bookmark portal = (Bookmark) manager.getAllItems().get(1);
        assertEquals("Portal", portal.title);
        // The config's readOnly flag is carried onto imported bookmarks.
        assertTrue(portal.isReadOnly());
    }

    @Test
    public void configBookmarksInAFolderAreRemovedWhenTheNextConfigDropsThem() throws Exception {
        BookmarkManager manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        // atlas puts one bookmark in a Reference folder; camOnly replaces everything with an
        // editable Harbor cam at a new URL.
        String atlas = "{\"name\":\"Atlas\",\"url\":\"http://atlas.test/\",\"folder\":[{\"name\":\"Reference\",\"isHidden\":false}]}";
        String camOnly = "{\"readOnly\":false,\"items\":[{\"name\":\"Harbor cam\",\"url\":\"http://cam.test/live\"}]}";
        loadConfigBookmarks("{\"readOnly\":true,\"items\":[" + atlas + ",{\"name\":\"Harbor cam\",\"url\":\"http://cam.test/\"}]}");
        loadConfigBookmarks(camOnly);
        // The folder stays but is emptied, and the cam entry now has the new URL and is not
        // read-only.
        BookmarkFolder reference = (BookmarkFolder) manager.getAllItems().get(0);
        assertEquals("Reference", reference.title);
        assertTrue(reference.children.isEmpty());
        Bookmark cam = (Bookmark) manager.getAllItems().get(1);
        assertEquals("http://cam.test/live", cam.url);
        assertFalse(cam.isReadOnly());

        // an editable entry that is the only one, in a folder, is found and goes too
        loadConfigBookmarks("{\"readOnly\":false,\"items\":[" + atlas + "]}");
        loadConfigBookmarks(camOnly);
        assertTrue(((BookmarkFolder) manager.getAllItems().get(0)).children.isEmpty());
        // Two top-level items remain: the emptied folder and the cam bookmark.
        assertEquals(2, manager.getAllItems().size());
    }

    @Test
    public void legacyBookmarksFileIsMigratedOnceInItsOldOrder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The lines are written out of order, with order 2 before order 1, to show that migration
        // sorts by the order field.
        Files.write(new File(dir, "bookmarks.dat").toPath(), Arrays.asList(
                "{\"title\":\"Second\",\"url\":\"http://two.test/\",\"folder\":\"\",\"order\":2}",
                "{\"title\":\"First\",\"url\":\"http://one.test/\",\"folder\":\"\",\"order\":1}"), StandardCharsets.UTF_8);
        // the file was there before the app started (which opened the stores): they open again
        BookmarksRule.clearStores();
        // Getting the manager after clearStores runs the migration of bookmarks.dat.
        BookmarkManager manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("First", manager.getAllItems().get(0).title);
        assertEquals("http://two.test/", ((Bookmark) manager.getAllItems().get(1)).url);
        // The old file is renamed to bookmarks.bak, so a later start has no bookmarks.dat to
        // migrate again.
        assertTrue(new File(dir, "bookmarks.bak").exists());
        assertTrue(!new File(dir, "bookmarks.dat").exists());
    }

    @Test
    public void importsAFileChosenInDownloadsRejectsABadOneAndExports() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the Downloads directory if missing, before the test files are written.
        downloads.mkdirs();
        // Two valid JSON lines: Radio names the Music folder and Shop has an empty folder.
        Files.write(new File(downloads, "saved.txt").toPath(), Arrays.asList(
                "{\"title\":\"Radio\",\"url\":\"http://radio.test/\",\"folder\":\"Music\",\"order\":0}",
                "{\"title\":\"Shop\",\"url\":\"http://shop.test/\",\"folder\":\"\",\"order\":1}"), StandardCharsets.UTF_8);
        // The second line is cut off mid-object, so this file cannot be parsed.
        Files.write(new File(downloads, "broken.txt").toPath(), Arrays.asList(
                "{\"title\":\"Lost\",\"url\":\"http://lost.test/\",\"folder\":\"\",\"order\":0}", "{\"title\":"), StandardCharsets.UTF_8);
        BookmarkManager manager = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        // Music exists before the import, so Radio goes into that existing folder.
        manager.addFolder(new BookmarkFolder(0, 0, "Music", 0, false, 0));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_import_file);
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // dialogView holds the chooser entries with ".." first; file positions are looked up by
        // name rather than assumed.
        assertEquals("..", activity.dialogView[0]);
        int saved = Arrays.asList(activity.dialogView).indexOf("saved.txt");
        chooser.getListView().performItemClick(null, saved, saved);
        idle();
        // The toast prefixes the message with the number of bookmarks imported, 2 here.
        assertEquals("2 " + activity.getString(R.string.message_import), ShadowToast.getTextOfLatestToast());
        BookmarkFolder music = (BookmarkFolder) manager.getAllItems().get(0);
        assertEquals("Radio", music.children.get(0).title);
        assertEquals("Shop", manager.getAllItems().get(1).title);
        // Three rows: the Music header, Radio under it, and Shop.
        assertEquals(3, ((android.widget.ExpandableListView) activity.findViewById(R.id.bookmark_list)).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_import_file);
        idle();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        int broken = Arrays.asList(activity.dialogView).indexOf("broken.txt");
        chooser.getListView().performItemClick(null, broken, broken);
        idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // An error dialog is shown and the top-level count stays at 2.
        assertEquals(2, manager.getAllItems().size());

        // Export writes BookmarksExport.txt to Downloads and reports its path in a toast; the
        // first line is read back as JSON.
        shadowOf(activity).clickMenuItem(R.id.action_export);
        File exported = new File(downloads, "BookmarksExport.txt");
        assertEquals(activity.getString(R.string.message_export_done, exported.getPath()), ShadowToast.getTextOfLatestToast());
        JSONObject line = new JSONObject(Files.readAllLines(exported.toPath(), StandardCharsets.UTF_8).get(0));
        assertEquals("Shop", line.getString("title"));
        assertEquals("http://shop.test/", line.getString("url"));
    }

    @Test
    public void anAdSourceBookmarksInterstitialIsStoredAndDroppedWithItsAdSourceOnALaterStart() throws Exception {
        // The object is left unclosed so that each use can append more fields or just the closing
        // brace.
        String games = "{\"name\":\"Games\",\"url\":\"http://games.test/\"";
        // The expected stored entry is the URL's String.hashCode inside a <string> element, as it
        // appears in the preferences XML file.
        String hash = "<string>" + "http://games.test/".hashCode() + "</string>";
        File prefs = RuntimeEnvironment.getApplication().getSharedPreferencesPath("interstitial_prefs");
        loadConfigBookmarks("{\"items\":[" + games + ",\"pkgId\":\"test.games\",\"adSource\":\"games\"}]}");
        // Flushes pending SharedPreferences writes to disk before the file is read.
        QueuedWork.waitToFinish();
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8).contains(hash));

        // the app starts again, with the hash set stored by the first run
        BookmarksRule.clearStores();
        // After a simulated restart, a config without pkgId and adSource for Games removes the
        // stored hash.
        loadConfigBookmarks("{\"items\":[" + games + "}]}");
        QueuedWork.waitToFinish();
        assertFalse(new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8).contains(hash));
    }
}

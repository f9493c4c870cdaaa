/*
 * Keeps one shared manager over a BookmarkRepository and moves bookmarks in and out of it. It
 * imports legacy lists from a file of JSON lines or from the system browser's provider, exports to
 * a text file in Downloads, and rebuilds config bookmarks from SpeedDialConfigManager. Each legacy
 * import goes through importLegacyBookmark, which picks addBookmark or insertBookmark depending on
 * whether the legacy note names an existing folder. Config import also keeps InterstitialManager's
 * records, its url hash set and the "urlHashSet" preference in step with the config's adSource
 * entries. Most import paths are synchronized on the manager, so the background browser import and
 * UI-thread calls share one lock.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.seldedex.android.support.logging.FileUtils;
import com.seldedex.mobile.browser.cards.InterstitialManager;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookmarkManager {

    /**
     * Public repository; getAllItems and getSortedBookmarks read its topLevelNodes list directly.
     */
    public final BookmarkRepository store;

    /**
     * Created lazily by getInstance; the Context passed on the first call decides the application
     * context for the whole process.
     */
    private static BookmarkManager instance;
    private final Context context;

    private BookmarkManager(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        this.store = BookmarkRepository.getInstance(this.context);
    }

    public static BookmarkManager getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new BookmarkManager(context);
        }
        return instance;
    }

    @Deprecated
    private synchronized void importLegacyBookmark(LegacyBookmark legacy) {
        // A folderId of 0 means top level: a null or empty note and a note that
        // findFolderIdByTitle cannot match both end in addBookmark.
        int folderId = 0;
        if (legacy.note != null && legacy.note.length() > 0) {
            folderId = store.findFolderIdByTitle(legacy.note);
        }
        if (folderId == 0) {
            addBookmark(new Bookmark(legacy.title, legacy.url));
        } else {
            // Only when the note names a known folder is the bookmark built with that folder as
            // parent and placed through insertBookmark.
            insertBookmark(new Bookmark(0, folderId, legacy.title, null, legacy.url, 0));
        }
    }

    @Deprecated
    public final synchronized void importBookmarks(final List<LegacyBookmark> bookmarks) {
        // Entries are imported one at a time in list order; each call takes the same lock again,
        // which is allowed because Java monitors are reentrant.
        for (LegacyBookmark bookmark : bookmarks) {
            importLegacyBookmark(bookmark);
        }
    }

    public final synchronized String exportBookmarks() {
        String path = null;
        List<LegacyBookmark> bookmarkList = getBookmarkItems();

        // Never overwrites an earlier export: it tries BookmarksExport.txt, then
        // BookmarksExport-1.txt, BookmarksExport-2.txt and so on. For example, if the first two
        // names exist, it writes BookmarksExport-2.txt.
        File bookmarksFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BookmarksExport.txt");
        int index = 0;
        while (bookmarksFile.exists()) {
            index++;
            bookmarksFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BookmarksExport-" + index + ".txt");
        }
        try {
            // Writes one JSON object per line, the same format importFromFile reads. "order"
            // carries flags, which getBookmarkItems sets to each bookmark's position.
            BufferedWriter writer = new BufferedWriter(new FileWriter(bookmarksFile, false));
            for (LegacyBookmark bookmark : bookmarkList) {
                JSONObject jsonBookmark = new JSONObject();
                jsonBookmark.put("title", bookmark.title);
                jsonBookmark.put("url", bookmark.url);
                jsonBookmark.put("folder", bookmark.note);
                jsonBookmark.put("order", bookmark.flags);
                writer.write(jsonBookmark.toString());
                writer.newLine();
            }
            writer.close();
            // path is set only after the writer closes without error, so a null return means the
            // export did not complete.
            path = bookmarksFile.getPath();
        } catch (IOException | JSONException e) {
            new StringBuilder("Error exporting bookmarks. e:").append(e.getMessage());
        }
        return path;
    }

    @Deprecated
    public final synchronized List<LegacyBookmark> getBookmarkItems() {
        List<BookmarkNode> bookmarks = getAllItems();
        List<LegacyBookmark> legacyBookmarks = new ArrayList<>();
        // position counts only Bookmark instances, so for top-level nodes [Bookmark, other node,
        // Bookmark] the two legacy entries get flags 0 and 1.
        int position = 0;
        for (BookmarkNode bookmark : bookmarks) {
            LegacyBookmark legacyBookmark = new LegacyBookmark();
            if (bookmark instanceof Bookmark) {
                legacyBookmark.title = bookmark.title;
                legacyBookmark.url = ((Bookmark) bookmark).url;
                legacyBookmark.iconRes = R.drawable.ic_bookmark;
                legacyBookmark.flags = position;
                legacyBookmarks.add(legacyBookmark);
                position++;
            }
        }
        return legacyBookmarks;
    }

    public final synchronized List<BookmarkNode> getAllItems() {
        // Returns the repository's list itself, not a copy, so callers see later repository
        // changes.
        return store.topLevelNodes;
    }

    public final boolean addBookmark(Bookmark bookmark) {
        return store.addBookmark(bookmark);
    }

    /**
     * Groups top-level bookmarks by type: type 2 first, then type 3, then type 0, keeping
     * repository order inside each group. Nodes of any other type are dropped. For example, types
     * [0, 2, 3, 2] come out as 2, 2, 3, 0.
     */
    public final List<LegacyBookmark> getSortedBookmarks() {
        List<LegacyBookmark> legacy = new ArrayList<>();
        List<LegacyBookmark> readOnlyBookmarks = new ArrayList<>();
        List<LegacyBookmark> editableBookmarks = new ArrayList<>();
        List<LegacyBookmark> deletableBookmarks = new ArrayList<>();

        for (BookmarkNode node : store.topLevelNodes) {
            // The casts assume every node of type 0, 2 or 3 is a Bookmark.
            switch (node.type) {
                case 2:
                    readOnlyBookmarks.add(new LegacyBookmark(((Bookmark)node).url, node.title));
                    break;
                case 3:
                    editableBookmarks.add(new LegacyBookmark(((Bookmark)node).url, node.title));
                    break;
                case 0:
                    deletableBookmarks.add(new LegacyBookmark(((Bookmark)node).url, node.title));
                    break;
                default:
                    break;
            }
        }
        legacy.addAll(readOnlyBookmarks);
        legacy.addAll(editableBookmarks);
        legacy.addAll(deletableBookmarks);

        return legacy;
    }

    public final boolean insertBookmark(Bookmark bookmark) {
        return store.insertBookmark(bookmark);
    }

    public final boolean removeBookmark(Bookmark bookmark) {
        return store.removeBookmark(bookmark);
    }

    public final boolean addFolder(BookmarkFolder folder) {
        return store.addFolder(folder);
    }

    public final boolean updateFolderState(BookmarkFolder folder) {
        return store.updateFolderState(folder);
    }

    /**
     * Clears read-only config bookmarks first. If any node other than type 1, folder children
     * included, is still from the config, removeConfigBookmarks runs. Otherwise bookmarks whose
     * url appears in the config are removed. The config is then imported again.
     */
    public final void syncFromConfig() {
        store.removeReadOnlyConfigBookmarks();

        // Top-level nodes and every folder's children are gathered into one flat list, so config
        // bookmarks inside folders are found as well.
        List<BookmarkNode> existingBookmarks = new ArrayList<>();
        existingBookmarks.addAll(getAllItems());
        for (BookmarkFolder folder : store.folders) {
            existingBookmarks.addAll(folder.children);
        }
        // Keyed by url; if two bookmarks share a url, the later one in the list replaces the
        // earlier in the map.
        Map<String,Bookmark> existingMap = new HashMap<>(existingBookmarks.size());
        boolean hasConfigBookmarks = false;
        for (BookmarkNode node : existingBookmarks) {
            // Nodes of type 1 are not matched against the config
            if (node.type == 1) {
                continue;
            }
            // Stopping at the first config node leaves existingMap partial, but that branch calls
            // removeConfigBookmarks and never reads the map.
            if (node.isFromConfig()) {
                hasConfigBookmarks = true;
                break;
            }
            existingMap.put(((Bookmark) node).url, (Bookmark) node);
        }

        if (hasConfigBookmarks){
            store.removeConfigBookmarks();
        } else {
            //Remove bookmarks present in the config
            JSONArray bookmarks = SpeedDialConfigManager.getInstance().getBookmarksArray();
            // With no config array, the method returns before importFromConfig, so nothing is
            // re-added.
            if (bookmarks == null) {
                return;
            }
            try {
                for (int i = 0; i < bookmarks.length(); i++) {
                    JSONObject item = bookmarks.getJSONObject(i);
                    String url = item.getString("url");
                    // A non-config bookmark whose url matches a config entry is removed here, and
                    // importFromConfig then adds the config entry.
                    if (existingMap.containsKey(url)) {
                        removeBookmark(existingMap.get(url));
                    }
                }

            } catch (JSONException e) {
                new StringBuilder("Error importing bookmarks from config. e:").append(e.getMessage());
            }
        }
        importFromConfig();
    }

    public final synchronized void importFromConfig() {
        SpeedDialConfigManager manager = SpeedDialConfigManager.getInstance();
        JSONArray bookmarks = manager.getBookmarksArray();
        JSONObject bookmarksObject = manager.config.getOptionalFeature("bookmarks");
        int bookmarkType;
        // Bookmarks become type 2 only when the "bookmarks" feature exists and its "readOnly" flag
        // is true; a missing feature or flag gives type 3.
        if (bookmarksObject != null && bookmarksObject.optBoolean("readOnly")) {
            bookmarkType = 2;
        } else {
            bookmarkType = 3;
        }
        InterstitialManager interstitialManager = InterstitialManager.getInstance(context);
        if (bookmarks == null) {
            return;
        }
        try {
            int length = bookmarks.length();

            for (int i = 0; i < length; i++) {
                JSONObject item = bookmarks.getJSONObject(i);
                // "name" and "url" are required: a missing key throws JSONException, which ends
                // the whole loop and keeps only the entries already imported.
                String title = item.getString("name");
                String url = item.getString("url");
                if (item.has("folder")) {
                    JSONArray array = item.getJSONArray("folder");
                    // Only the first object in the "folder" array is used.
                    JSONObject jsonFolder = array.getJSONObject(0);
                    String folderTitle = jsonFolder.getString("name");
                    //if parsed folder already exists, putting current bookmark inside that folder
                    int folderId = store.findFolderIdByTitle(folderTitle);
                    // An unknown folder is created and then looked up again by title to get its
                    // id.
                    if (folderId == 0) {
                        // "isHidden" is required here; if it is missing, the exception ends the
                        // import as above.
                        addFolder(new BookmarkFolder(0, 0, folderTitle, 0, jsonFolder.getBoolean("isHidden"), 0));
                        folderId = store.findFolderIdByTitle(folderTitle);
                    }
                    // If the folder still has no positive id, the bookmark is skipped, but the
                    // interstitial handling below still runs for this entry.
                    if (folderId > 0) {
                        insertBookmark(new Bookmark(0, folderId, title, 0, url, bookmarkType));
                    }
                } else {
                    addBookmark(new Bookmark(0, 0, title, 0, url, bookmarkType));
                }

                //If interstitial bookmark exists handle interstitial id hashes
                if (item.has("adSource")) {
                    Context context = interstitialManager.appContext;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("interstitial_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // This inner try is per entry, so an entry missing "pkgId" or "adSource" data
                    // skips only its interstitial record, not the bookmark loop.
                    try {
                        String url1 = item.getString("url");
                        String packageId = item.getString("pkgId");
                        String adSource = item.getString("adSource");
                        String adId = SpeedDialConfigManager.getInstance().getMopubId(adSource);
                        String abtestBranch = SpeedDialConfigManager.getInstance().getAdUnitName(adSource, adSource);
                        InterstitialManager.InterstitialRecord record = interstitialManager.new InterstitialRecord(url1, packageId, adId, abtestBranch);
                        interstitialManager.records.put(url1, record);
                        interstitialManager.urlHashes.add(record.urlHash);
                        // The updated set is saved after every adSource entry, so the preference
                        // matches the in-memory set even if a later entry fails.
                        editor.putStringSet("urlHashSet", interstitialManager.urlHashes).apply();
                    } catch (JSONException e) {
                        new StringBuilder("JSONException => ").append(e.getMessage());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    //Removing interstitial hash if it is not present in config
                    if (interstitialManager.containsUrl(url)) {
                        new StringBuilder("removeInterstitialBookmark: ").append(url).append(" urlHashSize: ")
                                .append(interstitialManager.urlHashes.size());
                        // The hash is taken from the record before the record is removed on the
                        // next line; swapping the two lines would lose the record needed to find
                        // the hash.
                        interstitialManager.urlHashes.remove(interstitialManager.getRecord(url).urlHash);
                        interstitialManager.records.remove(url);
                        Context context = interstitialManager.appContext;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("interstitial_prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putStringSet("urlHashSet", interstitialManager.urlHashes).apply();
                    }
                }
            }
        } catch (JSONException e) {
            new StringBuilder("Error importing bookmarks from config. e:").append(e.getMessage());
        }
    }

    public final synchronized void importFromBrowser(Activity activity) {
        // Reads the browser's bookmarks on the thread pool. The count, or null if the provider is
        // unavailable, is delivered on the UI thread to the activity when it implements
        // ImportListener.
        new BrowserImportTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns -1 for a null file, -2 for any read or parse error, and otherwise the number of
     * lines read. An empty file returns 0.
     */
    public final synchronized int importFromFile(File file) {
        if (file == null) {
            return -1; //Invalid file/path
        }
        int importCount = 0;
        List<LegacyBookmark> bookmarks = new ArrayList<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line must be a complete JSON object with title, url, folder and order.
                // Because importBookmarks runs only after every line parses, one bad line imports
                // nothing from the file.
                JSONObject jsonBookmark = new JSONObject(line);
                LegacyBookmark bookmark = new LegacyBookmark();
                bookmark.title = jsonBookmark.getString("title");
                bookmark.url = jsonBookmark.getString("url");
                // "folder" becomes the note that importLegacyBookmark uses to find a folder by
                // title; the order value is stored in flags but does not affect placement.
                bookmark.note = jsonBookmark.getString("folder");
                bookmark.flags = jsonBookmark.getInt("order");
                bookmarks.add(bookmark);
                importCount++;
            }
            reader.close();
            importBookmarks(bookmarks);

        } catch (IOException | JSONException e) {
            new StringBuilder("Error importing bookmarks. e:").append(e.getMessage());
            return -2; //Reading operation error
        } finally {
            // Covers the error paths, where the explicit close above was skipped.
            FileUtils.closeQuietly(reader);
        }
        return importCount;
    }

    /**
     * Listener interface for the completion/status of a browser import.
     * These callbacks are only ever called on the UI thread.
     */
    public interface ImportListener {
        /**
         * added is the number of bookmarks read from the browser and passed to importBookmarks; it
         * is 0 when the browser has none.
         */
        void onImported(int added);

        /**
         * Called when the browser provider returned no cursor.
         */
        void onImportFailed();
    }

    private final class BrowserImportTask extends AsyncTask<Object, Object, Integer> {

        final Activity activity;

        public BrowserImportTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected final Integer doInBackground(final Object[] params) {
            // Integer so that null can stand for "provider unavailable," distinct from 0 for
            // "available but empty."
            Integer result = 0;
            BrowserBookmarksReader reader = new BrowserBookmarksReader(activity);
            if (reader.isAvailable()) {
                List<LegacyBookmark> bookmarks = reader.readBookmarks();
                if (!bookmarks.isEmpty()) {
                    importBookmarks(bookmarks);
                    result = bookmarks.size();
                }
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // If the activity does not implement ImportListener, the result is dropped.
            if (activity instanceof ImportListener) {
                ImportListener listener = (ImportListener) activity;
                if (result == null) {
                    listener.onImportFailed();
                } else {
                    listener.onImported(result);
                }
            }
        }
    }

}

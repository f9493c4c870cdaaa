/*
 * Builds up to five suggestions for a query from a remote JSON service, an in-memory bookmark
 * snapshot and a database search. search queries all three, interleaves them in merge, then sorts
 * by icon so bookmarks lead, then history, then the rest. reload refills the snapshot; it runs at
 * construction and on each adapter refresh. The instance methods are synchronized on the manager,
 * so reload waits while a network fetch inside search is running.
 */
package com.seldedex.mobile.browser.suggest;

import android.content.Context;

import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.utl.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionManager {
    private static final String TAG = SuggestionManager.class.getSimpleName();
    /**
     * Shared by all instances and joined directly to the encoded query in fetchRemote, so it must
     * end where the query text belongs.
     */
    private static String suggestUrl;
    private final SuggestionComparator comparator = new SuggestionComparator();
    private final BookmarkManager bookmarks;
    /**
     * searchCache treats a null snapshot as having no matches.
     */
    private List<LegacyBookmark> entries = null;

    public SuggestionManager(Context context) {
        bookmarks = BookmarkManager.getInstance(context.getApplicationContext());
        reload();
    }

    public final synchronized void reload() {
        entries = bookmarks.getBookmarkItems();
    }

    public static void setBaseUrl(String url) {
        suggestUrl = url;
    }

    public final synchronized List<LegacyBookmark> fetchRemote(String query, Context context) {
        List<LegacyBookmark> list = new ArrayList<>();
        // When offline, an empty list is returned and no connection is opened.
        if (!NetworkUtils.isOnline(context)) {
            return list;
        }

        String url;
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.getMessage();
        }

        InputStream is = null;
        try {
            @SuppressWarnings("deprecation")
            HttpURLConnection conn = (HttpURLConnection) new URL(suggestUrl + query).openConnection();
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();

            Reader r = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            // This variable first holds the whole response body, then each suggestion string in
            // the loop below.
            url = readAll(r);

            JSONArray tmpArray = new JSONArray(url);
            // The response must be a JSON array whose second element is the array of suggestion
            // strings; any other shape throws JSONException, caught below, and the list is
            // returned empty.
            JSONArray array = tmpArray.getJSONArray(1);
            if (array != null) {
                // At most five remote entries are taken. Each uses its text as both title and url
                // with the search icon, which the comparator places after bookmarks and history.
                int max = Math.min(array.length(), 5);
                for (int i = 0; i < max; i++) {
                    url = array.get(i).toString();
                    LegacyBookmark item = new LegacyBookmark(url, url, R.drawable.ic_search);
                    list.add(item);
                }
            }

        } catch (JSONException | IOException ex) {
            ex.getMessage();
        } finally {
            // The stream is closed on every path that opened it, parse failures included.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

        return list;
    }

    /**
     * Reads one char at a time until end of stream, holding the whole response in memory.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    private synchronized List<LegacyBookmark> searchCache(String query) {
        List<LegacyBookmark> list = new ArrayList<>();

        if (entries != null) {
            int i = 0;
            // Scans in list order and stops after five hits. The else-if adds an entry matching by
            // both title and url only once; e.g. query "news" matches title "News Daily" by
            // prefix.
            for (int n = 0; n < entries.size() && i < 5; n++) {
                if (entries.get(n).title.toLowerCase(Locale.getDefault()).startsWith(query)) {
                    list.add(entries.get(n));
                    i++;
                } else if (entries.get(n).url.contains(query)) {
                    list.add(entries.get(n));
                    i++;
                }
            }
        }

        return list;
    }

    private synchronized List<LegacyBookmark> searchDatabase(String query, Context context) {
        return com.seldedex.mobile.browser.history.BookmarkStore.getInstance(context).search(query);
    }

    public final synchronized List<LegacyBookmark> search(String query, Context context) {
        // The remote fetch runs here too, so when offline a full search still returns cache and
        // database hits.
        List<LegacyBookmark> remote = fetchRemote(query, context);
        List<LegacyBookmark> cache = searchCache(query);
        List<LegacyBookmark> db = searchDatabase(query, context);
        List<LegacyBookmark> results = merge(cache, db, remote);
        // Collections.sort is stable, so entries the comparator calls equal keep their interleaved
        // order.
        Collections.sort(results, comparator);
        return results;
    }

    // Interleaves cached, remote and database entries, at most five in total.
    private synchronized List<LegacyBookmark> merge(List<LegacyBookmark> cache,
                                                    List<LegacyBookmark> db, List<LegacyBookmark> remote) {
        // Worked case: cache 3, remote 2, db 4 gives c1, r1, d1, c2, r2, and the fifth add stops
        // the loop before d2. Any null source yields an empty list.
        final int MAX_SIZE = 5;
        List<LegacyBookmark> list = new ArrayList<>(MAX_SIZE);
        if (cache == null || db == null || remote == null) {
            return list;
        }

        final Iterator<LegacyBookmark> cacheIter = cache.iterator();
        final Iterator<LegacyBookmark> dbIter = db.iterator();
        final ListIterator<LegacyBookmark> remoteIter = remote.listIterator();

        while ((list.size() < MAX_SIZE) && (cacheIter.hasNext() || remoteIter.hasNext() || dbIter.hasNext())) {
            // No size check is needed here, because the loop condition ensures room at the start
            // of each round.
            if (cacheIter.hasNext()) {
                list.add(cacheIter.next());
            }
            if (remoteIter.hasNext() && list.size() < MAX_SIZE) {
                list.add(remoteIter.next());
            }
            if (dbIter.hasNext() && list.size() < MAX_SIZE) {
                list.add(dbIter.next());
            }
        }
        return list;
    }

    // Orders bookmarks first, then history entries, then everything else.
    private static final class SuggestionComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            int ret;
            LegacyBookmark le = (LegacyBookmark) lhs;
            LegacyBookmark re = (LegacyBookmark) rhs;

            // Equal icons compare as 0 whatever the entries, so within each icon group order is
            // left to the stable sort.
            if (le.iconRes == re.iconRes) {
                ret = 0;
            } else if (le.iconRes == R.drawable.ic_bookmark) {
                ret = -1;
            } else if (re.iconRes == R.drawable.ic_bookmark) {
                ret = 1;
            } else if (le.iconRes == R.drawable.ic_history) {
                ret = -1;
            } else {
                ret = 1;
            }

            return ret;
        }
    }
}

/*
 * Reads and writes the history table through the handle shared by BookmarkDatabaseHelper, turning
 * rows into LegacyBookmark objects marked with the history icon. The handle sits in a static field
 * set by the first getInstance call, so the static getRecent depends on that call having run.
 * Instance methods are synchronized on the single store, while getRecent is not. Each URL is kept
 * at most once, because addEntry deletes any earlier row for it before inserting.
 */
package com.seldedex.mobile.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.URLUtil;

import com.seldedex.mobile.browser.utl.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookmarkStore {
    private static final String TAG = BookmarkStore.class.getSimpleName();
    private static SQLiteDatabase database;
    private static BookmarkStore instance;

    public static synchronized BookmarkStore getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkStore(context);
        }
        return instance;
    }

    private BookmarkStore(Context context) {
        database = BookmarkDatabaseHelper.getInstance(context).getDatabase();
    }

    public final synchronized void clearAll() {
        database.delete("history", null, null);
    }

    public final synchronized void deleteByUrl(String url) {
        database.delete("history", "url = ?", new String[]{url});
    }

    public final synchronized void addEntry(String url, String title) {
        // Removing the old row first keeps URLs unique and gives the revisit a new row id,
        // normally above every existing one, so it leads getRecent's id DESC order.
        database.delete("history", "url = ?", new String[]{url});
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        database.insert("history", null, values);
    }

    public final synchronized List<LegacyBookmark> search(String filter) {
        int n = 0;
        LegacyBookmark bookmark;
        List<LegacyBookmark> returnList = new ArrayList<>();
        // The filter is matched anywhere in the title or URL; a % or _ inside it acts as a LIKE
        // wildcard.
        String pattern = "%" + filter + "%";
        // With no ORDER BY, SQLite decides which five matching rows come back; they are then read
        // from last to first, giving the reverse of the query order.
        Cursor cursor = database.rawQuery("SELECT * FROM history WHERE title LIKE ? OR url LIKE ? LIMIT 5", new String[]{pattern, pattern});
        if (cursor.moveToLast()) {
            do {
                bookmark = new LegacyBookmark();
                // Column positions follow the table definition: 0 is id, 1 is url, 2 is title.
                bookmark.historyId = Integer.parseInt(cursor.getString(0));
                bookmark.url = cursor.getString(1);
                bookmark.title = cursor.getString(2);
                bookmark.iconRes = R.drawable.ic_history;
                returnList.add(bookmark);
                n++;
            } while (cursor.moveToPrevious() && n < 5);
        }
        cursor.close();
        return returnList;
    }

    public static List<LegacyBookmark> getRecent(int amount, boolean uniqueDomains) {
        LegacyBookmark bookmark;
        List<LegacyBookmark> returnList = new ArrayList<>();
        // An amount of zero returns an empty list without touching the database.
        if (amount != 0) {
            int n = 0;
            int countAmount = amount;
            if (uniqueDomains) {
                // Ten times the wanted rows are read to leave room for skipped repeats. For
                // example, amount 3 reads the 30 newest rows and stops once 3 distinct hosts are
                // kept, or returns fewer if those 30 rows hold fewer hosts.
                countAmount = amount * 10;
            }

            try {
                Cursor cursor = database.rawQuery("SELECT * FROM history ORDER BY id DESC LIMIT " + countAmount, null);
                List<String> domainList = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        bookmark = new LegacyBookmark();
                        bookmark.historyId = Integer.parseInt(cursor.getString(0));
                        bookmark.url = cursor.getString(1);
                        bookmark.title = cursor.getString(2);
                        bookmark.iconRes = R.drawable.ic_history;
                        if (uniqueDomains) {
                            if (isUniqueHost(domainList, cursor.getString(1))) {
                                domainList.add(cursor.getString(1));
                                returnList.add(bookmark);
                                ++n;
                            }
                        } else {
                            domainList.add(cursor.getString(1));
                            returnList.add(bookmark);
                            ++n;
                        }
                    } while (cursor.moveToNext() && n < amount);
                }

                cursor.close();
            } catch (Exception e) {
                new StringBuilder("Error while getting history in  : ").append(e.getMessage());
            }
        }

        return returnList;
    }

    // True when no URL in the list shares the authority of the given URL (or the URL is not valid)
    private static boolean isUniqueHost(List<String> list, String url) {
        // An invalid URL counts as unique; a stored entry that fails to parse is passed over.
        try {
            if (URLUtil.isValidUrl(url)) {
                URL link = new URL(url);
                Iterator<String> iterator = list.iterator();

                URL item;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    String listItem = iterator.next();
                    try {
                        item = new URL(listItem);
                    } catch (MalformedURLException e) {
                        item = null;
                    }
                } while (item == null || !item.getAuthority().contentEquals(link.getAuthority()));

                return false;
            }
        } catch (MalformedURLException e) {
            new StringBuilder("Error in URL: ").append(e.getMessage());
        }

        return true;
    }
}

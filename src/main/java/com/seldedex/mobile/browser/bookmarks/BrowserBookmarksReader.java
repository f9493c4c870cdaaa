package com.seldedex.mobile.browser.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads bookmarks from the default browser.
 */
class BrowserBookmarksReader {
    private final static String TAG = BrowserBookmarksReader.class.getSimpleName();
    private final Context context;

    public BrowserBookmarksReader(Context context) {
        this.context = context;
    }

    public final List<LegacyBookmark> readBookmarks() {
        List<LegacyBookmark> bookmarks = new ArrayList<LegacyBookmark>();
        if (isAvailable()) {
            Cursor cursor = queryBookmarks();
            if (cursor != null) {
                try {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        cursor.getColumnName(i);
                    }
                    while (cursor.moveToNext()) {
                        // Indexes follow the projection order: 0 is url, 1 is title, 2 is
                        // bookmark. Only rows whose bookmark value is 1 are kept.
                        final int isBookmark = cursor.getInt(2);
                        if (isBookmark == 1) {
                            final String url = cursor.getString(0);
                            String title = cursor.getString(1);
                            if (url != null && !url.isEmpty()) {
                                if (title == null || title.isEmpty()) {
                                    // A null or empty title is replaced by one BrowserUtils
                                    // derives from the url, so every returned entry has a title.
                                    title = BrowserUtils.titleFromUrl(url);
                                }
                                bookmarks.add(new LegacyBookmark(url, title));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while reading ends the loop, and the rows collected so far are
                    // still returned.
                    e.getMessage();
                } finally {
                    cursor.close();
                }
            }
        }
        return bookmarks;
    }

    public final boolean isAvailable() {
        Cursor cursor = queryBookmarks();
        if (cursor != null) {
            cursor.close();
        }
        // Availability means only that query returned a cursor; an IllegalArgumentException from
        // the resolver counts as unavailable.
        return cursor != null;
    }

    private Cursor queryBookmarks() {
        Uri uri = Uri.parse("content://browser/bookmarks");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{
                    "url",
                    "title",
                    "bookmark",
            }, null, null, null);
        } catch (IllegalArgumentException e) {
            // The provider is not available; no cursor is returned
        }
        return cursor;
    }

}

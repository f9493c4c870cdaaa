/*
 * Reads every row of the history table, newest id first, into one HTML list. Each call overwrites
 * history.html, so the page is a snapshot of the table at the moment of the call.
 */
package com.seldedex.mobile.browser.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Builds the history page: filesDir/history.html, one link a visited page, newest first.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** Writes the page and returns its file:// URL. */
    public static String build(Context context) {
        File file = new File(context.getFilesDir(), "history.html");
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>History</title></head><body><ul>");
        Cursor cursor = BookmarkDatabaseHelper.getInstance(context).getDatabase()
                .rawQuery("SELECT id,url,title FROM history ORDER BY id DESC", null);
        try {
            while (cursor.moveToNext()) {
                // URL and title are HTML-escaped, so quotes or angle brackets cannot break the
                // markup; String.valueOf turns a null URL into the text "null".
                String url = TextUtils.htmlEncode(String.valueOf(cursor.getString(1)));
                String title = cursor.getString(2);
                page.append("<li><a href=\"").append(url).append("\">")
                        .append(TextUtils.isEmpty(title) ? url : TextUtils.htmlEncode(title)).append("</a></li>");
            }
        } finally {
            cursor.close();
        }
        page.append("</ul></body></html>");
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            try {
                out.write(page.toString());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.getMessage();
        }
        // The URL is returned whether or not the write succeeded.
        return "file://" + file.getPath();
    }
}

/*
 * Opens one writable SQLite database, schema version 3, holding browsing history, a tree of
 * bookmark nodes and RSS items. Both the helper and the open handle sit in static fields, so every
 * caller shares them. The constructor opens the database at once, which runs onConfigure, then
 * onCreate or onUpgrade, then onOpen, all before getInstance returns. getDatabase reopens the
 * handle after close has shut it, and close shuts the shared handle and the helper together.
 */
package com.seldedex.mobile.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BookmarkDatabaseHelper extends SQLiteOpenHelper {
    private static BookmarkDatabaseHelper instance;
    public static Context appContext;
    private static SQLiteDatabase database;

    /**
     * Synchronized so two threads cannot each build a helper; the first context passed wins and
     * later ones are ignored.
     */
    public static synchronized BookmarkDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkDatabaseHelper(context);
        }
        return instance;
    }

    private BookmarkDatabaseHelper(Context context) {
        super(context.getApplicationContext(), "historyManager", null, 3);
        appContext = context.getApplicationContext();
        database = getWritableDatabase();
        new StringBuilder("The HistoryDatabaseHelper is created").append(database);
    }

    public final synchronized SQLiteDatabase getDatabase() {
        // A null handle is returned as is; only a handle that exists but was closed is reopened.
        if (database != null && !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        // Runs before onCreate and onUpgrade, so the bookmark table's cascade and reference checks
        // are enforced during table setup as well.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT)");
        createBookmarkTable(db);
        createRssTable(db);
    }

    private static void createRssTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rss_items(id INTEGER PRIMARY KEY,feed_url TEXT,title TEXT,link TEXT NOT NULL UNIQUE,image TEXT,description TEXT,pubDate TEXT NOT NULL )");
    }

    public static void createBookmarkTable(SQLiteDatabase database) {
        // Deleting a node cascades to every node whose parent_node_id points at it, next_node_id
        // must name an existing node, and UNIQUE (parent_node_id,title) forbids two children of
        // one parent sharing a title. The root row inserted below has node_id 0 and names itself
        // as both parent and next, which satisfies both foreign keys.
        database.execSQL("CREATE TABLE bookmark(node_id INTEGER PRIMARY KEY AUTOINCREMENT,parent_node_id INTEGER,type INTEGER NOT NULL DEFAULT 0,title TEXT,url TEXT,next_node_id INTEGER,hidden INTEGER NOT NULL DEFAULT 0,folder_state INTEGER DEFAULT 0,UNIQUE (parent_node_id,title),FOREIGN KEY (parent_node_id) REFERENCES bookmark (node_id) ON DELETE CASCADE,FOREIGN KEY (next_node_id) REFERENCES bookmark (node_id))");
        ContentValues values = new ContentValues();
        values.put("node_id", Integer.valueOf(0));
        values.put("parent_node_id", Integer.valueOf(0));
        values.put("type", Integer.valueOf(1));
        values.put("title", "");
        values.put("next_node_id", Integer.valueOf(0));
        values.put("url", "");
        database.insert("bookmark", null, values);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade whose target is version 3 adds rss_items, whatever oldVersion is; any other
        // target changes nothing.
        if (newVersion == 3) {
            createRssTable(db);
        }
    }

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        boolean hasColumn = false;
        // LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
        // getColumnIndex needs.
        Cursor mCursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        if (mCursor != null) {
            if (mCursor.getColumnIndex(column) != -1) {
                hasColumn = true;
            } else {
                hasColumn = false;
            }
            mCursor.close();
        }
        return hasColumn;
    }

    @Override
    public final synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }
}

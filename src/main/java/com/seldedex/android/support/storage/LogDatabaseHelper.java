/*
 * Creates and opens the SQLite file behind EventDispatcher, which holds one table of url, priority
 * and status rows keyed by an autoincrement id.
 */
package com.seldedex.android.support.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {
	static final String TABLE_NAME = "unifiedlogging";
	private static final String DATABASE_NAME = "unifiedlogging.db";
	private static final int DATABASE_VERSION = 1;

	public LogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String databaseCreate = "create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
				+ "url text not null," + "priority integer not null," + "status integer not null" + ");";
		db.execSQL(databaseCreate);
	}

	@Override
	// whenever the database helper is opened, reset every log row to the new status
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
		ContentValues value = new ContentValues();
		value.put("status", "0");
		// A null where clause updates all rows, so events left in progress by an earlier process
		// become new again and are picked up by the next claimPendingLogs.
		database.update(TABLE_NAME, value, null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new StringBuilder("Upgrading database from version ").append(oldVersion).append(" to ").append(newVersion)
				.append(", which will destroy all old data");
		// Any version change drops the table and every stored event before recreating it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}

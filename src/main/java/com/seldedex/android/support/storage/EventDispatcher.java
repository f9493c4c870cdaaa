/*
 * Stores outgoing log events in a local SQLite table and hands them out in batches. insertLog
 * writes a row as new and calls the uploader once more than twenty rows are counted.
 * claimPendingLogs takes every new row and marks it in progress, and a claimed batch can then be
 * removed with deleteLogs or put back with markNew. Status 0 means new and 1 means in progress.
 */
package com.seldedex.android.support.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.android.support.logging.FileUtils;
import com.seldedex.android.support.logging.LogUploader;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	private static final String TAG = EventDispatcher.class.getName();

	private static EventDispatcher instance;
	private SQLiteDatabase database;
	/**
	 * Caches how many rows are not in progress. It starts at 0 even when rows from an earlier run
	 * exist, until claimPendingLogs recounts.
	 */
	private volatile long logCount = 0;

	private EventDispatcher() {
	}

	/**
	 * The first call opens the database, which also resets every stored row to new. Later calls
	 * ignore ctx and return the same instance.
	 */
	public static synchronized EventDispatcher getInstance(Context ctx) {
		if (instance == null) {
			instance = new EventDispatcher();
			LogDatabaseHelper dbHelper = new LogDatabaseHelper(ctx);
			instance.database = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public final void insertLog(EventPayload aLog, LogUploader aFlusher) {
		try {
			final ContentValues values = contentValuesFor(aLog);
			// insertOrThrow returns the new row id. It is kept so the row can later be updated or
			// deleted by id.
			// Insert and count under claimPendingLogs' lock, so no recount or other insert comes between
			synchronized (database) {
				aLog.id = (int) database.insertOrThrow(LogDatabaseHelper.TABLE_NAME, null, values);
				++logCount;
			}
			new StringBuilder("newLogCount is ").append(logCount);
			// With the count at 20, the 21st insert is the first to flush, and every insert after
			// it flushes again until a claim recounts. An exception from either the insert or the
			// flush is dropped and not retried.
			if (logCount > 20) {
				aFlusher.flush();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Sets the status of the given rows in one UPDATE by id. An empty list does nothing and
	 * reports success, and only an exception reports failure.
	 */
	private boolean updateStatus(List<EventPayload> logs, int aStatus) {
		boolean success = true;
		if (!logs.isEmpty()) {
			final String inList = buildIdList(logs);
			try {
				final ContentValues values = new ContentValues();
				values.put("status", String.valueOf(aStatus));
				final String whereClause = "_id IN " + inList;
				database.update("unifiedlogging", values, whereClause, null);
			} catch (final Exception e) {
				success = false;
			}
		}
		return success;
	}

	public final void markNew(List<EventPayload> logs) {
		if (updateStatus(logs, 0)) {
			// Rows put back to new count toward the next flush again, although this call never
			// flushes.
			logCount += logs.size();
			new StringBuilder("newLogCount is ").append(logCount)
					.append(" no need to flush as this is a status change to NEW (some failure) ULFlusher");
		}
	}

	private ArrayList<EventPayload> loadPendingLogs() {
		Cursor c = null;
		final String status[] = { "0" };
		final ArrayList<EventPayload> aRet = new ArrayList<EventPayload>();
		try {
			c = database.query("unifiedlogging", null, "status=?", status, null, null, null);
			if (c.moveToFirst()) {
				do {
					aRet.add(new EventPayload(c));
				} while (c.moveToNext());
			}
		} catch (final Exception e) {
		} finally {

			try {
				FileUtils.closeQuietly(c);
			} catch (Exception e1) {
			}
		}
		return aRet;
	}

	public final ArrayList<EventPayload> claimPendingLogs() {
		ArrayList<EventPayload> pendingLogs = new ArrayList<EventPayload>();
		synchronized (database) {
			try {
				// Load, mark and recount share the lock that insertLog takes, so no insert lands
				// between them and the recount matches the rows left outside this batch.
				pendingLogs = loadPendingLogs();
				// mark the loaded logs as in progress
				updateStatus(pendingLogs, 1);
				// cache the count of logs that are not in progress
				try {
					logCount = DatabaseUtils.queryNumEntries(database, "unifiedlogging", "status!=1");
					new StringBuilder("refreshCount() = ").append(logCount);
				} catch (final Exception e) {
				}

			} catch (final Exception e) {
			}
		}
		return pendingLogs;
	}

	public final boolean deleteLogs(List<EventPayload> logs) {
		boolean success = true;
		if (!logs.isEmpty()) {
			final String inList = buildIdList(logs);
			try {
				database.delete(LogDatabaseHelper.TABLE_NAME, "_id IN " + inList, null);
			} catch (final Exception e) {
				success = false;
			}
		}
		return success;
	}

	private static String buildIdList(List<EventPayload> logs) {
		// Builds an SQL IN list from row ids; for example, ids 3, 7 and 9 give (3,7,9). Callers
		// pass only non-empty lists, since an empty one would yield just an opening parenthesis.
		String idList = "(";
		for (int i = 0; i < logs.size(); ++i) {
			if (i == logs.size() - 1) {
				idList = idList + logs.get(i).id + ")";
			} else {
				idList = idList + logs.get(i).id + ",";
			}
		}
		return idList;
	}

	private static ContentValues contentValuesFor(EventPayload log) {
		final ContentValues values = new ContentValues();
		// A new payload has id -1, so _id is left out and SQLite assigns the next autoincrement
		// id, while a payload read from the table keeps its id.
		if (log.id >= 0) {
			values.put("_id", log.id);
		}
		values.put("url", log.url);
		values.put("priority", log.priority);
		values.put("status", log.status);
		return values;
	}
}

/*
 * Describes one stored log event: a URL plus the row id, priority and status that EventDispatcher
 * uses. It is built either from a table row or from a URL for a new event.
 */
package com.seldedex.android.support.storage;

import android.database.Cursor;

public final class EventPayload {
	public String url;
	/**
	 * The value -1 marks an event not yet stored, and insertLog replaces it with the new row id.
	 */
	public int id = -1;
	int priority;
	int status;

	public EventPayload(Cursor cursor) {
		// Each column is looked up by name, and a missing one throws instead of reading a wrong
		// index.
		final int idCol = cursor.getColumnIndexOrThrow("_id");
		final int urlCol = cursor.getColumnIndexOrThrow("url");
		final int priorityCol = cursor.getColumnIndexOrThrow("priority");
		final int statusCol = cursor.getColumnIndexOrThrow("status");
		id = cursor.getInt(idCol);
		url = cursor.getString(urlCol);
		priority = cursor.getInt(priorityCol);
		status = cursor.getInt(statusCol);
	}

	public EventPayload(final String url) {
		this.url = url;
		priority = 0;
		status = 0;
	}
}

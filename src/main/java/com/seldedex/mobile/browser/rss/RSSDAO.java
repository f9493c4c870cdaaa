/*
 * Singleton that stores RSS items for several feeds in the rss_items table of the database
 * obtained from BookmarkDatabaseHelper. addRSSItems replaces a feed's rows inside one transaction,
 * and every pubDate is normalised to "yyyy-MM-dd HH:mm:ss" before storage. getRSSItems queries a
 * set of feeds, newest first, and converts the stored dates to display text. A per-feed cache
 * remembers which known pattern parsed each feed's dates, and the methods that use the shared
 * formatters are synchronized on the one instance.
 */
package com.seldedex.mobile.browser.rss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.mobile.browser.history.BookmarkDatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RSSDAO {
	private static final String TAG = "RSSDAO";

	public static final String TABLE_RSS = "rss_items";
	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_LINK = "link";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PUB_DATE = "pubDate";
	public static final String KEY_FEED_URL = "feed_url";
	public static final String KEY_IMAGE = "image";

	private final SQLiteDatabase mDatabase;
	private static RSSDAO instance;
	/**
	 * The stored form is fixed-width and year-first, so sorting the text column also sorts by
	 * time. These static SimpleDateFormat objects are not thread-safe and are reached only through
	 * synchronized instance methods.
	 */
	private static final DateFormat sPubDateSQLFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final DateFormat sPubDateUIFormatter = new SimpleDateFormat(
			" - EEE, dd MMM, HH:mm", Locale.ENGLISH);
	private final String[] dateFormats = { "EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEE, dd MMM yyyy HH:mm:ss" };
	/**
	 * Maps a feed URL to an index into dateFormats, or to -1 when no known pattern parsed that
	 * feed's first date.
	 */
	private final Map<String, Integer> dateFormatForFeedUrl = Collections
			.synchronizedMap(new HashMap<String, Integer>());

	private RSSDAO(Context context) {
		mDatabase = BookmarkDatabaseHelper.getInstance(
				context.getApplicationContext()).getDatabase();
		// The display formatter is set to the device's default time zone.
		sPubDateUIFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
	}

	/**
	 * Only the context from the first call is used to open the database; contexts passed later are
	 * ignored.
	 */
	public synchronized static RSSDAO getInstance(Context context) {
		if (null == instance) {
			instance = new RSSDAO(context);
		}
		return instance;
	}

	/**
	 * Works in this order. A null pubDateStr gets today's date. A non-empty dateFormat is parsed
	 * directly and not cached. A feed with no cache entry tries each known pattern and caches the
	 * index of the first match, or -1. A cached index other than -1 is reused, and -1 skips
	 * parsing. Example: a first date without a zone name fails pattern 0 and matches pattern 1, so
	 * 1 is cached, and a later date of that feed that only fits pattern 0 falls back to today.
	 * dateFormat must be non-null whenever pubDateStr is.
	 */
	private String getSQLDateString(String pubDateStr, String url,
			String dateFormat) {
		String dateString;
		if (null == pubDateStr) {
			dateString = sPubDateSQLFormatter.format(getCurrentDate());
		} else {
			// Parse pubDate
			Date pubDate = null;
			if (!dateFormat.equals("")) {
				pubDate = parseDate(new SimpleDateFormat(dateFormat,
						Locale.ENGLISH), pubDateStr);
			} else if (!dateFormatForFeedUrl.containsKey(url)) {
				for (int i = 0; i < dateFormats.length; i++) {
					String sDateFormat = dateFormats[i];
					SimpleDateFormat parser = new SimpleDateFormat(sDateFormat,
							Locale.ENGLISH);
					try {
						pubDate = parser.parse(pubDateStr);
						dateFormatForFeedUrl.put(url, i);
						break;
					} catch (ParseException e) {
						// Try the next known format
					}
				}
				if (null == pubDate) { // Can't parse, store in the map, so
										// won't try again
					dateFormatForFeedUrl.put(url, -1);
				}
			} else if (dateFormatForFeedUrl.get(url) != -1) {
				String sDateFormat = dateFormats[dateFormatForFeedUrl.get(url)];
				pubDate = parseDate(new SimpleDateFormat(sDateFormat,
						Locale.ENGLISH), pubDateStr);
			}
			// Unparsed dates and dates in the future are both stored as today.
			if (null == pubDate || pubDate.after(new Date())) {
				pubDate = getCurrentDate();
			}
			dateString = sPubDateSQLFormatter.format(pubDate);
		}
		return dateString;
	}

	/**
	 * Returns midnight at the start of today in the default zone, not the current time.
	 */
	private Date getCurrentDate() {
		Calendar today = Calendar.getInstance();
		GregorianCalendar gregorianCalendarToday = new GregorianCalendar(
				today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DATE));
		return gregorianCalendarToday.getTime();
	}

	private Date parseDate(DateFormat formatter, String pubDateStr) {
		Date pubDate = null;
		try {
			pubDate = formatter.parse(pubDateStr);
		} catch (ParseException e) {
			// Unparsable date, null is returned
		}
		return pubDate;
	}

	private String getUIDateString(String dateStrFromSQL, DateFormat formatter) {
		Date pubDate;
		try {
			pubDate = sPubDateSQLFormatter.parse(dateStrFromSQL);
		} catch (ParseException e) {
			// An unreadable stored date is shown as 30 minutes ago (30 * 60 * 1000 = 1,800,000
			// ms).
			pubDate = new Date(System.currentTimeMillis() - 30 * 60 * 1000);
		}
		return formatter.format(pubDate);
	}

	/**
	 * Returns the new row id, or -1 when there is no database. CONFLICT_REPLACE deletes any row
	 * that breaks a uniqueness constraint before inserting this one.
	 */
	public synchronized long addRSSItem(Item item, String dateFormat) {
		if (mDatabase == null) {
			return -1;
		}
		final ContentValues values = new ContentValues();
		values.put(KEY_FEED_URL, item.getFeedUrl());
		values.put(KEY_TITLE, item.getTitle());
		values.put(KEY_LINK, item.getLink());
		values.put(KEY_IMAGE, item.getImgUrl());
		values.put(KEY_DESCRIPTION, item.getDescription());
		values.put(KEY_PUB_DATE,
				getSQLDateString(item.getPubDate(), item.getFeedUrl(),
						dateFormat));

		return mDatabase.insertWithOnConflict(TABLE_RSS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized boolean addRSSItems(List<Item> items, String feedUrl,
			String dateFormat) {
		// An empty list returns false and leaves the feed's old rows in place.
		if (mDatabase == null || items.size() == 0) {
			return false;
		} else {
			// Deleting the old items and inserting the new ones share one transaction, so a
			// failure rolls back to the previous set and returns false.
			mDatabase.beginTransaction();
			try {
				// Old rows are deleted by the feedUrl argument, while each new row is stored under
				// its item's own getFeedUrl.
				removeOldData(feedUrl);
				for (Item item : items) {
					addRSSItem(item, dateFormat);
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception ex) {
				// Transaction is rolled back
				return false;
			} finally {
				mDatabase.endTransaction();
			}
			return true;
		}
	}

	private String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			return "";
		} else {
			// Example: len 3 gives "?,?,?", which is exactly 2 * 3 - 1 = 5 characters.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	public synchronized List<Item> getRSSItems(List<String> feedUrls, int limit) {
		return getRSSItems(feedUrls, limit, sPubDateUIFormatter);
	}

	public synchronized List<Item> getRSSItems(List<String> feedUrls,
			int limit, DateFormat formatter) {
		// Returns null, not an empty list, when there is no database or no feed URL.
		if (mDatabase == null || feedUrls == null || feedUrls.size() <= 0) {
			return null;
		}
		final String[] strArray = new String[feedUrls.size()];
		for (int i = 0; i < feedUrls.size(); i++) {
			strArray[i] = feedUrls.get(i);
		}
		// This is a DISTINCT query with one placeholder per URL, ordered by the date text newest
		// first. The limit applies to all the listed feeds together, not to each feed.
		final Cursor cur = mDatabase
				.query(true, TABLE_RSS, null, KEY_FEED_URL + " IN ( "
						+ makePlaceholders(feedUrls.size()) + ")", strArray,
						null, null, KEY_PUB_DATE + " DESC",
						Integer.toString(limit));
		if (cur == null) {
			return null;
		} else {
			List<Item> items = new ArrayList<Item>();
			while (cur.moveToNext()) {
				Item item = new Item();
				item.setFeedUrl(cur.getString(cur.getColumnIndex(KEY_FEED_URL)));
				item.setTitle(cur.getString(cur.getColumnIndex(KEY_TITLE)));
				item.setImgUrl(cur.getString(cur.getColumnIndex(KEY_IMAGE)));
				item.setLink(cur.getString(cur.getColumnIndex(KEY_LINK)));
				// The stored SQL date is re-parsed and formatted with the caller's formatter for
				// display.
				item.setPubDate(getUIDateString(
						cur.getString(cur.getColumnIndex(KEY_PUB_DATE)),
						formatter));
				item.setDescription(cur.getString(cur
						.getColumnIndex(KEY_DESCRIPTION)));
				items.add(item);
			}
			cur.close();
			return items;
		}
	}

	/**
	 * Does nothing for a null url. Rows are counted first, and delete runs only when the count is
	 * above zero.
	 */
	public synchronized void removeOldData(String url) {
		if (mDatabase == null || url == null) {
			return;
		}
		long count = DatabaseUtils.queryNumEntries(mDatabase, TABLE_RSS,
				KEY_FEED_URL + " = ?", new String[] { url });
		if (count > 0) {
			mDatabase.delete(TABLE_RSS, KEY_FEED_URL + " = ?",
					new String[] { url });
		}
	}
}

/*
 * Keeps per-URL interstitial state in the "interstitial_prefs" SharedPreferences file and serves
 * it through one process-wide instance. Each record's fields are stored under keys built from a
 * prefix plus the string form of its URL's hashCode. On the first getInstance call, the manager
 * reads the saved set of hashes, rebuilds a record from preferences for each one, and indexes the
 * records by URL, so containsUrl and getRecord are plain map lookups. Creating a record from a URL
 * reloads any saved counters for that hash and writes all its fields back.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InterstitialManager {

	private static final String TAG = InterstitialManager.class.getSimpleName();

	/**
	 * An inner class, so it can read the owning manager's application context. It must be built
	 * through a manager instance.
	 */
	public final class InterstitialRecord {
		public final String urlHash;
		public String url;
		String adUnitId;
		String adUnitName;
		String packageId;
		public int showCount;
		public long lastShownTime;
		boolean optedOut;

		public InterstitialRecord(final String url, final String pkgId, final String adUnitId, final String adUnitName) {
			this.url = url;
			this.packageId = pkgId;
			this.adUnitId = adUnitId;
			this.adUnitName = adUnitName;
			// Two URLs with equal hashCode share every preference key. For example, url "a" has
			// hashCode 97 and gets keys such as "url_97".
			this.urlHash = Integer.toString(url.hashCode());
			// Read old data from preferences
			SharedPreferences prefs = InterstitialManager.getContext(InterstitialManager.this).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Counters and the opt-out flag survive re-creation: a URL seen before keeps its show
			// count, last time and opt-out flag instead of starting at zero.
			this.lastShownTime = prefs.getLong(this.lastTimestampKey(), 0);
			this.showCount = prefs.getInt(this.showCountKey(), 0);
			this.optedOut = prefs.getBoolean(this.optOutKey(), false);

			logState();
			
			// All fields are then written back asynchronously through apply, so the URL, package
			// and ad unit are stored for the hash constructor to restore later.
			SharedPreferences.Editor e = InterstitialManager.getContext(InterstitialManager.this).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
			e.putString(this.urlPrefKey(), this.url);
			e.putString(this.packageIdKey(), this.packageId);
			e.putString(this.adUnitIdKey(), this.adUnitId);
			e.putString(this.adUnitNameKey(), this.adUnitName);
			e.putLong(this.lastTimestampKey(), this.lastShownTime);
			e.putInt(this.showCountKey(), this.showCount);
			e.putBoolean(this.optOutKey(), this.optedOut);
			e.apply();
		}
		
		/**
		 * Rebuilds a record wholly from preferences. String fields are null and counters are zero
		 * when nothing was stored under this hash.
		 */
		public InterstitialRecord(String urlHash) {
			this.urlHash = urlHash;
			// Read old data from preferences
			SharedPreferences prefs = InterstitialManager.getContext(InterstitialManager.this).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			this.url = prefs.getString(this.urlPrefKey(), null);
			this.packageId = prefs.getString(this.packageIdKey(), null);
			this.adUnitId = prefs.getString(this.adUnitIdKey(), null);
			this.adUnitName = prefs.getString(this.adUnitNameKey(), null);
			this.lastShownTime = prefs.getLong(this.lastTimestampKey(), 0);
			this.showCount = prefs.getInt(this.showCountKey(), 0);
			this.optedOut = prefs.getBoolean(this.optOutKey(), false);

			logState();
		}

		/**
		 * 
		 * @return URL Preference key
		 */
		private String urlPrefKey() {
			return "url_" + urlHash;
		}

		private String adUnitIdKey() {
			return "adUnitId_" + urlHash;
		}

		private String adUnitNameKey() {
			return "adUnitName_" + urlHash;
		}

		private String packageIdKey() {
			return "pkgId_" + urlHash;
		}

		/**
		 * 
		 * @return Last-Show TimeStamp Preference key
		 */
		public String lastTimestampKey() {
			return "lastTimestamp_" + this.urlHash;
		}

		/**
		 * 
		 * @return Show-Count Preference key
		 */
		public String showCountKey() {
			return "showCount_" + this.urlHash;
		}

		/**
		 * 
		 * @return Opt-Out Preference key
		 */
		String optOutKey() {
			return "isOptOut_" + urlHash;
		}
		
		// builds a state summary that is not used further
		public Context getContext() {
			return appContext;
		}

		private void logState () {
			StringBuilder sb = new StringBuilder();
			sb.append("URL HASH : ").append(this.urlHash).append("\r\n")
			.append("Url : ").append(this.url).append("\r\n")
			.append("AdUnitId : ").append(this.adUnitId).append("\r\n")
			.append("AdUnitName : ").append(this.adUnitName).append("\r\n")
			.append("PackageId : ").append(this.packageId).append("\r\n")
			.append("ShowCount : ").append(this.showCount).append("\r\n")
			.append("IsOptOut : ").append(this.optedOut).append("\r\n")
			.append("LastTS : ").append(this.lastShownTime);
		}
	}

	public Set<String> urlHashes;

	// Settings: days between shows (minutes on debuggable builds), shows before the opt-out link
	// appears, and the most shows per URL
	int impressionFrequency = 0;
	int optOutThreshold = 0;
	int maxImpressions = 0;

	/**
	 * Keyed by each record's URL rather than its hash.
	 */
	public final Map<String, InterstitialRecord> records;

	private static final String PREF_NAME = "interstitial_prefs";
	private static final String URL_HASHSET_KEY = "urlHashSet";
	public final Context appContext;

	public static Context getContext(InterstitialManager manager) {
		return manager.appContext;
	}

	public static String getTag() {
		return TAG;
	}
	
	private InterstitialManager(Context context) {
		appContext = context.getApplicationContext();
		records = new HashMap<String, InterstitialRecord>();

		// Load InterstitialRecords from Preferences
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The returned set must not be modified in place, so a copy of it is kept.
		urlHashes = prefs.getStringSet(URL_HASHSET_KEY, null);
		if (urlHashes != null) {
			urlHashes = new HashSet<String>(urlHashes);
			for (final String s : urlHashes) {
				final InterstitialRecord ir = new InterstitialRecord(s);
				// A record restored with no saved URL goes into the map under a null key.
				records.put(ir.url, ir);
			}
		} else {
			// create new hashset
			urlHashes = new HashSet<String>();
		}
	}

	private static InterstitialManager instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls ignore the
	 * context argument.
	 */
	public static synchronized InterstitialManager getInstance(Context context) {
		if (instance == null) {
			instance = new InterstitialManager(context);
		}
		return instance;
	}

	/**
	 * Matches the exact URL string, so a URL that differs only in case or by a trailing slash is a
	 * different entry.
	 */
	public final boolean containsUrl(String url) {
		return records.containsKey(url);
	}

	public final InterstitialRecord getRecord(String url) {
		return records.get(url);
	}
}

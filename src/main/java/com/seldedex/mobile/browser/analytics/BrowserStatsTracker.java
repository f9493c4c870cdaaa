/*
 * Keeps browser usage, navigation and content-card counters in memory and turns them into
 * analytics events when session events reach send. A Heartbeat event writes the current default
 * search provider and default browser package into the incoming map. It also sends a change event
 * when either value differs from the one kept in preferences. A session end (END_IDLE or
 * END_CLOSED) merges the stored usage and navigation values into the maps and sends BrowserUsage,
 * BrowserNavigation, a Leanplum BrowserSession event and one ContentCardUsage event per stored
 * card. It then clears both memory and storage. saveStats persists the usage map so that counts
 * reach that session-end merge.
 */
package com.seldedex.mobile.browser.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldedex.android.support.EventSink;
import com.seldedex.android.support.SdkCore;
import com.seldedex.android.support.events.EventType;
import com.seldedex.android.support.leanplum.LeanplumTracker;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserHelper;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserStatsTracker implements EventSink {
	public int maxTabCount = 0;

	private String defaultSearchProvider;
	private String defaultPackage;

	/**
	 * Counted by callers. saveStats serializes it through toCountJson into the "spStats" usage
	 * entry, and it is emptied at session end.
	 */
	public Map<String, Integer> spCounts = new HashMap<String, Integer>();
	/**
	 * Values are kept as decimal strings so the map can be copied straight into event fields.
	 * countUsage and getUsageCount parse them back to int.
	 */
	public Map<String, String> usageStats = new HashMap<String, String>();
	public Map<String, Integer> counters = new HashMap<String, Integer>();

	public Map<String, String> navigationStats = new HashMap<>();

	// Content Card Stats
	public List<String> contentCardIds = new ArrayList<String>();
	/**
	 * Maps each card id to its CounterGroup. Groups are created on first use by getCounterGroup
	 * and all are dropped at session end.
	 */
	public Map<String, CounterGroup> cardCounters = new HashMap<String, CounterGroup>();
	private static final String TAG = BrowserStatsTracker.class.getSimpleName();
	/**
	 * Indexed by BrowserSettings.getSearchEngine(). For example, index 1 gives "Google", and an
	 * index outside 0..3 becomes "Error" through the catch in send.
	 */
	private static final String[] searchProviders = {"Ask", "Google", "Bing", "Yahoo"};
	private static BrowserStatsTracker instance;
	/**
	 * counts holds clicks from trackRSSClick and originCounts holds items seen through
	 * trackRSSScroll. In both maps the keys have the form "<url>@@@<index>".
	 */
	public final class CounterGroup {
		public String name;
		public Map<String, Integer> counts;
		public Map<String, Integer> originCounts;

		public CounterGroup(String name) {
			this.name = name;
			this.counts = new HashMap<String, Integer>();
			this.originCounts = new HashMap<String, Integer>();
		}
	}

	public Map<String, List<String>> eventFieldNames = new HashMap<>();

	private BrowserStatsTracker() {
		// Field names per event
		eventFieldNames.put("BrowserUsage", Arrays.asList("typedURLNavCount",
				"sbTypedURLNavCount",
				"defSearchCount",
				"sbSearchCount",
				"spBkClickCount",
				"spRecentClickCount"));
		// "aun" and "fs" are the app-name and flow-step keys that AdStepReporter puts into its
		// events.
		eventFieldNames.put("AdStep", Arrays.asList("aun", "fs"));
	}

	/**
	 * Synchronized, so concurrent first calls still create a single tracker.
	 */
	public static synchronized BrowserStatsTracker getInstance() {
		if (instance == null) instance = new BrowserStatsTracker();
		return instance;
	}

	@Override
	public final void send(Context appContext, Map<String, String> eventDict) {
		// Maps without an "anxe" group key are ignored, and an "action" entry is optional.
		if(eventDict.containsKey("anxe")) {
			String eventGroup = eventDict.get("anxe");
			String eventName = null;
			if(eventDict.containsKey("action")) {
				eventName = eventDict.get("action");
			}
			if (eventGroup.equalsIgnoreCase(EventType.Heartbeat.toString())) {
				// check for default search and app changes
				int currentSearchProviderIndex = BrowserSettings.getInstance(appContext).getSearchEngine();
				try {
					defaultSearchProvider = searchProviders[currentSearchProviderIndex];
				} catch (Exception e) {
					defaultSearchProvider = "Error";
				}
				defaultPackage = DefaultBrowserHelper.getDefaultBrowserPackage(appContext);
				// These puts change the caller's map, so the Heartbeat event itself carries both
				// values.
				eventDict.put("defaultSearchProvider", defaultSearchProvider);
				eventDict.put("defaultPackage", defaultPackage);

				// check if default search changed
				BrowserSettings searchSettings = BrowserSettings.getInstance(appContext);
				int searchIndex = searchSettings.getSearchEngine();
				// The stored "prevSearch" defaults to 0. A first heartbeat with engine 0 sends
				// nothing; with engine 2 it stores 2 and sends DefaultSearchUpdate once.
				if (searchIndex != searchSettings.settingsPrefs.getInt("prevSearch", 0)) {
					searchSettings.putInt("prevSearch", searchIndex);
					// buildEventFields reads defaultSearchProvider, which must already be set
					// above.
					SdkCore.getInstance(appContext).analytics.send(appContext, EventType.DefaultSearchUpdate.toString(), buildEventFields(EventType.DefaultSearchUpdate.toString()));
				}

				// check if default browser changed
				BrowserSettings appSettings = BrowserSettings.getInstance(appContext);
				defaultPackage = DefaultBrowserHelper.getDefaultBrowserPackage(appContext);
				// The stored value defaults to "Error". Any package that differs from the stored
				// string is saved and reported once through DefaultApplicationUpdate.
				if (BrowserSettings.getInstance(appContext).settingsPrefs.getString("prevAppDefault", "Error").compareTo(defaultPackage) != 0) {
					appSettings.putString("prevAppDefault", defaultPackage);
					SdkCore.getInstance(appContext).analytics.send(appContext, EventType.DefaultApplicationUpdate.toString(), buildEventFields(EventType.DefaultApplicationUpdate.toString()));
				}
			} else if (eventGroup.equalsIgnoreCase(EventType.ApplicationSession.toString())) {
				if (eventName != null && (eventName.equalsIgnoreCase("END_IDLE") || eventName.equalsIgnoreCase("END_CLOSED"))) {
					// load usage stats from storage
					for (Map.Entry<String, ?> entry : BrowserSettings.getInstance(appContext).usagePrefs.getAll().entrySet()) {
						// Stored values replace in-memory values for the same key, and keys held
						// only in memory are kept.
						usageStats.put(entry.getKey(), entry.getValue().toString());
					}
					for (Map.Entry<String, ?> entry : BrowserSettings.getInstance(appContext).navigationPrefs.getAll().entrySet()) {
						navigationStats.put(entry.getKey(), entry.getValue().toString());
					}
					SdkCore.getInstance(appContext).analytics.send(appContext, "BrowserUsage", buildEventFields("BrowserUsage"));
					SdkCore.getInstance(appContext).analytics.send(appContext, "BrowserNavigation", buildEventFields("BrowserNavigation"));
					// Track the session's usage counts with Leanplum
					Map<String, Object> eventParams = new HashMap<>();
					// getUsageCount parses each value, and a missing stat is reported as 0.
					eventParams.put("typedURLNavCount", getUsageCount("typedURLNavCount"));
					eventParams.put("sbTypedURLNavCount", getUsageCount("sbTypedURLNavCount"));
					eventParams.put("defSearchCount", getUsageCount("defSearchCount"));
					eventParams.put("sbSearchCount", getUsageCount("sbSearchCount"));
					eventParams.put("spBkClickCount", getUsageCount("spBkClickCount"));
					eventParams.put("spRecentClickCount", getUsageCount("spRecentClickCount"));
					LeanplumTracker.getInstance(appContext).trackEvent("BrowserSession", eventParams);
					// load content cards stats from storage and send
					contentCardIds = BrowserSettings.getStringList(BrowserSettings.getInstance(appContext).settingsPrefs, "content-card-ids");
					for (String cardId : contentCardIds) {
						HashMap<String, String> eventFields = new HashMap<String, String>();
						BrowserSettings.loadContentCard(appContext, eventFields, cardId);
						SdkCore.getInstance(appContext).analytics.send(appContext, "ContentCardUsage", eventFields);
						// Clear the shared prefs after logging of content card events
						appContext.getSharedPreferences("content-card-" + cardId, Context.MODE_PRIVATE).edit().clear().apply();
					}
					// clear content card stats
					cardCounters.clear();
					contentCardIds.clear();
					BrowserSettings.getInstance(appContext).settingsPrefs.edit().remove("content-card-ids").apply();
					// clear stats data for BrowserUsage and BrowserNavigation
					usageStats.clear();
					spCounts.clear();
					navigationStats.clear();
					counters.clear();
					// clear storage for BrowserUsage and BrowserNavigation
					BrowserSettings settings = BrowserSettings.getInstance(appContext);
					settings.usagePrefs.edit().clear().apply();
					settings.navigationPrefs.edit().clear().apply();
				}
			}
		}
	}

	// add custom fields
	private HashMap<String, String> buildEventFields(String eventName) {
		HashMap<String, String> currentEventFields = new HashMap<String, String>();
		// Copies the matching values into a new map. An unrecognized event name yields an empty
		// map.
		if ("BrowserUsage".equals(eventName)) {
			// Fill with stored data
			for (Map.Entry<String, String> usageStat : usageStats.entrySet()) {
				currentEventFields.put(usageStat.getKey(), usageStat.getValue());
			}
		} else if ("BrowserNavigation".equals(eventName)) {
			for (Map.Entry<String, String> navigationStat: navigationStats.entrySet()) {
				currentEventFields.put(navigationStat.getKey(), navigationStat.getValue());
			}
		} else if(EventType.DefaultSearchUpdate.toString().equals(eventName)) {
			currentEventFields.put("defaultSearchProvider", defaultSearchProvider);
		} else if(EventType.DefaultApplicationUpdate.toString().equals(eventName)) {
			currentEventFields.put("defaultPackage", defaultPackage);
		}
		return currentEventFields;
	}

	public final void recordLaunchSource(Intent intent) {
		// Only the first call records a source, until session end clears the usage map.
		if (!usageStats.containsKey("launchedFrom")) {
			String source = "default";
			try {
				String dataStr = intent.getDataString();
				// A data URI that is not flagged "internal_intent" counts as "url". Otherwise any
				// of the four notification extras counts as "notification", and none of them
				// leaves "default".
				if (dataStr != null && !intent.getBooleanExtra("internal_intent", false)) {
					source = "url";
				} else {
					boolean hasNewTabExtra = intent.hasExtra("notification_newTab");
					boolean hasSearchExtra = intent.hasExtra("notification_search");
					boolean hasBookmarksExtra = intent.hasExtra("notification_bookmark");
					boolean hasIncognitoExtra = intent.hasExtra("notification_incognito");
					if (hasNewTabExtra || hasSearchExtra || hasBookmarksExtra || hasIncognitoExtra)
						source = "notification";
				}
			}
			catch (RuntimeException rte) {
				// If reading the intent throws a RuntimeException, the source is recorded as
				// "url".
				source = "url";
			}
			usageStats.put("launchedFrom", source);
		}
	}

	public final void countUsage(String usageStat, boolean countPlus) {
		int count;
		// check if usageStat exists in usage map
		if (!usageStats.containsKey(usageStat)) {
			// A new stat starts at 1, or at -1 when countPlus is false.
			if (countPlus)
				count = 1;
			else
				count = -1;
			usageStats.put(usageStat, String.valueOf(count));
		} else {
			// An existing stat goes up or down by 1 depending on countPlus; an unparsable value
			// restarts from 0, so it becomes 1 or -1.
			try {
				count = Integer.parseInt(usageStats.get(usageStat));
			} catch (NumberFormatException nfe) {
				count = 0;
			}
			count += countPlus ? 1 : -1;
			usageStats.put(usageStat, String.valueOf(count));
		}
	}

	/**
	 * Same rules as countUsage, for the navigation counters.
	 */
	public final void incrementNavigation(String navigationStat, boolean countPlus) {
		int count;
		if (!navigationStats.containsKey(navigationStat)) {
			count = countPlus ? 1 : -1;
		} else {
			try {
				count = Integer.parseInt(navigationStats.get(navigationStat));
			} catch (NumberFormatException nfe) {
				count = 0;
			}
			count += countPlus ? 1 : -1;
		}
		navigationStats.put(navigationStat, String.valueOf(count));
	}

	public final void addContentCard(String cardId) {
		// Duplicate ids are ignored, so each card is listed once.
		if (!contentCardIds.contains(cardId)) {
			contentCardIds.add(cardId);
		}
	}

	public final List<String> getContentCards() {
		// Returns the field itself, so callers see and can change the live list.
		return contentCardIds;
	}

	/** A click on the item at index of a content card. */
	public final void trackRSSClick(String cardId, String url, int index) {
		// For example, url "u" at index 3 becomes the key "u@@@3", which toOriginCountJson later
		// splits back apart.
		incrementCount(url + "@@@" + index, getCounterGroup(cardId).counts);
	}

	/** An item of a content card shown at index. */
	public final void trackRSSScroll(String cardId, String link, int index) {
		incrementCount(link + "@@@" + index, getCounterGroup(cardId).originCounts);
	}

	private CounterGroup getCounterGroup(String cardId) {
		CounterGroup group = cardCounters.get(cardId);
		if (group == null) {
			group = new CounterGroup(cardId);
			cardCounters.put(cardId, group);
		}
		return group;
	}

	/**
	 * Returns 0 for a missing stat. Integer.parseInt throws NumberFormatException on a non-integer
	 * value, unlike countUsage, which falls back to 0.
	 */
	private int getUsageCount(String usageStat) {
		String countStr = usageStats.get(usageStat);
		if(countStr != null) {
			return Integer.parseInt(countStr);
		}
		return 0;
	}

	public final void putUsage(String usageStat, int value) {
		usageStats.put(usageStat, String.valueOf(value));
	}

	public static void incrementCount(final String key, Map<String, Integer> m) {
		// A null key is skipped, and a key seen for the first time starts at 1.
		if (key != null) {
			Integer i = m.get(key);
			m.put(key, i == null ? 1 : i + 1);
		}
	}

	/**
	 * For example, {"a"=2} becomes [{"n":"a","c":2}] and an empty map becomes "[]". Keys are
	 * inserted as they are, between quotes.
	 */
	public static String toCountJson(final Map<String, Integer> typeCounts) {
		StringBuilder json = new StringBuilder();
		json.append("[");
		boolean isFirst = true;
		for (Map.Entry<String, Integer> entry : typeCounts.entrySet()) {
			if (!isFirst) json.append(",");
			json.append("{");
			json.append("\"n\":").append("\"").append(entry.getKey()).append("\"").append(",");
			json.append("\"c\":").append(entry.getValue());
			json.append("}");
			isFirst = false;
		}
		json.append("]");
		return json.toString();
	}

    public static String toOriginCountJson(final Map<String, Integer> typeCounts) {
        StringBuilder json = new StringBuilder();
        json.append("[");
        boolean isFirst = true;
        for (Map.Entry<String, Integer> entry : typeCounts.entrySet()) {
            if (!isFirst) json.append(",");
            // keys have the form "<name>@@@<origin>"
            String name = entry.getKey().substring(0, entry.getKey().indexOf("@@@"));
            String origin = entry.getKey().substring(entry.getKey().indexOf("@@@")+3);
            json.append("{");
            json.append("\"o\":").append(origin).append(",");
            json.append("\"n\":").append("\"").append(name).append("\"").append(",");
            json.append("\"c\":").append(entry.getValue());
            json.append("}");
            isFirst = false;
        }
        json.append("]");
        return json.toString();
    }

	public final void saveStats(Context appContext) {
        // "spStats" is refreshed first so the stored usage map includes the latest sp counts.
        final String spStats = toCountJson(spCounts);
        // update usage map to the latest value of the sp counts
		usageStats.put("spStats", spStats);
		SharedPreferences.Editor editor = BrowserSettings.getInstance(appContext).usagePrefs.edit();
		for (Map.Entry<String, String> entry : usageStats.entrySet()) {
			// Each put is applied on its own, so every entry is written to usagePrefs as a string.
			editor.putString(entry.getKey(), entry.getValue()).apply();
		}
	}
}

/*
 * Holds the current feature config and turns it into app values: search and suggestion URLs, the
 * home page, boolean and string settings, ad hook values and the list of speed dial items. One
 * shared instance is used. onConfigLoaded stores the config and then syncs bookmarks from it, and
 * onSettingsChanged writes the search box A/B flag into browser settings. getBookmarksArray,
 * buildQueryUrl, getSuggestionUrl, getAdHookString and loadSpeedDialComponents read config without
 * a null check, so onConfigLoaded must run first. isSettingEnabled and getConfigString fall back
 * to their defaults when no config is set.
 */
package com.seldedex.mobile.browser.speeddial;

import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.ConfigListener;
import com.seldedex.android.support.DeviceId;
import com.seldedex.android.support.FeatureConfig;
import com.seldedex.android.support.SettingsListener;
import com.seldedex.android.support.logging.DeviceInfo;
import com.seldedex.android.support.logging.SystemProperties;
import com.seldedex.mobile.browser.BrowserApp;
import com.seldedex.mobile.browser.BuildConfig;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.cards.SpeedDialItem;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedDialConfigManager implements SettingsListener, ConfigListener {
	/**
	 * Created lazily in getInstance, which is synchronized so that concurrent first calls still
	 * make only one instance.
	 */
	private static SpeedDialConfigManager instance;
	private static final String tag = SpeedDialConfigManager.class
			.getSimpleName();
	/**
	 * Set by onConfigLoaded and null until then.
	 */
	public FeatureConfig config;
	/**
	 * While true, a searchbox component in the speed dial config does not overwrite
	 * searchboxEnabled.
	 */
	public boolean searchboxOverridden = false;
	/**
	 * Taken from the searchbox component's enabled flag, which defaults to true, when speed dial
	 * items load, unless searchboxOverridden is set.
	 */
	public boolean searchboxEnabled;
	/**
	 * Set once SpeedDialFragment has read the stored search box A/B flag.
	 */
	public boolean abSearchboxChecked;

	public static synchronized SpeedDialConfigManager getInstance() {
		if (instance == null)
			instance = new SpeedDialConfigManager();
		return instance;
	}

	private SpeedDialConfigManager() {
	}

	/**
	 * @return All static String-based BuildConfig properties
	 */
	public static Map<String, String> getBuildConfigStrings() {
		Map<String, String> ret = new HashMap<>();
		// Fields that are not String or not static are skipped. A static String field's value is
		// read with a null receiver.
		Field[] buildProperties = BuildConfig.class.getDeclaredFields();
		for (Field f : buildProperties) {
			try {
				if (!f.getType().equals(String.class)
						|| !Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				// A field that cannot be read lands in the catch below and is left out of the map.
				ret.put(f.getName(), (String) f.get(null));
				new StringBuilder("=> BuildConfig: ").append(f.getName()).append(" value: ").append(f.get(null));
			} catch (IllegalAccessException e) {
				e.getMessage();
			}
		}
		return ret;
	}

	/**
	 * Returns a new mutable map on each call, not a shared empty one.
	 */
	public static Map<String, String> emptyMap() {
		return new HashMap<>();
	}

	@Override
	public final void onSettingsChanged(Context context, Map<String, String> settings) {
		new StringBuilder("=> searchboxEnabled: ").append(settings.get("searchboxEnabled"));
		// Only the exact strings true or false, in any case, change the stored abSearchboxEnabled
		// value, to 1 or 0. Any other value or a missing key leaves it unchanged.
		if (settings.containsKey("searchboxEnabled")) {
			if (settings.get("searchboxEnabled").equalsIgnoreCase("true")) {
				BrowserSettings.getInstance(context).putInt("abSearchboxEnabled", 1);
			} else if(settings.get("searchboxEnabled").equalsIgnoreCase("false")) {
				BrowserSettings.getInstance(context).putInt("abSearchboxEnabled", 0);
			}
		}
	}

	// Retrieves config-driven bookmarks config as a JSON array
	public final JSONArray getBookmarksArray() {
		// Returns null, not an empty array, when there is no bookmarks feature or its items entry
		// is missing or not an array, because the JSON exception is caught.
		JSONArray itemArray = null;
		try {
			JSONObject bookmarkConfig = this.config
					.getOptionalFeature("bookmarks");
			if (bookmarkConfig != null) {
				itemArray = bookmarkConfig.getJSONArray("items");
			}
		} catch (JSONException e) {
			new StringBuilder("Something went wrong while getting bookmarks from config : ")
					.append(e.getMessage());
		}
		return itemArray;
	}

	// Retrieves config-driven speedDial items config as a JSON array
	private JSONArray getSpeedDialComponents(String schemeId) {
		// Unlike getBookmarksArray, this returns an empty array when the feature or its components
		// are missing, so the caller can loop without a null check.
		JSONArray speedDialComponentsConfig = new JSONArray();
		// The scheme id speedDial, in any case, is read from the speedDial-v2 feature. Other ids
		// are used as given.
		if(schemeId.equalsIgnoreCase("speedDial")) {
			schemeId = "speedDial-v2";
		}
		try {
			JSONObject speedDialConfig = this.config.getOptionalFeature(schemeId);
			if (speedDialConfig != null)
				speedDialComponentsConfig = speedDialConfig.getJSONArray
						("components");
		} catch (JSONException e) {
			new StringBuilder("Something went wrong while getting speedDialComponents from config : ")
					.append(e.getMessage());
		}
		return speedDialComponentsConfig;
	}

	public final String buildQueryUrl() {
		FeatureConfig queryConfig = this.config;

        // searchUrl must be non-empty, since the next step replaces its last character.
        StringBuilder queryUrl = new StringBuilder(
                queryConfig.searchUrl);

		// Overwrites the last character of searchUrl; for example, a URL ending in "?o"
		// becomes "?o=" followed by searchCode.
		queryUrl.replace(queryUrl.length() - 1, queryUrl.length(), "o=" + queryConfig.searchCode);

		Context context = queryConfig.context;
		// The ad id comes from a private shared preferences file, and NotAvailable is sent when
		// none is stored.
		String adId = context.getSharedPreferences("com.offercast.android.sdk" +
				".system.analytics.tracking.COMMON", Context.MODE_PRIVATE)
				.getString("adId", "NotAvailable");

		// Device details follow as query parameters. Each value is appended as it is, with no URL
		// encoding.
		queryUrl
				.append("&mgct=wid")
				.append("&deviceId=" + adId)
				.append("&serviceProvider=" + DeviceInfo
						.getOperatorName(context.getApplicationContext()))
				.append("&brand=" + DeviceInfo.getManufacturer())
				.append("&model=" + DeviceInfo.getModel())
				.append("&platformVersion=" + DeviceInfo.getOsVersion())
				.append("&platformBuildNumber=" + DeviceInfo.getDisplayBuild())
				.append("&uuid=" + DeviceId.getUniqueId(context
						.getApplicationContext()));

		// buid and cb are added only when present. The URL always ends with &q=, so the caller
		// appends the search terms.
		String buid = ApiEndpoints.getBuid();
		if (buid != null) {
			queryUrl.append("&buid=" + buid);
		}
		if (queryConfig.trackingId != null) {
			queryUrl.append("&cb=" + queryConfig.trackingId);
		}
		queryUrl.append("&q=");
		return queryUrl.toString();
	}

	public final String getSuggestionUrl() {
		String globalUrl = this.config.globalUrl;
		// Used when the config has no globalUrl: the local replacement server (stubs/server).
		if (globalUrl == null) globalUrl = "http://127.0.0.1:8080/suggest?li=ff&hl=en&limit=5&q=";
		return globalUrl;
	}

	public final String getHomePage() {
		// The home page can also be set through a system property if enabled
		if (ApiEndpoints.isHomePageEnabled() == true) {
			// Try to load the homepage system property
			String propHomePage = SystemProperties.get("ro.browser.home.page");
			// If we get one use it
			if ((propHomePage != null) && !propHomePage.trim().isEmpty()) {
				// if there are multiple homepage value with , separator
				// we always choose the first one
				propHomePage = propHomePage.split(",")[0];
				// For a value such as a,b only a is returned. Spaces around that first part are
				// kept, because trim is used only in the emptiness check.
				return propHomePage;
			}
		}

		// Otherwise the config's homepage url is used. The built-in default applies when there is
		// no config, no homepage feature or no url key.
		return getConfigString("homepage", "url", "http://www.mysearch.com");
	}

	public final String getUaProfileUrl() {
		// An empty string is returned when the settings feature has no uaProfileUrl.
		return getConfigString("settings", "uaProfileUrl", "");
	}

	@Override
	public final void onConfigLoaded(FeatureConfig currConfig) {
		new StringBuilder("=> set config: ").append(currConfig.toString());
		this.config = currConfig;
		BookmarkManager bookmarkManager = BookmarkManager.getInstance(BrowserApp
				.getAppContext());
		// Bookmarks are synced on every config load, including repeated ones, and only after the
		// new config is stored.
		bookmarkManager.syncFromConfig();
	}

	public final void loadSpeedDialComponents(Context context, List<SpeedDialItem>
			list, String schemeId) {
		// One SpeedDialItem is appended per component, in config order, to the caller's list. A
		// component that throws a JSON error, such as a missing required key, is dropped because
		// list.add comes after the switch, and the rest still load.
		JSONArray arr = getSpeedDialComponents(schemeId);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject jobj;
			try {
				jobj = arr.getJSONObject(i);
				// The type is lowercased with a fixed locale so it matches the lowercase case
				// labels. An item with no type is dropped.
				String itemType = jobj.getString("type").toLowerCase(Locale.US);
				Bundle bundle = new Bundle();
				switch (itemType) {
					case "partnericon":
						bundle.putString("partnerIconPath", context.getCacheDir() +
								"/cachePartner.png");
						bundle.putBoolean("centerInScreen", jobj.optBoolean("nocard"));
						bundle.putInt("widthInDP", jobj.optInt("widthInDP", -10));
						bundle.putInt("heightInDP", jobj.optInt("heightInDP", -10));
						break;
					case "bookmark":
						// rowsToDisplay and title are required. bookmarkFolders stays null when
						// the key is absent, not an empty list.
						bundle.putInt("rowsToDisplay", jobj.getInt("rowsToDisplay"));
						bundle.putString("title", jobj.getString("title"));
						ArrayList<String> bookmarkFolders = null;
						if (jobj.has("bookmarkFolder")) {
							JSONArray jarr = jobj.getJSONArray("bookmarkFolder");
							bookmarkFolders = new ArrayList<>();
							for (int j = 0; j < jarr.length(); j++) {
								bookmarkFolders.add(jarr.getString(j));
							}
						}
						bundle.putStringArrayList("bookmarkFolders", bookmarkFolders);
						// When adRules is present it must hold all three integers, or the whole
						// item is dropped.
						if (jobj.has("adRules")) {
							JSONObject adObj = jobj.getJSONObject("adRules");
							bundle.putInt("maxImpressions", adObj.getInt("maxImpressions"));
							bundle.putInt("impressionFreq", adObj.getInt("impressionFreq"));
							bundle.putInt("optOutThreshold", adObj.getInt("optOutThreshold"));
						}
						if (jobj.has("adSource")) {
							putAdBundle(jobj, bundle);
						}
						break;
					// These types always need adSource, because putAdBundle throws and drops the
					// item without it.
					case "ad": case "recommended": case "appwall":
						putAdBundle(jobj, bundle);
						break;
					case "astrologycard": case "rsscard": case "humorcard":
						ArrayList<String> feedInfoList = new ArrayList<String>();
						ArrayList<String> feedUrlList = new ArrayList<String>();
						if (jobj.has("feedInfo")) {
							JSONArray jarr = jobj
									.getJSONArray("feedInfo");
							for (int j = 0; j < jarr.length(); j++) {
								JSONObject feedObj = jarr.getJSONObject(j);
								String url = feedObj.getString("feedUrl");
								feedUrlList.add(url);
								String info = url
										+ "#@#"
										+ feedObj.getString("category")
										+ "#@#"
										+ feedObj.getString("fallbackImgUrl")
										+ "#@#"
										+ feedObj.getString("source");
								if (feedObj.has("dateFormat"))
									info += "#@#"
											+ feedObj.getString("dateFormat");
								feedInfoList.add(info);
							}
						}
						bundle.putStringArrayList("feedUrls", feedUrlList);
						bundle.putStringArrayList("feedInfo", feedInfoList);
						bundle.putInt("refreshInterval",
								jobj.optInt("refreshInterval", 3600));
						bundle.putInt("feedCount",
								jobj.optInt("feedCount", 10));
						bundle.putInt("feedCountPerUrl",
								jobj.optInt("feedCountPerUrl", -1));
						// uniqueId is required, so a card without it is dropped even after its
						// feeds were parsed.
						bundle.putString("uniqueId", jobj.getString("uniqueId"));
						break;
					case "recent":
						bundle.putInt("rowsToDisplay", jobj.getInt("rowsToDisplay"));
						bundle.putString("layoutType", jobj.optString("layoutType", "list"));
						break;
					case "searchbox":
						// The enabled flag reaches searchboxEnabled only when no override is set,
						// but centerInScreen is always bundled.
						boolean searchboxCfg = jobj.optBoolean("enabled", true);
						if(!searchboxOverridden){
							searchboxEnabled = searchboxCfg;
						}
						bundle.putBoolean("centerInScreen", jobj.optBoolean("nocard"));
						break;
					// Unknown types still produce an item, with an empty bundle.
					default:
						break;
				}
				list.add(new SpeedDialItem(itemType, bundle));
			} catch (JSONException e) {
				new StringBuilder("Speed dial JSON parsing error e: ").append(e.getMessage());
			}
		}
	}

	/**
	 * Every value comes from the adHooks entry keyed by adSource, and the count and interval must
	 * be integer strings. The refresh interval is multiplied by 1000, so the default 900 becomes
	 * 900000.
	 */
	private void putAdBundle(JSONObject jobj, Bundle bundle) throws JSONException {
		String adSource = jobj.getString("adSource");
		bundle.putInt("refreshInterval", Integer.valueOf(getAdHookString(adSource,
				"refreshInterval", "900")) * 1000);
		bundle.putString("adUnitId", getMopubId(adSource));
		bundle.putInt("maxAds", Integer.valueOf(getAdHookString(adSource, "mopubAdCount", "5")));
		// The ad unit name defaults to adSource itself.
		bundle.putString("adUnitName", getAdUnitName(adSource, adSource));
	}

	public final boolean isSettingEnabled(String featureName) {
		// Stays false when there is no config, no settings feature or key, or the value cannot be
		// read as a boolean.
		boolean result = false;
		if (this.config != null && this.config.hasOptionalFeature("settings")) {
			try {
				if (config.getOptionalFeature("settings").has(featureName))
					result = config.getOptionalFeature("settings").getBoolean(featureName);
			} catch (JSONException e) {
				e.getMessage();
			}
		}
		return result;
	}

	public final String getConfigString(String featureName, String param, String defaultValue) {
		// Stays defaultValue when there is no config, no such feature or param, or the value
		// cannot be read as a string.
		String value = defaultValue;
		if (this.config != null && this.config.hasOptionalFeature(featureName)) {
			try {
				if (config.getOptionalFeature(featureName).has(param))
					value = config.getOptionalFeature(featureName).getString(param);
			} catch (JSONException e) {
				e.getMessage();
			}
		}
		return value;
	}

	public final String getAdHookString(String featureName, String param, String defaultValue) {
		// Looks up adHooks, then featureName, then param. defaultValue is returned when any of
		// these is missing or cannot be read.
		JSONObject adHooksNode = this.config.getOptionalFeature(
				"adHooks");
		if (adHooksNode != null) {
			JSONObject node = null;
			try {
				if (adHooksNode.has(featureName)) {
					node = adHooksNode.getJSONObject(featureName);
					new StringBuilder("node: ").append(node.toString());
					if (node.has(param))
						defaultValue = node.getString(param);
				} else {
					new StringBuilder("No ").append(featureName).append(" in adHooks: ")
							.append(adHooksNode.toString());
				}
			} catch (JSONException e) {
			}
			new StringBuilder("param: ").append(param).append(" result: ").append(defaultValue);
		}
		return defaultValue;
	}

	/**
	 * adSource is used as the adHooks key.
	 */
	public final String getMopubId(String adSource) {
		return getAdHookString(adSource, "mopubId",
				"YOUR_MOPUB_AD_UNIT_ID");
	}

	/**
	 * defaultName is returned when the adSource entry has no adUnitName.
	 */
	public final String getAdUnitName(String adSource, String defaultName) {
		return getAdHookString(adSource, "adUnitName",
				defaultName);
	}
}

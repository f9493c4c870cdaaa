/*
 * Wraps three private SharedPreferences files: typed getters read the main settings file, each
 * giving its own default when a key is missing. Static helpers store string lists as JSON text and
 * copy content-card maps to and from their own per-card files. Every write goes through apply, so
 * it reaches memory at once and disk in the background. The usage and navigation files are exposed
 * as fields but not read here.
 */
package com.seldedex.mobile.browser.settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class BrowserSettings {
    private static BrowserSettings instance;
    private SharedPreferences.Editor editor;
    public SharedPreferences settingsPrefs;
    public SharedPreferences usagePrefs;
    public SharedPreferences navigationPrefs;

    /**
     * The first context passed builds the instance; later calls return it unchanged.
     */
    public static BrowserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserSettings(context);
        }
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    private BrowserSettings(Context context) {
        this.settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // One editor is made here and reused by every put; each put applies at once, so no write
        // waits on a later call.
        this.editor = this.settingsPrefs.edit();
        this.usagePrefs = context.getSharedPreferences("BrowserUsage", Context.MODE_PRIVATE);
        this.navigationPrefs = context.getSharedPreferences("BrowserNavigation", Context.MODE_PRIVATE);
    }

    public final void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value).apply();
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value).apply();
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value).apply();
    }

    public final boolean isCacheEnabled() {
        return this.settingsPrefs.getBoolean("cache", false);
    }

    public final boolean isClearHistoryOnExit() {
        return this.settingsPrefs.getBoolean("clearHistoryExit", false);
    }

    public final boolean isClearHistoryOnExitEnabled() {
        // Reads the same clearHistoryExit key as isClearHistoryOnExit, so the two always agree.
        return this.settingsPrefs.getBoolean("clearHistoryExit", false);
    }

    public final boolean isClearCookiesOnExit() {
        return this.settingsPrefs.getBoolean("clearCookiesExit", false);
    }

    public final boolean isImmersiveMode() {
        return this.settingsPrefs.getBoolean("immersiveMode", false);
    }

    /**
     * Along with cookies, new windows, wide viewport and overview mode, this is one of the few
     * flags that default to true when never set.
     */
    public final boolean isRestoreClosed() {
        return this.settingsPrefs.getBoolean("restoreclosed", true);
    }

    public final String getHomePage() {
        // Returns null, not an empty string, when no home page has been saved.
        return this.settingsPrefs.getString("home", null);
    }

    public final int getSearchEngine() {
        return this.settingsPrefs.getInt("search", 0);
    }

    public final boolean isCookiesEnabled() {
        return this.settingsPrefs.getBoolean("cookies", true);
    }

    public final boolean isIncognitoCookiesEnabled() {
        return this.settingsPrefs.getBoolean("incognitocookies", false);
    }

    public final String getUserAgentString() {
        return this.settingsPrefs.getString("userAgentString", "");
    }

    public final boolean isSaveFormData() {
        return this.settingsPrefs.getBoolean("saveFormData", false);
    }

    public final boolean isBlockImages() {
        return this.settingsPrefs.getBoolean("blockimages", false);
    }

    public final boolean isNewWindowsAllowed() {
        return this.settingsPrefs.getBoolean("newwindows", true);
    }

    public final boolean isWideViewport() {
        return this.settingsPrefs.getBoolean("wideviewport", true);
    }

    public final boolean isOverviewMode() {
        return this.settingsPrefs.getBoolean("overviewmode", true);
    }

    public final int getRenderMode() {
        return this.settingsPrefs.getInt("renderMode", 0);
    }

    public final int getUserAgentChoice() {
        return this.settingsPrefs.getInt("agentchoose", 0);
    }

    public final int getTextSize() {
        return this.settingsPrefs.getInt("textsize", 3);
    }

    public final String getDownloadDirectory() {
        return this.settingsPrefs.getString("download", Environment.DIRECTORY_DOWNLOADS);
    }

    public final int getHomepageIndex() {
        return this.settingsPrefs.getInt("homepageIndex", 0);
    }

    public final String getUseHomepage() {
        return this.settingsPrefs.getString("useHomepage", "never");
    }

    public final boolean isConsentAccepted() {
        return this.settingsPrefs.getBoolean("consentAccepted", false);
    }

    public final int getDownloadLocationSelection() {
        return this.settingsPrefs.getInt("downloadLocationSelection", 0);
    }

    public static void putStringList(SharedPreferences prefs, String key, List<String> stringList) {
        SharedPreferences.Editor editor = prefs.edit();
        // For example, the list a, b is stored as the text ["a","b"] and read back by
        // getStringList as the same two strings in order.
        JSONArray array = new JSONArray();

        for (int i = 0; i < stringList.size(); ++i) {
            array.put(stringList.get(i));
        }

        if (!stringList.isEmpty()) {
            editor.putString(key, array.toString());
        } else {
            // Storing null for a key has the same effect as removing it, so an empty list leaves
            // no entry and getStringList then yields an empty list.
            editor.putString(key, null);
        }

        editor.apply();
    }

    public final void saveList(String key, List<String> stringList) {
        putStringList(this.settingsPrefs, key, stringList);
    }

    public static ArrayList<String> getStringList(SharedPreferences prefs, String key) {
        // A missing key gives an empty list, and malformed JSON prints its stack trace and also
        // gives an empty list, since parsing fails before any item is added.
        String json = prefs.getString(key, null);
        ArrayList<String> urls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);

                for (int i = 0; i < array.length(); ++i) {
                    String url = array.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }

    public static void loadContentCard(Context context, Map<String, String> targetMap, String title) {
        // Each card lives in its own preferences file named after its title; title "news" uses
        // "content-card-news".
        SharedPreferences prefsTmp = context.getSharedPreferences("content-card-" + title, Context.MODE_PRIVATE);
        Iterator iterator = prefsTmp.getAll().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, ?> e = (Map.Entry) iterator.next();
            // Stored values of any type are turned into text with toString, and keys already in
            // targetMap are overwritten.
            targetMap.put(e.getKey(), e.getValue().toString());
        }
    }

    public static void saveContentCard(Context context, Map<String, String> targetMap, String title) {
        SharedPreferences prefsTmp = context.getSharedPreferences("content-card-" + title, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsTmp.edit();
        Iterator iterator = targetMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> e = (Map.Entry) iterator.next();
            // Each entry is applied on its own. Keys in the file but absent from the map stay in
            // place, so saving never drops an old entry, while a null value in the map removes its
            // key.
            editor.putString(e.getKey(), e.getValue()).apply();
        }

    }

    public final List<String> getHumorSettings() {
        // Kept in the main settings file under humorSettings as a JSON list.
        return getStringList(this.settingsPrefs, "humorSettings");
    }

    public final void setHumorSettings(List<String> list) {
        putStringList(this.settingsPrefs, "humorSettings", list);
    }
}

/*
 * Parses a JSON config into feature fields: the search code and url, the ss default language, an
 * optional global url and url map, a tracking id, Leanplum and update flags, and a map of optional
 * features. Any feature can be a single object or an array of variants. findFeature picks one
 * variant by comparing its "target" lists with the ApiEndpoints target params. toList and toMap
 * turn nested JSON inside a variant array into Maps and Lists, so the target lists can be checked
 * with contains.
 */
package com.seldedex.android.support;

import android.content.Context;

import com.seldedex.android.support.logging.JsonConverter;
import com.seldedex.android.support.logging.TemplateFiller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from a JSON object that must have "features", a resolvable "features.search",
 * "features.ss.defaultLang" and "optionalFeatures", or the constructor throws JSONException.
 */
public class FeatureConfig {
    private final static String TAG = FeatureConfig.class.getSimpleName();
    public String globalUrl;
    public Context context;
    public String searchCode;
    public String searchUrl;
    public boolean leanplumEnabled;
    public String trackingId;
    public boolean publishedOnGooglePlay;
    public boolean autoUpdate;
    public boolean updateCheckDisabled;

    private JSONObject json;

    /**
     * Keys mapped to urls
     */
    private Map<String, String> urls;
    private Map<String, Object> optionalFeatures;

    private String defaultLang;

    public FeatureConfig(Context context, JSONObject json) throws JSONException {
        this.context = context;
        this.json = json;

        Map<String, Object> map = new HashMap<>();
        // Entries are kept as raw JSON values, so findFeature can tell a single object from a
        // variant array.
        final JSONObject jsonFeatures = json.getJSONObject("features");
        for (Iterator<String> it = jsonFeatures.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, jsonFeatures.get(key));
        }

        // findFeature returns null when "search" is absent or unresolved: such a config is refused.
        JSONObject feature = findFeature(map, "search");
        if (feature == null) throw new JSONException("No value for search");
        searchCode = feature.getString("ocode");
        searchUrl = feature.getString("url");

        // getJSONObject and getString throw when "ss" or its "defaultLang" is missing, failing the
        // whole construction.
        JSONObject ss = jsonFeatures.getJSONObject("ss");
        defaultLang = ss.getString("defaultLang");
        if (ss.has("globalUrl")) {
            globalUrl = ss.getString("globalUrl");
            String language = Locale.getDefault().getLanguage();
            Map<String, String> params = new HashMap<String, String>();
            params.put("language", language);
            // The "language" parameter is the device's current language code, for example "en",
            // read once when the config is built.
            globalUrl = TemplateFiller.fill(globalUrl, params);
        } else {
            globalUrl = null;
        }

        urls = new HashMap<>();
        // urls stays empty when ss has no urls, and getUrl then returns null for every key.
        if (ss.has("urls")) {
            JSONObject jsonUrls = ss.getJSONObject("urls");
            for (Iterator<String> it = jsonUrls.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = jsonUrls.getString(key);
                urls.put(key, value);
            }
        }

        trackingId = null;
        // A missing tracking entry, an unmatched variant or a variant without cbid leaves
        // trackingId null.
        if (jsonFeatures.has("tracking")) {
            Map<String, Object> trackingFeatures = new HashMap<>();
            trackingFeatures.put("tracking", jsonFeatures.get("tracking"));
            JSONObject data = findFeature(trackingFeatures, "tracking");
            if (data != null && data.has("cbid")) {
                trackingId = data.getString("cbid");
            }
        }

        final JSONObject jsonLeanplum = findFeature(map, "leanplum");
        if (jsonLeanplum != null){
            // getBoolean throws when a resolved leanplum feature lacks "enabled", failing
            // construction; without a leanplum feature the flag stays false.
            leanplumEnabled = jsonLeanplum.getBoolean("enabled");
        }
        final JSONObject jsonUpdate = findFeature(map, "update");
        if (jsonUpdate != null){
            // Missing update keys default to false, unlike leanplum's enabled flag.
            publishedOnGooglePlay = jsonUpdate.optBoolean("isAppPublishedOnGooglePlay", false);
            autoUpdate = jsonUpdate.optBoolean("autoUpdate", false);
            updateCheckDisabled = jsonUpdate.optBoolean("updateCheckDisabled", false);
        }

        this.optionalFeatures = new HashMap<>();
        // optionalFeatures is required at the top level; its entries are stored raw, like
        // features, and resolved only on request.
        final JSONObject jsonOptionalFeatures = json.getJSONObject("optionalFeatures");
        for (Iterator<String> it = jsonOptionalFeatures.keys(); it.hasNext(); ) {
            String key = it.next();
            optionalFeatures.put(key, jsonOptionalFeatures.get(key));
        }
    }
    public final String getUrl(String key) {
        return urls.get(key);
    }

    /**
     * True for any stored code, even when getOptionalFeature would return null because no variant
     * matches.
     */
    public final boolean hasOptionalFeature(String code) {
        return optionalFeatures.containsKey(code);
    }

    public final JSONObject getOptionalFeature(String code) {
        return findFeature(this.optionalFeatures, code);
    }

    /**
     * Returns the feature stored under the given code. An array of variants is resolved
     * to the first one whose "target" entries all match the target params, or else to
     * the last variant without a target.
     */
    private JSONObject findFeature(Map<String, Object> map, String code) {
        JSONObject result = null;
        // Target params are read on each call, so results follow the ApiEndpoints state at that
        // moment.
        Map<String, String> params = ApiEndpoints.getTargetParams();
        try {
            if (!map.containsKey(code)) {
                return null;
            }

            Object node = map.get(code);
            if (node instanceof JSONObject) {
                result = (JSONObject) node;
            } else if (node instanceof JSONArray) {
                // toList turns each variant into a Map and its target arrays into Lists, which the
                // casts below rely on.
                final List<Object> list = toList((JSONArray) node);
                boolean found = false;
                // The loop stops at the first targeted variant that fully matches. Untargeted
                // variants only overwrite result, so without a match the last untargeted one is
                // returned, or null if there is none. Example: [{url:a}, {target:{country:[US]},
                // url:b}] gives b with country=US and a with country=DE.
                for (Iterator<Object> i = list.iterator(); i.hasNext() && !found; ) {
                    Map<String, Object> variant = (Map<String, Object>) i.next();
                    if (!variant.containsKey("target")) {
                        result = JsonConverter.toJson(variant);
                    } else {
                        Map<String, List<String>> targets = (Map<String, List<String>>) variant.get("target");
                        Iterator<String> iter;
                        for (iter = targets.keySet().iterator(); iter.hasNext(); ) {
                            String key = iter.next();
                            List<String> values = targets.get(key);
                            String paramValue = params.get(key);
                            // For a key equal to subid ignoring case, the value compared is
                            // ApiEndpoints.getSubId(), yet the key itself must still be present in
                            // params.
                            if(key.equalsIgnoreCase("subid")) {
                                paramValue = ApiEndpoints.getSubId();
                            }
                            if (params.keySet().contains(key)
                                    && values.contains(paramValue)) {
                                // result is set only after the last target key has matched; a
                                // variant with an empty target map never matches.
                                if (!iter.hasNext()) {
                                    result = JsonConverter.toJson(variant);
                                    found = true;
                                }
                            } else {
                                // A single key that is absent, or whose list lacks the value,
                                // rejects this variant and moves on to the next.
                                break;
                            }
                        }
                    }
                }
                new StringBuilder().append("getFeature, key: ").append(code)
                        .append(" target: ").append(params.toString())
                        .append(" return JSON: ").append(result.toString());
            }
        } catch (Exception e) {
            result = null;
            new StringBuilder().append("Exception:").append(e.getMessage());
        }
        return result;
    }

    /**
     * Recursively converts a JSONObject into a Map, with nested arrays as Lists and objects as
     * Maps; other values stay as the JSON library returned them.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}

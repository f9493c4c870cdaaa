/*
 * Static holder for the build parameters and the current FeatureConfig; its lookups prefer config
 * or ConfigLoader values and fall back to build parameters. create must run first. It stores the
 * application context and parameters, installs the config that ConfigLoader returns, and starts
 * refresh. refresh fills the config URL template with the target parameters and fetches it on a
 * single background thread. A 2xx body that parses is installed and cached; then, whether or not
 * that worked, notifyListeners is posted to the main thread. A config that fails to parse keeps
 * the previous one, or the built-in fallback when none is set yet.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.android.support.logging.ConfigLoader;
import com.seldedex.android.support.logging.DeviceInfo;
import com.seldedex.android.support.logging.LocaleInfo;
import com.seldedex.android.support.logging.TemplateFiller;
import com.seldedex.android.support.network.HttpClient;
import com.seldedex.android.support.network.HttpResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Holds the build parameters and the current FeatureConfig, and refreshes the config from the
 * config server (params "configUrl").
 */
public final class ApiEndpoints {
    /**
     * Used only while no config is installed and the given JSON does not parse.
     */
    private static final String FALLBACK_CONFIG = "{\"features\":{\"search\":{\"ocode\":\"\",\"url\":\"http://localhost/?o\"},"
            + "\"ss\":{\"defaultLang\":\"en\"}},\"optionalFeatures\":{}}";
    /**
     * One thread, so refreshes run one after another and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Extra target parameters such as abtest, guarded by their own lock because addTargeting and
     * getTargetParams may run on different threads.
     */
    private static final Map<String, String> targeting = new HashMap<>();
    private static ApiEndpoints instance;
    private static Context context;
    /**
     * Replaced whole by create when buildParams is non-null; otherwise it stays empty and every
     * params lookup returns null.
     */
    private static Map<String, String> params = new HashMap<>();
    /**
     * volatile, so a config installed by the refresh thread is seen by readers on other threads.
     */
    private static volatile FeatureConfig config;

    private ApiEndpoints() {
    }

    /**
     * Called from the ConfigManager constructor: it must not call ConfigManager.getInstance.
     */
    public static synchronized ApiEndpoints create(Context ctx, Map<String, String> buildParams) {
        context = ctx.getApplicationContext();
        if (buildParams != null) {
            params = buildParams;
        }
        instance = new ApiEndpoints();
        // Installs the loaded config synchronously, so getConfig has a value when create returns.
        setConfig(ConfigLoader.getInstance().loadConfig(context));
        // The Future is dropped; create does not wait for the network.
        refresh();
        return instance;
    }

    public static ApiEndpoints getInstance() {
        return instance;
    }

    /**
     * Returns true only when the JSON built a FeatureConfig; refresh uses this to decide whether
     * to cache the body.
     */
    private static boolean setConfig(String json) {
        try {
            config = new FeatureConfig(context, new JSONObject(json));
            return true;
        } catch (Exception e) {
            // Falls back only while no config is set, so an existing config survives a bad
            // download.
            if (config == null) {
                setConfig(FALLBACK_CONFIG);
            }
            return false;
        }
    }

    /**
     * Fetches the config on a background thread, caches it where ConfigLoader looks first, then
     * hands the current config to the ConfigListeners on the main thread.
     */
    public static Future<?> refresh() {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                // Without a configUrl no request is made, but listeners are still notified below.
                String url = params.get("configUrl");
                if (url != null) {
                    try {
                        HttpResult result = HttpClient.get(TemplateFiller.fill(url, getTargetParams()));
                        // Only a 2xx body that parses is cached; a 404 or broken JSON leaves both
                        // config and cache unchanged.
                        if (result.statusCode >= 200 && result.statusCode < 300 && result.body != null
                                && setConfig(result.body.toString())) {
                            // The key comes from ConfigLoader.buildConfigFileName, so writer and
                            // loader agree on it.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString(ConfigLoader.buildConfigFileName(context.getPackageName()),
                                            result.body.toString()).apply();
                        }
                    } catch (Exception e) {
                        new StringBuilder("=> config refresh failed: ").append(e.getMessage());
                    }
                }
                // Posted to the main looper, so listeners run on the UI thread, also after a
                // failed or skipped fetch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The ConfigManager lookup sits only in this posted task, never directly
                        // in create, whose caller is the ConfigManager constructor.
                        ConfigManager.getInstance(context).notifyListeners();
                    }
                });
            }
        });
    }

    public static FeatureConfig getConfig() {
        return config;
    }

    public static String getPartnerId() {
        // Lookup order: ConfigLoader value, then the partner_id preference, then
        // partner_id_from_ref, then the build parameter partnerId.
        String partnerId = ConfigLoader.getInstance().partnerId;
        // The context check lets this run before create without reading preferences.
        if (partnerId == null && context != null) {
            partnerId = PreferenceManager.getDefaultSharedPreferences(context).getString("partner_id",
                    PreferenceManager.getDefaultSharedPreferences(context).getString("partner_id_from_ref", null));
        }
        return partnerId != null ? partnerId : params.get("partnerId");
    }

    public static String getSubId() {
        String subId = ConfigLoader.getInstance().subId;
        return subId != null ? subId : params.get("subId");
    }

    /** The package name, which UpdateManager hands to getLaunchIntentForPackage. */
    public static String getAppKey() {
        // Needs create to have run, since context is null before it.
        return context.getPackageName();
    }

    public static boolean isEnabled() {
        return ConfigLoader.getInstance().enabled;
    }

    public static String getBrand() {
        return params.get("brand");
    }

    public static String getFlavor() {
        return params.get("FLAVOR");
    }

    public static String getBuid() {
        return params.get("buid");
    }

    public static boolean isHomePageEnabled() {
        // Only the exact string true enables it; a missing or any other value means false.
        return "true".equals(params.get("homePageEnabled"));
    }

    public static Map<String, String> getTargetParams() {
        Map<String, String> target = new HashMap<>();
        target.put("country", LocaleInfo.getCountry());
        target.put("language", Locale.getDefault().getLanguage());
        target.put("partnerId", getPartnerId());
        target.put("subid", getSubId());
        // 0 is used while no context is set, that is before create.
        target.put("versionCode", context == null ? "0" : String.valueOf(AppInfo.getVersionCode(context)));
        target.put("manufacturer", DeviceInfo.getManufacturer());
        target.put("model", DeviceInfo.getModel());
        synchronized (targeting) {
            // Targeting entries are added last, so they override a built-in key of the same name.
            target.putAll(targeting);
        }
        return target;
    }

    public static void addTargeting(String abtestId) {
        synchronized (targeting) {
            targeting.put("abtest", abtestId);
        }
    }

    public static String getLogEndpoint() {
        String url = config == null ? null : config.getUrl("log");
        // The config's log URL wins; the build parameter is the fallback.
        return url != null ? url : params.get("logEndpoint");
    }

    public static String getUpdateUrl() {
        String url = config == null ? null : config.getUrl("update");
        if (url == null) {
            url = params.get("updateUrl");
        }
        Map<String, String> values = new HashMap<>();
        // Unlike getLogEndpoint, this needs create to have run, because it reads context.
        values.put("packageName", context.getPackageName());
        values.put("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        values.put("partnerId", getPartnerId());
        values.put("subId", getSubId());
        // null when neither the config nor params give a URL; otherwise its placeholders are
        // filled from values.
        return url == null ? null : TemplateFiller.fill(url, values);
    }
}

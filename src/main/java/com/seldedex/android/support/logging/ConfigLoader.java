package com.seldedex.android.support.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Singleton that finds this package's config file. It keeps the partnerId and subId parsed from
 * the file name.
 */
public class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getSimpleName();
    private static ConfigLoader instance = null;
    public String configDir = "/etc/apn/config";
    public boolean enabled = true;
    public String partnerId = null; // the partnerId taken from the conf file name, or null if not present
    public String subId = null;     // the subId taken from the conf file name, or null if not present


    private ConfigLoader() {
        // Set the configDir to be read from the AppConfig parameters if available
        if (AppConfig.params.containsKey("systemConfigDir")) {
            configDir = AppConfig.params.get("systemConfigDir");
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ConfigLoader getInstance() {

        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * Load the config from either the shared preference, or from a configuration file in the system
     * or external storage directory.
     */
    public final String loadConfig(Context context) {
        String root = context.getPackageName();

        // look up from the shared pref first
        String confFile = buildConfigFileName(root);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Content is cached under the conf file name, with partnerId and subId under suffixed
        // keys, so a cache hit restores all three without touching disk.
        String result = preferences.getString(confFile, null);

        if (result != null) {
            partnerId = preferences.getString(confFile + ".partnerId", null);
            subId = preferences.getString(confFile + ".subId", null);
            new StringBuilder("=> return JSON from shared pref id: ").append(confFile).append(" content: ").append(result);
            return result;
        }

        // look up the system configuration directory
        String location = configDir;
        // Pattern.quote keeps the dots literal, so "com.example.app" matches
        // "com.example.app_42.conf" but not "comXexample.app.conf".
        String preferSuffix = Pattern.quote(root) + ".*\\.conf";
        String configName = FileUtils.findConfigFile(location, preferSuffix);

        if (configName == null) {
            List<String> prefixes = new ArrayList<String>(2);
            prefixes.add(root);
            // Last package segment, e.g. "app" for "com.example.app". A name without a dot gives
            // lastIndexOf -1, so the whole name is tried twice.
            prefixes.add(root.substring(root.lastIndexOf(".") + 1));
            for (String prefix : prefixes) {

                if (ApiEndpoints.getBrand() != null)
                    preferSuffix = prefix + "_" + ApiEndpoints.getBrand() + ".*" + "conf";
                else preferSuffix = Pattern.quote(prefix) + ".*\\.conf";

                // Not found under the system dir, then search it in the external storage dir
                location = getExternalConfigDir();
                configName = FileUtils.findConfigFile(location, preferSuffix);

                new StringBuilder("=> checking external storage: ").append(location).append(" regex: ").append(preferSuffix)
                        .append(" result: ").append(configName);
                if (configName != null) break;
            }
        }

        // return null if no configName
        if (configName == null) return null;

        String confPath = location + File.separator + configName;
        int index = configName.indexOf(".conf");
        if (index >= 0) { // retrieve the partnerId if feasible
            // "app_42_7.conf" gives partnerId "42" and subId "7". With fewer parts the fields keep
            // whatever value they held before.
            String[] sp = configName.substring(0, index).split("_");
            if (sp.length > 1) partnerId = sp[1];
            if (sp.length > 2) subId = sp[2];
            new StringBuilder("=> partnerId: ").append(partnerId).append(" subId: ").append(subId);
        }

        result = FileUtils.readFile(confPath);

        // Only a successful read is cached. Later calls return the cached copy even if the file on
        // disk changes.
        if (result != null) {
            new StringBuilder("=> Read buffer: ").append(result).append(" from path: ").append(confPath);
            preferences.edit().putString(confFile, result).putString(confFile + ".partnerId", partnerId)
                    .putString(confFile + ".subId", subId).apply();
        }
        return result;
    }

    /**
     * "com.example.app" with brand "x" and flavor "y" gives "com.example.app_x_y.conf". Null or
     * empty parts are skipped.
     */
    public static String buildConfigFileName(String packageName) {
        String brand = ApiEndpoints.getBrand();
        String flavor = ApiEndpoints.getFlavor();
        StringBuilder confFile = new StringBuilder(packageName);
        if (brand != null && !TextUtils.isEmpty(brand)) confFile.append("_").append(brand);
        if (flavor != null && !TextUtils.isEmpty(flavor)) confFile.append("_").append(flavor);
        confFile.append(".conf");
        new StringBuilder("=> confFile: ").append(confFile);
        return confFile.toString();
    }

    /**
     * Creates <storage>/apn if it is absent. The same path is returned whether or not mkdir
     * succeeded.
     */
    public static String getExternalConfigDir() {
        String configDir =
                Environment.getExternalStorageDirectory().getPath() + File.separator + "apn";
        File f = new File(configDir);
        if (!f.exists()) f.mkdir();
        return configDir;
    }
}

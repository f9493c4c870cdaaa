package com.seldedex.mobile.browser;

/**
 * Build constants (Maven does not generate this class). The static String fields become
 * AppConfig.params; the server URLs point at the local replacement server (stubs/).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.seldedex.mobile.browser";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    /** Folder of the default .conf, relative to the project folder the host runs in. */
    public static final String systemConfigDir = "src/main/config";
    public static final String configUrl = "http://127.0.0.1:8080/config";
    public static final String logEndpoint = "http://127.0.0.1:8080/log";
    public static final String updateUrl = "http://127.0.0.1:8080/update?package={packageName}&versionCode={versionCode}";
}

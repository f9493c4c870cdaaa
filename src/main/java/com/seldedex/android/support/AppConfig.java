/*
 * Global static configuration maps, each null until some code assigns it; ConfigManager and
 * CrashReporter read params.
 */
package com.seldedex.android.support;

import java.util.List;
import java.util.Map;

public final class AppConfig {
    public static Map<String, String> params;
    public static Map<String, String> extras;
    public static Map<String, List<String>> paramLists;
}

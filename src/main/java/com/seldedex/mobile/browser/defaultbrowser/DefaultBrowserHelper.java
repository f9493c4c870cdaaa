package com.seldedex.mobile.browser.defaultbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Finds which app opens web links by default, and builds the web link intent that lets the user
 * choose one.
 */
public final class DefaultBrowserHelper {
    /**
     * Both methods use this one link, so the default that is looked up and the chooser that is
     * launched concern the same kind of URL.
     */
    private static final String WEB_URL = "http://www.example.com";

    /**
     * The package that a plain http link resolves to, or "Error" when nothing resolves it.
     */
    public static String getDefaultBrowserPackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_URL)), PackageManager.MATCH_DEFAULT_ONLY);
        // With no resolvable activity this returns "Error". If no default is set, the package
        // returned may be the system's chooser rather than a browser.
        if (info == null || info.activityInfo == null) {
            return "Error";
        }
        return info.activityInfo.packageName;
    }

    public static Intent createBrowserIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_URL));
        // NEW_TASK lets a context that is not an Activity start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

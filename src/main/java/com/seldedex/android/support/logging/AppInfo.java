/*
 * Gathers facts about the running app from the package manager. Each getter turns a failed lookup
 * into a fixed fallback ("NotAvailable" or 0) instead of throwing, so callers can log the values
 * without handling errors.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public final class AppInfo {

    /** Root of the shared storage; download paths are shown and typed below it. */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();

    /**
     * Returns the installer package name upper-cased, so "com.example.store" becomes
     * "COM.EXAMPLE.STORE". A null answer or any exception gives "NotAvailable".
     */
    public static String getInstallerPackageName(Context context) {

        String result = null;

        try {
            final String thisPackage = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            result =  pm.getInstallerPackageName(thisPackage);
        } catch (Exception e) {
            // ignored
        }

        if (result == null) result = "NotAvailable";
        else result = result.toUpperCase();

        return result;
    }


    /**
     * Any exception leaves "NotAvailable", but a package that declares no version name returns
     * null as read.
     */
    public static String getVersionName(Context context) {
        String result = "NotAvailable";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            //ignored
        }
        return result;
    }


    /**
     * Returns the package's version code, or 0 when the lookup throws a not-found or runtime
     * exception.
     */
    public static int getVersionCode(Context context) {

        PackageInfo pkgInfo = null;

        try {
            pkgInfo = context.
                    getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            new StringBuilder("Unable to get the version code. e:").append(e.getMessage());
        } catch (RuntimeException rte) {
            new StringBuilder("Unable to get the version code. e:").append(rte.getMessage());
        }

        return (pkgInfo != null) ? pkgInfo.versionCode : 0;
    }


}

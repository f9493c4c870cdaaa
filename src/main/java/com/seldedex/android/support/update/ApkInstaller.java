/*
 * Installs an APK for this app in one of two ways: silently through a PackageInstaller session, or
 * by handing the file to the system installer screen. installApk accepts the archive only if its
 * package name and signing certificates match the installed app. It then streams the file into a
 * session and commits it with a broadcast to UpgradeReceiver for the result. launchInstaller opens
 * a view intent instead. Both record the chosen route under install_method_actual in shared
 * preferences, where UpdateFunnelTracker reads it, and canInstallDirectly decides whether the
 * silent route can be used.
 */
package com.seldedex.android.support.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.seldedex.android.support.logging.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Installs given APK file.
 */
final class ApkInstaller {

    private static ApkInstaller instance;
    private final PackageManager packageManager;
    final Context context;

    private ApkInstaller(Context ctxt) {
        // Only the application context is kept, so this long-lived singleton holds no reference to
        // the caller's Activity or Service.
        context = ctxt.getApplicationContext();
        packageManager = context.getPackageManager();
    }

    /**
     * Later calls ignore their argument and return the instance created by the first call.
     */
    public static ApkInstaller getInstance(Context ctxt) {
        if (instance == null) {
            instance = new ApkInstaller(ctxt);
        }
        return instance;
    }

    /**
     * Returns true once the session is committed. The install outcome itself arrives later through
     * the UpgradeReceiver broadcast. Any exception, including a package or signature mismatch,
     * abandons the session, reports a DI_FAILED step carrying the exception message, and returns
     * false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean installApk(String apkLocalPath) {
        boolean success = true;
        PackageInstaller.Session session = null;
        // The route is recorded before any check, so a failure reported below already carries the
        // direct method.
        context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit().putString("install_method_actual", "direct").apply();

        try {
            // The package must be this application, signed with the same certificates
            if (!matchesInstalledPackage(apkLocalPath)) {
                throw new SecurityException("APK package or signature does not match the installed application");
            }

            // Prepare a session to write to
            PackageInstaller packageInstaller = packageManager.getPackageInstaller();
            // MODE_FULL_INSTALL makes the streamed APK replace the whole app instead of adding to
            // the existing package.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            // Open the package and get the size
            File file = new File(apkLocalPath);
            // A missing path gives a size of 0. The FileInputStream below then throws, and the
            // catch abandons the session.
            long packageSize = file.isFile() ? file.length() : 0;
            InputStream in = new FileInputStream(apkLocalPath);
            OutputStream out = null;

            // Copy it
            try {
                // The declared size lets the installer reserve space. The name only labels this
                // stream inside the session.
                out = session.openWrite("com_seldedex_mobile_update_session", 0, packageSize);
                int total = 0, c;
                byte[] buffer = new byte[65536];
                while ((c = in.read(buffer)) != -1) {
                    total += c;
                    out.write(buffer, 0, c);
                }
                // fsync pushes the written bytes to storage before the session is committed.
                session.fsync(out);
                new StringBuilder().append("APK streamed: ").append(total).append(" bytes");
            } finally {
                FileUtils.closeQuietly(out);
                FileUtils.closeQuietly(in);
            }

            // create broadcast based pending intent to return the result
            Intent intent = new Intent(context, UpgradeReceiver.class);
            // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // installs and updates it rather than creating another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 21, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Commit the session, return to intent filter
            session.commit(pendingIntent.getIntentSender());
            // close releases this process's handle only; the committed session carries on in the
            // system.
            session.close();
        } catch (Exception e) {
            // A failed session is dropped with its staged data
            if (session != null) session.abandon();
            new StringBuilder().append("Error during App install. e:").append(e.getMessage());
            // installInfo is shared tracker state. It is filled only for this DI_FAILED step and
            // reset to empty, so later steps carry no stale message.
            UpdateFunnelTracker tracker = UpdateFunnelTracker.getInstance();
            tracker.installInfo = e.getMessage();
            tracker.trackStep(context, "DI_FAILED");
            tracker.installInfo = "";
            success = false;
        }
        return success;
    }

    /**
     * The archive's package name must equal this app's, and both signature arrays are compared as
     * sets. Order and duplicates therefore do not matter, but every certificate must appear on
     * both sides. An unparsable archive, or missing signatures on either side, yields false.
     * NameNotFoundException is left to installApk's catch.
     */
    private boolean matchesInstalledPackage(String apkLocalPath) throws PackageManager.NameNotFoundException {
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkLocalPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return installedInfo.signatures != null
                && new HashSet<>(Arrays.asList(installedInfo.signatures))
                        .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
    }

    /**
     * Does nothing for a null or empty path. Otherwise it opens the system installer screen
     * through a file URI. The file is first made executable for everyone, and readable for
     * everyone only if that step succeeded. A missing installer activity is caught and nothing
     * further happens.
     */
    @SuppressLint("SetWorldReadable")
    public void launchInstaller(String apkLocalPath) {
        if (apkLocalPath == null || apkLocalPath.isEmpty()) {
            return;
        }

        context.getSharedPreferences("com.seldedex.support.update.manager.prefs", Context.MODE_PRIVATE).edit().putString("install_method_actual", "android").apply();

        File file = new File(apkLocalPath);
        if (file.setExecutable(true, false)) {
            file.setReadable(true, false);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkLocalPath)), "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // launch app installer
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new StringBuilder().append("Error during App install. e:").append(e.getMessage());
        }
    }

    /**
     * All three conditions must hold. The app must be system, updated system, or isPrivileged
     * (read from a raw bit of the flags). It must hold INSTALL_PACKAGES. The device must run
     * Lollipop or later, where PackageInstaller exists. For example, an ordinary user app returns
     * false even on a new device.
     */
    public boolean canInstallDirectly() {
        ApplicationInfo info = context.getApplicationInfo();
        boolean isPrivileged = (info.flags & 0x40000000) != 0;
        boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean isUpdatedSystem = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        boolean isSystemApp = isPrivileged || isSystem || isUpdatedSystem;

        // check package install permission
        boolean hasInstallPermission = (packageManager.checkPermission(Manifest.permission.INSTALL_PACKAGES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        return isSystemApp && hasInstallPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

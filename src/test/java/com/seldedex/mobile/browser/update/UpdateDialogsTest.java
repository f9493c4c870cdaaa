/*
 * Runs the update dialogs against a local server. checkForUpdate writes an APK that the server
 * offers as version 2, points "updateUrl" at the server and builds a fresh UpdateDialogManager
 * with a foreground activity. It then runs the CHECK_UPDATE service intent, after which the first
 * dialog shows. Each service intent the UI starts is run by hand through
 * UpdateService.onHandleIntent, and press checks each dialog's title before pressing one of its
 * buttons. The tests follow accept-then-install, decline, and a failed download with retry and no
 * network, and read the "update_funnel" preference along the way.
 */
package com.seldedex.mobile.browser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.SdkRule;
import com.seldedex.android.support.update.UpdateService;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {
    @Rule public SdkRule sdk = new SdkRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Stays null if a test fails before starting it, which is why stopServer checks for null.
     */
    private LocalServer server;
    private File apkFile;
    private Application app;
    private UpdateDialogManager manager;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The local server offers version 2; the resumed activity's check shows the first dialog. */
    private void checkForUpdate(String apk) throws Exception {
        app = RuntimeEnvironment.getApplication();
        File files = temp.newFolder();
        // The file sits in an "update" folder under the server's root, named for the package and
        // version 2.
        apkFile = new File(files, "update/com.seldedex.mobile.browser-2.apk");
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), "version 2 of the app".getBytes());
        server = new LocalServer(files, temp.newFolder());
        // {packageName} and {versionCode} are left as placeholders for the update code to fill.
        AppConfig.params.put("updateUrl", server.start(0) + "/update?package={packageName}&versionCode={versionCode}");
        Field instance = UpdateDialogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager, so no state left by
        // another test is reused.
        instance.set(null, null);
        manager = UpdateDialogManager.getInstance(app);
        // The dialogs need a live activity to show on.
        manager.activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        manager.updateManager.inForeground = true;
        // showUpdateUi starts the check service, whose intent runService picks up next.
        manager.updateManager.showUpdateUi();
        // After the check the file is overwritten with apk, so bytes other than the offered ones,
        // such as "tampered", make the later download fail.
        runService("CHECK_UPDATE");
        Files.write(apkFile.toPath(), apk.getBytes());
    }

    private void runService(String action) throws Exception {
        // The next started service must carry the expected action, so a step out of order fails
        // here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.seldedex.support.update.service.intent.action." + action, intent.getAction());
        // onHandleIntent is not public, so reflection is used; calling it directly runs the
        // service's work on this thread.
        Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(UpdateService.class, intent).create().get(), intent);
        // Idling delivers what the service posted to the main thread, so the next dialog is
        // showing when press looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the shown dialog's title and presses one of its buttons. */
    private void press(int title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any pressed button must dismiss its dialog.
        assertFalse(dialog.isShowing());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.seldedex.support.update.manager.prefs", 0);
    }

    @Test
    public void acceptDownloadsAndContinueInstalls() throws Exception {
        checkForUpdate("version 2 of the app");
        // a system app with the install permission installs without the system installer
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        // A system app (FLAG_SYSTEM set just above) that also requests INSTALL_PACKAGES is the
        // case that takes the direct install path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INSTALL_PACKAGES};
        // An update has been offered, so "update_funnel" is set.
        assertNotNull(prefs().getString("update_funnel", null));
        press(R.string.update_title, DialogInterface.BUTTON_POSITIVE);
        runService("DOWNLOAD_APK");
        press(R.string.install_ready_title, DialogInterface.BUTTON_POSITIVE);
        // The install goes to the DIRECT_INSTALL service action rather than to the system
        // installer.
        assertEquals("com.seldedex.support.update.service.intent.action.DIRECT_INSTALL",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void declineDefersThePrompt() throws Exception {
        checkForUpdate("version 2 of the app");
        press(R.string.update_title, DialogInterface.BUTTON_NEGATIVE);
        // Declining clears "update_funnel".
        assertNull(prefs().getString("update_funnel", null));
        Dialog shown = ShadowDialog.getLatestDialog();
        manager.updateManager.showUpdateUi();
        shadowOf(Looper.getMainLooper()).idle();
        // Asking again right after a decline shows no new dialog, so the latest dialog is still
        // the declined one.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadOffersRetryAndCancel() throws Exception {
        checkForUpdate("tampered");
        press(R.string.update_title, DialogInterface.BUTTON_POSITIVE);
        runService("DOWNLOAD_APK");
        // Retry starts another DOWNLOAD_APK, run below with no active network.
        press(R.string.download_failed, DialogInterface.BUTTON_POSITIVE);
        // without a network the dialog says so
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        runService("DOWNLOAD_APK");
        press(R.string.no_internet_title, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling clears "update_funnel" and starts no further service.
        assertNull(prefs().getString("update_funnel", null));
        assertNull(shadowOf(app).getNextStartedService());
    }
}

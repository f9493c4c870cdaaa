/*
 * Robolectric tests of the in-app update flow. checkForUpdate serves version 2 from a local
 * server, runs the check service by hand and expects one "update available" prompt. The tests then
 * set the handler state and run the download service, or call the manager directly. UI callbacks
 * are recorded as strings in ui, and started services and activities are read from the shadow
 * application.
 */
package com.seldedex.android.support.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.SdkRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule public SdkRule sdk = new SdkRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The served APK bytes; assertInstallerStarted compares the installed file against them.
     */
    private final byte[] apk = "version 2 of the app".getBytes();
    private final List<String> ui = new ArrayList<>();
    private LocalServer server;
    private File apkFile;
    private Application app;
    private ActivityUpdateHandler handler;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Serves version 2 from the local server and shows the update UI as a resumed activity does. */
    private void checkForUpdate() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File files = temp.newFolder();
        // The check records a checksum of these bytes, so changing the file afterwards makes the
        // download fail verification.
        apkFile = new File(files, "update/com.seldedex.mobile.browser-2.apk");
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), apk);
        server = new LocalServer(files, temp.newFolder());
        // The placeholders are filled by the update code, as in ConfigLoadTest, where they become
        // the package name and version code 1.
        AppConfig.params.put("updateUrl", server.start(0) + "/update?package={packageName}&versionCode={versionCode}");

        // Each override records a fixed string instead of showing UI, so tests can assert the
        // order of prompts.
        handler = new ActivityUpdateHandler(app) {
            @Override
            protected void onUpdateAvailable(Activity activity) {
                ui.add("update available");
            }

            @Override
            protected void onInstallReady(Activity activity) {
                ui.add("install ready");
            }

            @Override
            protected void onDownloadFailed(Activity activity) {
                ui.add("download failed");
            }
        };
        handler.activity = Robolectric.buildActivity(Activity.class).get();
        // The manager shows update UI only while in the foreground, so the test marks it that way
        // before asking.
        handler.updateManager.inForeground = true;
        handler.updateManager.showUpdateUi();
        // The prompt is expected only after the check service runs.
        runService("CHECK_UPDATE");
        assertEquals(Arrays.asList("update available"), ui);
        // Resets the handler state so each test sets the state it needs.
        handler.state.set(0);
    }

    /** Runs the service the app started, as the system would. */
    private void runService(String action) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.seldedex.support.update.service.intent.action." + action, intent.getAction());
        // Builds the service and calls onHandleIntent directly, so it runs at once on the test
        // thread; idling the looper then delivers the UI callbacks.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertInstallerStarted() throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must point at a file whose bytes equal the served APK.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void acceptedUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        checkForUpdate();
        handler.state.set(1);
        runService("DOWNLOAD_APK");
        assertInstallerStarted();
        // Once the installer is started, no further service is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadWithWrongChecksumFailsAndRetryInstalls() throws Exception {
        checkForUpdate();
        Files.write(apkFile.toPath(), "tampered".getBytes());
        handler.state.set(1);
        runService("DOWNLOAD_APK");
        assertEquals(Arrays.asList("update available", "download failed"), ui);
        // The download failed, so no installer activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        Files.write(apkFile.toPath(), apk);
        handler.state.set(5);
        // After the file is restored, another download run reaches the installer.
        runService("DOWNLOAD_APK");
        assertInstallerStarted();
    }

    @Test
    public void recordedUpdateIsOfferedNotStarted() throws Exception {
        checkForUpdate();
        UpdateManager manager = handler.updateManager;
        // Recording an update that is already known offers it again without starting the download
        // service.
        manager.recordUpdate(manager.downloadUrl, manager.md5Checksum);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("update available", "update available"), ui);
    }

    @Test
    public void deferredPromptIsNotShownAgain() throws Exception {
        checkForUpdate();
        handler.state.set(2);
        handler.updateManager.showUpdateUi();
        shadowOf(Looper.getMainLooper()).idle();
        // With state 2, the second showUpdateUi call adds no prompt.
        assertEquals(Arrays.asList("update available"), ui);
    }

    @Test
    public void packageReplacedCompletesTheUpdate() {
        app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only marks the completion as pending in APN_SUPPORT_PREFS.
        assertEquals(true, app.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE).getBoolean("update_complete_pending", false));
    }
}

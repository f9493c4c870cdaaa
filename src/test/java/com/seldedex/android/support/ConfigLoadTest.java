/*
 * Robolectric tests of how app configuration is loaded. They cover the shipped local config read
 * at start-up, a refresh from a local HTTP server that reaches registered listeners and endpoint
 * getters, a failed refresh that keeps the old config, and the loader's file-name and
 * preference-cache lookup. Each test starts from fresh SDK singletons through SdkRule. Tests that
 * start a LocalServer stop it afterwards.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.seldedex.android.support.logging.ConfigLoader;
import com.seldedex.mobile.browser.BrowserApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {
    /**
     * Resets the SDK singletons and reruns application onCreate before each test, so the start-up
     * config check sees a fresh load.
     */
    @Rule public SdkRule sdk = new SdkRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void defaultConfigIsLoadedAtStartAndServerConfigReachesTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(BrowserApp.class, app.getClass());
        // BrowserApp loaded the shipped .conf before any activity
        assertEquals("LOCAL", ConfigManager.getConfig().searchCode);

        // Serves the stub files under stubs/server; the second folder is scratch space the server
        // writes into.
        server = new LocalServer(new File("stubs/server"), temp.newFolder());
        String url = server.start(0);
        // The refresh fetches from whatever configUrl holds at call time, so it must be set before
        // refresh().
        AppConfig.params.put("configUrl", url + "/config");
        final List<FeatureConfig> received = new ArrayList<>();
        LifecycleDispatcher.getInstance(app).addConfigListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(FeatureConfig config) {
                received.add(config);
            }
        });

        // get() blocks until the refresh finishes; idling the main looper then runs queued
        // main-thread work, such as the listener delivery read below.
        ApiEndpoints.refresh().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A listener may receive more than one config, so only the latest entry is checked.
        FeatureConfig config = received.get(received.size() - 1);
        assertEquals("SERVER", config.searchCode);
        assertEquals(url + "/log", ApiEndpoints.getLogEndpoint());
        // The update URL comes back with the package name and version code filled in, here version
        // 1.
        assertEquals(url + "/update?package=com.seldedex.mobile.browser&versionCode=1", ApiEndpoints.getUpdateUrl());
        // cached where the loader looks first
        assertEquals("SERVER", new FeatureConfig(app, new org.json.JSONObject(ConfigLoader.getInstance().loadConfig(app))).searchCode);
    }

    @Test
    public void failedRefreshKeepsTheConfigAndStillNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points at a loopback port where the fetch is expected to fail, so the refresh has no new
        // config to apply.
        AppConfig.params.put("configUrl", "http://127.0.0.1:1/config");
        final List<FeatureConfig> received = new ArrayList<>();
        LifecycleDispatcher.getInstance(app).addConfigListener(new ConfigListener() {
            @Override
            public void onConfigLoaded(FeatureConfig config) {
                received.add(config);
            }
        });
        ApiEndpoints.refresh().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Listeners are still notified and get the shipped LOCAL config rather than nothing.
        assertEquals("LOCAL", received.get(received.size() - 1).searchCode);
    }

    @Test
    public void variantsMatchingNothingLeaveTrackingUnsetAndRefuseAConfigWithoutSearch() throws Exception {
        File files = temp.newFolder();
        String config = new String(Files.readAllBytes(new File("stubs/server/config.json").toPath()), "UTF-8");
        // Adds a tracking feature whose only variant targets the country "none", so no variant
        // matches and trackingId stays null.
        Files.write(new File(files, "config.json").toPath(), config.replace("\"features\": {",
                "\"features\": {\"tracking\": [{\"target\": {\"country\": [\"none\"]}, \"cbid\": \"c1\"}],").getBytes("UTF-8"));
        server = new LocalServer(files, temp.newFolder());
        AppConfig.params.put("configUrl", server.start(0) + "/config");
        ApiEndpoints.refresh().get();
        assertEquals("SERVER", ApiEndpoints.getConfig().searchCode);
        assertNull(ApiEndpoints.getConfig().trackingId);

        try {
            // Renaming the "search" key removes it from the JSON, so the constructor must throw
            // JSONException.
            new FeatureConfig(RuntimeEnvironment.getApplication(), new JSONObject(config.replace("\"search\"", "\"other\"")));
            fail("config without search was built");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void partnerFileIsFoundAndItsIdsSurviveTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = temp.newFolder();
        // The name adds partner and sub ids after the package name (_p42_s7), which loadConfig
        // reads into the loader's fields.
        File conf = new File(dir, "com.seldedex.mobile.browser_p42_s7.conf");
        Files.copy(new File("src/main/config/com.seldedex.mobile.browser.conf").toPath(), conf.toPath());
        ConfigLoader loader = ConfigLoader.getInstance();
        loader.configDir = dir.getPath();
        // Clearing the default preferences drops any cached config, so the first load has to come
        // from the file.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        loader.partnerId = null;

        String first = loader.loadConfig(app);
        assertEquals("p42", loader.partnerId);
        assertEquals("s7", loader.subId);

        // With the file gone and the ids cleared, the second load must return the same text and
        // restore p42 and s7 from the cache.
        conf.delete();
        loader.partnerId = null;
        loader.subId = null;
        assertEquals(first, loader.loadConfig(app));
        assertEquals("p42", ApiEndpoints.getPartnerId());
        assertEquals("s7", ApiEndpoints.getSubId());
    }

    @Test
    public void noConfigAnywhereGivesNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigLoader loader = ConfigLoader.getInstance();
        // An empty directory plus cleared preferences leaves no source at all, so the loader
        // returns null rather than throwing.
        loader.configDir = temp.newFolder().getPath();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertNull(loader.loadConfig(app));
    }
}

/*
 * Checks that the speed-dial config manager holds the same config object the endpoints give, that
 * a "searchboxEnabled" value sent through the analytics tracker's listeners ends up as an int in
 * the browser settings, and that the built query URL carries the config's code.
 */
package com.seldedex.mobile.browser.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.listeners.AnalyticsTracker;
import com.seldedex.mobile.browser.bookmarks.BookmarksRule;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialConfigManagerTest {
    @Rule public BookmarksRule rule = new BookmarksRule();

    /**
     * Sends a one-entry map through the tracker's listeners, then reads "abSearchboxEnabled" back,
     * where -1 means nothing is stored, so each assertion sees the effect of exactly one
     * notification.
     */
    private static int searchboxSetting(Application app, String value) {
        AnalyticsTracker.getInstance().notifyListeners(app, Collections.singletonMap("searchboxEnabled", value));
        return BrowserSettings.getInstance(app).settingsPrefs.getInt("abSearchboxEnabled", -1);
    }

    @Test
    public void startPageConfigAndSearchBoxSettingReachTheConfigManager() {
        Application app = RuntimeEnvironment.getApplication();
        // BrowserApp handed the shipped config over
        assertSame(ApiEndpoints.getConfig(), SpeedDialConfigManager.getInstance().config);

        // Before any notification the key is absent, so the default -1 comes back.
        assertEquals(-1, BrowserSettings.getInstance(app).settingsPrefs.getInt("abSearchboxEnabled", -1));
        // Upper-case "FALSE" stores 0 and lower-case "true" stores 1, so letter case does not
        // decide the value.
        assertEquals(0, searchboxSetting(app, "FALSE"));
        assertEquals(1, searchboxSetting(app, "true"));
        // anything else leaves the setting as it was
        assertEquals(1, searchboxSetting(app, "maybe"));
    }

    @Test
    public void searchUrlEndingInTheCodeParameterGetsTheCode() {
        // the shipped config's search URL ends in "?o"
        String url = SpeedDialConfigManager.getInstance().buildQueryUrl();
        // The URL doubles as the failure message so a mismatch shows it; the config's URL ended in
        // "?o", so the code lands as that parameter's value ("o=LOCAL") before the fixed
        // "mgct=wid&" parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/search?o=LOCAL&mgct=wid&"));
    }
}

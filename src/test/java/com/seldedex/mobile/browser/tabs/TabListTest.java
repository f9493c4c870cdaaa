package com.seldedex.mobile.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TabListTest {
    private TabHostActivity host;
    private TabManager manager;

    @Before
    public void newTabManager() throws Exception {
        TabHostActivity.clearSingletons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        manager = TabManager.getInstance();
    }

    @After
    public void dropSettings() throws Exception {
        TabHostActivity.clearSingletons();
    }

    @Test
    public void tabsAreCreatedSelectedAndClosedInTheNormalAndTheIncognitoList() {
        TabList normal = manager.getTabList(false);
        TabList incognito = manager.getTabList(true);
        host.openTab(false, "http://a.example/");
        LightningView b = host.openTab(false, "http://b.example/");
        LightningView c = host.openTab(false, "http://c.example/");
        LightningView secret = host.openTab(true, "http://secret.example/");
        assertEquals(4, manager.getTabCount());
        assertSame(b, normal.findTab(b.id.toUpperCase()));
        assertSame(secret, incognito.getTab(0));
        assertNull(normal.findTab(secret.id));

        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        manager.thumbnails.cacheBitmap(c.id, thumbnail);
        assertSame(thumbnail, manager.thumbnails.getBitmap(c.id));

        // closing the selected last tab selects the one before it and drops its thumbnail from memory
        normal.removeTab(2, false);
        assertEquals(1, normal.currentIndex);
        assertNotSame(thumbnail, manager.thumbnails.getBitmap(c.id));
        // closing a tab before the selected one keeps the same tab selected
        normal.removeTab(0, false);
        assertSame(b, normal.getTab(normal.currentIndex));
        normal.removeTab(5, false);
        assertEquals(1, normal.getTabCount());

        incognito.removeTab(0, false);
        assertEquals(-1, incognito.currentIndex);
        assertEquals(1, manager.getTabCount());
        normal.clearTabs(false);
        assertEquals(-1, normal.currentIndex);
        assertEquals(0, manager.getTabCount());
    }

    @Test
    public void openTabsAreSavedForTheNextStart() {
        TabList normal = manager.getTabList(false);
        LightningView a = host.openTab(false, "http://a.example/");
        LightningView b = host.openTab(false, "http://b.example/page");
        normal.currentIndex = 0;

        normal.saveState(host);
        BrowserSettings settings = BrowserSettings.getInstance(host);
        // each entry is "<tab id> <url>"; MainActivity gives the id back to the restored tab
        assertEquals(a.id + " http://a.example/|$|SEPARATOR|$|" + b.id + " http://b.example/page|$|SEPARATOR|$|",
                settings.settingsPrefs.getString("memory", null));
        assertEquals(0, settings.settingsPrefs.getInt("lastOpenTabIndex", -1));

        // with restoring switched off nothing is written
        settings.putBoolean("restoreclosed", false);
        settings.putString("memory", "");
        normal.saveState(host);
        assertEquals("", settings.settingsPrefs.getString("memory", null));
    }
}

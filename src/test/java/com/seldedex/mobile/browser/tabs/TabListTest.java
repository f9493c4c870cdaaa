/*
 * Drives the two tab lists through MainActivity. Opening a URL in a new tab adds it to the normal
 * list and selects it. The incognito menu item starts IncognitoActivity, which gives the incognito
 * list its first tab, and TabManager counts tabs across both lists. The first test follows the
 * selected index and the thumbnail cache as tabs close. The second stores two entries and checks
 * that a new TabManager, built on the next start, restores them.
 */
package com.seldedex.mobile.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabListTest {
    @Rule
    public final BrowserRule rule = new BrowserRule();

    @Test
    public void tabsAreCreatedSelectedAndClosedInTheNormalAndTheIncognitoList() {
        MainActivity main = BrowserRule.start(BrowserRule.launchIntent()).get();
        TabManager manager = TabManager.getInstance();
        TabList normal = manager.getTabList(false);
        TabList incognito = manager.getTabList(true);
        // The second argument opens the URL in a new tab, which becomes current, so currentIndex
        // points at it right after.
        main.onUrlSelected("http://b.example/", true);
        LightningView b = normal.getTab(normal.currentIndex);
        main.onUrlSelected("http://c.example/", true);
        LightningView c = normal.getTab(normal.currentIndex);
        // The menu item only records an intent; building IncognitoActivity from that intent is
        // what opens the incognito tab.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_incognito));
        Robolectric.buildActivity(IncognitoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LightningView secret = incognito.getTab(0);
        // 4 = the tab the launch opens, b, c and the incognito tab.
        assertEquals(4, manager.getTabCount());
        // findTab matches an id whatever its letter case, and finds no tab of the other list.
        assertSame(b, normal.findTab(b.id.toUpperCase()));
        assertNull(normal.findTab(secret.id));

        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        manager.thumbnails.cacheBitmap(c.id, thumbnail);
        assertSame(thumbnail, manager.thumbnails.getBitmap(c.id));

        // closing the selected last tab selects the one before it and drops its thumbnail from memory
        normal.removeTab(2, false);
        // Index 2 was c, the selected last tab, so selection falls back to index 1 and c's bitmap
        // no longer comes from memory.
        assertEquals(1, normal.currentIndex);
        assertNotSame(thumbnail, manager.thumbnails.getBitmap(c.id));
        // closing a tab before the selected one keeps the same tab selected
        normal.removeTab(0, false);
        // Removing index 0 shifts b from index 1 to 0, and the selection moves with it.
        assertSame(b, normal.getTab(normal.currentIndex));
        // An index past the end removes nothing, so the count stays at 1.
        normal.removeTab(5, false);
        assertEquals(1, normal.getTabCount());

        incognito.removeTab(0, false);
        // A list left empty has currentIndex -1.
        assertEquals(-1, incognito.currentIndex);
        assertEquals(1, manager.getTabCount());
        normal.clearTabs(false);
        assertEquals(-1, normal.currentIndex);
        assertEquals(0, manager.getTabCount());
    }

    @Test
    public void savedEntriesAreStoredAndRestoredOnTheNextStart() {
        MainActivity main = BrowserRule.start(BrowserRule.launchIntent()).get();
        TabList normal = TabManager.getInstance().getTabList(false);
        normal.clearTabs(false);
        // In saved mode the list consists of TabEntry records in savedTabs, and those are what
        // saveState writes; the index 1 selects the second entry.
        normal.savedMode = true;
        // TabEntry is an inner class, so it is created through the list it belongs to.
        normal.savedTabs.add(normal.new TabEntry("http://a.example/", "A", null, null, null));
        normal.savedTabs.add(normal.new TabEntry("http://b.example/", "B", null, null, null));
        normal.currentIndex = 1;
        normal.saveState(main);

        // Clearing the singleton makes the next start build a new TabManager that reads the stored
        // state instead of reusing the lists in memory.
        ReflectionHelpers.setStaticField(TabManager.class, "instance", null);
        BrowserRule.start(BrowserRule.launchIntent());
        TabList restored = TabManager.getInstance().getTabList(false);
        assertEquals(2, restored.getTabCount());
        assertEquals("http://a.example/", restored.getTab(0).getUrl());
        assertEquals("http://b.example/", restored.getTab(1).getUrl());
    }
}

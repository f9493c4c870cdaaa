package com.seldedex.mobile.browser.cards;

import static org.junit.Assert.assertEquals;

import com.seldedex.mobile.browser.bookmarks.BookmarksRule;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageTabsTest {
    @Rule public BookmarksRule rule = new BookmarksRule();

    private static String describe(StartPageTabs tabs) {
        StringBuilder text = new StringBuilder("default " + tabs.defaultIndex + ":");
        for (StartPageTabs.StartPageTab tab : tabs.tabs) {
            text.append(' ').append(tab.index).append(' ').append(tab.tabName).append('/').append(tab.title)
                    .append('/').append(tab.adSource).append('/').append(tab.type);
        }
        return text.toString();
    }

    @Test
    public void tabsComeFromTheConfigAndABrokenListFallsBackToTheSpeedDialTab() throws Exception {
        CardsHost host = CardsHost.start();
        // the shipped config
        assertEquals("default 0: 0 speedDial/Start/null/compositeView", describe(new StartPageTabs(host)));

        JSONObject config = SpeedDialConfigManager.getInstance().config.getOptionalFeature("startPageTabs");
        config.put("defaultTabIndex", 1).put("tabs", new JSONArray()
                .put(new JSONObject().put("tabName", "speedDial").put("type", "compositeView"))
                .put(new JSONObject().put("tabName", "apps").put("adSource", "wall"))
                .put(new JSONObject().put("tabName", "Shop")));
        assertEquals("default 1: 0 speedDial/Start/null/compositeView 1 apps/Apps/wall/null 2 Shop/Shop/null/null",
                describe(new StartPageTabs(host)));

        // a tab without a name: what was read is dropped for the one speedDial tab
        config.getJSONArray("tabs").put(new JSONObject().put("type", "compositeView"));
        assertEquals("default 1: 0 speedDial/Start/null/null", describe(new StartPageTabs(host)));
    }
}

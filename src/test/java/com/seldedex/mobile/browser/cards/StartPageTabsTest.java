/*
 * Checks that the start page's tabs come from the startPageTabs feature of the config. The test
 * edits that config object in place; shownTabs then launches MainActivity anew and reads the
 * pager's selected index and each page's title into one string.
 */
package com.seldedex.mobile.browser.cards;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageTabsTest {
    @Rule public BrowserRule rule = new BrowserRule();

    /** The start page's tabs as MainActivity shows them: the selected one, then each tab's title. */
    private static String shownTabs() {
        // A fresh activity each call, so it reads the config as it stands.
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.sd_tabs_viewpager);
        StringBuilder text = new StringBuilder("selected " + pager.getCurrentItem() + ":");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            text.append(' ').append(pager.getAdapter().getPageTitle(i));
        }
        return text.toString();
    }

    @Test
    public void tabsComeFromTheConfigAndABrokenListFallsBackToTheSpeedDialTab() throws Exception {
        JSONObject config = SpeedDialConfigManager.getInstance().config.getOptionalFeature("startPageTabs");
        // Index 1 selects the apps tab, shown as "Apps"; "Shop" keeps its name.
        config.put("defaultTabIndex", 1).put("tabs", new JSONArray()
                .put(new JSONObject().put("tabName", "speedDial").put("type", "compositeView"))
                .put(new JSONObject().put("tabName", "apps").put("adSource", "wall"))
                .put(new JSONObject().put("tabName", "Shop")));
        // the speed dial tab has no title
        assertEquals("selected 1: null Apps Shop", shownTabs());

        // a tab without a name: what was read is dropped for the one speedDial tab
        config.getJSONArray("tabs").put(new JSONObject().put("type", "compositeView"));
        // The whole list is replaced by the one speedDial tab, selected at index 0.
        assertEquals("selected 0: null", shownTabs());
    }
}

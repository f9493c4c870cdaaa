/*
 * Builds the ordered list of start page tabs from the optional startPageTabs feature in the speed
 * dial config. Each tab name is looked up as a lowercase string resource to get its title, falling
 * back to the raw name. The adSource and type entries are optional. When the feature is missing,
 * or a JSON error occurs such as a missing tabs array or tab name, the list becomes one speed dial
 * tab with default index 0.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPageTabs {

    private static final String TAG = StartPageTabs.class.getSimpleName();
    public final List<StartPageTab> tabs = new ArrayList<StartPageTab>();
    /**
     * Tab selected first: read as-is from defaultTabIndex, otherwise 0.
     */
    public int defaultIndex;

    public StartPageTabs(Activity activity) {
        defaultIndex = 0;
        JSONObject startPageTabs = SpeedDialConfigManager.getInstance().config.getOptionalFeature("startPageTabs");
        if (startPageTabs == null) {
            addDefaultTab(activity);
        } else {
            try {
                if (startPageTabs.has("defaultTabIndex")) {
                    defaultIndex = startPageTabs.getInt("defaultTabIndex");
                }
                JSONArray tabsJSONArray = startPageTabs.getJSONArray("tabs");
                if (tabsJSONArray == null) {
                    addDefaultTab(activity);
                } else {
                    for (int i = 0; i < tabsJSONArray.length(); i++) {
                        String tabName = tabsJSONArray.getJSONObject(i).getString("tabName");
                        // getIdentifier returns 0 when no string resource matches; for example,
                        // the tab name Apps looks up the string named apps.
                        int tabNameId = activity.getResources().getIdentifier(tabName.toLowerCase(), "string", activity.getPackageName());
                        String tabTitle;
                        if (tabNameId != 0) {
                            tabTitle = activity.getString(tabNameId);
                        } else {
                            tabTitle = tabName;
                            new StringBuilder("Identifier: ").append(tabName).append(" not found. Using configured name");
                        }
                        // Position i in the array becomes the tab's index, which the controller
                        // uses to find its fragment.
                        tabs.add(new StartPageTab(tabName, tabTitle,
                                tabsJSONArray.getJSONObject(i).has("adSource") ? tabsJSONArray.getJSONObject(i).getString("adSource") : null,
                                tabsJSONArray.getJSONObject(i).has("type") ? tabsJSONArray.getJSONObject(i).getString("type") : null,
                                i));
                    }
                }
            } catch (JSONException e) {
                StringBuilder builder = new StringBuilder("Exception reading defaultTabIndex element from startPageTabs. e: ");
                builder.append(e.getMessage());
                // Tabs added before the error are discarded so that the fallback tab stands alone.
                tabs.clear();
                defaultIndex = 0;
                addDefaultTab(activity);
            }
        }
    }

    /**
     * Returns null when n is at or past the end of the list.
     */
    public final StartPageTab getTab(int n) {
        return tabs.size() > n ? tabs.get(n) : null;
    }

    /**
     * The fallback tab is named speedDial and takes its title from the speeddial string resource
     * when one exists.
     */
    private void addDefaultTab(Activity activity) {
        int tabId = activity.getResources().getIdentifier("speedDial".toLowerCase(),
                "string", activity.getPackageName());
        String tabTitle = "";

        if (tabId != 0) {
            tabTitle = activity.getString(tabId);
        } else {
            tabTitle = "speedDial";
        }

        tabs.add(new StartPageTab("speedDial", tabTitle, null, null, 0));
    }

    /**
     * Unchanging description of one tab; its index matches its position in tabs.
     */
    public static final class StartPageTab {
        public final int index;
        final String tabName;
        final String title;
        final String adSource;
        final String type;

        public StartPageTab(String tabName, String tabTitle, String adSource, String type, int index) {
            this.tabName = tabName;
            title = tabTitle;
            this.adSource = adSource;
            this.type = type;
            this.index = index;
        }
    }

}

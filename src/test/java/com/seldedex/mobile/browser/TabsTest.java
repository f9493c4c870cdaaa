/*
 * Covers tab handling across MainActivity, the drawer's tab list, TabSwitcherActivity,
 * IncognitoActivity and a restart. Checks use TabManager's lists, where false gives normal tabs
 * and true incognito ones, plus the current tab, BookmarkStore and cookies. Intents the activity
 * starts are caught with getNextStartedActivity and fed back through pause, newIntent and resume.
 * Drawer open and close events are sent straight to the DrawerLayout's listener instead of
 * animating a drawer.
 */
package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.tabs.TabList;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabSwitcherActivity;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


/**
 * Tabs in the drawer and the switcher, incognito, leaving the app and the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private static final String PAGE = "http://127.0.0.1:8080/page.html";
    @Rule
    public final BrowserRule rule = new BrowserRule();

    /**
     * Selects the menu item and returns the intent of the activity it started, or null if it
     * started none.
     */
    private static Intent menu(BrowserActivity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer's list of normal tabs (its other page lists the incognito ones). */
    private static RecyclerView normalTabList(View view) {
        // Depth-first, it returns the first RecyclerView whose adapter has at least one item. An
        // empty list is passed over, so with no incognito tabs the normal list is the one found.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = normalTabList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of the drawer's tab list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View tabRow(MainActivity activity, int position, int id) {
        RecyclerView list = normalTabList(activity.findViewById(R.id.tab_switcher_fragment));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so the row exists without relying
        // on the list's laid-out children. The result is null if the row has no view with that id.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }

    @Test
    public void opensSwitchesAndClosesTabsInTheDrawerAndSwitchesFromTheSwitcher() {
        ActivityController<MainActivity> controller = BrowserRule.start(BrowserRule.launchIntent());
        MainActivity activity = controller.get();
        LightningView first = activity.currentTab;
        Intent newTab = menu(activity, R.id.action_new_tab);
        // The new-tab intent is delivered back to the running activity. The new tab becomes
        // current at index 1.
        controller.pause().newIntent(newTab).resume();
        TabList tabs = TabManager.getInstance().getTabList(false);
        assertEquals(2, tabs.getTabCount());
        assertEquals(tabs.getTab(1), activity.currentTab);

        // "mListener" is read by name from DrawerLayout's internal field. Each click below sits
        // between an open and a close event, as when the user uses the drawer.
        DrawerLayout.DrawerListener drawer = ReflectionHelpers.getField(activity.drawerLayout, "mListener");
        drawer.onDrawerOpened(activity.findViewById(R.id.tab_switcher_fragment));
        // Clicking row 0 must make the first tab current again once the drawer closes.
        tabRow(activity, 0, R.id.tab_frame).performClick();
        drawer.onDrawerClosed(activity.findViewById(R.id.tab_switcher_fragment));
        assertEquals(first, activity.currentTab);

        drawer.onDrawerOpened(activity.findViewById(R.id.tab_switcher_fragment));
        // Closing row 0 leaves one tab, and that remaining tab must become current.
        tabRow(activity, 0, R.id.tab_close).performClick();
        drawer.onDrawerClosed(activity.findViewById(R.id.tab_switcher_fragment));
        assertEquals(1, tabs.getTabCount());
        assertEquals(tabs.getTab(0), activity.currentTab);

        activity.findViewById(R.id.browser_action_tab_count).performClick();
        assertEquals(TabSwitcherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a tab picked in the switcher: it sets the index and brings the browser back with it
        controller.pause().newIntent(newTab).resume();
        // The switcher's choice is copied by setting the index and sending an internal intent with
        // tab_position 0. After that, tab 0 must be current.
        tabs.currentIndex = 0;
        controller.pause().newIntent(BrowserActivity.createInternalIntent(activity, MainActivity.class)
                .putExtra("tab_position", 0)).resume();
        assertEquals(tabs.getTab(0), activity.currentTab);
    }

    @Test
    public void incognitoTabsStayApartAndOutOfTheHistory() {
        MainActivity main = BrowserRule.start(BrowserRule.launchIntent()).get();
        Intent incognito = menu(main, R.id.action_incognito);
        // The incognito intent is started by hand. Its tab goes to the incognito list, leaving the
        // normal list at one tab.
        IncognitoActivity activity = Robolectric.buildActivity(IncognitoActivity.class, incognito).setup().get();
        assertTrue(activity.isIncognito());
        assertEquals(1, TabManager.getInstance().getTabList(true).getTabCount());
        assertEquals(1, TabManager.getInstance().getTabList(false).getTabCount());

        activity.loadInput(PAGE, 0);
        shadowOf(activity.currentTab.webView).performSuccessfulPageLoadClientCallbacks();
        // Even after load callbacks that report success, an incognito page must leave no history
        // entry.
        assertTrue(BookmarkStore.getInstance(activity).search("page").isEmpty());
    }

    @Test
    public void closingTheLastTabAsksOnceThenClearsDataAndLeaves() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        activity.preferenceManager.putBoolean("clearHistoryExit", true);
        activity.preferenceManager.putBoolean("clearCookiesExit", true);
        BookmarkStore.getInstance(activity).addEntry(PAGE, "Page");
        CookieManager.getInstance().setCookie(PAGE, "a=b");

        // The first back press only arms the exit prompt, which lapses after 3 seconds. The next
        // press arms it again without finishing, and a press inside the window finishes. Finishing
        // must clear the stored history and the cookie.
        activity.onBackPressed();
        assertTrue(activity.exitConfirmPending);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.exitConfirmPending);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(BookmarkStore.getInstance(activity).search("page").isEmpty());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
    }

    @Test
    public void tabsAreRestoredOnTheNextStartAndBackgroundTabsLoadWhenShown() {
        ActivityController<MainActivity> controller = BrowserRule.start(BrowserRule.launchIntent());
        controller.get().loadInput(PAGE, 0);
        // Opens a second tab for two.html, so PAGE stays in the first tab in the background.
        controller.get().onUrlSelected("http://127.0.0.1:8080/two.html", true);
        controller.pause().stop().destroy();
        // The static instance is nulled so the next start builds a new TabManager instead of
        // reusing tabs held in memory.
        ReflectionHelpers.setStaticField(TabManager.class, "instance", null);

        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        TabList tabs = TabManager.getInstance().getTabList(false);
        assertEquals(2, tabs.getTabCount());
        // After the restore, the stats tracker's createdTabCount is expected to read "-2".
        assertEquals("-2", BrowserStatsTracker.getInstance().navigationStats.get("createdTabCount"));
        assertEquals("http://127.0.0.1:8080/two.html", shadowOf(activity.currentTab.webView).getLastLoadedUrl());
        LightningView background = tabs.getTab(0);
        // The restored background tab must not load until it is made current. ensureActiveTab then
        // loads PAGE into it.
        assertNull(shadowOf(background.webView).getLastLoadedUrl());
        tabs.currentIndex = 0;
        activity.ensureActiveTab();
        assertEquals(PAGE, shadowOf(background.webView).getLastLoadedUrl());
    }
}

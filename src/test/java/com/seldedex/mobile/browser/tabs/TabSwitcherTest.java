/*
 * Opens tabs in MainActivity, starts TabSwitcherActivity from the intent its tab-count button
 * fires, and drives the switcher with synthetic touch drags. The pager shows the normal list on
 * page 0 and the incognito list on page 1. Each page is a fragment whose TaskStackView holds one
 * card per tab. On the normal page a right swipe on a card closes it and a left swipe turns the
 * page; a tap opens the tab and finishes the switcher. The helpers idle the main looper after each
 * action, so posted work and animations are done before anything is checked.
 */
package com.seldedex.mobile.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.android.tasklibrary.views.TaskStackView;
import com.seldedex.android.tasklibrary.views.TaskView;
import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.utl.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The full-screen, stacked tab switcher (360 dp wide, so a card spans x 16 to 344) and the grid of
 * the browser's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TabSwitcherTest {
    @Rule
    public final BrowserRule rule = new BrowserRule();
    /**
     * A new browser is started before each test, so tabs never carry over between tests.
     */
    private MainActivity host;

    @Before
    public void startBrowser() {
        host = BrowserRule.start(BrowserRule.launchIntent()).get();
    }

    /** Opens a tab on url in the browser, as a link opened in a new tab does, and gives it. */
    private LightningView openTab(String url) {
        host.onUrlSelected(url, true);
        TabList normal = TabManager.getInstance().getTabList(false);
        // A tab opened this way is the selected one, so the current index finds it.
        return normal.getTab(normal.currentIndex);
    }

    private void openIncognitoTab() {
        host.onOptionsItemSelected(new RoboMenuItem(R.id.action_incognito));
        Robolectric.buildActivity(IncognitoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The switcher, started as the browser's tab-count button starts it. */
    private TabSwitcherActivity openSwitcher() {
        // The click only records an intent in the shadow; the switcher is then built from that
        // intent.
        host.findViewById(R.id.browser_action_tab_count).performClick();
        TabSwitcherActivity switcher = Robolectric.buildActivity(TabSwitcherActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Idling lets the pages' fragments build and lay out their stacks before callers count
        // cards.
        shadowOf(Looper.getMainLooper()).idle();
        return switcher;
    }

    private static TabSwitcherFragment pages(TabSwitcherActivity switcher) {
        // The switcher and the browser's drawer use the same fragment id, as the drawer test
        // shows.
        return (TabSwitcherFragment) switcher.getSupportFragmentManager().findFragmentById(R.id.tab_switcher_fragment);
    }

    private static TaskStackView<?> currentStack(TabSwitcherActivity switcher) {
        // Looks up the page the pager currently shows, so after a page change it returns the other
        // page's stack.
        return (TaskStackView<?>) pages(switcher).getCurrentFragment().getView().findViewById(R.id.taskstackview);
    }

    private static void drag(View view, float fromX, float toX, float y) {
        // A 100 ms gesture: down at fromX, a move at the midpoint after 50 ms, up at toX after 100
        // ms; for 100 to 340 the move is at 220. Equal from and to make a tap.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // One second of idling lets a fling's animation and the card's removal or the page change
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void stackedSwitcherShowsClosesSwitchesAndOpensTabs() {
        LightningView b = openTab("http://b.example/");
        LightningView c = openTab("http://c.example/");
        openIncognitoTab();
        // Only b gets a thumbnail, which the card at index 1 must show.
        TabManager.getInstance().thumbnails.cacheBitmap(b.id, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));

        TabSwitcherActivity switcher = openSwitcher();
        TaskStackView<?> stack = currentStack(switcher);
        // 3 cards = the launch tab, b and c; the incognito tab sits on the other page.
        assertEquals(3, stack.getChildCount());
        // it opens scrolled to the current tab, the last one opened
        assertTrue(stack.getChildAt(2).getBottom() <= stack.getHeight());
        // The card's key is the tab id, so cards follow the list's order and index 1 is b.
        TaskView<?> card = (TaskView<?>) stack.getChildAt(1);
        assertEquals(b.id, card.getKey());
        // the card holds the header and, below it, the thumbnail
        assertNotNull(((ImageView) ((ViewGroup) card.getChildAt(0)).getChildAt(1)).getDrawable());

        // a swipe to the right closes a normal tab
        card = (TaskView<?>) stack.getChildAt(2);
        // From x 100 to 340 stays within a card's span, and 50 below the card's top hits that
        // card, not the one above.
        drag(stack, 100, 340, card.getTop() + 50);
        assertNull(TabManager.getInstance().getTabList(false).findTab(c.id));
        assertEquals(2, stack.getChildCount());

        // a swipe to the left turns to the incognito page
        drag(stack, 300, 20, stack.getChildAt(1).getTop() + 50);
        // Page 1 is the incognito page, holding the single incognito tab.
        assertEquals(1, ((ViewPager) switcher.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, currentStack(switcher).getChildCount());

        // a tap on a normal card opens that tab in the browser
        pages(switcher).setIncognito(false);
        // The stack variable still refers to the normal page; equal x values make a tap 20 below
        // the first card's top.
        drag(stack, 100, 100, stack.getChildAt(0).getTop() + 20);
        Intent opened = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped index goes to MainActivity in "tab_position", and the list selects it before
        // the switcher finishes.
        assertEquals(0, opened.getIntExtra("tab_position", -1));
        assertEquals(0, TabManager.getInstance().getTabList(false).currentIndex);
        assertTrue(switcher.isFinishing());
    }

    private static String cardTitle(View card) {
        // The card's first child holds the header as its own first child, and the header's second
        // child is the title text.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(0);
        return ((TextView) header.getChildAt(1)).getText().toString();
    }

    @Test
    public void savedIncognitoEntriesShowTheirTitlesAndTheSwipedOrTappedOneOfARepeatedUrlIsTaken() {
        // The incognito list is switched to saved mode with three entries of one URL that differ
        // only in title and path, so the switcher has to tell them apart by position rather than
        // by URL.
        openIncognitoTab();
        TabList incognito = TabManager.getInstance().getTabList(true);
        incognito.savedMode = true;
        for (String title : new String[]{"First", "Second", "Third"}) {
            incognito.savedTabs.add(incognito.new TabEntry("http://a.example/", title, "/saved/" + title, null, null));
        }
        TabSwitcherActivity switcher = openSwitcher();
        // Turns to the incognito page and idles so its stack is built from the saved entries.
        pages(switcher).setIncognito(true);
        shadowOf(Looper.getMainLooper()).idle();
        TaskStackView<?> stack = currentStack(switcher);
        assertEquals("First", cardTitle(stack.getChildAt(0)));

        // a swipe to the left closes the second card's entry, not the first with the same URL
        drag(stack, 300, 20, stack.getChildAt(1).getTop() + 50);
        // On the incognito page a left swipe closes the card, and the count comes from the saved
        // entries: 3 − 1 = 2, with "Second" the one gone.
        assertEquals(2, incognito.getTabCount());
        assertEquals("First", incognito.savedTabs.get(0).title);
        assertEquals("Third", incognito.savedTabs.get(1).title);

        // a tap on the second card opens the second entry
        drag(stack, 100, 100, stack.getChildAt(1).getTop() + 20);
        // After that removal the card at index 1 is "Third"'s, and its tap sends position 1 and
        // selects it.
        assertEquals(1, shadowOf(switcher).getNextStartedActivity().getIntExtra("tab_position", -1));
        assertEquals(1, incognito.currentIndex);
    }

    @Test
    public void newTabButtonMenuAndBackWithoutTabs() {
        openIncognitoTab();
        TabSwitcherActivity switcher = openSwitcher();
        // The new-tab button sits on the current page's fragment and asks MainActivity for a new
        // tab via "open_new_tab".
        pages(switcher).getCurrentFragment().getView().findViewById(R.id.fab_new_tab).performClick();
        Intent opened = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("open_new_tab", false));
        assertTrue(switcher.isFinishing());

        switcher = openSwitcher();
        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(switcher).clickMenuItem(R.id.menu_close_all_incognito_tabs));
        assertEquals(0, TabManager.getInstance().getTabList(true).getTabCount());
        assertTrue(shadowOf(switcher).clickMenuItem(R.id.menu_close_all));
        // After both close-all items no tab is left in either list.
        assertEquals(0, TabManager.getInstance().getTabCount());
        // a swipe to the left on the empty page turns to the incognito page
        ViewPager pager = (ViewPager) switcher.findViewById(R.id.viewpager);
        // With no cards on the page, the drag goes to the pager itself.
        drag(pager, 300, 20, 200);
        assertEquals(1, pager.getCurrentItem());

        // with no tabs left, the first back only warns, and a second one within 3 s leaves
        switcher.onBackPressed();
        // With no tabs left the first back only warns.
        assertFalse(switcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        switcher.onBackPressed();
        // After 4 s, past the 3 s window, this back counts as a first one again and only warns.
        assertFalse(switcher.isFinishing());
        switcher.onBackPressed();
        // This back comes within 3 s of the one before, so the switcher finishes.
        assertTrue(switcher.isFinishing());
    }

    /** Selecting and closing tabs in the drawer's grid is in TabsTest. */
    @Test
    @SuppressWarnings("unchecked")
    public void drawerGridShowsThumbnailsAndOpensANewTab() {
        // The tab the launch opened, at index 0 before b is added.
        LightningView first = TabManager.getInstance().getTabList(false).getTab(0);
        openTab("http://b.example/");
        TabManager.getInstance().thumbnails.cacheBitmap(first.id, Bitmap.createBitmap(30, 66, Bitmap.Config.ARGB_8888));
        // The browser's drawer holds the same fragment class under the same id, showing the tabs
        // as a grid.
        TabSwitcherFragment drawer = (TabSwitcherFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.tab_switcher_fragment);
        View grid = drawer.getCurrentFragment().getView();
        RecyclerView rows = (RecyclerView) grid.findViewById(R.id.tabs_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        // 2 rows: the launch tab and b.
        assertEquals(2, adapter.getItemCount());
        // A holder is created and bound by hand, so one row can be checked without a layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.tab_contents)).getDrawable());

        // the new-tab button opens one a moment later, once the drawer has closed
        grid.findViewById(R.id.fab_new_tab).performClick();
        // The new tab waits for the drawer to close, so 200 ms of idling lets that delayed start
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("open_new_tab", false));
    }
}

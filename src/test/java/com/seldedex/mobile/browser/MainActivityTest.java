package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and what the main screen loads: launch intents, the URL bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final BrowserRule rule = new BrowserRule();

    /**
     * Needs a current tab: with currentTab null this throws NullPointerException. It returns null
     * if the WebView has loaded nothing yet.
     */
    static String loaded(BrowserActivity activity) {
        return shadowOf(activity.currentTab.webView).getLastLoadedUrl();
    }

    @Test
    public void startsOnTheStartPage() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        assertEquals(1, TabManager.getInstance().getTabList(false).getTabCount());
        // A plain launch gives one tab on about:blank, with the omnibar content shown and an empty
        // URL bar.
        assertEquals("about:blank", loaded(activity));
        assertFalse(activity.omnibarController.isContentHidden());
        assertEquals("", activity.urlBar.getText().toString());
    }

    @Test
    public void opensALinkFromAnIntentAndBlocksAFileLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/page.html"))
                .setComponent(BrowserRule.launchIntent().getComponent());
        ActivityController<MainActivity> controller = BrowserRule.start(view);
        MainActivity activity = controller.get();
        assertEquals("http://127.0.0.1:8080/page.html", loaded(activity));
        // Opening a link from an intent is expected to hide the omnibar content.
        assertTrue(activity.omnibarController.isContentHidden());

        // A file: URL delivered to the running activity must only show the blocked-local toast. It
        // must not add a tab or replace the page already loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/secret.html")));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_blocked_local), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TabManager.getInstance().getTabList(false).getTabCount());
        assertEquals("http://127.0.0.1:8080/page.html", loaded(activity));
    }

    @Test
    public void runsASearchFromAnIntentOnTheResultsPage() {
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "cats dogs")
                .setComponent(BrowserRule.launchIntent().getComponent());
        MainActivity activity = BrowserRule.start(search).get();
        String url = loaded(activity);
        // Only the start and the end are checked. The start must be the results path and the end
        // the query with its space encoded as "+". The o= value in between is left open.
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/search?o="));
        assertTrue(url, url.endsWith("q=cats+dogs"));
    }

    @Test
    public void aSearchSentAfterALinkRunsOnceInOneNewTab() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.example.com/oslo"))
                .setComponent(BrowserRule.launchIntent().getComponent());
        ActivityController<MainActivity> controller = BrowserRule.start(view);
        MainActivity activity = controller.get();
        assertEquals("http://maps.example.com/oslo", loaded(activity));

        // pause, newIntent and resume deliver the intent to a running activity the way the system
        // does. This search intent carries no component.
        controller.pause().newIntent(new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, "ferry timetable")).resume();
        ShadowLooper.idleMainLooper();
        String url = loaded(activity);
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/search?o=") && url.endsWith("q=ferry+timetable"));
        // The search must open in a second tab instead of replacing the linked page.
        assertEquals(2, TabManager.getInstance().getTabList(false).getTabCount());

        // A second pause and resume with no new intent must not replay the search. The tab count
        // stays 2 and the URL is unchanged.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, TabManager.getInstance().getTabList(false).getTabCount());
        assertEquals(url, loaded(activity));
    }

    @Test
    public void typedAddressOrSearchLoadsInTheTabAndEmptyTextDoesNothing() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        activity.urlBar.requestFocus();
        activity.urlBar.setText("example.com");
        activity.urlBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", loaded(activity));

        activity.urlBar.requestFocus();
        activity.urlBar.setText("red apples");
        // Submitting with the Enter key, down then up, must act like the IME action and run the
        // search.
        activity.urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        String url = loaded(activity);
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/search?o=") && url.endsWith("q=red+apples"));

        // The reload count is recorded so the empty submit can be shown to neither load a URL nor
        // reload the page.
        int reloads = shadowOf(activity.currentTab.webView).getReloadInvocations();
        activity.urlBar.requestFocus();
        activity.urlBar.setText("");
        activity.urlBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(url, loaded(activity));
        assertEquals(reloads, shadowOf(activity.currentTab.webView).getReloadInvocations());
    }
}

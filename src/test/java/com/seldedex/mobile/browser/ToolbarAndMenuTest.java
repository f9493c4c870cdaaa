/*
 * Drives a MainActivity under Robolectric with one page loaded and checks where each control's
 * action lands. The toolbar's back, forward and refresh buttons and the pull-to-refresh gesture
 * should reach the shadowed WebView. The find bar should reach the WebView's findNext. The share,
 * copy, add-bookmark, bookmarks and settings menu entries should reach a started activity, the
 * clipboard or a fragment. The @Before step loads the page and keeps the current tab's WebView
 * shadow, whose recorded calls the toolbar and find tests assert on. Options-menu selections go
 * through the menu helper, which drains the main looper before the result is read.
 */
package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.bookmarks.BookmarkPropertiesDialog;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.utl.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar buttons, pull to refresh and the options menu on a loaded page.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarAndMenuTest {
    /**
     * URL loaded before each test, and also the value expected back from share, copy and the
     * add-bookmark dialog's arguments.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page.html";
    @Rule
    public final BrowserRule rule = new BrowserRule();
    private MainActivity activity;
    private ShadowWebView webView;

    @Before
    public void openPage() {
        activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        // Loads PAGE into the current tab so that share, copy and add-bookmark have a URL to act
        // on.
        activity.loadInput(PAGE, 0);
        // The shadow is taken after the load from the tab that holds the page, and records the
        // goBack, goForward and reload calls that are counted later.
        webView = shadowOf(activity.currentTab.webView);
    }

    /**
     * Selects an options item by id and drains the main looper so posted work runs. It then
     * returns the next activity the screen started, which is null when the item started none.
     * Callers that only check side effects ignore the return.
     */
    private Intent menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backForwardReloadAndPullToRefresh() {
        // Two history entries plus a direct goBack leave the shadow one step back, so the forward
        // button has somewhere to go.
        webView.pushEntryToHistory(PAGE);
        webView.pushEntryToHistory("http://127.0.0.1:8080/next.html");
        activity.currentTab.webView.goBack();
        activity.findViewById(R.id.browser_action_forward).performClick();
        // Exactly one goForward is expected, because the test itself never calls goForward
        // directly.
        assertEquals(1, webView.getGoForwardInvocations());

        // The count is taken first because the direct goBack above already counted one call, so
        // the check is relative: for example 1 before, 2 after.
        int back = webView.getGoBackInvocations();
        // The shadow is told it can go back before the click; the button is then expected to add
        // exactly one goBack call.
        webView.setCanGoBack(true);
        activity.findViewById(R.id.browser_action_back).performClick();
        assertEquals(back + 1, webView.getGoBackInvocations());

        activity.findViewById(R.id.browser_action_refresh).performClick();
        assertEquals(1, webView.getReloadInvocations());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        activity.updateRefreshEnabled();
        ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
                .getField(swipe, "mListener")).onRefresh();
        assertEquals(2, webView.getReloadInvocations());
    }

    /** Keeps the direction of each findNext call, which the default shadow drops. */
    @Implements(WebView.class)
    public static class FindShadow extends ShadowWebView {
        /**
         * Directions in call order, true for each findNext(true) and false for each
         * findNext(false).
         */
        final List<Boolean> forward = new ArrayList<>();

        @Implementation
        protected void findNext(boolean forward) {
            this.forward.add(forward);
        }
    }

    @Test
    @Config(shadows = FindShadow.class)
    public void findsInPageWithTheFindBar() {
        // Opens the find dialog; the returned intent is not used.
        menu(R.id.action_find);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.find_in_page_text)).setText("cats");
        // Submitting the typed text and draining the looper should show the search bar.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View bar = activity.findViewById(R.id.search_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The query label is the search_interface_text string formatted with the typed text.
        assertEquals(activity.getString(R.string.search_interface_text, "cats"),
                ((TextView) activity.findViewById(R.id.search_query)).getText().toString());
        activity.findViewById(R.id.button_next).performClick();
        activity.findViewById(R.id.button_back).performClick();
        // The cast only holds because @Config installs FindShadow for WebView in this test. Next
        // then back gives [true, false].
        assertEquals(List.of(true, false), ((FindShadow) webView).forward);
        activity.findViewById(R.id.button_quit).performClick();
        // Quitting hides the bar with GONE, not INVISIBLE.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void sharesAndCopiesTheLink() {
        Intent chooser = menu(R.id.action_share);
        // Share starts a chooser, and the ACTION_SEND intent with the page URL is nested in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the page URL into the first item of the clipboard's primary clip.
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addsABookmarkAndOpensBookmarksAndSettings() {
        menu(R.id.action_add_bookmark);
        // The add-bookmark dialog is expected as the first fragment of the activity's fragment
        // manager.
        Fragment dialog = activity.getFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof BookmarkPropertiesDialog);
        // The dialog receives the current URL under the "pref_bookmark_url" argument key.
        assertEquals(PAGE, dialog.getArguments().getString("pref_bookmark_url"));

        Intent bookmarks = menu(R.id.action_bookmarks);
        assertEquals(BookmarkActivity.class.getName(), bookmarks.getComponent().getClassName());
        Intent settings = menu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The toolbar's bookmarks button also starts an activity; only its presence is checked.
        activity.findViewById(R.id.browser_action_bookmarks).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Robolectric tests of the start page that MainActivity shows when it is started with
 * BrowserRule's launch intent. Each test starts the activity, finds the SpeedDialFragment or its
 * cards container, and drives one card: the card list itself, the search box, or the
 * default-browser prompt. Results are read from the last URL loaded into the first tab's WebView
 * shadow, or from the intents the activity started. The static helpers startPageCard and loaded
 * are package-visible so other card tests can reuse them. The suggestion test points the config's
 * globalUrl at a LocalServer and polls with FeedServerRule.waitFor.
 */
package com.seldedex.mobile.browser.cards;

import static com.seldedex.mobile.browser.rss.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserHelper;
import com.seldedex.mobile.browser.defaultbrowser.FakeDefaultBrowserActivity;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** The start page as MainActivity shows it, from the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    /**
     * Both are JUnit rules run around every test; temp supplies the local server's writable folder
     * in the search test.
     */
    @Rule public BrowserRule rule = new BrowserRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Set by startPage on each call, so it always holds the most recently started MainActivity;
     * tests use it for views outside the fragment and for the shadow's started intents.
     */
    private MainActivity activity;

    /**
     * Starts a new MainActivity on each call and returns the first SpeedDialFragment among its
     * support fragments, or null if there is none, so callers that dereference the result fail
     * with a NullPointerException when the page is absent.
     */
    private SpeedDialFragment startPage() {
        activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedDialFragment) return (SpeedDialFragment) fragment;
        }
        return null;
    }

    /** Starts MainActivity as the launcher does and finds its start page's card of the given type. */
    static <T extends View> T startPageCard(Class<T> type) {
        // Only direct children of the cards container are checked, and the first one of the given
        // type wins; a card nested deeper, or a missing card, gives null. The activity started
        // here is not kept in any field.
        ViewGroup cards = (ViewGroup) BrowserRule.start(BrowserRule.launchIntent()).get().findViewById(R.id.speed_dial_components_container);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (type.isInstance(cards.getChildAt(i))) return type.cast(cards.getChildAt(i));
        }
        return null;
    }

    /**
     * Reads the last URL handed to the WebView of tab 0 in the list TabManager returns for false;
     * before any navigation the tests expect about:blank.
     */
    static String loaded() {
        return shadowOf(TabManager.getInstance().getTabList(false).getTab(0).webView).getLastLoadedUrl();
    }

    @Test
    public void showsTheConfiguredTabsAndCards() {
        SpeedDialFragment page = startPage();
        StringBuilder cards = new StringBuilder();
        // Each simple class name is followed by a space, which is why the expected string below
        // ends with one.
        for (int i = 0; i < page.componentsContainer.getChildCount(); i++) {
            cards.append(page.componentsContainer.getChildAt(i).getClass().getSimpleName()).append(' ');
        }
        // one tab, so no tab strip; the cards in config order
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals("SearchBoxCard BookmarksCard RecentsCard RssPagerCard HumorCard AstrologyCard ", cards.toString());
        // With the shipped config the state title under the cards is expected to be hidden as
        // well.
        assertEquals(View.GONE, page.getView().findViewById(R.id.speed_dial_state_title).getVisibility());
    }

    @Test
    public void searchBoxSearchesATypedQueryOrASuggestionAndAnEmptyQueryDoesNothing() throws Exception {
        // Serves the stubs/server folder with a fresh temporary folder as the second argument;
        // start(0) returns the base URL on which the suggestion address is built.
        LocalServer server = new LocalServer(new File("stubs/server"), temp.newFolder());
        // The config singleton is changed before the page starts, so the search box's suggestion
        // requests go to the local server.
        SpeedDialConfigManager.getInstance().config.globalUrl = server.start(0) + "/suggest?hl=en&q=";
        try {
            SearchBoxCard box = (SearchBoxCard) startPage().componentsContainer.getChildAt(0);
            // A search action with an empty field loads nothing, so the tab keeps about:blank.
            box.searchInput.requestFocus();
            box.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals("about:blank", loaded());

            box.searchInput.setText("near");
            // The adapter is captured as a final local for the lambda; waitFor polls until the
            // server's suggestions for "near" have arrived.
            final ListAdapter suggestions = box.searchInput.getAdapter();
            waitFor(() -> suggestions.getCount() > 0);
            View row = suggestions.getView(0, null, box);
            assertEquals("movies near me", ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Calling the listener directly with a null parent stands for a tap on the first
            // suggestion row.
            box.searchInput.getOnItemClickListener().onItemClick(null, row, 0, 0);
            String url = loaded();
            // The URL is the failure message so a mismatch shows what was loaded; the query's
            // space must arrive encoded as '+'.
            assertEquals(url, true, url.startsWith("http://127.0.0.1:8080/search?o=") && url.endsWith("&q=movies+near+me"));

            box.searchInput.setText("red apples");
            box.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // A typed query goes the same way: "red apples" ends the URL as "&q=red+apples".
            assertEquals(true, loaded().endsWith("&q=red+apples"));
        } finally {
            // Stopped in finally so the server does not outlive a failing assertion.
            server.stop();
        }
    }

    @Test
    public void defaultBrowserPromptAcceptOffersTheChooserAndDeclineEndsThePrompt() throws Exception {
        // The optional feature must be switched on before the page starts, or the prompt is not
        // added.
        SpeedDialConfigManager.getInstance().config.getOptionalFeature("settings").put("defaultBrowser", true);
        // another browser opens web links
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.otherbrowser";
        // Registering a ResolveInfo for DefaultBrowserHelper's browser intent makes another
        // package appear to handle web links.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(DefaultBrowserHelper.createBrowserIntent(), other);
        SpeedDialFragment page = startPage();
        View prompt = page.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt);
        // Accept hides the prompt, starts an activity for a web address, and leaves
        // FakeDefaultBrowserActivity disabled.
        prompt.findViewById(R.id.sd_btn_accept).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("http://www.example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName fake = new ComponentName(activity, FakeDefaultBrowserActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(fake));

        // A new start still shows the prompt after an accept; decline hides it, and the start
        // after that has no prompt view at all.
        page = startPage();
        prompt = page.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt);
        prompt.findViewById(R.id.sd_btn_decline).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(null, startPage().componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt));
    }
}

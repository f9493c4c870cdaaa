/*
 * Calls MainActivity's page-facing entry points directly: the link dialog, the SSL warning, the
 * download broadcast, notification intents and the consent page. Results are checked through
 * Robolectric shadows for dialogs, the clipboard, DownloadManager requests and started activities,
 * and by searching the view tree for shown text. Features gated by SpeedDialConfigManager are
 * switched on with setting() before BrowserRule.start. The rule has reset that singleton, so each
 * test sets its own flags.
 */
package com.seldedex.mobile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.ssl.SslExceptionRegistry;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * What a page, the system and the config bring to the main screen: long-press dialogs, the SSL
 * warning, finished downloads, the quick-action notification and the consent page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    /**
     * PAGE uses https, for the SSL cases. LINK uses http and serves as the long-pressed link and
     * the history entry before PAGE.
     */
    private static final String PAGE = "https://127.0.0.1:8080/page.html";
    private static final String LINK = "http://127.0.0.1:8080/link.html";
    @Rule
    public final BrowserRule rule = new BrowserRule();

    /**
     * Puts true under the given name in the "settings" optional feature of the speed-dial config.
     * Call it after the rule's reset and before starting the activity.
     */
    private static void setting(String name) throws JSONException {
        SpeedDialConfigManager.getInstance().config.getOptionalFeature("settings").put(name, true);
    }

    /**
     * Clicks a button of the most recent dialog, then idles the looper so work queued by the click
     * has run. It throws ClassCastException if the latest dialog is not a support AlertDialog.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. isShown() also
     * requires every ancestor to be visible, so a message in a hidden container does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void longPressedLinkOpensInANewTabOrIsCopiedAndAnImageIsDownloaded() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        ShadowWebView page = shadowOf(activity.currentTab.webView);
        // The WebView's hit test result is set first. The positive button is expected to open the
        // link in a second tab and show the new-tab message.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
        activity.showLinkDialog(LINK);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, TabManager.getInstance().getTabList(false).getTabCount());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.new_tab_created)));

        activity.showLinkDialog(LINK);
        click(DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://127.0.0.1:8080/img/fallback.png"));
        // With no URL passed and an image hit test, the neutral button is expected to download the
        // image. The download asks for storage permission first.
        activity.showLinkDialog(null);
        click(DialogInterface.BUTTON_NEUTRAL);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permission request must use request code 2, and the same code is passed back in the
        // result.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission is granted in the app's state as well as in the result array, so a later
        // permission check agrees with the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first enqueued download request must point at the image URL.
        assertEquals("http://127.0.0.1:8080/img/fallback.png",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void sslWarningProceedsOrGoesBackToSafety() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        activity.loadInput(PAGE, 0);
        // The error type is set directly on the tab instead of coming from a WebView callback,
        // then the warning is shown for it.
        activity.currentTab.sslErrorType = SslError.SSL_UNTRUSTED;
        activity.showSslWarning();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.ssl_untrusted)));
        activity.findViewById(R.id.ssl_button_proceed_anyway).performClick();
        // Proceeding is expected to record an exception covering PAGE, load PAGE again and hide
        // the omnibar content.
        assertTrue(SslExceptionRegistry.getInstance(activity).matchesDomainSuffix(PAGE));
        assertEquals(PAGE, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
        assertTrue(activity.omnibarController.isContentHidden());

        activity.showSslWarning();
        activity.findViewById(R.id.ssl_button_back_to_safety).performClick();
        // Going back to safety hides the warning's button container and shows the omnibar content
        // again.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.ssl_button_back_to_safety).getParent()).getVisibility());
        assertTrue(!activity.omnibarController.isContentHidden());
    }

    @Test
    public void backFromAnErrorPageStopsAtTheFirstPageThatIsNotExempt() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        activity.loadInput(LINK, 0);
        ShadowWebView page = shadowOf(activity.currentTab.webView);
        // History runs LINK, PAGE, then the error page, and PAGE is marked exempt. Going back from
        // the error page must skip PAGE and land on LINK, both as the WebView's URL and as the
        // last loaded URL.
        page.pushEntryToHistory(LINK);
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory("https://127.0.0.1:8080/error.html");
        SslExceptionRegistry.getInstance(activity).exemptHosts.add(PAGE);
        activity.currentTab.sslErrorType = SslError.SSL_UNTRUSTED;
        activity.showSslWarning();
        activity.findViewById(R.id.browser_action_back).performClick();
        assertEquals(LINK, activity.currentTab.webView.getUrl());
        assertEquals(LINK, page.getLastLoadedUrl());
    }

    @Test
    public void finishedDownloadIsAnnounced() {
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        // The broadcast carries no download id. The download-complete message is still expected in
        // the window.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.download_complete)));
    }

    /**
     * Looks up, without creating one, the PendingIntent registered for MainActivity with this
     * request code, and returns the intent saved in it. FLAG_NO_CREATE makes getActivity return
     * null when no such button was registered.
     */
    private static Intent button(int requestCode) {
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent pending = PendingIntent.getActivity(app, requestCode, new Intent(app, MainActivity.class),
                PendingIntent.FLAG_NO_CREATE);
        return shadowOf(pending).getSavedIntent();
    }

    @Test
    public void quickActionNotificationButtonsSearchOpenTabsAndBookmarks() throws JSONException {
        setting("notification");
        ActivityController<MainActivity> controller = BrowserRule.start(BrowserRule.launchIntent());
        MainActivity activity = controller.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the notification setting on, starting the activity posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Button codes map as asserted: 1 focuses the URL bar, 2 opens a second tab, 3 starts
        // IncognitoActivity and 4 starts BookmarkActivity.
        controller.pause().newIntent(button(1)).resume();
        assertTrue(activity.urlBar.hasFocus());
        controller.pause().newIntent(button(2)).resume();
        assertEquals(2, TabManager.getInstance().getTabList(false).getTabCount());
        controller.pause().newIntent(button(3)).resume();
        assertEquals(IncognitoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().newIntent(button(4)).resume();
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentPageAcceptsOrDeclines() throws JSONException {
        setting("consentRequired");
        MainActivity activity = BrowserRule.start(BrowserRule.launchIntent()).get();
        View consent = activity.findViewById(R.id.consent_page_layout);
        assertEquals(View.VISIBLE, consent.getVisibility());
        activity.findViewById(R.id.btn_consent_accept).performClick();
        // Accepting stores consent in the preferences and hides the consent page.
        assertTrue(activity.preferenceManager.isConsentAccepted());
        assertEquals(View.GONE, consent.getVisibility());

        // Clearing the stored flag makes a second activity show the consent page again. Declining
        // there finishes the activity.
        activity.preferenceManager.putBoolean("consentAccepted", false);
        MainActivity second = BrowserRule.start(BrowserRule.launchIntent()).get();
        assertNotNull(second.findViewById(R.id.consent_page_layout));
        second.findViewById(R.id.btn_consent_decline).performClick();
        assertTrue(second.isFinishing());
    }
}

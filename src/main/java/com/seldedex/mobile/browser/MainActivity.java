/*
 * Main browser activity: it sets up the tab list, restores tabs saved under the restore-closed
 * setting, and turns launch intents into a URL to open, a search or a notification action. Intent
 * work is split across the lifecycle: onCreate and onNewIntent only record startupUrl,
 * searchQuery, loadOnResume, freshStart and pendingIntent, and onResume acts on them. While the
 * config requires consent that has not been accepted, a consent page is shown, notification
 * actions are held, back steps through the consent views and the menu key is consumed.
 */
package com.seldedex.mobile.browser;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.android.support.SdkCore;
import com.seldedex.android.support.events.EventType;
import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.android.support.reporting.ScreenViewReporter;
import com.seldedex.android.support.update.UpdateManager;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.util.HashMap;

public class MainActivity extends BrowserActivity {

    // Log Tag
    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Whether the consent web view is showing, and with which URL. setUpConsentPage reads both to
     * reopen the same page after the consent layout is rebuilt.
     */
    private boolean consentWebShown = false;
    WebView consentWebView;
    private String consentUrl = "";
    private String eulaText;
    private String privacyText;
    private LinearLayout consentMessages;

    /**
     * True for a launch through onCreate unless restored tabs cleared it; onNewIntent clears it.
     * onResume applies the "once" homepage rule only while it is true, and a notification new-tab
     * request opens a tab only while it is false.
     */
    private boolean freshStart = false;
    private boolean loadOnResume = false;

    /**
     * Set by handlePendingIntent for a notification search, so that onResume focuses the search
     * bar again after super.onResume.
     */
    private boolean pendingSearch;

    /**
     * URL for the tab that onResume creates. When it is null and no query waits, the homepage
     * setting may fill it in.
     */
    private String startupUrl = null;
    private String searchQuery = null;
    private Intent pendingIntent;

    private int savedLayoutHeight;

    BookmarkStore bookmarkStore;

    /**
     * setTheme runs before super.onCreate, because Android applies a theme only to views inflated
     * after it is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        tabManager = TabManager.getInstance().getTabList(false);
        tabManager.setActive(true);
        // Use CustomStyle1 when the styles config selects it
        if (TextUtils.equals(SpeedDialConfigManager.getInstance().getConfigString("styles", "theme", null), "CustomStyle1")) {
            setTheme(R.style.CustomStyle1);
        }

        super.onCreate(savedInstanceState);

        Context appContext = getApplicationContext();

        UpdateManager updateManager = updateDialogManager.updateManager;
        boolean wasUpdated;
        // The update check is computed once and cached on the update manager. A stored version of
        // 0 means no earlier launch was recorded, so a first install does not count as an update.
        // Example: saved 41 and current 42 give true and store 42; saved 0 and current 42 store 42
        // but give false.
        if (updateManager.wasUpdated) {
            wasUpdated = true;
        } else {
            SharedPreferences prefs = updateManager.appContext.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
            int savedVersion = prefs.getInt("currentVersion", 0);
            int currentVersion = AppInfo.getVersionCode(updateManager.appContext);
            if (currentVersion != savedVersion) {
                prefs.edit().putInt("currentVersion", currentVersion).apply();
            }
            new StringBuilder("wasUpdated: ").append(savedVersion > 0 && currentVersion != savedVersion);
            updateManager.wasUpdated = savedVersion > 0 && currentVersion != savedVersion;
            wasUpdated = updateManager.wasUpdated;
        }
        new CopyCacheAssetsTask(this, appContext).execute(wasUpdated);


        // initializeViews fills the launch fields and restores tabs before setUpConsentPage. That
        // method only shows or hides the consent layout already present in the view hierarchy.
        initializeViews();
        setUpConsentPage();

        bookmarkStore = BookmarkStore.getInstance(getApplicationContext());

        // The load time runs from the start of onCreate, covering super.onCreate, view setup and
        // tab restore. It is reported as a TransactionTiming event in milliseconds.
        Long diff = System.currentTimeMillis() - start;
        HashMap<String, String> params = new HashMap<>();
        params.put("transactionName", "LOAD_TIME");
        params.put("durationInMillis", diff.toString());
        SdkCore.getInstance(appContext).analytics
                .track(appContext, EventType.TransactionTiming, params);

        try {
            // An external intent with a URL stores the current tab count in pendingCloseIndex.
            // Intents flagged internal_intent leave it unchanged.
            if ((getIntent().getDataString() != null) && (!getIntent().getBooleanExtra("internal_intent", false))) {
                pendingCloseIndex = tabManager.getTabCount();
            }
            // Kept for handlePendingIntent, which acts on notification extras during onResume.
            pendingIntent = getIntent();
        } catch (RuntimeException e) {
            // catch any bad intents
            new StringBuilder("Bad intent extra. e: ").append(e.getMessage());
        }
    }

    /**
     * Resets tabCreatedCount and reads the launch URL and search query from the intent. Every path
     * sets loadOnResume and freshStart to true. They are cleared only when saved tabs were
     * restored and no startup URL arrived, so onResume adds no extra tab on top of the restored
     * ones.
     */
    private void initializeViews() {
        // Initialize value
        tabCreatedCount = 0;

        Intent intent = getIntent();
        if (intent != null) {
            String url = null;
            try {
                url = intent.getDataString();
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
            } catch (RuntimeException e) {
                // catch any bad intents
                new StringBuilder("Bad intent extra. Cannot parse URL. e: ").append(e.getMessage());
            }
            if ((url != null) && (!url.startsWith("file://"))) {
                startupUrl = url;
                loadOnResume = true;
                freshStart = true;
            } else {
                if (url != null) {
                    BrowserUtils.showToast(this, getResources().getString(R.string.message_blocked_local));
                }
                loadOnResume = true;
                freshStart = true;
            }
        }
        else {
            loadOnResume = true;
            freshStart = true;
        }

        if (preferenceManager.isRestoreClosed()) {
            // Both saved values are read and then cleared at once, so the same list is not
            // restored again unless it is saved anew.
            final String urls = preferenceManager.settingsPrefs.getString("memory", "");
            preferenceManager.putString("memory", "");

            final int lastOpenTabIndex = preferenceManager.settingsPrefs.getInt("lastOpenTabIndex", -1);
            preferenceManager.putInt("lastOpenTabIndex", -1);


            String tabId = null;

            // Entries are joined by the literal "|$|SEPARATOR|$|", and each is "<tab id> <url>". An
            // entry with no space or more than one is skipped.
            String mems[] = urls.split("\\|\\$\\|SEPARATOR\\|\\$\\|");

            int count = 0;
            // theLast is the entry loaded in front: the saved index, or the last entry when none
            // was saved. Example: with three entries and no index, entry 2 loads now and entries 0
            // and 1 only keep their URL as pending. If the index points at a skipped entry or past
            // the end, no tab loads in front.
            int theLast = lastOpenTabIndex == -1 ? mems.length - 1 : lastOpenTabIndex;
            for (int i=0; i<mems.length; i++) {
                String url = "";
                String mb[] = mems[i].split(" ");
                // An empty memory string splits into one empty entry, which this check skips, so
                // nothing is restored and count stays 0.
                if (mems[i].length() > 0 && mb.length==2) {

                    // The front tab loads its URL immediately. Each other tab starts with an empty
                    // URL and gets its saved URL as the pending URL instead.
                    if (i==theLast) {

                        new StringBuilder("LOADING FRONT... ").append(mems[i]);
                        url = mb[1];
                        tabId = mb[0];
                        restoreTab(url,true,null,tabId);
                    }
                    else
                    {

                        new StringBuilder("LOADING BACK... ").append(mems[i]);
                        url = "";
                        tabId = mb[0];
                        restoreTab(url,false,mb[1],tabId);
                    }
                    count++;
                }

            }
            if (startupUrl==null &&  count > 0) {
                loadOnResume = false;
                freshStart = false;
            }

        }

    }

    /**
     * Counts each restored tab in the startup total and off the created total, then sets the id on
     * the new view. createTab may return null, in which case no id is set.
     */
    private synchronized void restoreTab(String url, boolean startNow, String pendingUrl, String tabId) {
        BrowserStatsTracker tracker = BrowserStatsTracker.getInstance();
        tracker.incrementNavigation("startupTabCount", true);
        tracker.incrementNavigation("createdTabCount", false);
        LightningView view = createTab(url, startNow, pendingUrl);
        if (view != null) {
            view.setTabId(tabId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles an intent delivered to the running activity. An intent with a tab_position extra, or
     * one whose extras throw on reading, is dropped before pendingIntent changes. Otherwise a
     * new-tab request or external URL is queued for onResume, and a plain external relaunch may
     * switch to incognito. Any other internal intent loads its URL into the current tab at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        navigationStats.recordLaunchSource(intent);

        // grab the intent
        String url;
        boolean showTab;
        boolean internalIntent = false;
        try {
            url = intent.getDataString();
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            int tabId = intent.getIntExtra("tab_position", -1);
            showTab = intent.getBooleanExtra("open_new_tab", false);
            internalIntent = intent.getBooleanExtra("internal_intent", false);
            // Returning here keeps the earlier pendingIntent, so no notification action from this
            // intent runs.
            if (tabId != -1) {
                return;
            }
        } catch (RuntimeException ignore) {
            // intent was bad, ignore it
            return;
        }

        // Kept for handlePendingIntent on the next onResume.
        pendingIntent = intent;

        // Any later intent ends the fresh start: the "once" homepage rule no longer applies, and a
        // notification new-tab request will open a tab.
        freshStart = false;
        final String blocked = "file://";

        if ((url != null) && (url.startsWith(blocked))) {
            url = null;
            BrowserUtils.showToast(this, getResources().getString(R.string.message_blocked_local));
        }

        // Queued cases record the tab count as the close index only for intents from outside the
        // app.
        if (showTab || (url != null && !internalIntent)) {
            startupUrl = url;
            loadOnResume = true;
            if (!internalIntent) {
                pendingCloseIndex = tabManager.getTabCount();
            }
        } else if (url == null && !internalIntent) {
            // A plain relaunch while incognito is active returns to the incognito screen; no close
            // index is kept, and an earlier intent's URL no longer applies.
            startupUrl = null;
            if (TabManager.getInstance().active) {
                final Intent intent2 = BrowserActivity.createInternalIntent(getApplicationContext(),
                        IncognitoActivity.class);

                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            }
            pendingCloseIndex = -1;
        } else {
            // Only internal intents without the new-tab flag reach this branch, so their URL
            // bypasses the onResume queue.
            enterPageMode();
            if (currentTab != null) {
                currentTab.loadUrl(url);
            }
        }
    }

    /**
     * Saves the tab list and navigation stats every time the activity leaves the foreground, after
     * the base class has paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        tabManager.saveState(getApplicationContext());
        navigationStats.saveStats(getApplicationContext());
    }

    @Override
    public final void saveUrlAndTitle(String title, String url) {
        if (TextUtils.isEmpty(url) || title == null || "about:blank".equalsIgnoreCase(url)
                || "about:blank".equalsIgnoreCase(title)) {
            return;
        }


        super.saveUrlAndTitle(title, url);
        DatabaseInsertRunnable runnable = new DatabaseInsertRunnable(this, url, title);
        if (!url.startsWith("file://") && !url.startsWith("data:")) {
            new Thread(runnable).start();
        }
    }



    /**
     * Acts on what onCreate and onNewIntent queued. A tab is created when loadOnResume is set or a
     * search query waits. With no startup URL and no query, the homepage setting decides: "always"
     * uses the homepage, "once" uses it only on a fresh start, and anything else leaves the URL
     * null.
     */
    @Override
    protected void onResume() {
        boolean urlSearch = !TextUtils.isEmpty(searchQuery);
        boolean dispatchLoad = loadOnResume || urlSearch;
        if (dispatchLoad) {
            if (startupUrl == null && !urlSearch) {
                String home = preferenceManager.getUseHomepage();
                if (home.equalsIgnoreCase("always")
                        || (home.equalsIgnoreCase("once") && freshStart)) {
                    startupUrl = preferenceManager.getHomePage();
                }
            }
            createTab(startupUrl, true, null);
            loadOnResume = false;
        }
        // Reset before handlePendingIntent, which sets it again for a notification search.
        pendingSearch = false;

        handlePendingIntent();

        super.onResume();

        // The query runs only when no startup URL was given, and it loads into the tab just
        // created. It is cleared afterwards so a later resume does not search again.
        if (startupUrl == null && urlSearch) {
            loadInput(searchQuery, 3);
            searchQuery = null;
        }

        if (pendingSearch) {
            focusSearchBar();
        }

    }

    /**
     * Runs at most one notification action per intent, checking the search, new-tab, incognito and
     * bookmark extras in that order. The intent is cleared after one pass, even when no extra
     * matched.
     */
    final void handlePendingIntent() {
        if (pendingIntent != null) {

            navigationStats.recordLaunchSource(pendingIntent);

            // While consent is pending it returns without clearing pendingIntent, so the action is
            // retried on a later resume. The launch source is still recorded on each such call.
            if(SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired") && !preferenceManager.isConsentAccepted()) {
                return;
            }

            Intent intent = pendingIntent;

            if (intent.getBooleanExtra("notification_search", false)) {
                focusSearchBar();
                pendingSearch = true;
            } else if (intent.getBooleanExtra("notification_newTab", false)) {

                // An intent from onCreate keeps freshStart set, and onResume has just created a
                // tab for it, so no second tab is added.
                if (!freshStart) {
                    createTab(null, true, null);
                }
            } else if (intent.getBooleanExtra("notification_incognito", false)) {
                Intent newIntent = BrowserActivity
                        .createNewTabIntent(getApplicationContext(),
                                IncognitoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
            } else if (intent.getBooleanExtra("notification_bookmark", false)) {
                final Intent intent2 = new Intent(getApplicationContext(), BookmarkActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            }

            pendingIntent = null;
        }
    }

    /**
     * Back on the consent page leaves the app.
     */
    final void handleConsentBack() {
        finish();
    }

    @Override
    public final boolean isIncognito() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            rebuildConsentPage();
        } else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
            rebuildConsentPage();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only while consent is pending: the old consent view is removed before a fresh one is
     * inflated into the frame, so two do not stack. setUpConsentPage then wires the new one up,
     * including a web view that was open.
     */
    private void rebuildConsentPage() {
        if(SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired") && !preferenceManager.isConsentAccepted()) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.mainframe_layout);
            //remove consent page before inflate
            View consentPage = layout.findViewById(R.id.consent_page_layout);
            if (null != consentPage) {
                layout.removeView(consentPage);
            }
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(R.layout.consent_page, layout,true);
            setUpConsentPage();
        }
    }

     /**
      * With consent pending, back works in steps. Without a consent web view it goes to the base
      * class, and with the web view hidden it closes the activity. With the web view showing, it
      * returns to the messages, forgets the URL and restores the height saved by
      * showConsentWebView.
      */
     @Override
    public void onBackPressed() {
        if(SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired") && !preferenceManager.isConsentAccepted()) {
            if (consentWebView == null) {
                super.onBackPressed();
            }
            else if (consentWebView.getVisibility() == View.GONE){
                handleConsentBack();
            }
            else{
                consentMessages.setVisibility(View.VISIBLE);
                consentWebView.setVisibility(View.GONE);
                consentWebShown = false;
                consentUrl = "";

                View layoutDisplay = findViewById(R.id.layout_display) ;
                if(layoutDisplay != null){
                    ViewGroup.LayoutParams layoutParam = layoutDisplay.getLayoutParams();
                    layoutParam.height = savedLayoutHeight;
                    layoutDisplay.setLayoutParams(layoutParam);
                    findViewById(R.id.consent_page_layout).invalidate();
                }
            }
        }
        else{
            super.onBackPressed();
        }
    }

     @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key is consumed only while consent is required and not yet accepted; otherwise
        // it reaches the base class.
        if (keyCode != KeyEvent.KEYCODE_MENU || (!SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired")
                || BrowserSettings.getInstance(this).isConsentAccepted())) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Does nothing if the layout has no consent page. While consent is pending, it shows the page,
     * reports a ConsentPage screen view, hides the keyboard, attaches the page, accept and decline
     * listeners, and builds the notice text. Otherwise it hides the page.
     */
    private void setUpConsentPage() {

        View consentPageLayout = findViewById(R.id.consent_page_layout) ;
        if(consentPageLayout != null){
            if(SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired") && !preferenceManager.isConsentAccepted()) {
                consentPageLayout.setVisibility(View.VISIBLE);
                ScreenViewReporter.reportScreenView(getApplicationContext(),"ConsentPage");
                // Keep the soft keyboard hidden
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main_layout);
                consentPageLayout.setOnClickListener(new ConsentPageClickListener(this));

                consentPageLayout.findViewById(R.id.btn_consent_accept)
                        .setOnClickListener(new ConsentAcceptClickListener(this, consentPageLayout, mainLayout));

                consentPageLayout.findViewById(R.id.btn_consent_decline)
                        .setOnClickListener(new ConsentDeclineClickListener(this));

                eulaText = getString(R.string.consent_EULA);

                privacyText = getString(R.string.consent_PP);

                consentMessages = (LinearLayout) findViewById(R.id.consent_page_messages);
                consentWebView = (WebView) findViewById(R.id.consent_page_webview);

                TextView message = (TextView) findViewById(R.id.consent_page_noticemsg);
                message.setMovementMethod(LinkMovementMethod.getInstance());

                String rawMsg = String.format(getString(R.string.consent_acceptance_message),eulaText,privacyText,getString
                        (R.string.consent_logo_name));

                SpannableStringBuilder messageContent = new SpannableStringBuilder(rawMsg);

                messageContent.setSpan(new EulaLinkSpan(this),
                        rawMsg.indexOf(eulaText),
                        rawMsg.indexOf(eulaText) + eulaText.length(),
                        0);
                messageContent.setSpan(new PrivacyPolicyLinkSpan(this),
                        rawMsg.indexOf(privacyText),
                        rawMsg.indexOf(privacyText) + privacyText.length(),
                        0);
                message.setText(messageContent, TextView.BufferType.SPANNABLE);

                // After a rebuild this reopens the web view that was showing, with the same URL.
                if (consentWebShown == true)
                    showConsentWebView(consentUrl);
            }
            else{
                consentPageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until setUpConsentPage has found the web view. Otherwise it swaps the messages
     * for the web view, records the URL for rebuilds, and stretches the display layout almost to
     * the screen height, keeping the old height for onBackPressed.
     */
    final void showConsentWebView(String url){
        if(consentWebView != null){
            consentMessages.setVisibility(View.GONE);
            consentWebView.setVisibility(View.VISIBLE);
            consentWebShown = true;
            consentUrl = url;
            View layoutDisplay = findViewById(R.id.layout_display) ;
            if(layoutDisplay != null){
                ViewGroup.LayoutParams layoutParam = layoutDisplay.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                savedLayoutHeight = layoutParam.height;
                int height = metrics.heightPixels;
                // The amount taken off is 30 divided by the density, truncated. At density 2.0
                // that is 15, so a 1920 px tall screen gives 1905.
                int px = (int) (30/metrics.density);
                height = height - px;
                layoutParam.height = height;
                layoutDisplay.setLayoutParams(layoutParam);
                findViewById(R.id.consent_page_layout).invalidate();
            }
            consentWebView.getSettings().setLoadWithOverviewMode(true);
            consentWebView.getSettings().setUseWideViewPort(true);
            consentWebView.setWebViewClient(new ConsentWebViewClient(this));
            consentWebView.loadUrl(url);
        }
    }
}

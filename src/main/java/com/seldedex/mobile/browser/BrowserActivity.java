/*
 * Runs the browser's main screen: it keeps one tab's WebView attached under a toolbar and URL bar,
 * and switches between that page view and a start page of sliding tabs. Tabs live in the shared
 * TabList held in tabManager. createTab appends a LightningView, closeTab removes one, and showTab
 * moves the chosen WebView into tabContainer and refreshes the URL text, lock icon and progress
 * from it. Text from the URL bar, voice and suggestions goes through loadUrl, which turns it into
 * either a URL or a search query and counts usage. enterPageMode and onPageFinished swap the page
 * and the start page. initialize reads preferenceManager, which only getLayoutResId assigns, so
 * the layout must be chosen before initialize runs.
 */
package com.seldedex.mobile.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldedex.android.support.reporting.OneTimeEventReporter;
import com.seldedex.android.support.update.ActivityUpdateHandler;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.BookmarkPropertiesDialog;
import com.seldedex.mobile.browser.cards.ComponentLifecycle;
import com.seldedex.mobile.browser.cards.InterstitialAdView;
import com.seldedex.mobile.browser.cards.InterstitialManager;
import com.seldedex.mobile.browser.cards.StartPageTabs;
import com.seldedex.mobile.browser.cards.StartPageTabsController;
import com.seldedex.mobile.browser.download.DownloadCancelListener;
import com.seldedex.mobile.browser.download.DownloadCompleteReceiver;
import com.seldedex.mobile.browser.download.DownloadConfirmListener;
import com.seldedex.mobile.browser.download.DownloadHandler;
import com.seldedex.mobile.browser.notification.QuickActionNotifier;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.speech.VoiceInputManager;
import com.seldedex.mobile.browser.ssl.SslExceptionRegistry;
import com.seldedex.mobile.browser.suggest.SuggestionAdapter;
import com.seldedex.mobile.browser.tabs.TabCountView;
import com.seldedex.mobile.browser.tabs.TabList;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabSwitcherActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;
import com.seldedex.mobile.browser.update.UpdateDialogManager;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.AnimatedProgressBar;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("Registered")
public class BrowserActivity extends BaseActivity implements BrowserView, UrlCallback,
                VoiceInputManager.VoiceResultCallback {

    private static final String LOG_TAG = BrowserActivity.class.getSimpleName();
    /**
     * Device API level, read once per instance. It is compared with KITKAT and LOLLIPOP to choose
     * the older paths for the icon database, the file-upload callback and leaving a custom view.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * A 10dp pixel offset, converted once when the class loads. It is added to both ends of the
     * swipe-refresh spinner's travel so the spinner starts below the toolbar instead of behind it.
     */
    private final static int swipeOffset = BrowserUtils.dpToPx(10);
    /**
     * Tab whose WebView is attached to tabContainer. It is null before the first showTab and after
     * closeIncognitoTabs, which is why most methods test it before use.
     */
    protected LightningView currentTab;
    /**
     * Live tabs of this activity plus the selected position. currentIndex -1 means nothing is
     * selected, and closeTab treats that as every tab being closed.
     */
    protected TabList tabManager;
    /**
     * Assigned in getLayoutResId rather than in initialize. Code that runs before the layout is
     * chosen must not read it.
     */
    protected BrowserSettings preferenceManager;
    protected BrowserStatsTracker navigationStats;
    /**
     * Number of tabs this activity has created. Only the very first one calls resumeTimers; later
     * tabs rely on the timers already running.
     */
    protected int tabCreatedCount;
    // Toolbar Views
    AutoCompleteTextView urlBar;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView browserBackButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private FrameLayout tabContainer;
    private FrameLayout contentLayout;
    private AnimatedProgressBar progressBar;
    private TabCountView tabCountView;
    CardView omnibarSearchCard;
    private View navigationShadow;
    DrawerLayout drawerLayout;
    /**
     * Back presses counted by onBackPressed. Each press schedules an expiry runnable. On the third
     * press while the count is still above one, the exit tip is shown and the count resets to 0.
     */
    int backPressCount;
    /**
     * leftIcon is the lock icon chosen by setSslState, and rightIcon is either the mic (or search)
     * icon or the clear icon. Both are kept in fields because every setCompoundDrawables call must
     * redraw both sides.
     */
    Drawable micIcon, clearIcon, leftIcon, rightIcon;
    private Drawable lockIcon, secureLockIcon, insecureLockIcon;
    /**
     * Theme text colour. It tints the URL bar icons and is the default URL text colour, which
     * setSslState replaces only for the green and red states.
     */
    int primaryTextColor;
    private int highlightedIconColor, unhighlightedIconColor;
    int urlTextColor;
    // set while the exit confirmation message is pending
    boolean exitConfirmPending;
    Activity activity;
    Context context;
    /**
     * Pending result holder for the single-Uri upload path. onActivityResult uses it only below
     * Lollipop and clears it after delivering.
     */
    private ValueCallback<Uri> fileUploadCallback;
    protected UpdateDialogManager updateDialogManager;
    /**
     * Pending result holder for the Uri-array upload path. onShowFileChooser answers any older one
     * with null before replacing it.
     */
    private ValueCallback<Uri[]> fileUploadCallbackLollipop;
    private View customView;
    private String searchHint;
    /**
     * Orientation requested before a custom view went fullscreen. exitCustomView puts it back.
     */
    private int customViewOrientation;
    /**
     * Pixel height from the theme's actionBarSize, or -1 if the theme lacks it. showInterstitial
     * uses it as the ad's top margin.
     */
    private int actionBarHeight;
    private UrlHandler urlHandler;
    InputMethodManager inputMethodManager;
    private FullscreenContainer fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoView videoView;
    private Bitmap defaultVideoPoster;
    private View videoLoadingView;
    SuggestionAdapter suggestionAdapter;
    /**
     * Search engine index last read by loadUrl. 0 means the configured default engine, and only
     * that case reports the first search.
     */
    private int searchEngineIndex;
    /**
     * Query URL taken from the speed dial config; it may be null.
     */
    private String defaultSearchEngine;
    /**
     * Domain of the default engine's URL, or a fixed fallback host when the URL is null or has no
     * domain. setUrlAndTitle compares page domains against it to decide when to centre the URL bar
     * text.
     */
    private String defaultSearchHost;
    /**
     * Tab position waiting to be closed, or -1 for none. While it is set, closeTab skips the exit
     * confirmation, and it finishes the activity once the value is no longer below the tab count.
     */
    protected int pendingCloseIndex = -1;
    /**
     * True from onPause until onResume. While set, menu clicks are swallowed and handleBackPress
     * will not fall back to the default back action.
     */
    boolean paused;
    VoiceInputManager speechHelper;
    LinearLayout toolbarLayout;
    LinearLayout omnibarLeft;
    LinearLayout omnibarRight;
    LinearLayout navigationBar;
    StartPageTabsController omnibarController;
    private SlidingTabLayout tabLayout;
    /**
     * Last system UI flags built by setFullscreenUi. They are rebuilt on each call, so nothing
     * carries over between calls.
     */
    int systemUiFlags;
    private ComponentLifecycle startPageComponents;
    /**
     * Cached enabled states of the refresh, back and forward buttons. setButtonEnabled is only
     * called when a state really changes.
     */
    private boolean refreshEnabled;
    private boolean backEnabled;
    private boolean forwardEnabled;
    /**
     * Ad view currently added to contentLayout, or null. removeInterstitial nulls it after taking
     * the view out.
     */
    private InterstitialAdView interstitial;
    LinearLayout focusClickLayout;
    /**
     * Inflated SSL warning. hideSslWarning only hides it, so the field stays non-null after a
     * warning has been dismissed.
     */
    private RelativeLayout sslWarningView;

    /**
     * Match-parent params shared by the custom view and its fullscreen container, so both fill the
     * window's decor view.
     */
    private final FrameLayout.LayoutParams fullscreenLayoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
    private boolean urlChanged = false;

    /**
     * Scroll listener created in initialize. onStart and onStop add and remove this same instance,
     * and removal only works because the instance does not change.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and settings are wired before the launch source is recorded. navigationStats is
        // first assigned after this call, so nothing reached from initialize can rely on it.
        initialize();
        navigationStats = BrowserStatsTracker.getInstance();
        navigationStats.recordLaunchSource(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The scroll listener is added each time the activity becomes visible and removed in
        // onStop. This keeps exactly one registration per visible period.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onStop() {
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // ON_STOP only removes any interstitial. The listener is dropped before that so no scroll
        // callbacks arrive during teardown.
        handleEvent(BrowserState.ON_STOP);
        super.onStop();
    }
    
    @Override
    public void saveUrlAndTitle(String title, String url) {

    }

    @Override
    public boolean isIncognito() {
        return false;
    }

    @Override
    public final int getLayoutResId() {
        // Side effect: preferenceManager is set here, and initialize later reads it without
        // assigning it.
        preferenceManager = BrowserSettings.getInstance(getApplicationContext());
        // The consent layout is used only when config requires consent and the user has not
        // accepted it yet; otherwise the normal layout is used. initialize looks up several views
        // in either layout without null checks, such as the swipe layout, main layout, focus
        // layout and search field.
        return SpeedDialConfigManager.getInstance().isSettingEnabled("consentRequired") && !preferenceManager.isConsentAccepted()
                ? R.layout.mainframe : R.layout.activity_main;
    }

    @Override
    public final void setComponentLifecycle(ComponentLifecycle callback) {
        this.startPageComponents = callback;
    }

    @Override
    public final boolean isExpanded() {
        return false;
    }

    final void openBookmarks() {
        Intent intent = new Intent(this, BookmarkActivity.class);
        // The bookmarks screen learns whether it was opened from an incognito window through this
        // extra.
        intent.putExtra("isIncognito", isIncognito());
        startActivity(intent);
    }

    private synchronized void initialize() {
        final TypedValue value = new TypedValue();
        final Resources.Theme theme = getTheme();

        // The highlighted and unhighlighted colours below are later applied by setButtonEnabled to
        // show whether a button is enabled.
        primaryTextColor = DialogHelper.DialogStyler.getThemeColor(this, R.attr.primaryTextColor);
        // One TypedValue is reused, so the resourceId passed to obtainStyledAttributes below comes
        // from the last attribute resolved here. Reordering these calls changes what is read.
        theme.resolveAttribute(R.attr.iconHighlightedColor, value, true);
        highlightedIconColor = value.data;
        theme.resolveAttribute(R.attr.iconUnhighlightedColor, value, true);
        unhighlightedIconColor = value.data;

        // Obtain the action bar size from the theme
        int[] attrs = new int[]{R.attr.actionBarSize};
        // obtainStyledAttributes reads actionBarSize from the style whose id the last
        // resolveAttribute left in value. If the attribute is missing, getDimensionPixelSize
        // returns the -1 default.
        TypedArray ta = this.obtainStyledAttributes(value.resourceId, attrs);
        actionBarHeight = ta.getDimensionPixelSize(0, -1);
        // A TypedArray must be recycled after use so the platform can reuse it.
        ta.recycle();

        // Reads the default engine URL from config. The domain taken from it lets the URL bar
        // recognise pages of the default engine.
        defaultSearchEngine = SpeedDialConfigManager.getInstance().buildQueryUrl();
        if (defaultSearchEngine != null) {
            defaultSearchHost = BrowserUtils.getDomainName(defaultSearchEngine);
        }
        // Covers both a null query URL and a domain that could not be extracted, so
        // defaultSearchHost is never null when setUrlAndTitle calls equalsIgnoreCase on it.
        if (defaultSearchHost == null || defaultSearchHost.isEmpty()) {
            defaultSearchHost = "mysearch.com";
        }

        context = this;

        QuickActionNotifier.show(this);

        updateDialogManager = UpdateDialogManager.getInstance(this);

        // The config home page is stored only when no home page is saved, so a user's choice
        // survives a restart. useHomepage, in contrast, is overwritten from config on every
        // launch, with "never" as its default.
        if (preferenceManager.getHomePage() == null) {
            preferenceManager.putString("home",
                    SpeedDialConfigManager.getInstance().getHomePage());
        }
        preferenceManager
                .putString("useHomepage",
                        SpeedDialConfigManager.getInstance().getConfigString("homepage", "useHomepage", "never"));

        BookmarkManager mBookmarkManager = BookmarkManager.getInstance(getApplicationContext());

        // One-time import of legacy bookmarks. The flag is written after the import, so if the
        // import throws, it is tried again next launch.
        if (!preferenceManager.settingsPrefs.getBoolean("oldBookmarksImported", false)) {
            mBookmarkManager.importBookmarks(BrowserUtils.getLegacyBookmarks(this));
            preferenceManager.putBoolean("oldBookmarksImported", true);
        }
        // Bookmarks listed in config are imported once, guarded by their own flag that works the
        // same way as the legacy import.
        if (!preferenceManager.settingsPrefs.getBoolean("cfgBookmarksImported", false)) {
            mBookmarkManager.importFromConfig();
            preferenceManager.putBoolean("cfgBookmarksImported", true);
        }
        
        activity = this;
        // The handler receives the focused-link reply; requestFocusedLink creates a new one if
        // this field is ever null.
        urlHandler = new UrlHandler(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener());
        swipeRefresh.setOnTouchListener(new ForwardTouchListener());
        // Pull-to-refresh starts disabled. updateRefreshEnabled turns it on only when the page is
        // at the top, the toolbar is shown and the content is taller than the view.
        swipeRefresh.setEnabled(false);
        contentLayout = (FrameLayout) findViewById(R.id.main_layout);
        tabContainer = (FrameLayout) findViewById(R.id.tab_container);
        progressBar = (AnimatedProgressBar) findViewById(R.id.progress_view);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
        omnibarSearchCard = (CardView) findViewById(R.id.omnibar_search_card);
        omnibarLeft = (LinearLayout) findViewById(R.id.omnibar_left);
        omnibarRight = (LinearLayout) findViewById(R.id.omnibar_right);
        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        navigationShadow = findViewById(R.id.navigation_shadow);

        // Every toolbar button is null-checked because not every layout includes each one; a
        // missing button simply gets no listener.
        browserBackButton = (ImageView) findViewById(R.id.browser_action_back);
        if (browserBackButton != null) {
            browserBackButton.setOnClickListener(new BackButtonClickListener(this));
        }

        forwardButton = (ImageView) findViewById(R.id.browser_action_forward);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new ForwardButtonListener(this));
        }

        View tabHome = findViewById(R.id.browser_action_startpage);
        if (tabHome != null) {
            tabHome.setOnClickListener(new SpeedDialOpenListener(this));
        }

        View tabSettings = findViewById(R.id.browser_action_settings);
        if (tabSettings != null) {
            tabSettings.setOnClickListener(new SettingsClickListener(this));
        }

        View tabBookmarks = findViewById(R.id.browser_action_bookmarks);
        if (tabBookmarks != null) {
            tabBookmarks.setOnClickListener(new BookmarksClickListener(this));
        }

        View tabHistory = findViewById(R.id.browser_action_history);
        if (tabHistory != null) {
            tabHistory.setOnClickListener(new HistoryClickListener(this));
        }

        refreshButton = (ImageView) findViewById(R.id.browser_action_refresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new RefreshClickListener(this));
        }

        tabCountView = (TabCountView) findViewById(R.id.browser_action_tab_count);
        if (tabCountView != null) {
            tabCountView.setOnClickListener(new TabSwitcherClickListener(this));
        }

        final ImageView dMenu = (ImageView) findViewById(R.id.drawer_overflow_menu);
        if (dMenu != null) {
            dMenu.setOnClickListener(new DrawerMenuClickListener(this));
        }

        // The drawer exists only in some layouts. When it does, its toggle is linked to the tab
        // switcher fragment, which is told whether this window is incognito.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            final TabSwitcherFragment tabFragment = (TabSwitcherFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.tab_switcher_fragment);

            if (tabFragment != null) {
                final TabSwitcherDrawerToggle toggle = new TabSwitcherDrawerToggle(this, this,
                        drawerLayout, tabFragment);
                tabFragment.setIncognito(isIncognito());
                drawerLayout.setDrawerListener(toggle);
            }
        }

        // The start page controller is built here, and its sliding tab strip is kept so
        // onSearchBoxExpanded and onSearchBoxCollapsed can measure it.
        omnibarController = new StartPageTabsController(this, isIncognito());
        tabLayout = omnibarController.slidingTabs;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The support action bar is hidden without animation because toolbarLayout takes its
            // place.
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
        }

        final int iconSize30 = BrowserUtils.dpToPx(30);
        final int iconSize20 = BrowserUtils.dpToPx(20);

        // setCompoundDrawables uses a drawable's bounds as they are, so each icon gets explicit
        // bounds: 30dp for the right-side icons and 20dp for the lock icons. mutate() stops the
        // tint from spreading to other users of the same drawable.
        clearIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_delete);
        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, iconSize30, iconSize30);
            clearIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }

        micIcon = ContextCompat.getDrawable(this, R.drawable.mic_icon);
        if (micIcon != null) {
            micIcon.setBounds(0, 0, iconSize30, iconSize30);
            micIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }

        lockIcon = ContextCompat.getDrawable(this, R.drawable.ic_lock_outline_black_48dp);
        if (lockIcon != null) {
            lockIcon.setBounds(0, 0, iconSize20, iconSize20);
            lockIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }

        secureLockIcon = ContextCompat
                .getDrawable(this, R.drawable.ic_lock_white_48dp);
        if (secureLockIcon != null) {
            secureLockIcon.setBounds(0, 0, iconSize20, iconSize20);
            // MULTIPLY with green over a white icon makes the secure lock green; the open lock
            // below becomes red the same way.
            secureLockIcon.mutate().setColorFilter(ContextCompat.getColor(this, R.color.ssl_green),
                    PorterDuff.Mode.MULTIPLY);
        }

        insecureLockIcon = ContextCompat
                .getDrawable(this, R.drawable.ic_lock_open_white_48dp);
        if (insecureLockIcon != null) {
            insecureLockIcon.mutate().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            insecureLockIcon.setBounds(0, 0, iconSize20, iconSize20);
        }

        // Without voice input the right icon becomes a search icon. It is still stored in micIcon,
        // so showMicIcon shows the search icon on such devices.
        final boolean voice = VoiceInputManager.isVoiceInputAvailable(this);
        if (!voice) {
            micIcon = ContextCompat.getDrawable(this, R.drawable.ic_search);
            if (micIcon != null) {
                micIcon.setBounds(0, 0, iconSize30, iconSize30);
                micIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
            }
        }

        // An overlay that is hidden at first; clicking it clears the URL bar's focus.
        focusClickLayout = (LinearLayout) findViewById(R.id.focus_click_layout);
        focusClickLayout.setOnClickListener(new ClearFocusClickListener(this));
        focusClickLayout.setVisibility(View.GONE);
        // The URL bar starts with the mic (or search) icon on the right and no lock icon on the
        // left.
        rightIcon = micIcon;

        urlBar = (AutoCompleteTextView) findViewById(R.id.search);
        urlBar.setCompoundDrawables(null, null, rightIcon, null);
        urlBar.setOnKeyListener(new SearchKeyListener(this));

        urlBar.setOnFocusChangeListener(new UrlFocusChangeListener(this));

        urlBar.setOnEditorActionListener(new SearchEditorActionListener(this));

        // The touch listener gets the voice flag so a tap on the right icon can act according to
        // whether voice input is available.
        urlBar.setOnTouchListener(new UrlTouchListener(this, voice));

        urlBar.addTextChangedListener(new UrlTextWatcher(this));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        (new Thread(new UrlBarSuggestionsRunnable(this))).run();

        // Cookie acceptance is applied at startup and again in onResume and before each load, so a
        // changed setting takes effect without a restart.
        applyCookieSettings();

        // The WebView favicon database is opened only below KitKat, in a private "icons" folder.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }

        searchHint = getString(R.string.search_text);

        final View content = contentLayout;
        ViewTreeObserver keyboardVisibilityTree = content.getViewTreeObserver();

        // A global layout listener on the content view lets the activity react when the soft
        // keyboard shows or hides.
        keyboardVisibilityTree
                .addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, content));

        // Created last. onStart adds this instance, so initialize must have run before the first
        // onStart.
        scrollListener = new ScrollChangedListener(this);
        // At startup currentTab is still null, so only the history and cookie clearing can run,
        // and only if those settings are on.
        clearPrivateDataOnExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is microphone, 2 is storage and 3 is location. Each entry in the result
        // arrays is handled on its own, so several grants in one reply trigger the action several
        // times.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        new StringBuilder("onRequestPermissionsResult: Permission Granted: ")
                                .append(permissions[i]);
                        if (speechHelper == null) {
                            speechHelper = new VoiceInputManager(this);
                        }
                        // After the audio grant, listening starts at once, creating the voice
                        // helper first if onPause had dropped it.
                        speechHelper.startListening();

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Passing false means the settings snackbar appears only when the system
                        // will not show its own rationale again.
                        showPermissionRationale(permissions[i],
                                R.string.record_audio_permission_rationale, false);
                    }
                }
                return;
            case 2:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        new StringBuilder("onRequestPermissionsResult: Permission Granted: ")
                                .append(permissions[i]);

                        // Once storage is granted, the download handler continues with the pending
                        // download.
                        DownloadHandler.getInstance().onStoragePermissionGranted(activity);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Passing true means a storage denial always shows the settings snackbar.
                        showPermissionRationale(permissions[i],
                                R.string.external_storage_permission_rationale, true);
                    }
                }
                break;

            case 3:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        new StringBuilder("onRequestPermissionsResult: Permission Granted: ")
                                .append(permissions[i]);

                        // A location grant is passed to the current tab.
                        currentTab.onLocationPermissionGranted();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showPermissionRationale(permissions[i],
                                R.string.location_permission_rationale, false);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPermissionRationale(String permission, int resID, boolean show) {
        // After a denial, shouldShowRequestPermissionRationale returns false when the user has
        // blocked further prompts. In that case, or when show is true, a snackbar offers a
        // settings action.
        if (show || !shouldShowRequestPermissionRationale(permission)) {
            Snackbar snackbar = Snackbar
                    .make(contentLayout, getResources().getString(resID),
                            Snackbar.LENGTH_LONG);
            snackbar.setAction(getResources().getString(R.string.settings), new SettingsDialogListener(this));
            snackbar.show();
        }
    }

    final void updateRefreshEnabled() {
        if (currentTab != null && currentTab.webView != null) {
            // All three conditions must hold: scrolled to the very top, toolbar visible, and
            // content taller than the WebView. A short page therefore never enables
            // pull-to-refresh.
            if (currentTab.webView.getScrollY() == 0 &&
                    isToolbarVisible() &&
                    currentTab.webView.getContentHeight() > currentTab.webView.getHeight()) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }
        }
    }

    private void saveTabState() {
        if (currentTab != null && currentTab.webView != null) {
            // The current tab's snapshot is cached under its id, so a thumbnail is available after
            // the activity is paused.
            TabManager.getInstance().thumbnails.cacheBitmap(
                    currentTab.id, currentTab.getSnapshot());
        }
    }

    @Override
    public final void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public final void setSslState(int sslState) {
        // -1 shows no lock; 0 shows a neutral lock; 1 shows a green lock with green text; 2 shows
        // an open lock with normal text; 3 shows an open lock with red text. Any other value keeps
        // the previous icon and colour.
        switch (sslState) {
            case -1:
                leftIcon = null;
                urlTextColor = primaryTextColor;
                break;
            case 0:
                leftIcon = lockIcon;
                urlTextColor = primaryTextColor;
                break;
            case 1:
                leftIcon = secureLockIcon;
                urlTextColor = ContextCompat.getColor(this, R.color.ssl_green);
                break;
            case 2:
                leftIcon = insecureLockIcon;
                urlTextColor = primaryTextColor;
                break;
            case 3:
                leftIcon = insecureLockIcon;
                urlTextColor = Color.RED;
                break;
        }
        // The right icon is passed again so the mic or clear icon stays while the left icon
        // changes.
        urlBar.setCompoundDrawables(leftIcon,
                null,
                rightIcon, null);
        urlBar.setTextColor(urlTextColor);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen state is applied again when focus returns. Without a custom view the
        // immersive preference is used and navigation stays visible; with one, navigation is
        // hidden as well.
        if (customView == null) {
            setFullscreenUi(preferenceManager.isImmersiveMode(), false);
        } else {
            setFullscreenUi(true, true);
        }
    }

    private void applyCookieSettings() {
        final CookieManager cookieManager = CookieManager.getInstance();
        // Below Lollipop, CookieSyncManager must exist before cookies are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        // Incognito windows use their own cookie preference, separate from normal windows.
        if (isIncognito()) {
            cookieManager.setAcceptCookie(preferenceManager.isIncognitoCookiesEnabled());
        } else {
            cookieManager.setAcceptCookie(preferenceManager.isCookiesEnabled());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter in the focused URL bar hides the keyboard and loads the text as typed input,
        // source 0. The key event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (urlBar.hasFocus()) {
                BrowserUtils.hideKeyboard(urlBar, context);
                loadUrl(urlBar.getText().toString(), 0);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem menuNewTab = menu.findItem(R.id.action_new_tab);
        if (menuNewTab != null) {
            // 25 is the same cap createTab enforces. Both new-tab items are disabled when the cap
            // is reached, and the incognito item is assumed to exist whenever the normal one does.
            boolean enabled = TabManager.getInstance().getTabCount() != (25);
            menuNewTab.setEnabled(enabled);

            final MenuItem privateNewTab = menu.findItem(R.id.action_incognito);
            privateNewTab.setEnabled(enabled);
        }

        // Page actions are shown only while the start page content is hidden, meaning a web page
        // is visible. The local history page hides them too.
        boolean back = omnibarController.isContentHidden();
        if (currentTab != null && currentTab.getUrl().endsWith("history.html"))
            back = false;

        final MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null)
            shareItem.setVisible(back);

        final MenuItem copyItem = menu.findItem(R.id.action_copy);
        if (copyItem != null)
            copyItem.setVisible(back);

        final MenuItem bookmarkItem = menu.findItem(R.id.action_add_bookmark);
        if (bookmarkItem != null)
            bookmarkItem.setVisible(back);

        final MenuItem findItem = menu.findItem(R.id.action_find);
        if (findItem != null)
            findItem.setVisible(back);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // While paused, every item is reported as handled but nothing is done.
        if (paused) {
            return consumed;
        }

        // ON_MENU hides any SSL warning and removes any interstitial before the action runs.
        handleEvent(BrowserState.ON_MENU);

        // Any menu action cancels a pending exit confirmation, so the next close of the last tab
        // asks again.
        exitConfirmPending = false;

        switch (item.getItemId()) {

            case R.id.action_new_tab:
                // Both new-tab items reset the start page to its default tab, then bring the
                // target activity forward with the open_new_tab extra.
                omnibarController.selectDefaultTab(true);
                startActivity(createNewTabIntent(this, MainActivity.class));
                break;

            case R.id.action_incognito:
                omnibarController.selectDefaultTab(true);
                startActivity(createNewTabIntent(this, IncognitoActivity.class));
                break;
            case R.id.action_share: {
                // Sharing needs a non-empty URL and a current tab.
                if (currentTab != null && !currentTab.getUrl().isEmpty()) {
                    BrowserUtils.share(activity, currentTab.getUrl(), currentTab.getTitle());
                }
                break;
            }
            case R.id.action_history:
                loadHistory();
                break;
            case R.id.action_find: {
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(getResources().getString(R.string.action_find));
                @SuppressLint("InflateParams")
                final LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.find_in_page, null);

                final EditText userText = (EditText) dialogView.findViewById(R.id.find_in_page_text);

                alertBuilder.setView(dialogView);
                alertBuilder.setPositiveButton(getResources()
                                .getString(R.string.action_find_hint),
                        new SearchDialogOkListener(this, userText));

                final AlertDialog dialog = alertBuilder.create();
                // The editor action listener is attached only if the text field actually took
                // focus.
                if (userText.requestFocus()) {

                    userText.setOnEditorActionListener(
                            new SearchDialogEditorListener(this, userText, dialog));
                }

                dialog.setOnShowListener(new SearchDialogShowListener(this, userText));
                dialog.show();
                DialogHelper.DialogStyler.styleDialog(activity, dialog);

                break;
            }
            case R.id.action_copy:
                // Copying is refused for empty and local file URLs; a successful copy shows a
                // toast.
                if (currentTab != null && !currentTab.getUrl().isEmpty()
                        && !currentTab.getUrl().startsWith("file://")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData
                            .newPlainText("label", currentTab.getUrl());
                    clipboard.setPrimaryClip(clip);
                    BrowserUtils
                            .showToast(context, context
                                    .getResources()
                                    .getString(R.string.message_link_copied));

                }
                break;
            case R.id.action_bookmarks:
                openBookmarks();
                break;
            case R.id.action_add_bookmark:
                if (currentTab != null && !currentTab.getUrl().startsWith("file://") &&
                        !currentTab.getUrl().startsWith("about:")) {
                    final BookmarkPropertiesDialog bookmarkPropertiesDialog = BookmarkPropertiesDialog.newInstance();
                    final Bundle args = new Bundle();

                    args.putString("pref_bookmark_url", currentTab.getUrl());
                    args.putString("pref_bookmark_title", currentTab.getTitle());
                    bookmarkPropertiesDialog.setArguments(args);

                    bookmarkPropertiesDialog.show(getFragmentManager(), null);
                }
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_downloads: {
                // The usage counter is bumped before anything else. If no app handles the
                // downloads view, a dialog offers to turn on download settings instead.
                BrowserStatsTracker.getInstance().countUsage("dpvc", true);
                final DownloadHandler downloadHandler = DownloadHandler.getInstance();
                final Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    final AlertDialog.Builder downloadSettingsBuilder = new AlertDialog.Builder(this);
                    downloadSettingsBuilder.setTitle(getResources().getString(R.string.enable_downloads_settings));
                    downloadSettingsBuilder.setPositiveButton(getResources()
                                    .getString(R.string.action_ok),
                            new DownloadConfirmListener(downloadHandler, this));

                    downloadSettingsBuilder.setNegativeButton(getResources()
                                    .getString(R.string.cancel),
                            new DownloadCancelListener(downloadHandler));

                    final AlertDialog downloadSettingsDialog = downloadSettingsBuilder.create();
                    downloadSettingsDialog.show();
                    DialogHelper.DialogStyler.styleDialog(this, downloadSettingsDialog);
                }

                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public final void onVoiceMatches(ArrayList<String> matches) {
        // An empty match list is ignored. Otherwise the first match is loaded as voice input,
        // source 2.
        if (!matches.isEmpty()) {

            new StringBuilder("=> Voice Recognition Match: ")
                    .append(matches.get(0));

            urlBar.setText(matches.get(0));
            loadUrl(urlBar.getText().toString(), 2);
            if (currentTab != null) {
                currentTab.requestFocus();
            }
            showMicIcon();
            BrowserUtils.hideKeyboard(urlBar, context);
        }
    }

    private synchronized void showTab(final LightningView newTab) {

        // Does nothing for a null tab or a tab with no WebView, so the previous tab stays on
        // screen.
        if (newTab == null || newTab.webView == null) {
            return;
        }

        new StringBuilder("==> showTab ")
                .append(newTab.getUrl());

        // The old tab is sent to the background, paused, its refresh spinner stopped and its view
        // detached, but only when there was an old tab.
        if (swipeRefresh != null && this.currentTab != null) {
            updateToolbarTranslation();
            this.currentTab.setForeground(false);
            this.currentTab.onPause();
            swipeRefresh.setRefreshing(false);
            tabContainer.removeAllViews();
        }

        // The new tab is stored before enterPageMode, because updateToolbarTranslation reads
        // currentTab to offset its WebView.
        this.currentTab = newTab;

        this.currentTab.setForeground(true);

        enterPageMode();

        View tabView = this.currentTab.webView;
        String url = this.currentTab.getUrl();
        // about:blank is the start page: the URL bar is cleared, progress is 0 and the right icon
        // returns to the mic.
        if (!("about:blank".equals(url))) {
            setUrlAndTitle(url, this.currentTab.getTitle());
            showProgress(this.currentTab.getProgress());
        } else {
            setUrlAndTitle("", "");
            progressBar.setProgress(0);
            showMicIcon();
        }

        // The lock icon and URL colour follow the new tab's stored SSL state.
        setSslState(this.currentTab.sslState);

        this.currentTab.onResume();

        if (tabView != null) {
            // A View can have only one parent, and addView throws if it already has one. The
            // WebView is therefore removed from wherever it was first.
            if (tabView.getParent() != null) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }

            tabContainer.addView(tabView);
            // Runs again after the add so the newly attached WebView is shifted below the measured
            // toolbar.
            updateToolbarTranslation();
        }

        // For a blank tab, the page mode entered above is undone by switching to the start page.
        if (url.startsWith("about:blank")) {
            onPageFinished(true);
        }
    }

    /**
     * Shows a warning view when a bad SSL certificate is encountered.
     */
    @Override
    @SuppressLint("InflateParams")
    public final void showSslWarning() {
        //make sure there isn't already a warning shown
        if (sslWarningView != null) {
            // Any earlier warning is hidden and released before a new one is inflated.
            sslWarningView.setVisibility(View.GONE);
            sslWarningView = null;
        }

        sslWarningView = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.ssl_error_warning, null);

        // Index 1 stacks the warning just above contentLayout's first child.
        contentLayout.addView(sslWarningView, 1);
        sslWarningView.setVisibility(View.VISIBLE);
        TextView errorView = (TextView) sslWarningView
                .findViewById(R.id.ssl_error_description);
        SslExceptionRegistry registry = SslExceptionRegistry
                .getInstance(context);
        // The message is picked by the current tab's SSL error type from the registry's message
        // map.
        errorView.setText(registry.errorMessages.get(currentTab.sslErrorType));

        sslWarningView
                .findViewById(R.id.ssl_button_proceed_anyway)
                .setOnClickListener(new SslProceedListener(this));

        sslWarningView
                .findViewById(R.id.ssl_button_back_to_safety)
                .setOnClickListener(new SslBackToSafetyListener(this));

    }

    final void hideSslWarning() {
        if (sslWarningView != null) {
            sslWarningView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the UI into page mode. It shows the progress bar and shadow,
     * enables refresh, remembers the start page's current pager index and hides the start page
     * content. It returns true only when that content view exists.
     */
    @Override
    public final boolean enterPageMode() {
        progressBar.setVisibility(View.VISIBLE);
        updateToolbarTranslation();
        if (navigationShadow != null) {
            navigationShadow.setVisibility(View.VISIBLE);
        }
        // The refresh button is enabled only in page mode; the start page switch disables it
        // again.
        setRefreshEnabled(true);
        StartPageTabsController controller = omnibarController;
        controller.currentIndex = controller.viewPager.getCurrentItem();
        if (controller.content != null) {
            controller.content.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Despite the name, this shows the start page. A true argument also resets the start page to
     * its default tab first.
     */
    private void onPageFinished(boolean now) {

        progressBar.setVisibility(View.GONE);
        updateToolbarTranslation();

        if (now) {
            omnibarController.selectDefaultTab(false);
        }

        StartPageTabsController controller = omnibarController;
        // If the start page is already visible but the controller is not ready, page 0 is only
        // notified. Otherwise the content is shown and the pager returns to the saved index,
        // raised to at least the default index. For example, saved 0 with default 1 opens page 1.
        if (controller.content.getVisibility() == View.VISIBLE && !controller.ready) {
            controller.notifyPageSelected(0);
        } else {
            controller.content.setVisibility(View.VISIBLE);
            if (controller.currentIndex < controller.config.defaultIndex) {
                controller.currentIndex = controller.config.defaultIndex;
            }
            controller.viewPager.setCurrentItem(controller.currentIndex);
            int tabCount = TabManager.getInstance().getTabList(true).getTabCount();
            // An incognito window whose only incognito tab is this one, and whose controller is
            // not ready, shows the incognito intro in place of the speed dial tabs.
            if (controller.incognito && tabCount == 1 && !controller.ready) {
                controller.incognitoLayout.setVisibility(View.VISIBLE);
                controller.speedDialTabs.setVisibility(View.GONE);
            } else {
                controller.incognitoLayout.setVisibility(View.GONE);
                controller.speedDialTabs.setVisibility(View.VISIBLE);
                controller.notifyPageSelected(0);
            }
        }

        // The start page disables refresh, puts the toolbar back without animation and hides the
        // navigation shadow.
        setRefreshEnabled(false);
        animateToolbarShow(false);
        if (navigationShadow != null) {
            navigationShadow.setVisibility(View.GONE);
        }

    }

    @Override
    public final void showStartPage() {
        onPageFinished(false);
    }

    private void updateToolbarTranslation() {
        // The toolbar and navigation bar are reset to 0 before measuring. The WebView is then
        // pushed down by the toolbar height. For example, with a 56px toolbar and a 30px offset
        // (10dp at 3x density), the spinner travels from 30 to 86px.
        if (navigationBar != null) {
            navigationBar.setTranslationY(0);
        }
        toolbarLayout.setTranslationY(0);
        if (currentTab == null || currentTab.webView == null) return;

        int height = BrowserUtils.measureHeight(toolbarLayout);
        currentTab.webView.setTranslationY(0 + height);
        swipeRefresh.setProgressViewOffset(false, swipeOffset, height + swipeOffset);
    }

    protected final void focusSearchBar(){
        urlBar.requestFocus();
        // Text is selected 100 ms later, after the focus change has settled.
        urlBar.postDelayed(new SelectAllRunnable(this), 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only real landscape or portrait changes are handled here; the superclass still runs in
        // every case.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            final String url = currentTab != null ? currentTab.getUrl() : null;
            if (url != null) {
                StartPageTabsController controller = omnibarController;
                // After rotation, each start page fragment that exists is told it is shown again,
                // so it can redraw for the new size.
                for (StartPageTabs.StartPageTab tab : controller.config.tabs) {
                    Fragment fragment = controller.pagerAdapter.findFragment(tab.index);
                    if (fragment != null) {
                        ((StartPageTabsController.TabFragment) fragment).onShown();
                    }
                }
            }
            // A visible warning is inflated again to fit the new configuration.
            if (sslWarningView != null && sslWarningView.getVisibility() == View.VISIBLE) {
                showSslWarning();
            }
            if (interstitial != null) {
                // removeInterstitial() nulls the field, so the view is kept in temp to re-add it
                // afterwards.
                InterstitialAdView temp = interstitial;
                removeInterstitial();
                showInterstitial(temp, true);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    protected final synchronized LightningView createTab(String url, boolean tabFocus, String pendingUrl) {
        final int tabCount = TabManager.getInstance().getTabCount();
        // At exactly 25 tabs nothing is created and null is returned, so every caller has to
        // handle null.
        if (tabCount == 25) {
            final Snackbar snackbar = Snackbar.make(contentLayout,
                    getString(R.string.max_tabs), Snackbar.LENGTH_SHORT);
            snackbar.show();
            return null;
        } else {
            LightningView newCard = new LightningView(activity, url, null, isIncognito());
            // WebView timers apply to the whole process, so resuming them once, on this activity's
            // first tab, is enough.
            if (tabCreatedCount == 0) {
                newCard.resumeTimers();
            }
            tabCreatedCount++;
            TabList existingManager = this.tabManager;
            LightningView previousTab = null;
            // The tab being left gets its snapshot cached before the new tab can become current.
            if (existingManager.currentIndex != -1) {
                previousTab = existingManager.getTab(existingManager.currentIndex);
                if (previousTab != null) {
                    TabManager.getInstance().thumbnails.cacheBitmap(
                            previousTab.id,
                            previousTab.getSnapshot());
                }
            }

            // The new tab goes at the end of the list. It becomes the selected index only if
            // tabFocus is true. It is not shown here; callers use showTab or ensureActiveTab for
            // that.
            existingManager.liveTabs.add(newCard);
            if (tabFocus) {
                existingManager.currentIndex = existingManager.liveTabs.indexOf(newCard);
            }
            newCard.pendingUrl = pendingUrl;
            updateTabCount();
            // Opening a focused blank or null-URL tab counts as one start page view. An empty
            // string does not count.
            if(tabFocus && (url == null || "about:blank".equals(url))){
                navigationStats.countUsage("spViewCount", true);
            }

            int numberOfTabs = tabManager.getTabCount();
            // maxTabCount holds the highest tab count seen, and its usage stat is written only
            // when it grows.
            if (numberOfTabs > navigationStats.maxTabCount) {
                navigationStats.maxTabCount=numberOfTabs;
                navigationStats.putUsage("maxTabCount", navigationStats.maxTabCount);
            }

            navigationStats.countUsage("createdTabCount", true);

            // The drawer's tab list is refreshed if the fragment exists in this layout.
            TabSwitcherFragment fragment =
                    (TabSwitcherFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.tab_switcher_fragment);
            if (fragment != null) {
                fragment.refreshTabs();
            }

            return newCard;
        }

    }

    private synchronized void closeTab(int position) {
        // Out-of-range positions are ignored; for example, -1 from an empty list closes nothing.
        if (position < 0 || position >= tabManager.getTabCount()) {
            return;
        }

        // Computed before removal: true when the current page is empty, blank, a local file or the
        // home page. After the last tab closes, this decides between finish and
        // closeIncognitoTabs.
        final boolean newTab = currentTab != null && (TextUtils.isEmpty(currentTab.getUrl())
                || "about:blank".equalsIgnoreCase(currentTab.getUrl())
                || currentTab.getUrl().startsWith("file://")
                || currentTab.getUrl().equals(preferenceManager.getHomePage()));

        // Closing the last normal tab with no confirmation pending and no pending close only shows
        // the exit message and arms the flag for 3 s. Another close within that time goes ahead.
        if (tabManager.getTabCount() == 1 && !exitConfirmPending && !isIncognito() && pendingCloseIndex == -1) {
            final Snackbar snackbar = Snackbar.make(contentLayout,
                    getString(R.string.confirm_exit_msg), Snackbar.LENGTH_SHORT);
            snackbar.show();
            exitConfirmPending = true;
            (new Handler()).postDelayed(new ExitConfirmExpiryRunnable(this), 3000);
            return;
        }

        // The tab is removed from the list, and its cache is cleared when the cache setting is on.
        tabManager.removeTab(position, preferenceManager.isCacheEnabled());

        int current = tabManager.currentIndex;
        // If a tab is still selected it is shown. Otherwise no tabs remain: private data is
        // cleared and the activity closes.
        if (current != -1) {
            showTab(tabManager.getTab(current));
        } else {
            pendingCloseIndex = -1;
            clearPrivateDataOnExit();
            if (newTab) {
                finish();
            } else {
                closeIncognitoTabs();
            }
        }

        updateTabCount();

        // A pending close that reaches the end of the list also closes the activity. For example,
        // pendingCloseIndex 2 with two tabs left finishes.
        if (pendingCloseIndex >= tabManager.getTabCount()) {
            pendingCloseIndex = -1;
            finish();
        }
    }

    private void clearPrivateDataOnExit() {
        // Cache, history and cookies are cleared only outside incognito, and only when each
        // matching setting is on. The cache also needs a current tab.
        if (currentTab != null && preferenceManager.isCacheEnabled() && !isIncognito()) {
            currentTab.clearCache();
        }

        if (preferenceManager.isClearHistoryOnExit() && !isIncognito()) {
            BrowserUtils.clearHistory(this, false);
        }

        if (preferenceManager.isClearCookiesOnExit() && !isIncognito()) {
            BrowserUtils.clearCookies(this, false);
        }
    }

    public final void closeIncognitoTabs() {
        // currentTab is dropped before the tabs are cleared, so nothing later points at a
        // destroyed tab.
        currentTab = null;
        tabManager.clearTabs(preferenceManager.isCacheEnabled() && !isIncognito());
        finish();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back leaves at once without the confirmation. The method returns true
        // for every key, so all long presses are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isIncognito()) {
                closeIncognitoTabs();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Presses one and two only count and schedule a 3 s expiry. The third, if nothing has
        // reset the count, shows the exit tip and starts counting again.
        if (backPressCount > 1 && !exitConfirmPending) {
            backPressCount = 0;
            final Snackbar snackbar = Snackbar.make(contentLayout,
                    isIncognito() ? getString(R.string.tip_incognito_exit_msg) : getString(R.string.tip_app_exit_msg), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            backPressCount++;
            (new Handler()).postDelayed(new BackPressExpiryRunnable(this), 3000);
        }

        // Every back press shows the toolbar, runs the back logic and removes any interstitial.
        showToolbar();
        handleBackPress();
        handleEvent(BrowserState.ON_BACK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set first, so menu clicks arriving during teardown are ignored.
        paused = true;
        updateDialogManager.onActivityPause();
        if (currentTab != null) {
            // The tab's timers and WebView are paused so a background page stops running scripts.
            currentTab.pauseTimers();
            currentTab.onPause();
        }

        // The voice dialogs are dismissed and the recognizer destroyed. The helper is then dropped
        // so onResume builds a new one.
        if (speechHelper != null) {
            VoiceInputManager voiceInput = speechHelper;
            if (voiceInput.dialogFragment != null) {
                voiceInput.dialogFragment.dismiss();
            }
            if (voiceInput.errorDialog != null && voiceInput.errorDialog.isShowing()) {
                voiceInput.errorDialog.dismiss();
            }
            if (voiceInput.recognizer != null) {
                voiceInput.recognizer.destroy();
            }
            voiceInput.recognizer = null;
        }
        speechHelper = null;

        if (suggestionAdapter != null) {
            // The suggestion adapter's local broadcast receiver is unregistered while paused;
            // onResume registers through a background runnable.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(suggestionAdapter.receiver);
        }

        handleEvent(BrowserState.ON_PAUSE);

        navigationStats.saveStats(getApplicationContext());

        BrowserStatsTracker statsTracker = this.navigationStats;
        Context applicationContext = getApplicationContext();
        // The counters are serialised to JSON under navStats. Every entry of the stats map is then
        // written to navigationPrefs, with apply() called for each entry.
        String navStats = BrowserStatsTracker.toCountJson(statsTracker.counters);
        statsTracker.navigationStats.put("navStats", navStats);
        BrowserSettings settings = BrowserSettings.getInstance(applicationContext);
        Map<String, String> counters = statsTracker.navigationStats;
        SharedPreferences.Editor editor = settings.navigationPrefs.edit();
        for (Map.Entry<String, String> entry : counters.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue()).apply();
        }

        BrowserStatsTracker cardTracker = this.navigationStats;
        Context cardContext = getApplicationContext();
        // Each non-null card counter group is saved under its name with three entries: cn for the
        // name, cs for counts and is for origin counts.
        for (BrowserStatsTracker.CounterGroup stats : cardTracker.cardCounters.values()) {
            if (stats != null) {
                BrowserSettings.getInstance(cardContext);
                HashMap<String, String> map = new HashMap<>();
                map.put("cn", "" + stats.name);
                map.put("cs", BrowserStatsTracker.toOriginCountJson(stats.counts));
                map.put("is", BrowserStatsTracker.toOriginCountJson(stats.originCounts));
                BrowserSettings.saveContentCard(cardContext, map, stats.name);
            }
        }

        // The download receiver is unregistered and its activity and view references cleared. This
        // pairs with the registration in onResume, because unregistering a receiver that is not
        // registered throws.
        DownloadCompleteReceiver receiver = DownloadCompleteReceiver.getInstance();
        receiver.activity.unregisterReceiver(receiver);
        receiver.activity = null;
        receiver.snackbarParent = null;

        // The snapshot is cached last, after the tab has been paused.
        saveTabState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so menu actions and back handling work again.
        paused = false;
        // Replaces the helper that onPause dropped.
        if (speechHelper == null) {
            speechHelper = new VoiceInputManager(this);
        }
        if (suggestionAdapter != null) {
            new Thread(new BookmarkRegisterRunnable(this)).start();
        }

        // Null tab entries are closed before ensureActiveTab, which would otherwise try to show
        // one.
        closeInvalidTabs();

        ensureActiveTab();

        applyCookieSettings();

        updateTabCount();
        // The shared tab manager records whether the foreground window is incognito.
        TabManager.getInstance().active = isIncognito();

        if (currentTab != null) {
            currentTab.resumeTimers();
            currentTab.onResume();
        }

        // Registers for download-complete broadcasts, with contentLayout as the parent for
        // completion snackbars.
        DownloadCompleteReceiver receiver = DownloadCompleteReceiver.getInstance();
        receiver.activity = activity;
        receiver.snackbarParent = contentLayout;
        receiver.activity.registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

        // On the start page, the right icon is reset to the mic and page 0 is notified again.
        if (!omnibarController.isContentHidden()) { //showing home
            rightIcon = micIcon;
            urlBar.setCompoundDrawables(leftIcon, null, rightIcon, null);
            omnibarController.notifyPageSelected(0);
        }

        // The update handler is pointed at this activity, marked as in the foreground, and asked
        // to show any pending update UI.
        ActivityUpdateHandler updateHandler = this.updateDialogManager;
        updateHandler.activity = this;
        updateHandler.updateManager.inForeground = true;
        new StringBuilder("onActivityResume: Activity:").append(updateHandler.activity.getClass().getSimpleName());
        updateHandler.updateManager.showUpdateUi();
    }

    final void ensureActiveTab() {
        // With no tabs, layouts with a drawer open a replacement. An incognito window switches to
        // the normal window if that one has tabs, and otherwise opens a new incognito tab. A
        // normal window opens a new tab. Layouts without a drawer simply finish, first bringing
        // the normal window forward in the same incognito case.
        if (tabManager.getTabCount() == 0) {
            if (drawerLayout != null) {
                if(isIncognito()) {
                    if (TabManager.getInstance().getTabList(false).getTabCount() > 0)
                        startActivity(createInternalIntent(this, MainActivity.class));
                    else
                        startActivity(createNewTabIntent(this, IncognitoActivity.class));
                } else {
                    startActivity(createNewTabIntent(this, MainActivity.class));
                }
            } else {
                if (tabManager.getTabCount() <= 0) {
                    if (isIncognito() && TabManager.getInstance().getTabList(false).getTabCount() > 0)
                        startActivity(createInternalIntent(this, MainActivity.class));
                    finish();
                }
            }
        } else if (currentTab != tabManager.getTab(tabManager.currentIndex)) {
            // Otherwise the selected tab is shown, but only if it is not already current.
            showTab(tabManager.getTab(tabManager.currentIndex));
        }
    }

    private void closeInvalidTabs() {
        // Iterating backwards means a removal never shifts an index that has not been visited yet.
        for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
            if (tabManager.getTab(i) == null) {
                closeTab(i);
            }
        }
    }

    @Override
    public final void closeTabDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public final void onUrlSelected(String url, boolean isNewTab) {
        // A new tab is created and focused but not shown here.
        if (isNewTab) {
            createTab(url, true, null);
        } else {
            // A blank URL stays in start page mode; any other URL switches to page mode before
            // navigating.
            if(!"about:blank".equals(url))
                enterPageMode();
            if (currentTab != null) {
                currentTab.navigate(url);
            }
        }
    }

    @Override
    public final boolean showInterstitial(InterstitialAdView adView, boolean skipRecord) {
        // The field is set before the view check, so a later removeInterstitial still finds it
        // even if this call returns false.
        interstitial = adView;
        View mad = interstitial.getView(true);
        if (mad != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The ad fills the content area below the action bar height and above the landing page
            // bottom margin.
            lp.setMargins(0, actionBarHeight, 0,
                    getResources().getDimensionPixelSize(R.dimen.landing_page_bottom_margin));
            mad.setLayoutParams(lp);
            contentLayout.addView(mad);
            // When skipRecord is false, the show time and count are updated and stored in
            // interstitial_prefs under the record's own keys. Re-showing after rotation passes
            // true and is not counted.
            if (!skipRecord) {
                InterstitialManager.InterstitialRecord adRecord = interstitial.record;
                adRecord.lastShownTime = System.currentTimeMillis();
                adRecord.showCount++;
                InterstitialManager.getInstance(this);
                new StringBuilder("Increment show count for url => ").append(adRecord.url).append(" to ")
                        .append(adRecord.showCount);
                SharedPreferences.Editor editor = adRecord.getContext()
                        .getSharedPreferences("interstitial_prefs", Context.MODE_PRIVATE).edit();
                editor.putLong(adRecord.lastTimestampKey(), adRecord.lastShownTime);
                editor.putInt(adRecord.showCountKey(), adRecord.showCount);
                editor.apply();
            }
            return true;
        }

        return false;
    }

    @Override
    public final void removeInterstitial() {
        if (interstitial != null) {
            contentLayout.removeView(interstitial.getView(false));
            interstitial = null;
        }
    }

    @Override
    public final void loadInput(String input, int source) {
        loadUrl(input, source);
        if (currentTab != null) {
            // Focus moves to the tab so the keyboard and URL bar do not keep focus after loading.
            currentTab.requestFocus();
        }
    }

    /**
     * Resolves typed text, voice or suggestion input into a URL or a search and loads it in the
     * current tab. The source tells where the input came from: 0 is typed, 1 is a suggestion, 2 is
     * voice, and 3 and 4 are the "sb" sources. It picks which mgct value goes into the search URL
     * and which usage counter is bumped. Text equal to the current tab's URL reloads that tab
     * instead. Empty text with no tab does nothing.
     */
    private void loadUrl(String url2Load, int source) {
        handleEvent(BrowserState.ON_LOAD_URL);
        // Loading happens only for non-empty text that differs from the current URL. Same or empty
        // text reloads the current tab instead.
        if (!TextUtils.isEmpty(url2Load) && (currentTab == null || !url2Load.equals(currentTab.getUrl()))) {
            enterPageMode();
            // A built-in fallback search URL is used when the stored index is none of 0 to 3.
            String searchUrl = "http://www1.search.ask.com/web?q=";
            searchEngineIndex = preferenceManager.getSearchEngine();
            switch (searchEngineIndex) {
                case 0:
                    // Index 0 uses the config query URL; indices 1 to 3 use fixed engine URLs.
                    searchUrl = defaultSearchEngine;
                    break;
                case 1:
                    searchUrl = "https://www.google.com/search?client=browser&ie=UTF-8&oe=UTF-8&q=";
                    break;
                case 2:
                    searchUrl = "http://www.bing.com/search?q=";
                    break;
                case 3:
                    searchUrl = "http://search.yahoo.com/search?p=";
                    break;
            }
            applyCookieSettings();
            // Only the first mgct=wid in the query URL is rewritten: sources 3 and 4 get mgct=dial
            // and all others get mgct=ds. A URL without that text is left as it is.
            if(source == 3 || source == 4){
                searchUrl = searchUrl.replaceFirst("mgct=wid", "mgct=dial");
            }else{
                searchUrl = searchUrl.replaceFirst("mgct=wid", "mgct=ds");
            }


            if (!url2Load.equals("")) {
                // Leading and trailing spaces are dropped, and any load still running in the tab
                // is stopped.
                String url = url2Load.trim();
                if (currentTab != null) {
                    currentTab.stopLoading();
                }

                if (url.startsWith("www.")) {
                    url = "http://" + url;
                } else if (url.startsWith("ftp.")) {
                    url = "ftp://" + url;
                }

                final boolean urlIsLooselyHttp = url.contains(".");
                final boolean urlIsLooselyIp = TextUtils.isDigitsOnly(url.replace(".", "")) && url.replace(".", "").length() >= 4 && url.contains(".");
                final boolean urlIsLooselyAbout = url.contains("about:");
                final boolean urlHasScheme = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("ftp://") || urlIsLooselyIp;
                final boolean urlHasSearch = (url.contains(" ") || !urlIsLooselyHttp) && !urlIsLooselyAbout;

                if (urlIsLooselyIp && (!url.startsWith("http://") || !url.startsWith("https://"))) {
                    url = "http://" + url;
                }

                // Search text is URL-encoded as UTF-8 and appended to the engine URL, so "cats and
                // dogs" becomes "cats+and+dogs".
                if (urlHasSearch) {
                    try {
                        url = URLEncoder.encode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        new StringBuilder("Error encoding url. e: ")
                                .append(e.getMessage());
                    }

                    if (currentTab != null) {
                        currentTab.loadUrl(searchUrl + url);
                    }

                    // The first search made with the default engine is reported once. After that
                    // the reporter's flag blocks further reports.
                    if (searchEngineIndex == 0) {
                        OneTimeEventReporter reporter = OneTimeEventReporter.getInstance();
                        if (!reporter.firstSearchLogged) {
                            OneTimeEventReporter.reportOnce(context, "FIRST_SEARCH", "logFirstSearch");
                            reporter.firstSearchLogged = true;
                        }
                    }
                } else if (currentTab != null) {
                    if (!urlHasScheme) {
                        currentTab.loadUrl("http://" + url);
                    } else {
                        currentTab.loadUrl(url);
                    }
                }
                // The order of these checks matters. Typed and sb-typed addresses are counted
                // first. Then suggestion, voice, sb search and sb suggestion are counted by
                // source. A typed search (source 0) falls through to defSearchCount.
                if(!urlHasSearch && source == 0){
                    navigationStats.countUsage("typedURLNavCount",true);
                }else if(!urlHasSearch && source == 3){
                    navigationStats.countUsage("sbTypedURLNavCount", true);
                }else if((source == 1)){
                    navigationStats.countUsage("suggestCount",true);
                }else if((source == 2)){
                    navigationStats.countUsage("voiceSearchCount",true);
                }else if((source == 3)){
                    navigationStats.countUsage("sbSearchCount",true);
                }else if((source == 4)){
                    navigationStats.countUsage("sbSuggestCount",true);
                }else{
                    navigationStats.countUsage("defSearchCount",true);
                }
            }
        } else if (currentTab != null) {
            currentTab.reload();
        }
    }

    final void updateTabCount() {
        if (tabCountView != null) {
            // The tab counter follows the list size, and the menu is rebuilt so the 25-tab cap is
            // checked again.
            tabCountView.setTabNumber(tabManager.getTabCount());
        }
        invalidateOptionsMenu();
    }

    @Override
    public final void setUrlAndTitle(String url, String title) {

        String simplePageUrl = "";
        boolean aboutBlankLoaded = false;
        if (url != null && !url.isEmpty()) {
            simplePageUrl = BrowserUtils.getDomainName(url);
            url = url.replaceFirst("http://", "");
            if (url.startsWith("file://")) {
                simplePageUrl = "";

            } else if (url.startsWith("about:blank")) {
                aboutBlankLoaded = true;
                simplePageUrl = "";
            }
        }

        // True when the page's domain matches the default engine's host, ignoring case.
        boolean isDefaultSearch = defaultSearchHost.equalsIgnoreCase(simplePageUrl);
        String temp;
        int gravity;
        if (!TextUtils.isEmpty(title) && !URLUtil.isHttpsUrl(url) && !aboutBlankLoaded) {
            temp = title;
            gravity = isDefaultSearch ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        } else {
            temp = simplePageUrl;
            // On the default engine's pages the search hint replaces the domain. Non-empty text is
            // centred; empty text is start-aligned.
            if (isDefaultSearch) {
                temp = searchHint;
            }

            if (!temp.isEmpty()) {
                gravity = Gravity.CENTER;
            } else {
                gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }
        }

        urlBar.setGravity(gravity);
        // Raises the one-shot flag that consumeUrlChanged() reports and clears.
        urlChanged = true;
        // Focus is cleared before the text is set, so the change is not handled as user typing in
        // a focused field.
        urlBar.clearFocus();
        urlBar.setText(temp);
    }

    @Override
    public final boolean consumeUrlChanged() {
        if (urlChanged) {
            urlChanged = false;
            return true;
        }
        return false;
    }

    @Override
    public final void showProgress(int progress) {

        // A finished load (100 or more) shows the mic icon. Loading shows the clear icon, which
        // showClearIcon applies only while the URL bar is unfocused.
        if (progress >= 100) {
            showMicIcon();
        } else {
            showClearIcon();
        }

        progressBar.setProgress(progress);
    }

    final void loadHistory() {
        new Thread(new LoadHistoryRunnable(this)).run();
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadFile) {
        // The single-Uri path uses request code 1, the same code the array path uses.
        // onActivityResult tells them apart by API level.
        fileUploadCallback = uploadFile;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.title_file_chooser)), 1);
    }

    @Override
    public final void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // An earlier pending request is answered with null before it is replaced, so WebView does
        // not wait on it.
        if (this.fileUploadCallbackLollipop != null) {
            this.fileUploadCallbackLollipop.onReceiveValue(null);
        }

        this.fileUploadCallbackLollipop = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        // An empty initial-intents array, so the chooser lists only apps that handle the
        // GET_CONTENT intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[0]);

        startActivityForResult(chooserIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below Lollipop, the result goes to the single-Uri callback. A missing callback means
        // there is nothing to deliver.
        if (requestCode == 1 && sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (fileUploadCallback == null) {
                return;
            }

            // Cancelling, or returning no data, gives the page null.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();

            try {
                fileUploadCallback.onReceiveValue(result);
            } catch (IllegalArgumentException e) {
                new StringBuilder("Failed to upload file. e:")
                        .append(e.getMessage());
            }

            // Cleared after delivery so a stale callback is never called twice.
            fileUploadCallback = null;

        } else if (requestCode == 1 && fileUploadCallbackLollipop != null) {
            Uri[] result = null;
            // On Lollipop and later, a successful pick yields a one-element array parsed from the
            // data string; anything else gives null.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }

            fileUploadCallbackLollipop.onReceiveValue(result);
            fileUploadCallbackLollipop = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Asks the WebView for the focused link. The reply goes to UrlHandler, which passes its "url"
     * to showLinkDialog(String), which shows the link dialog. The handler is created lazily if it does not
     * exist yet.
     */
    @Override
    public final void requestFocusedLink() {
        if (urlHandler == null) {
            urlHandler = new UrlHandler(context);
        }
        Message msg = urlHandler.obtainMessage();
        if (msg != null) {
            // The message is sent back to urlHandler once WebView fills it with the focused node's
            // details.
            msg.setTarget(urlHandler);
        }
        if (currentTab != null && currentTab.webView != null) {
            currentTab.webView.requestFocusNodeHref(msg);
        }
    }

    /**
     * Enters fullscreen for a page's custom view, usually video. If a custom view is already
     * showing, the new one is dismissed through its callback straight away. The current
     * orientation is saved so exitCustomView() can restore it.
     */
    @Override
    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (view == null) {
            return;
        }

        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Keeps the screen awake while the custom view plays.
        view.setKeepScreenOn(true);

        customViewOrientation = getRequestedOrientation();
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        customView = view;
        fullscreenContainer.addView(customView, fullscreenLayoutParams);
        // The container is added to the window's decor view, so it covers the whole window,
        // toolbar included.
        decor.addView(fullscreenContainer, fullscreenLayoutParams);

        setFullscreenUi(true, true);

        if (currentTab != null) {
            // The tab is hidden, which makes handleBackPress see it as not shown and leave the
            // custom view.
            currentTab.setVisibility(View.GONE);
        }
        // When the focused child is a VideoView, playback completion ends fullscreen through
        // MediaListener.
        if (view instanceof FrameLayout
                && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
            videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
            videoView.setOnErrorListener(new MediaListener());
            videoView.setOnCompletionListener(new MediaListener());
        }
        // The callback is stored last; exitCustomView does nothing while it is null.
        customViewCallback = callback;
    }

    /**
     * Leaves the custom view fullscreen. It needs the view, its callback
     * and a current tab, and does nothing otherwise. The page's fullscreen preference is restored.
     */
    @Override
    public final void exitCustomView() {
        if (customView == null || customViewCallback == null || currentTab == null) {
            return;
        }

        currentTab.setVisibility(View.VISIBLE);
        customView.setKeepScreenOn(false);
        setFullscreenUi(preferenceManager.isImmersiveMode(), false);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        if (decor != null) {
            decor.removeView(fullscreenContainer);
        }
        // Only below KitKat is the page told the view was hidden; any error from that call is
        // ignored.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable ignored) {

            }
        }
        fullscreenContainer = null;
        customView = null;
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
        // The orientation saved by showCustomView is restored last, after the fullscreen container
        // is gone.
        setRequestedOrientation(customViewOrientation);
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // The platform play icon is decoded once and then reused for every video.
        if (defaultVideoPoster == null) {
            defaultVideoPoster = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_media_play);
        }
        return defaultVideoPoster;
    }

    @Override
    @SuppressLint("InflateParams")
    public final View getVideoLoadingView() {
        // Inflated once and then reused.
        if (videoLoadingView == null) {
            videoLoadingView = LayoutInflater.from(this)
                    .inflate(R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }

    final void setFullscreen(boolean enabled) {
        setFullscreenUi(enabled, false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setFullscreenUi(boolean useDarkMode, boolean fullscreen) {
        // Base flags lay the content out under the status bar and hide it. Sticky immersive mode
        // is added on KitKat and later, and navigation is hidden only when the second argument is
        // true.
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        if (fullscreen) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        // When the first argument is true, the flags, the window fullscreen flag and a visibility
        // listener are applied. Otherwise all three are cleared.
        if (useDarkMode) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

            View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public final boolean openNewTab(Message msg) {
        // A null message means there is nothing to hand the new window to. At the tab cap
        // createTab returns null and false is reported.
        if (msg != null) {
            LightningView newTab = createTab("", true, null);
            if (newTab == null) {
                return false;
            }
            ((WebView.WebViewTransport) msg.obj).setWebView(newTab.webView);
            // The new tab's WebView is placed in the transport and sent back, so the page's popup
            // loads into it before it is shown.
            msg.sendToTarget();
            showTab(newTab);
            return true;
        }
        return false;

    }

    /**
     * Pauses toolbar components and offsets the content by the toolbar plus tab strip height.
     * onSearchBoxCollapsed() removes the same amount, so both must measure the same views.
     */
    @Override
    public final void onSearchBoxExpanded() {
        startPageComponents.pauseComponents();
        BrowserUtils.addTopOffset(contentLayout, BrowserUtils.measureHeight(toolbarLayout) + BrowserUtils.measureHeight(tabLayout));
    }

    @Override
    public final void onSearchBoxCollapsed() {
        BrowserUtils.removeTopOffset(contentLayout, BrowserUtils.measureHeight(toolbarLayout) + BrowserUtils.measureHeight(tabLayout));
        startPageComponents.resumeComponents();
    }

    /**
     * Slides the toolbar out over 250 ms when it is visible. It needs a
     * shown swipe layout and a tab with a WebView.
     */
    @Override
    public final void hideToolbar() {
        if (toolbarLayout == null || !swipeRefresh.isShown() || (currentTab == null
                || currentTab.webView == null)) return;

        // Both bars are measured now so the animation knows how far to move each.
        int tbHeight = BrowserUtils.measureHeight(toolbarLayout);
        int nbHeight = BrowserUtils.measureHeight(navigationBar);
        final WebView webView = currentTab.webView;

        if (isToolbarVisible()) {
            Animation hideToolbar = new ToolbarHideAnimation(this, tbHeight, nbHeight, webView);
            hideToolbar.setDuration(250);

            hideToolbar.setInterpolator(new DecelerateInterpolator());

            // The spinner is offset before the animation starts.
            swipeRefresh.setProgressViewOffset(false, swipeOffset, tbHeight + swipeOffset);

            webView.startAnimation(hideToolbar);

        }
    }

    private void animateToolbarShow(boolean animate) {
        if (toolbarLayout == null || !swipeRefresh.isShown() || (currentTab == null
                || currentTab.webView == null)) return;

        final WebView webView = currentTab.webView;
        int tbHeight = BrowserUtils.measureHeight(toolbarLayout);
        int nbHeight = BrowserUtils.measureHeight(navigationBar);
        // Nothing happens when the toolbar is already visible. Otherwise the bars slide back over
        // 250 ms, or jump to their final positions at once when animate is false.
        if (!isToolbarVisible()) {
            if (animate) {
                Animation showToolbar = new ToolbarShowAnimation(this, tbHeight, nbHeight, webView);
                showToolbar.setDuration(250);

                showToolbar.setInterpolator(new DecelerateInterpolator());

                webView.startAnimation(showToolbar);

            } else {
                toolbarLayout.setTranslationY(tbHeight);
                if (navigationBar != null) {
                    navigationBar.setTranslationY(-nbHeight);
                }
                webView.setTranslationY(tbHeight);
            }

            // The spinner offset is set on both paths.
            swipeRefresh.setProgressViewOffset(false, swipeOffset, tbHeight + swipeOffset);
        }

    }

    @Override
    public final void showToolbar() {
        animateToolbarShow(true);
        // Showing the toolbar can change whether pull-to-refresh is allowed, so that is checked
        // again.
        updateRefreshEnabled();
    }

    @Override
    public final void setBackEnabled(boolean enabled) {
        // The button is redrawn only on a real change, using the cached state.
        if (backEnabled != enabled) {
            backEnabled = enabled;
            setButtonEnabled(browserBackButton, enabled);
        }

    }

    @Override
    public final void setForwardEnabled(boolean enabled) {
        if (forwardEnabled != enabled) {
            forwardEnabled = enabled;
            setButtonEnabled(forwardButton, enabled);
        }
    }

    private void setRefreshEnabled(boolean enabled) {
        if (refreshEnabled != enabled) {
            refreshEnabled = enabled;
            setButtonEnabled(refreshButton, enabled);
        }
    }

    private void setButtonEnabled(ImageView iv, boolean enabled) {
        if (iv != null) {
            iv.setEnabled(enabled);
            // Highlighted when enabled, unhighlighted when disabled, using the theme colours read
            // in initialize.
            iv.setColorFilter(enabled ? highlightedIconColor : unhighlightedIconColor);
        }
    }

    final void handleBackPress() {

        if (currentTab != null) {
            // While the tab is hidden behind a custom view, back leaves fullscreen. Otherwise it
            // goes back in history, first entering page mode if the tab is on the blank start
            // page.
            if (currentTab.canGoBack()) {
                if (!currentTab.isShown()) {
                    exitCustomView();
                } else {
                    if(currentTab.getUrl().startsWith("about:blank"))
                        enterPageMode();
                    currentTab.goBack();
                    // When history runs out and its first entry is about:blank, the start page is
                    // shown and counted as a view.
                    if(!currentTab.canGoBack() &&
                            "about:blank".equals(currentTab.webView.copyBackForwardList().getItemAtIndex(0).getUrl())){
                        onPageFinished(false);
                        navigationStats.countUsage("spViewCount",true);
                    }
                }
            } else {
                // A tab with no history is closed, which may first show the exit confirmation.
                closeTab(tabManager.currentIndex);
            }
        } else if (!paused) {
            // With no tab at all, the default back action runs only while the activity is not
            // paused.
            super.onBackPressed();
        }
    }

    final void goBackIfPossible() {
        if (currentTab != null && currentTab.canGoBack()) {
            // Goes through handleBackPress, so custom-view and start-page handling also apply.
            handleBackPress();
        }
    }

    final void goForwardIfPossible() {
        if (currentTab != null && currentTab.canGoForward()) {
            // Page mode is entered after going forward, since forward always leads to a page.
            currentTab.goForward();
            enterPageMode();
        }
    }

    final void reloadCurrentTab() {
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    final void stopLoadingOrClearUrl() {
        if (currentTab != null) {
            // Before the load finishes this stops it; after that it clears the URL bar text.
            if (currentTab.getProgress() < 100) {
                currentTab.stopLoading();
            } else {
                urlBar.setText("");
            }
        }
    }

    final void setupUrlBarSuggestions(AutoCompleteTextView view) {
        // Suggestions start after one typed character, use a full-width drop-down and select all
        // text on focus.
        view.setThreshold(1);
        view.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnItemClickListener(new SuggestionClickListener(this, view));
        view.setSelectAllOnFocus(true);
        suggestionAdapter = new SuggestionAdapter(context, false, isIncognito());
        view.setAdapter(suggestionAdapter);
    }

    final void findInPage(String text) {
        if (currentTab != null) {
            // The tab searches for the text. The find bar then appears with next, previous and
            // close actions.
            currentTab.find(text);
        }
        View searchBar = findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.search_query))
                .setText(getString(R.string.search_interface_text, text));
        ((ImageButton) findViewById(R.id.button_next))
                .setOnClickListener(new FindNextListener(this));
        ((ImageButton) findViewById(R.id.button_back))
                .setOnClickListener(new FindPreviousListener(this));
        ((ImageButton) findViewById(R.id.button_quit))
                .setOnClickListener(new FindCloseListener(this, searchBar));
    }

    final void openTabSwitcher() {
        Intent intent = new Intent(context, TabSwitcherActivity.class);
        // The switcher opens on page 1 for incognito and page 0 otherwise; the position is saved
        // before launch.
        getSharedPreferences("settings", MODE_PRIVATE).edit()
                .putInt("tabSwitcherCurrentPosition", isIncognito() ? 1 : 0).apply();
        intent.putExtra("isIncognito", isIncognito());
        startActivity(intent);
    }

    final void narrowSearchCard() {
        if (omnibarLeft != null && omnibarRight != null && omnibarSearchCard != null) {
            float leftWidth = BrowserUtils.measureWidth(omnibarLeft);
            float rightWidth = BrowserUtils.measureWidth(omnibarRight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) omnibarSearchCard.getLayoutParams();
            // The card's current margins are passed in as the starting values of the narrowing
            // animation.
            float leftMargin = layoutParams.leftMargin;
            float rightMargin = layoutParams.rightMargin;
            Animation animation = new SidePanelCloseAnimation(this, leftWidth, rightWidth, layoutParams,
                    leftMargin, rightMargin);
            animation.setDuration(250);
            animation.setInterpolator(new DecelerateInterpolator());
            omnibarSearchCard.startAnimation(animation);
        }
    }

    final void widenSearchCard() {
        if (omnibarLeft != null && omnibarRight != null && omnibarSearchCard != null) {
            float leftWidth = BrowserUtils.measureWidth(omnibarLeft);
            float rightWidth = BrowserUtils.measureWidth(omnibarRight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) omnibarSearchCard.getLayoutParams();
            // Widening is given only the side widths and current params, not the starting margins.
            Animation animation = new SidePanelOpenAnimation(this, leftWidth, rightWidth, layoutParams);
            animation.setDuration(250);
            animation.setInterpolator(new DecelerateInterpolator());
            omnibarSearchCard.startAnimation(animation);
        }
    }

    final void handleErrorPageBack() {
        try {
            if (currentTab != null) {
                WebBackForwardList history = currentTab.webView.copyBackForwardList();
                int index = history.getCurrentIndex();
                SslExceptionRegistry exceptions = SslExceptionRegistry.getInstance(context);
                // On an exempt host, the tab steps back until it reaches a non-exempt entry, or
                // shows the speed dial when history runs out. On any other host the page is simply
                // reloaded.
                if (exceptions.isExemptHost(history
                        .getCurrentItem()
                        .getUrl())) {
                    // The copy does not follow goBack, so each step back moves the index over it.
                    while (exceptions.isExemptHost(
                            history.getItemAtIndex(index).getUrl())) {
                        if (!currentTab.canGoBack()) {
                            loadSpeedDial();
                            break;
                        }
                        currentTab.goBack();
                        index--;
                    }
                } else {
                    currentTab.reload();
                }
            }
        } catch (Exception ex) {
            // Any error while walking the history, such as a missing entry, falls back to the
            // speed dial.
            loadSpeedDial();
        }
    }

    private void loadSpeedDial() {
        // about:blank with isNewTab false skips page mode and navigates the current tab. The URL
        // bar is then cleared and the back-to-speed-dial counter bumped.
        onUrlSelected("about:blank", false);
        setUrlAndTitle("", "");
        BrowserStatsTracker.getInstance().countUsage("bnSpeeddialCount", true);
    }

    @Override
    public final void showLinkDialog(String url) {
        WebView.HitTestResult result = null;
        if (currentTab != null && currentTab.webView != null) {
            try {
                // A failed hit test leaves result null, which leads to the simpler dialogs below.
                result = currentTab.webView.getHitTestResult();
            } catch (Exception ex) {
                new StringBuilder("longClickPage: ")
                        .append(ex.getMessage());
            }
        }

        // With a URL from the handler, image hits get the image dialog with a download action, and
        // other hits get the link dialog, which can return to the last tab. With no hit result, a
        // plain link dialog is shown.
        if (url != null) {
            if (result != null) {

                if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    final DownloadDialogListener imageListener = new DownloadDialogListener(this, url);
                    final AlertDialog.Builder imageDialogBuilder = new AlertDialog.Builder(activity);
                    imageDialogBuilder.setTitle(url.replace("http://", ""));
                    imageDialogBuilder
                            .setMessage(getResources().getString(R.string.dialog_image));
                    imageDialogBuilder
                            .setPositiveButton(getResources()
                                            .getString(R.string.action_new_tab),
                                    imageListener);
                    imageDialogBuilder.setNegativeButton(getResources()
                            .getString(R.string.action_open), imageListener);
                    imageDialogBuilder.setNeutralButton(getResources()
                                    .getString(R.string.action_download),
                            imageListener);
                    final AlertDialog imageDialog = imageDialogBuilder.create();
                    imageDialog.show();
                    DialogHelper.DialogStyler.styleDialog(activity, imageDialog);
                } else {
                    final ShowLastTabListener linkCallback = new ShowLastTabListener(this);
                    final LinkActionDialogListener linkListener = new LinkActionDialogListener(this, url, linkCallback);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(url);
                    alertDialogBuilder.setMessage(getResources()
                            .getString(R.string.dialog_link));
                    alertDialogBuilder.setPositiveButton(getResources().getString(
                            R.string.action_new_tab), linkListener);
                    alertDialogBuilder.setNegativeButton(getResources()
                            .getString(R.string.action_open), linkListener);
                    alertDialogBuilder.setNeutralButton(getResources().getString(
                            R.string.action_copy), linkListener);
                    final AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                    DialogHelper.DialogStyler.styleDialog(activity, dialog);
                }
            } else {
                final LinkCopyDialogListener linkListener2 = new LinkCopyDialogListener(this, url);
                final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity);
                alertDialogBuilder2.setTitle(url);
                alertDialogBuilder2
                        .setMessage(getResources().getString(R.string.dialog_link));
                alertDialogBuilder2
                        .setPositiveButton(getResources().getString(R.string.action_new_tab),
                                linkListener2);
                alertDialogBuilder2.setNegativeButton(getResources()
                        .getString(R.string.action_open), linkListener2);
                alertDialogBuilder2.setNeutralButton(getResources()
                        .getString(R.string.action_copy), linkListener2);
                final AlertDialog dialog2 = alertDialogBuilder2.create();
                dialog2.show();
                DialogHelper.DialogStyler.styleDialog(activity, dialog2);
            }
        } else if (result != null && result.getExtra() != null) {
            final String newUrl = result.getExtra();

            if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                    || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                final AttachmentDialogListener imgListener = new AttachmentDialogListener(this, newUrl);
                final AlertDialog.Builder imgDialogBuilder = new AlertDialog.Builder(activity);
                imgDialogBuilder.setTitle(newUrl.replace("http://", ""));
                imgDialogBuilder.setMessage(getResources()
                        .getString(R.string.dialog_image));
                imgDialogBuilder.setPositiveButton(getResources()
                                .getString(R.string.action_new_tab),
                        imgListener);
                imgDialogBuilder.setNegativeButton(getResources()
                        .getString(R.string.action_open), imgListener);
                imgDialogBuilder.setNeutralButton(getResources().getString(
                        R.string.action_download), imgListener);
                final AlertDialog dialog3 = imgDialogBuilder.create();
                dialog3.show();
                DialogHelper.DialogStyler.styleDialog(activity, dialog3);
            } else {
                final LinkCopyDialogListener newListener = new LinkCopyDialogListener(this, newUrl);
                final AlertDialog.Builder newDialogBuilder = new AlertDialog.Builder(activity);
                newDialogBuilder.setTitle(newUrl);
                newDialogBuilder
                        .setMessage(getResources().getString(R.string.dialog_link));
                newDialogBuilder.setPositiveButton(getResources().getString(
                        R.string.action_new_tab), newListener);
                newDialogBuilder.setNegativeButton(getResources().getString(
                        R.string.action_open), newListener);
                newDialogBuilder.setNeutralButton(getResources().getString(
                        R.string.action_copy), newListener);
                final AlertDialog dialog4 = newDialogBuilder.create();
                dialog4.show();
                DialogHelper.DialogStyler.styleDialog(activity, dialog4);
            }
        }
    }

    final void showClearIcon() {
        // While the URL bar has focus the clear icon is not applied, and rightIcon keeps its
        // previous value.
        if (!urlBar.hasFocus()) {
            rightIcon = clearIcon;
            urlBar.setCompoundDrawables(leftIcon,
                    null,
                    rightIcon, null);
        }
    }

    final void showMicIcon() {
        rightIcon = micIcon;
        urlBar.setCompoundDrawables(leftIcon,
                null,
                rightIcon, null);
    }

    final void handleEvent(int event) {
        // ON_MENU and ON_LOAD_URL hide the SSL warning and then fall through to remove the
        // interstitial. ON_STOP and ON_BACK only remove the interstitial.
        switch (event) {
            case BrowserState.ON_MENU:
            case BrowserState.ON_LOAD_URL:
                hideSslWarning();
            case BrowserState.ON_STOP:
            case BrowserState.ON_BACK:
                removeInterstitial();
                break;
            case BrowserState.ON_RESUME:
                // On resume, a visible warning is hidden and the tab leaves the error page through
                // handleErrorPageBack.
                if (sslWarningView != null && sslWarningView.isShown()) {
                    hideSslWarning();
                    handleErrorPageBack();
                }
                break;
            case BrowserState.ON_PAUSE:
                removeInterstitial();
                break;
            default:
                break;
        }
    }

    public final boolean isToolbarVisible() {
        // Any translation of 0 or more counts as visible; the small tolerance absorbs float
        // rounding near 0.
        return toolbarLayout.getTranslationY() > -0.01;
    }

    public static Intent createInternalIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. The
        // extra marks the launch as internal.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("internal_intent", true);
        return intent;
    }

    /**
     * Same as createInternalIntent, but also carries an action and a data Uri.
     */
    public static Intent createInternalUriIntent(String action, Uri data, Context context, Class<?> clazz) {
        Intent intent = new Intent(action, data, context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("internal_intent", true);
        return intent;
    }

    public static Intent createNewTabIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("internal_intent", true);
        // Adds open_new_tab so the receiving window opens a fresh tab.
        intent.putExtra("open_new_tab", true);
        return intent;
    }

    /**
     * Inner classes
     */

    final static class UrlHandler extends Handler {
        /**
         * The activity that receives the focused-link reply, taken from the constructor's context.
         */
        private BrowserView browser;

        public UrlHandler(Context context) {
            try {
                // A context that is not a BrowserView fails at once with a clearer message, not
                // later inside handleMessage.
                browser = (BrowserView) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context
                        + " must implement BrowserView");
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The "url" value may be null; showLinkDialog then falls back to the hit test result.
            final String url = msg.getData().getString("url");
            browser.showLinkDialog(url);
        }
    }

    private final class ForwardTouchListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(View view, MotionEvent arg1) {
            // While the toolbar is hidden, touches on the swipe layout are passed straight to the
            // WebView and consumed. When it is visible, the layout handles them as usual.
            if (!isToolbarVisible()) {
                if (currentTab.webView != null) {
                    currentTab.webView.dispatchTouchEvent(arg1);
                }
                return true;
            }
            return false;
        }
    }

    private final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public final void onRefresh() {
            // Pulling while the toolbar is hidden only cancels the spinner and reveals the
            // toolbar. Pulling with it visible reloads the current tab.
            if (!isToolbarVisible()) {
                swipeRefresh.setRefreshing(false);
                showToolbar();
            } else {
                if (currentTab != null) {
                    currentTab.reload();
                }
            }
        }
    }

    final static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            // A black backdrop behind the custom view.
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so none reach the views beneath the fullscreen container.
            return true;
        }
    }

    public static final class BrowserState {
        /**
         * Event codes passed to handleEvent.
         */
        public static final int ON_MENU = 1;
        public static final int ON_LOAD_URL = 2;
        public static final int ON_RESUME = 3;
        public static final int ON_PAUSE = 4;
        public static final int ON_STOP = 5;
        public static final int ON_BACK = 6;

        private static final int[] ALL_EVENTS = {
                ON_MENU, ON_LOAD_URL, ON_RESUME, ON_PAUSE, ON_STOP, ON_BACK
        };

        public static int[] getEventValues() {
            // A copy is returned so callers cannot change the shared array.
            return ALL_EVENTS.clone();
        }

        protected BrowserState() {
        }
    }

    private final class MediaListener implements MediaPlayer.OnCompletionListener
                    , MediaPlayer.OnErrorListener {

        @Override
        public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning false reports the error as not handled, which lets MediaPlayer go on to
            // call the completion listener.
            return false;
        }

        @Override
        public final void onCompletion(MediaPlayer mp) {
            // When playback ends, fullscreen is left and the tab comes back.
            exitCustomView();
        }
    }
}

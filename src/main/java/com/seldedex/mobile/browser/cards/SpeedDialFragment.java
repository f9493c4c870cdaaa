/*
 * Fragment that builds one start-page tab from a configured list of items. onCreate has the config
 * manager fill the list for the tab name. onCreateView turns each item's type into a card view,
 * stores it as the item's component and adds it to a vertical container. Lifecycle, scroll, active
 * and tab-detach calls all walk the same list and skip items without a component. A small state
 * machine shows a loading or no-internet message until content is shown, and the speedDial tab may
 * also add a default-browser prompt.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserHelper;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SpeedDialFragment extends Fragment implements ComponentLifecycle, StartPageTabsController.TabFragment {
    /**
     * Also used by the prompt listeners to record the user's choice.
     */
    BrowserStatsTracker analytics;
    private Context appContext;
    /**
     * Holds the card views and the default-browser prompt; the prompt listeners find the prompt in
     * it by id.
     */
    LinearLayout componentsContainer;
    /**
     * Created in onCreate and null before that; setActive relies on this to know whether to defer.
     */
    List<SpeedDialItem> items;
    /**
     * Active flag stored by an early setActive call and applied near the end of onCreateView.
     */
    private boolean pendingActive;
    private ScrollView scrollView;
    /**
     * Shared with the decline listener, which turns the prompt off through it.
     */
    BrowserSettings settings;
    /**
     * True only for the tab named speedDial, ignoring case; only that tab can show the
     * default-browser prompt.
     */
    private boolean speedDialTab;
    /**
     * Last value given to showState: 0 loading, -1 no internet, 1 content. It starts at 0 and
     * stays fixed once it reaches 1.
     */
    private int state;
    private TextView stateMessage;
    private TextView stateTitle;

    /**
     * Arguments go in through setArguments, so they come back once the fragment is recreated.
     */
    static SpeedDialFragment newInstance(boolean incognito, String tabName) {
        SpeedDialFragment fragment = new SpeedDialFragment();
        Bundle args = new Bundle();
        args.putBoolean("isIncognito", incognito);
        args.putString("tabName", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // getActivity must be non-null here; the application context is used for the config
        // manager, settings and prompt strings.
        appContext = getActivity().getApplicationContext();
        items = new ArrayList();
        // The arguments must exist, as newInstance ensures; without them this call throws
        // NullPointerException.
        String tabName = getArguments().getString("tabName");
        // The list is handed to the config manager to fill for this tab name; each component stays
        // null until onCreateView.
        SpeedDialConfigManager.getInstance().loadSpeedDialComponents(appContext, items, tabName);
        analytics = BrowserStatsTracker.getInstance();
        settings = BrowserSettings.getInstance(appContext);
        speedDialTab = "speedDial".equalsIgnoreCase(tabName);
    }

    public final void onDestroy() {
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            // Only components that also implement CardLifecycle receive the fragment's destroy,
            // pause and resume; all others are skipped.
            if ((localSpeedDialItem.component != null) && ((localSpeedDialItem.component instanceof CardLifecycle))) {
                ((CardLifecycle) localSpeedDialItem.component).onDestroy();
            }
        }
        // The cards are destroyed before the fragment's own onDestroy.
        super.onDestroy();
    }

    public final void onPause() {
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if ((localSpeedDialItem.component != null) && ((localSpeedDialItem.component instanceof CardLifecycle))) {
                ((CardLifecycle) localSpeedDialItem.component).onPause();
            }
        }
        // The cards pause before super.onPause, and onResume resumes them after super.onResume.
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if ((localSpeedDialItem.component != null) && ((localSpeedDialItem.component instanceof CardLifecycle))) {
                ((CardLifecycle) localSpeedDialItem.component).onResume();
            }
        }
    }

    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramSavedState) {
        FragmentActivity localFragmentActivity = getActivity();
        // The root is inflated without attaching; the fragment manager adds the returned view.
        View localView = paramLayoutInflater.inflate(R.layout.speed_dial, paramViewGroup, false);
        componentsContainer = ((LinearLayout) localView.findViewById(R.id.speed_dial_components_container));
        scrollView = ((ScrollView) localView.findViewById(R.id.speed_dial_view));
        stateTitle = ((TextView) localView.findViewById(R.id.speed_dial_state_title));
        stateMessage = ((TextView) localView.findViewById(R.id.speed_dial_state_message));
        // state is still 0, so this shows the loading title and message.
        showState(0);
        for (int i = 0; i < items.size(); i++) {
            SpeedDialItem localSpeedDialItem = items.get(i);
            Bundle localBundle = localSpeedDialItem.args;
            int j;
            // A switch on a String needs a non-null type, and the match is case-sensitive, unlike
            // the searchbox check in CollapseSearchListener. Each known type maps to a case
            // number, and anything else maps to -1.
            switch (localSpeedDialItem.type) {
                case "recent":
                    j = 1;
                    break;
                case "appwall":
                    j = 6;
                    break;
                case "astrologycard":
                    j = 8;
                    break;
                case "humorcard":
                    j = 9;
                    break;
                case "ad":
                    j = 2;
                    break;
                case "partnericon":
                    j = 4;
                    break;
                case "recommended":
                    j = 5;
                    break;
                case "rsscard":
                    j = 7;
                    break;
                case "searchbox":
                    j = 3;
                    break;
                case "bookmark":
                    j = 0;
                    break;
                default:
                    j = -1;
                    break;
            }
            View localComponentView;
            // Each case builds the view and stores it as the item's component. A continue skips
            // adding any view and leaves the component null.
            switch (j) {
                case 0:
                    localComponentView = new BookmarksCard(localFragmentActivity, localBundle, scrollView);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 1:
                    // Recent cards are never built in incognito. A layoutType other than grid or
                    // list (ignoring case) also builds nothing.
                    if (!((getArguments() != null) && (getArguments().getBoolean("isIncognito")))) {
                        String layoutType = localBundle.getString("layoutType");
                        if ("grid".equalsIgnoreCase(layoutType)) {
                            localComponentView = new RecentsCard(localFragmentActivity, localBundle);
                            localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                            break;
                        }
                        if ("list".equalsIgnoreCase(layoutType)) {
                            localComponentView = new RecentsListCard(localFragmentActivity, localBundle);
                            localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                            break;
                        }
                    }
                    continue;
                case 2:
                    localComponentView = new SpeedDialPagerView(localFragmentActivity, localBundle, scrollView);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 3: {
                    SpeedDialConfigManager localConfigManager = SpeedDialConfigManager.getInstance();
                    // The search box A/B flag is read from the settings only once
                    if (!localConfigManager.abSearchboxChecked) {
                        localConfigManager.abSearchboxChecked = true;
                        // A stored value of -1 means none was set, so the manager's current
                        // searchboxEnabled stays. A value of 1 enables the box and any other value
                        // disables it.
                        int abSearchboxEnabled = BrowserSettings.getInstance(appContext).settingsPrefs.getInt("abSearchboxEnabled", -1);
                        if (abSearchboxEnabled != -1) {
                            localConfigManager.searchboxEnabled = abSearchboxEnabled == 1;
                        }
                    }
                    if (localConfigManager.searchboxEnabled) {
                        ((BrowserView) getActivity()).setComponentLifecycle(this);
                        localComponentView = new SearchBoxCard(localFragmentActivity, localBundle);
                        localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                        break;
                    }
                    continue;
                }
                case 4:
                    localComponentView = new PartnerIconView(localFragmentActivity, localBundle);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 5:
                    localComponentView = new RecommendedAppsCard(localFragmentActivity, localBundle, scrollView);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 6:
                    localComponentView = new AppsWallCard(localFragmentActivity, localBundle, scrollView);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 7:
                    localComponentView = new RssPagerCard(localFragmentActivity, localBundle);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 8:
                    localComponentView = new AstrologyCard(localFragmentActivity, localBundle);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                case 9:
                    localComponentView = new HumorCard(localFragmentActivity, localBundle);
                    localSpeedDialItem.component = (SpeedDialComponent) localComponentView;
                    break;
                default:
                    new StringBuilder().append("Unknown component type: ").append(localSpeedDialItem.type)
                            .toString();
                    // Items with an unknown type are skipped without a view.
                    continue;
            }
            // Views are added in the order of the item list.
            componentsContainer.addView(localComponentView);
        }
        // Applies any active state asked for before the views were built.
        setActive(pendingActive);
        // A click on the root view collapses any expanded search box.
        localView.setOnClickListener(new CollapseSearchListener(this));
        // The initial scroll report of 0 reaches each new card and hides the state title if any
        // card is visible.
        onScrollPosition(0);
        // The prompt needs the speedDial tab, the config's defaultBrowser setting and the stored
        // showDefaultBrowserPrompt flag. That flag defaults to true and is set to false by the
        // decline listener.
        if ((speedDialTab) && (SpeedDialConfigManager.getInstance().isSettingEnabled("defaultBrowser"))
                && (settings.settingsPrefs.getBoolean("showDefaultBrowserPrompt", true))) {
            // The prompt is skipped when this app's package is already the default; the helper's
            // result must not be null for this equals call.
            if (!DefaultBrowserHelper.getDefaultBrowserPackage(appContext).equals(appContext.getPackageName())) {
                analytics.usageStats.put("defBrShown", "1");
                // With attachToRoot true, inflate adds the prompt to the container and returns the
                // container itself, so the lookups below search the whole container by id.
                View localPromptView = paramLayoutInflater.inflate(R.layout.default_browser_prompt, componentsContainer, true);
                TextView declineButton = (TextView) localPromptView.findViewById(R.id.sd_btn_decline);
                TextView acceptButton = (TextView) localPromptView.findViewById(R.id.sd_btn_accept);
                ((TextView) localPromptView.findViewById(R.id.sd_def_browser_prompt_text))
                        .setText(String.format(appContext.getString(R.string.default_browser_prompt),
                                appContext.getString(R.string.app_name)));
                // 0 records that the prompt was shown and no choice was made yet; the buttons
                // later overwrite it with 1 or 2.
                analytics.putUsage("defBrUserAction", 0);
                declineButton.setOnClickListener(new DefaultBrowserDeclineListener(this));
                acceptButton.setOnClickListener(new DefaultBrowserAcceptListener(this, localFragmentActivity));
            }
        }

        // Without a network, the no-internet title replaces the loading texts. onShown right after
        // still switches to content if a card is visible.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showState(-1);
        }

        componentsContainer.addOnLayoutChangeListener(new ComponentsLayoutChangeListener(this));
        // Switches to the content state at once if the list is empty or any card is already
        // visible.
        onShown();
        return localView;
    }

    public final void onScrollPosition(int position) {
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if (localSpeedDialItem.component != null) {
                localSpeedDialItem.component.onScroll(position);
                // The state title is hidden once any component is visible, but the state field
                // itself is left unchanged.
                if ((stateTitle.getVisibility() == View.VISIBLE) && (((View) localSpeedDialItem.component).getVisibility() == View.VISIBLE)) {
                    stateTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void onTabDetached() {
        // The dimension is truncated to whole pixels, for example 16.5 becomes 16.
        int i = (int) getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if (localSpeedDialItem.component != null) {
                localSpeedDialItem.component.relayoutIfCentered();
                CardView localCardView = localSpeedDialItem.component.getCardView();
                if (localCardView != null) {
                    ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) localCardView.getLayoutParams();
                    // Every card's side margins are reset to the standard value, which undoes any
                    // margins left by the search box expand animation.
                    localMarginLayoutParams.leftMargin = i;
                    localMarginLayoutParams.rightMargin = i;
                    localCardView.requestLayout();
                }
            }
        }
        // A final scroll report of 0 lets each card refresh after the reset.
        onScrollPosition(0);
    }

    /**
     * Unlike onPause, this reaches every built component, not only those that implement
     * CardLifecycle.
     */
    public final void pauseComponents() {
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if (localSpeedDialItem.component != null) {
                localSpeedDialItem.component.pauseComponent();
            }
        }
    }

    public final void resumeComponents() {
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            if (localSpeedDialItem.component != null) {
                localSpeedDialItem.component.resumeComponent();
            }
        }
        // After resuming, a scroll report of 0 refreshes each card and may hide the state title.
        onScrollPosition(0);
    }

    private void showState(int newState) {
        // Once state is 1, further calls are ignored, so a later call with -1 cannot hide content
        // already shown.
        if (state != 1) {
            switch (newState) {
                // Values other than 0, -1 and 1 change no views but are still stored in state.
                default:
                    break;
                case 0:
                    stateTitle.setVisibility(View.VISIBLE);
                    stateMessage.setVisibility(View.VISIBLE);
                    stateTitle.setText(getActivity().getResources().getString(R.string.speeddial_loading_title));
                    stateMessage.setText(getActivity().getResources().getString(R.string.speeddial_loading_message));
                    break;
                case -1:
                    stateTitle.setVisibility(View.VISIBLE);
                    stateMessage.setVisibility(View.GONE);
                    stateTitle.setText(getActivity().getResources().getString(R.string.no_internet));
                    break;
                case 1:
                    // Only this state makes the container visible; the loading and no-internet
                    // states leave its visibility as set in the layout.
                    componentsContainer.setVisibility(View.VISIBLE);
                    stateTitle.setVisibility(View.GONE);
                    stateMessage.setVisibility(View.GONE);
            }
            state = newState;
        }
    }

    /**
     * When called before onCreate, the value is stored and applied after the views are built.
     */
    public final void setActive(boolean active) {
        if (items == null) {
            pendingActive = active;
            return;
        }
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            // Components that were not built are skipped.
            if (localSpeedDialItem.component != null) {
                localSpeedDialItem.component.setActive(active);
            }
        }
    }

    public final void onShown() {
        // The result is the content state when the list is empty, or when any item has a component
        // whose view is VISIBLE; otherwise the state does not change. For example, two items with
        // null or gone components keep the loading message.
        boolean showContent = false;
        boolean noItems = showContent;
        if (items.size() == 0) {
            noItems = true;
        }
        showContent = noItems;
        if (!noItems) {
            Iterator localIterator = items.iterator();
            do {
                showContent = noItems;
                if (!localIterator.hasNext()) {
                    break;
                }
                SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
                if ((localSpeedDialItem.component != null) && (((View) localSpeedDialItem.component).getVisibility() == View.VISIBLE)) {
                    showContent = true;
                    break;
                }
                noItems = false;
            } while (!false);
        }
        if (showContent) {
            showState(1);
        }
    }
}

/*
 * Shows one mode's tabs as a swipeable stack of task cards with a new-tab button. Both lists are
 * fetched from TabManager at construction, and onCreateView hands the list for the current mode to
 * a TabStackCallback that drives the TaskStackView. loadTaskViewData turns a key into a URL, title
 * and favicon, taken from saved entries or live tabs, adds the cached thumbnail and theme colors,
 * and passes them to the task view. onTabsChanged updates the button and options menu after the
 * tab count changes.
 */
package com.seldedex.mobile.browser.tabs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.android.tasklibrary.helpers.SwipeToCloseDirection;
import com.seldedex.android.tasklibrary.views.TaskStackView;
import com.seldedex.android.tasklibrary.views.TaskView;
import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.utl.R;

import java.lang.ref.WeakReference;

public final class TaskTabSwitcherFragment extends Fragment implements TabSwitcherView {
    /**
     * Set only through newInstance.
     */
    TabModeListener listener;
    boolean incognito;
    TaskStackView<String> taskStackView;
    TabList incognitoTabs, normalTabs;
    private View fab;

    public static TaskTabSwitcherFragment newInstance(boolean incognito, TabModeListener listener) {
        TaskTabSwitcherFragment fragment = new TaskTabSwitcherFragment();
        Bundle args = new Bundle();
        fragment.listener = listener;
        fragment.incognito = incognito;
        // The bundle is left empty; the mode and the listener live only in fields.
        fragment.setArguments(args);
        return fragment;
    }

    public TaskTabSwitcherFragment() {
        // Both lists are fetched up front so loadTaskViewData can read either one whatever the
        // current mode.
        normalTabs = TabManager.getInstance().getTabList(false);
        incognitoTabs = TabManager.getInstance().getTabList(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.tabs_fragment_layout, container, false);
        taskStackView = (TaskStackView) rootView.findViewById(R.id.taskstackview);

        fab = rootView.findViewById(R.id.fab_new_tab);
        fab.setOnClickListener(new TaskNewTabClickListener(this));
        updateFabVisibility();

        // Background color and swipe-to-close side both follow the mode: incognito cards close
        // with a left swipe, normal cards with a right swipe.
        taskStackView.setBackgroundColor(getResources().getColor(incognito ? R.color.tab_switcher_incognito_background : R.color.tab_switcher_main_background));
        taskStackView.setSwipeToCloseDirection(incognito ? SwipeToCloseDirection.LEFT : SwipeToCloseDirection.RIGHT);
        // The list is chosen once here, so a later change of incognito does not change the
        // callback's list.
        taskStackView.initialize(
                new TabStackCallback(this,
                        incognito ? incognitoTabs : normalTabs,
                        incognito,
                        taskStackView
                ));

        return rootView;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Updates the button when the page becomes visible, because tab changes in the other mode
        // alter the shared total.
        if (isVisibleToUser) {
            updateFabVisibility();
        }
    }

    /**
     * Returns the raw data of a theme attribute, following references, such as the color values of
     * the tf attributes used below.
     */
    private int resolveThemeAttribute(int attribute) {
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(attribute, outValue, true);
        return outValue.data;
    }

    @Override
    public final TabList getTabList() {
        // Unlike the grid switcher, this uses the lists cached at construction.
        return incognito ? incognitoTabs : normalTabs;
    }

    @Override
    public final void refresh() {
        taskStackView.notifyDataSetChanged();
        taskStackView.reset();
    }

    @Override
    public final void updateFabVisibility() {
        // Applies the same 25-tab limit over both modes as the grid switcher, and does nothing
        // before the view exists.
        if (fab != null) {
            fab.setVisibility((
                    TabManager.getInstance().getTabCount() < 25
            ) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Called after a card was dismissed: the tab count changed, so the fab and the menu follow.
    void onTabsChanged() {
        updateFabVisibility();
        // Uses the support library call so the options menu is rebuilt for the new count.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final boolean isTabListEmpty() {
        // The list counts as empty when the stack has no current card, marked by index -1.
        return taskStackView.getCurrentChildIndex() == -1;
    }

    // Fills the task view with the thumbnail, favicon, title and theme colors of the tab with the given key.
    void loadTaskViewData(WeakReference reference, String key, Boolean isIncognito) {
        String url;
        Bitmap favicon;
        String title;
        // Saved entries are searched only for an incognito list in saved mode; a normal list in
        // saved mode still goes through findTab, which checks only live tabs.
        if (isIncognito && incognitoTabs.savedMode) {
            TabList.TabEntry found = null;
            for (TabList.TabEntry entry : incognitoTabs.savedTabs) {
                // Saved entries are keyed by URL, as in TabList.getKeys, and compared ignoring
                // case; the first match wins.
                if (entry.url.equalsIgnoreCase(key)) {
                    found = entry;
                    break;
                }
            }
            if (found != null) {
                url = found.url;
                title = found.title;
                favicon = found.favicon;
            } else {
                favicon = null;
                title = null;
                url = null;
            }
        } else {
            LightningView view;
            if (isIncognito) {
                view = incognitoTabs.findTab(key);
            } else {
                view = normalTabs.findTab(key);
            }
            if (view != null) {
                url = view.getUrl();
                title = view.getTitle();
                favicon = view.titleInfo.favicon;
            } else {
                favicon = null;
                title = null;
                url = null;
            }
        }
        Bitmap thumbnail;
        // A null url, as for an unknown key, does not equal about:blank, so the cache is still
        // asked for a thumbnail under the key.
        if (!"about:blank".equals(url)) {
            thumbnail = TabManager.getInstance().thumbnails.getBitmap(key);
        } else {
            thumbnail = null;
        }
        // Both branches pass the same data and differ only in the theme attributes for header,
        // text and dismiss-hint colors; the weak reference must still hold a TaskView, or get
        // returns null and the call throws.
        if (isIncognito) {
            ((TaskView) reference.get())
                    .onDataLoaded(key, thumbnail, new BitmapDrawable(getResources(), favicon), title,
                    resolveThemeAttribute(R.attr.tfHeaderColorIncognito),
                    resolveThemeAttribute(R.attr.tfTextColorIncognito),
                    resolveThemeAttribute(R.attr.tfDismissHintIncognito));
        } else {
            ((TaskView) reference.get())
                    .onDataLoaded(key, thumbnail, new BitmapDrawable(getResources(), favicon), title,
                    resolveThemeAttribute(R.attr.tfHeaderColor),
                    resolveThemeAttribute(R.attr.tfTextColor),
                    resolveThemeAttribute(R.attr.tfDismissHint));
        }
    }

    /**
     * Callback for switching between normal and incognito mode.
     */
    public interface TabModeListener {
        void onIncognitoToggled(boolean isIncognito);
    }
}

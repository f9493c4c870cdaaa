package com.seldedex.mobile.browser.tabs;

import android.app.Activity;
import android.content.Intent;

import com.seldedex.android.tasklibrary.views.TaskStackView;
import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//A callback that feeds the tab URLs to the TaskStackView and handles its events.
final class TabStackCallback implements TaskStackView.Callback
{
    final TabList tabModel;
    final boolean incognito;
    final TaskTabSwitcherFragment controller;
    final TaskStackView stackView;

    TabStackCallback(TaskTabSwitcherFragment controller, TabList tabList,
                     boolean isIncognito, TaskStackView stackView)
    {
        this.controller = controller;
        this.tabModel = tabList;
        this.incognito = isIncognito;
        this.stackView = stackView;
    }


    @Override
    public void loadViewData(WeakReference taskView, Object tag) {
        controller.loadTaskViewData(taskView, (String) tag, incognito);
    }

    @Override
    public void unloadViewData(Object tag) {
    }

    @Override
    public void onViewDismissed(Object tag, int index) {
        // The card's index in the stack is its tab's position, so a repeated URL takes the right
        // tab.
        int position = index;
        // The tab list is updated before the controller and stack view are notified, so both read
        // the shortened list.
        tabModel.removeTab(position, true);
        controller.onTabsChanged();
        stackView.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(Object tag, int index) {
        // The card's index in the stack is its tab's position, as in onViewDismissed.
        int position = index;

        tabModel.currentIndex = position;

        Activity activity = controller.getActivity();
        Class klass = incognito ? IncognitoActivity.class : MainActivity.class;

        Intent intent = BrowserActivity.createInternalIntent(activity, klass);
        // The receiving activity gets the position as "tab_position"; this activity finishes right
        // after starting it.
        intent.putExtra("tab_position", position);
        controller.startActivity(intent);

        controller.getActivity().finish();
    }

    @Override
    public ArrayList<String> getData() {
        // The cast assumes getKeys returns an ArrayList; any other List type fails here at
        // runtime.
        return (ArrayList) tabModel.getKeys();
    }

    @Override
    public void onNoViewsToDeck() {
    }

    @Override
    public void postDraw() {
        int selectedIndex = tabModel.currentIndex;

        //scroll to the current tab if the tab list isn't empty.
        if (tabModel.getTabCount() > 0) {
            controller.taskStackView.scrollToChild(selectedIndex);
        }
    }

    @Override
    public void onDismissCancelled() {
        TaskTabSwitcherFragment.TabModeListener listener = controller.listener;
        if (listener != null) {
            listener.onIncognitoToggled(incognito);
        }
    }
}

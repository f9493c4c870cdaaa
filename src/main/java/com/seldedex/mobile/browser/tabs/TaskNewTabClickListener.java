/*
 * Opens a new tab from the stacked switcher: it refreshes the stack, starts the normal or
 * incognito browser activity with a new-tab intent, then finishes the switcher activity.
 */
package com.seldedex.mobile.browser.tabs;

import android.view.View;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;

final class TaskNewTabClickListener implements View.OnClickListener {
    final TaskTabSwitcherFragment fragment;

    TaskNewTabClickListener(TaskTabSwitcherFragment tabSwitcherFragment) {
        this.fragment = tabSwitcherFragment;
    }

    @Override
    public final void onClick(View v) {
        // Skips the click once the fragment is detached, when getActivity would return null.
        if (!this.fragment.isAdded()) return;
        this.fragment.refresh();

        this.fragment.startActivity(BrowserActivity.createNewTabIntent(this.fragment.getActivity(),
                this.fragment.incognito ? IncognitoActivity.class : MainActivity.class));
        fragment.getActivity().finish();
    }

}

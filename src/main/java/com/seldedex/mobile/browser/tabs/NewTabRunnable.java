/*
 * Runs once the delay after the drawer closes has passed: refreshes the grid, then starts the
 * normal or incognito browser activity with a new-tab intent chosen by the fragment's mode.
 */
package com.seldedex.mobile.browser.tabs;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;

final class NewTabRunnable implements Runnable {
    final NewTabClickListener listener;

    NewTabRunnable(NewTabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.refresh();

        listener.fragment.startActivity(BrowserActivity.createNewTabIntent(this.listener.fragment.getActivity(),
                this.listener.fragment.incognito ? IncognitoActivity.class : MainActivity.class));
    }
}

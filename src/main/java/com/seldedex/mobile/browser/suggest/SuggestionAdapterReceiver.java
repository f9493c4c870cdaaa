/*
 * Each broadcast it receives triggers the adapter's refresh(), whatever the intent holds. Which
 * broadcasts arrive depends on how the receiver is registered.
 */
package com.seldedex.mobile.browser.suggest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the adapter's bookmark cache when the bookmarks change.
 */
final class SuggestionAdapterReceiver extends BroadcastReceiver {

    final SuggestionAdapter adapter;

    SuggestionAdapterReceiver(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        adapter.refresh();
    }
}

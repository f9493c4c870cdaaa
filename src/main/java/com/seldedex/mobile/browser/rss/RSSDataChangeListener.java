package com.seldedex.mobile.browser.rss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Class for observing RSS data change
 * 
 */
public class RSSDataChangeListener {
	private static final String TAG = "RSSDataChangeListener";

	public static final String INTENT_RSS_DATA_UPDATED = "com.seldedex.mobile.browser.INTENT_RSS_DATA_UPDATED";
	public static final String INTENT_EXTRA_RSS_ID = "com.seldedex.mobile.browser.INTENT_EXTRA_RSS_ID";

	/**
	 * Interface for callback when data changed
	 * 
	 */
	public interface OnRSSDataChangeListener {
		void onRSSDataChanged();
	}

	/**
	 * Compared case-insensitively with the id extra of each update broadcast; a broadcast without
	 * the extra gives null and never matches.
	 */
	final String mId;
	final OnRSSDataChangeListener mOnRSSDataChangeListener;
	private final BroadcastReceiver mRSSDataChangeReceiver;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the RSS id for which the data change will be registered and
	 *            checked
	 * @param listener
	 *            callback interface
	 */
	public RSSDataChangeListener(String id, OnRSSDataChangeListener listener) {
		mId = id;
		mOnRSSDataChangeListener = listener;
		// The receiver is created once, so register and unregister act on the same instance.
		mRSSDataChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(INTENT_RSS_DATA_UPDATED)
						&& mId.equalsIgnoreCase(intent
								.getStringExtra(INTENT_EXTRA_RSS_ID))) {
					mOnRSSDataChangeListener.onRSSDataChanged();
				}
			}
		};
	}

	/**
	 * Register the listener in given context
	 * 
	 * @param context
	 *            context in which the listener should be registered
	 */
	public void registerReceiver(Context context) {
		// Broadcasts are delivered only within this app through LocalBroadcastManager; each
		// registerReceiver call needs a matching unregisterReceiver to stop the callbacks and
		// release this listener.
		LocalBroadcastManager.getInstance(context)
				.registerReceiver(mRSSDataChangeReceiver,
						new IntentFilter(INTENT_RSS_DATA_UPDATED));
	}

	/**
	 * Unregister the listener from given context
	 * 
	 * @param context
	 *            context from which the listener should be unregistered
	 */
	public void unregisterReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mRSSDataChangeReceiver);
	}

}

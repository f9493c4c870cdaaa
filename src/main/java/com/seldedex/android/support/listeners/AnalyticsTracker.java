/*
 * Keeps one process-wide tracker that holds registered SettingsListener objects and forwards a
 * settings change to each of them. Callers obtain it through getInstance, register with
 * addListener, then call notifyListeners to fan out a context and parameter map.
 */
package com.seldedex.android.support.listeners;

import android.content.Context;

import com.seldedex.android.support.SettingsListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
	private static final String TAG = AnalyticsTracker.class.getSimpleName();

	private static AnalyticsTracker instance = null;

	protected boolean initialized = false;
	protected List<SettingsListener> listeners = new ArrayList<SettingsListener>();

	protected AnalyticsTracker() {
	}

	/**
	 * Created lazily on the first call, and the class lock makes concurrent first calls share one
	 * object.
	 */
	public synchronized static AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public final void addListener(SettingsListener aListener) {
		listeners.add(aListener);
	}

	/**
	 * Listeners run in the order they were added, on the caller's thread, and one added twice is
	 * called twice.
	 */
	public final void notifyListeners(Context context, Map<String, String> parameters) {
		final Iterator<SettingsListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			SettingsListener listener = iter.next();
			listener.onSettingsChanged(context, parameters);
		}
	}
}

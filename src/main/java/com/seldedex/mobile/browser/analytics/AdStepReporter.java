/*
 * Sends one "AdStep" analytics event per reportStep call, and every step from one reporter carries
 * the same random flow id. Callers set startTime before reporting, because each event's elapsed
 * time is measured from it.
 */
package com.seldedex.mobile.browser.analytics;

import android.content.Context;

import com.seldedex.android.support.SdkCore;

import java.util.HashMap;
import java.util.UUID;

public final class AdStepReporter {
	private static final String ANXA_RUN_STATE = "brs";
	private static final String ANXA_ELAPSED_TIME = "et";
	private static final String ANXA_METRIC_DATE = "mdtm";
	private static final String ANXA_FLOW_STEP = "fs";
	private static final String ANXA_FLOW_ID = "fi";
	private static final String ANXA_APP_NAME = "aun";
	private static final String ANXA_APP_ID = "aui";

	// Final fields set in the constructor
	private final String appName;
	private final String appId;
	private final String flowId;
	private final int runState;

	// Start time of the ad flow, used to compute the elapsed time in reportStep
	public long startTime;

	public AdStepReporter(final String appId, final String appName, final int runState) {
		// Each reporter gets a new UUID, so steps from two reporters never share a flow id.
		this.flowId = UUID.randomUUID().toString();
		this.appId = appId;
		this.appName = appName;
		this.runState = runState;
	}

	public final void reportStep(final Context context, final String flowStep) {
		final long metricDate = System.currentTimeMillis();
		// With startTime 1000 and a current time of 4500, the event carries "et"=3500. If
		// startTime was never set, it stays 0 and the value equals the current epoch millis.
		final long elapsedTime = metricDate - startTime;
		final HashMap<String, String> eventFields = new HashMap<String, String>();
		eventFields.put(ANXA_APP_ID, appId);
		eventFields.put(ANXA_APP_NAME, appName);
		eventFields.put(ANXA_FLOW_ID, flowId);
		eventFields.put(ANXA_FLOW_STEP, flowStep);
		eventFields.put(ANXA_METRIC_DATE, Long.toString(metricDate));
		eventFields.put(ANXA_ELAPSED_TIME, Long.toString(elapsedTime));
		eventFields.put(ANXA_RUN_STATE, Integer.toString(runState));
		// Every value is sent as a string, and the map is rebuilt on each call.
		SdkCore.getInstance(context).analytics.send(context, "AdStep", eventFields);
	}
}

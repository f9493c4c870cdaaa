/*
 * Reacts when Leanplum reports changed variables with no downloads pending. It records the current
 * static abtestId as targeting in ApiEndpoints, then hands the tracker's testVariables map and the
 * stored context to the AnalyticsTracker listeners.
 */
package com.seldedex.android.support.leanplum;

import android.content.Context;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.listeners.AnalyticsTracker;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.Map;

final class AbTestVariablesCallback extends VariablesChangedCallback {
  final LeanplumTracker leanplum;
  final Context context;

  AbTestVariablesCallback(LeanplumTracker leanplum, Context context) {
    super();
    this.leanplum = leanplum;
    this.context = context;
  }

  @Override
  public final void variablesChanged() {
    Map<String, String> testVariables = leanplum.testVariables;
    for (Map.Entry<String, String> entry : testVariables.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
    }
    ApiEndpoints.addTargeting(LeanplumTracker.abtestId); // update AbTest entry in ApiEndpoints

    AnalyticsTracker.getInstance().notifyListeners(context, testVariables);
  }
}

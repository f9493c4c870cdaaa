/*
 * Callback that receives the FeatureConfig whenever ConfigManager.notifyListeners runs.
 */
package com.seldedex.android.support;

public interface ConfigListener {
    void onConfigLoaded(FeatureConfig config);
}

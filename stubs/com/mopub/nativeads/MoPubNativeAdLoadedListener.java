/*
 * Stand-in for the native-ad SDK (an ad service, not rebuilt here): only the members the browser
 * calls. No ad is ever loaded, so these callbacks are never made.
 */
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}

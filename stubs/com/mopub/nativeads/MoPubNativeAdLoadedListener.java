/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
 */
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}

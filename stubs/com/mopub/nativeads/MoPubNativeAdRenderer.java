/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
 */
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}

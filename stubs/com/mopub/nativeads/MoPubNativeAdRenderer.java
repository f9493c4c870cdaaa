/*
 * Stand-in for the native-ad SDK (an ad service, not rebuilt here): only the members the browser
 * calls. It holds the view binder; with no ad loaded it renders nothing.
 */
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}

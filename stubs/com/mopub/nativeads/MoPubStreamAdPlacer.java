/*
 * Stand-in for the native-ad SDK (an ad service, not rebuilt here): only the members the browser
 * calls. It places no ad: a load request gets no fill and no callback, and there is no ad view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {
    private MoPubNativeAdLoadedListener listener;
    private MoPubNativeAdRenderer renderer;
    private int itemCount;

    public MoPubStreamAdPlacer(Context context, MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** No ad service here: the request gets no fill. */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    /** No ad was loaded, so there is no ad view at any position. */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}

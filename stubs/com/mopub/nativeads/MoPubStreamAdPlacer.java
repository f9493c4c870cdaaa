/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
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

    /** No ad is requested, so the listener is never called. */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    /** There is never a loaded ad, so there is no view. */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}

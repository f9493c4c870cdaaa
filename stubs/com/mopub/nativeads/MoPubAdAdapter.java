/*
 * Stand-in for the native-ad SDK (an ad service, not rebuilt here): only the members the browser
 * calls. A load request gets no fill.
 */
package com.mopub.nativeads;

public class MoPubAdAdapter {
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }
}

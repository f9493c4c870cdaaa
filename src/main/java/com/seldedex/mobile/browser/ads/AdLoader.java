/*
 * Wraps MoPub native ads for one ad unit. configureViewBinder builds the view binder and request
 * parameters, getAdPlacer lazily creates a stream ad placer from that binder, and loadAds requests
 * ads and reports a request step. Load callbacks report a fill step and are passed on to the
 * listener given at construction, while touches on a bound view report clicks. configureViewBinder
 * has to run before the first getAdPlacer call, because the placer is cached and its renderer
 * keeps the binder it got at creation.
 */
package com.seldedex.mobile.browser.ads;

import android.content.Context;
import android.view.View;

import com.seldedex.mobile.browser.analytics.AdStepReporter;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdPositioning.MoPubClientPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

public final class AdLoader implements MoPubNativeAdLoadedListener {
    private final String adUnitId;
    /**
     * Number of ad slots. getAdPlacer reserves this many fixed positions starting at 0, and the
     * step reporter receives it too.
     */
    private final int adCount;
    private final Context context;

    private MoPubStreamAdPlacer adPlacer;
    private MoPubAdAdapter adAdapter;
    private ViewBinder viewBinder;
    private RequestParameters adRequestParams;
    private View.OnTouchListener touchListener;

    /**
     * Receives every load and removal callback, after this loader has reported its own step.
     */
    private final MoPubNativeAdLoadedListener loadedListener;
    public final AdStepReporter tracker;

    public AdLoader(Context context, String adUnitId, String adUnitName, int adCount, MoPubNativeAdLoadedListener loadedListener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adCount = adCount;
        this.loadedListener = loadedListener;
        this.tracker = new AdStepReporter(this.adUnitId, adUnitName, this.adCount);
        this.touchListener = new AdTouchListener(this);
    }

    public final MoPubStreamAdPlacer getAdPlacer() {
        if (adPlacer == null) {
            MoPubClientPositioning positioning = MoPubNativeAdPositioning.clientPositioning();
            // With adCount 3, positions 0, 1 and 2 are reserved, so ads fill the first three slots
            // of the stream.
            for (int i = 0; i < adCount; i++)
                positioning.addFixedPosition(i);
            adPlacer = new MoPubStreamAdPlacer(context, positioning);
            adPlacer.setAdLoadedListener(this);
            adPlacer.registerAdRenderer(new MoPubNativeAdRenderer(this.viewBinder));
            // The placer is told that the stream holds a single content item.
            adPlacer.setItemCount(1);
        }
        return adPlacer;
    }

    /**
     * Nothing is bound when the id is not found under parentView. Every bound view shares the same
     * touch listener instance.
     */
    public final void bindTouchListener(View parentView, int touchTargetId) {
        View touchTarget = parentView.findViewById(touchTargetId);
        if (touchTarget != null) {
            touchTarget.setOnTouchListener(this.touchListener);
        }
    }

    /**
     * An id passed as -1 leaves that view unbound. imageId also decides whether a main image is
     * requested.
     */
    public final void configureViewBinder(int viewId, int titleId, int textId, int buttonId, int imageId, int iconId, int daaIconId, Map<String, Integer> iconExtras) {
        ViewBinder.Builder viewBinderBuilder = new ViewBinder.Builder(viewId);
        if (titleId != -1) viewBinderBuilder.titleId(titleId);
        if (iconId != -1) viewBinderBuilder.iconImageId(iconId);
        if (imageId != -1) viewBinderBuilder.mainImageId(imageId);
        if (textId != -1) viewBinderBuilder.textId(textId);
        if (buttonId != -1) viewBinderBuilder.callToActionId(buttonId);
        if (daaIconId != -1) viewBinderBuilder.daaIconImageId(daaIconId);
        if (iconExtras != null) viewBinderBuilder.addExtras(iconExtras);
        viewBinder = viewBinderBuilder.build();

        // Title, text, icon and call-to-action are always requested. The main image is added only
        // when a main image view id was given.
        EnumSet<RequestParameters.NativeAdAsset> adAssets = EnumSet.of(NativeAdAsset.TITLE, NativeAdAsset.TEXT, NativeAdAsset.ICON_IMAGE, NativeAdAsset.CALL_TO_ACTION_TEXT);
        if (imageId != -1) adAssets.add(NativeAdAsset.MAIN_IMAGE);
        adRequestParams = new RequestParameters.Builder().location(null).keywords(null).desiredAssets(adAssets).build();
    }

    public final void loadAds() {
        if (adAdapter != null) {
            adAdapter.loadAds(adUnitId, adRequestParams);
        }
        if (adPlacer != null) {
            adPlacer.loadAds(adUnitId, adRequestParams);
        }
        // The flow's start time is stamped after loadAds is called.
        tracker.startTime = System.currentTimeMillis();
        // A request step is reported on every call, even when neither the adapter nor the placer
        // exists.
        tracker.reportStep(context, "request");
    }

    @Override
    public final void onAdLoaded(int position) {
        // The fill step is reported before the outer listener hears of the ad.
        tracker.reportStep(context, "fill");
        loadedListener.onAdLoaded(position);
    }

    @Override
    public final void onAdRemoved(int i) {
        // Removals are passed on without reporting a step.
        loadedListener.onAdRemoved(i);
    }
}

/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
 */
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT, STAR_RATING }

    final Location location;
    final String keywords;
    final EnumSet<NativeAdAsset> desiredAssets;

    RequestParameters(Builder builder) {
        location = builder.location;
        keywords = builder.keywords;
        desiredAssets = builder.desiredAssets;
    }

    public static final class Builder {
        Location location;
        String keywords;
        EnumSet<NativeAdAsset> desiredAssets;

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}

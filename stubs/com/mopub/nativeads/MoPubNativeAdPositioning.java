/*
 * Stand-in for the native-ad SDK (an ad service, not rebuilt here): only the members the browser
 * calls. It keeps the fixed positions it is given.
 */
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public final class MoPubNativeAdPositioning {
    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static final class MoPubClientPositioning {
        final List<Integer> fixedPositions = new ArrayList<>();

        public MoPubClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }
    }
}

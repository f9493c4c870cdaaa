/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
 */
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public class MoPubNativeAdPositioning {

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static class MoPubClientPositioning {
        final List<Integer> fixedPositions = new ArrayList<>();

        public MoPubClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }
    }
}

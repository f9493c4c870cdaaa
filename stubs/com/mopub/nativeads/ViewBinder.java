/*
 * Stand-in for the MoPub native ads SDK (an ad service that is not rebuilt here): only the members
 * the app calls. It loads no ad: nothing is requested, no callback fires and no ad view exists.
 */
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    final int layoutId;
    final Map<String, Integer> ids;

    ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        ids = builder.ids;
    }

    public static final class Builder {
        final int layoutId;
        final Map<String, Integer> ids = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            ids.put("title", id);
            return this;
        }

        public Builder iconImageId(int id) {
            ids.put("iconImage", id);
            return this;
        }

        public Builder mainImageId(int id) {
            ids.put("mainImage", id);
            return this;
        }

        public Builder textId(int id) {
            ids.put("text", id);
            return this;
        }

        public Builder callToActionId(int id) {
            ids.put("callToAction", id);
            return this;
        }

        public Builder daaIconImageId(int id) {
            ids.put("daaIconImage", id);
            return this;
        }

        public Builder addExtras(Map<String, Integer> extras) {
            ids.putAll(extras);
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}

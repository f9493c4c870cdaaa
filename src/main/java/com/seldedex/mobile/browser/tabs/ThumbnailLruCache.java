/*
 * Memory LRU for thumbnails measured in bytes, so the limit passed in caps total bitmap memory
 * rather than the number of entries.
 */
package com.seldedex.mobile.browser.tabs;

import android.graphics.Bitmap;
import android.util.LruCache;

final class ThumbnailLruCache extends LruCache {
    final ThumbnailCache owner;

    ThumbnailLruCache(ThumbnailCache cache, int maxMemory) {
        super(maxMemory);
        owner = cache;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        // Bytes per row times rows; for example, a 400x300 ARGB_8888 bitmap counts 1600 * 300 =
        // 480000.
        return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
    }
}

package com.seldedex.mobile.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCacheTest {

    @Test
    public void thumbnailsAreKeptInMemoryAndOnDisk() {
        // the disk write runs in the calling thread, so it is done when cacheBitmap returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ThumbnailCache cache = new ThumbnailCache();
        Bitmap thumbnail = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // A fresh id, because files on disk outlive the cache object and could otherwise answer
        // from an earlier run.
        String id = UUID.randomUUID().toString();

        cache.cacheBitmap(id, thumbnail);
        assertSame(thumbnail, cache.getBitmap(id));

        // dropped from memory, the thumbnail is read back from the PNG on disk
        cache.removeBitmap(id);
        Bitmap fromDisk = cache.getBitmap(id);
        // A different object shows the bitmap was decoded again rather than kept in memory.
        assertNotSame(thumbnail, fromDisk);
        assertEquals(20, fromDisk.getWidth());
        assertEquals(10, fromDisk.getHeight());
        assertEquals(Color.RED, fromDisk.getPixel(5, 5));
        // and a new cache, as after a restart, finds it there too
        assertEquals(Color.RED, new ThumbnailCache().getBitmap(id).getPixel(0, 0));

        // a miss and a key the disk cache refuses give no thumbnail
        assertNull(cache.getBitmap(UUID.randomUUID().toString()));
        assertNull(cache.getBitmap("Not A Key"));
    }
}

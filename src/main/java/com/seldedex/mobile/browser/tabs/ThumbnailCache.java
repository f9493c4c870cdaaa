/*
 * Keeps tab thumbnails at two levels: an in-memory LRU limited by bitmap byte size, backed by a
 * PNG disk cache. cacheBitmap puts a bitmap in memory at once and writes it to disk on a
 * background AsyncTask. getBitmap checks memory first and copies disk hits into memory, while
 * removeBitmap evicts only the memory copy. Memory writes and removals lock on the LRU, and disk
 * writes lock on the disk cache.
 */
package com.seldedex.mobile.browser.tabs;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.seldedex.mobile.browser.BrowserApp;
import com.seldedex.mobile.browser.cache.BitmapDiskCache;

import java.io.IOException;

public class ThumbnailCache {

    private final BitmapDiskCache diskCache;
    private final LruCache<String, Bitmap> memoryCache;
    private final String tag = ThumbnailCache.class.getSimpleName();

    public ThumbnailCache() {
        Context context = BrowserApp.getAppContext();
        // getMemoryClass is the app's heap limit in megabytes; for example, 64 MB gives 67108864
        // bytes, so the memory cache gets one eighth, 8388608 bytes.
        int maxMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).
                getMemoryClass() * 1024 * 1024;
        int memoryCacheSizeBytes = maxMemory / 8;

        this.diskCache = new BitmapDiskCache(context,
                "DiskImageCache", Bitmap.CompressFormat.PNG);

        // The limit is in bytes because ThumbnailLruCache.sizeOf reports each bitmap's byte count.
        this.memoryCache = new ThumbnailLruCache(this, memoryCacheSizeBytes);
    }

    public final void cacheBitmap(String key, Bitmap bitmap) {
        // A null key or bitmap is ignored.
        if (key != null && bitmap != null) {

            this.putInMemory(key, bitmap);

            // Each call starts its own task, with the key as the task parameter and the bitmap
            // passed through the constructor; AsyncTask.execute must be called on the main thread,
            // so cacheBitmap must be too.
            new DiskWriteTask(bitmap).execute(new String[]{key});
        }
    }

    public final void removeBitmap(String key) {
        if (key == null)
            return;

        synchronized (this.memoryCache) {
            this.memoryCache.remove(key);
        }
    }

    /**
     * Returns null when neither level has the key; a disk read runs on the calling thread.
     */
    public final Bitmap getBitmap(String key) {
        Bitmap bitmap = this.memoryCache.get(key);

        if (bitmap == null) {
            bitmap = diskCache.read(key);

            if (bitmap != null)
                this.putInMemory(key, bitmap);
        }

        return bitmap;
    }

    private void putInMemory(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            synchronized (this.memoryCache) {
                this.memoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * Raw AsyncTask, so the key arrives as a String array that doInBackground casts back.
     */
    private final class DiskWriteTask extends AsyncTask {
        Bitmap bitmap;

        @Override
        protected final Object doInBackground(Object[] params) {
            String key = ((String[]) params)[0];

            if (key != null && bitmap != null) {
                // Locking the disk cache makes writes from several tasks run one at a time.
                synchronized (diskCache) {
                    DiskLruCache.Editor editor = null;
                    // If the disk cache could not be opened, the write is skipped and only the
                    // memory copy remains.
                    if (diskCache.diskLruCache != null) {
                        try {
                            editor = diskCache.diskLruCache.edit(key);
                            // DiskLruCache.edit returns null while another edit of the same key is
                            // open, and the write is then skipped.
                            if (editor != null) {
                                if (diskCache.writeBitmapToFile(bitmap, editor)) {
                                    // commit the edit; an edit with errors drops the entry instead
                                    editor.commit();
                                    // Flushing writes the journal so the committed entry is
                                    // recorded.
                                    diskCache.diskLruCache.flush();
                                } else {
                                    // A failed write aborts the edit so no partial entry is left.
                                    editor.abort();
                                }
                            }
                        } catch (IOException | IllegalStateException e) {
                            new StringBuilder("ERROR on: image put on disk cache ").append(key).append(" e:")
                                    .append(e.getMessage());
                            // The editor is aborted on error so the key is not left open for later
                            // edits.
                            if (editor != null) {
                                try {
                                    editor.abort();
                                } catch (IOException | IllegalStateException abortError) {
                                    new StringBuilder("ERROR : abort failed ").append(key).append(" e:")
                                            .append(abortError.getMessage());
                                }
                            }
                        }
                    }
                }
            }

            return bitmap;
        }

        public DiskWriteTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}

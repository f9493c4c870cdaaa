package com.seldedex.mobile.browser.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps stored in a DiskLruCache of up to 10 MB in the app's cache folder, one compressed image a
 * key. Keys must match [a-z0-9_-]{1,64}.
 */
public class BitmapDiskCache {
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Null when the cache folder could not be opened.
     */
    public DiskLruCache diskLruCache;
    private final Bitmap.CompressFormat compressFormat;

    public BitmapDiskCache(Context context, String uniqueName, Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        try {
            // The app version is 1 and there is one value per entry, so stream 0 is the only
            // stream that read and writeBitmapToFile use.
            diskLruCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), 1, 1,
                    DISK_CACHE_SIZE);
        } catch (IOException e) {
            diskLruCache = null;
        }
    }

    /**
     * Null on a miss, a read error or a key the cache does not accept.
     */
    public Bitmap read(String key) {
        if (diskLruCache == null || key == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot == null) {
                return null;
            }
            try {
                // A stored entry that BitmapFactory cannot decode also gives null.
                return BitmapFactory.decodeStream(snapshot.getInputStream(0));
            } finally {
                // The snapshot is closed even when decoding throws, which releases its stream.
                snapshot.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Compresses at quality 100 into stream 0. The caller keeps the editor and must commit or
     * abort it. A false result means compression failed.
     */
    public boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
        try {
            return bitmap.compress(compressFormat, 100, out);
        } finally {
            out.close();
        }
    }
}

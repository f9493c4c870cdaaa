/*
 * Copies the files listed under the assets folder "cache" into the app's cache directory, using
 * the same file name for each, on AsyncTask's background thread. The task returns no result and
 * does no UI work afterwards.
 */
package com.seldedex.mobile.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the icons bundled under assets/cache into the cache directory. A file already there is
 * kept, unless the app was updated (the argument), which copies them all again.
 */
final class CopyCacheAssetsTask extends AsyncTask<Boolean, Void, Void> {
    final Activity activity;
    final Context context;

    CopyCacheAssetsTask(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final Void doInBackground(Boolean... updated) {
        // Starting the task with no argument gives an empty array here, so files already present
        // are kept; only an explicit true overwrites them.
        boolean overwrite = updated.length > 0 && updated[0];
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list("cache");
            // A null listing copies nothing and ends the task at once.
            if (names == null) {
                return null;
            }
            for (String name : names) {
                File target = new File(context.getCacheDir(), name);
                // For example, with overwrite false and icon.png already cached, that file is
                // skipped and only the missing names are copied.
                if (target.exists() && !overwrite) {
                    continue;
                }
                InputStream in = assets.open("cache/" + name);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the asset, and only the bytes read are
                    // written, since the last chunk is usually short: a 20000-byte file is copied
                    // as 8192, 8192 and 3616 bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            // The catch sits outside the loop, so an IOException on one asset ends the run and the
            // names after it are not copied.
            new StringBuilder("Copying cache assets failed: ").append(e.getMessage());
        }
        return null;
    }
}

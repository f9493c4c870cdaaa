/*
 * Prepares a notification builder with the app's small icon and launcher icon, and resolves the
 * app name, looking each resource up by name in the app's own package. UpdateManager fills in the
 * title, text, priority and content intent on the builder, then posts it under id 999, which
 * cancelNotification removes.
 */
package com.seldedex.android.support.update;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

/**
 * Holds the notification builder and manager used for the update notification
 */
public final class UpdateNotification {
    Context context;
    android.app.NotificationManager notificationManager;
    android.support.v7.app.NotificationCompat.Builder builder;
    String appName;

    /**
     * @param context the application's context
     */
    public UpdateNotification(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        int smallIconId = this.context.getResources().getIdentifier(
                "ic_update_notification", "drawable",
                this.context.getPackageName());

        int largeIconId = this.context.getResources().getIdentifier(
                "ic_launcher", "drawable",
                this.context.getPackageName());
        Bitmap largeIcon = null;
        if (largeIconId != 0) {
            Drawable d = ContextCompat.getDrawable(this.context, largeIconId);
            try {
                // Only a BitmapDrawable yields a bitmap. Any other drawable type fails the cast,
                // the exception is caught, and the large icon stays null.
                largeIcon = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
            } catch (Exception e) {
                new StringBuilder("UpdateNotification: LargeIcon is not available=>").append(e.getMessage());
            }

        }

        builder = new android.support.v7.app.NotificationCompat.Builder(this.context);
        NotificationCompat.Builder iconBuilder = builder.setSmallIcon(smallIconId);
        iconBuilder.setLargeIcon(largeIcon);
        iconBuilder.setAutoCancel(true);


        // Retrieve App Name
        // NOTE: this expects an app_name string resource
        int resId = this.context.getResources().getIdentifier(
                "app_name", "string",
                this.context.getPackageName());
        // A missing app_name resource gives an empty name, and that name is inserted into the
        // update notification's message text.
        appName = (resId == 0) ?
                "" :
                // Extract from values.string.xml
                this.context.getString(resId);
    }

    public final void cancelNotification() {
        // This uses the same id 999 as the notify call in UpdateManager, so it removes that update
        // notification.
        notificationManager.cancel(999);
    }
}

/*
 * Posts an ongoing notification whose custom layout has four buttons: search, new tab, incognito
 * tab and bookmarks. Each button opens MainActivity with its own boolean extra, and nothing is
 * posted unless the speed-dial config enables the "notification" setting. The notification is
 * always posted with id 1, so calling show again replaces the earlier notification instead of
 * adding a second one.
 */
package com.seldedex.mobile.browser.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;

/**
 * Class used to show quick searching option in notification bar
 *
 */
public final class QuickActionNotifier {

    /**
     * Show quick search box in notification bar
     *
     * @param context context
     */
    public static void show(final Context context) {
        // When the setting is off the method returns without doing anything, and a notification
        // posted earlier stays up.
        if (SpeedDialConfigManager.getInstance().isSettingEnabled("notification")) {
            Context appContext = context.getApplicationContext();
            Notification.Builder builder = new Notification.Builder(appContext);
            RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.notification_layout);

            Intent searchIntent = new Intent(appContext, MainActivity.class);
            // CLEAR_TOP makes a running MainActivity receive the intent with any activities above
            // it in the task closed, instead of stacking a new copy.
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            searchIntent.putExtra("notification_search", true);

            Intent openNewTab = new Intent(appContext, MainActivity.class);
            openNewTab.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openNewTab.putExtra("notification_newTab", true);

            Intent openIncognitoTab = new Intent(appContext, MainActivity.class);
            openIncognitoTab.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIncognitoTab.putExtra("notification_incognito", true);

            Intent showBookmark = new Intent(appContext, MainActivity.class);
            showBookmark.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showBookmark.putExtra("notification_bookmark", true);

            // Each PendingIntent gets a distinct request code (1 to 4) because the four intents
            // differ only in extras, which PendingIntent matching ignores. With a shared code,
            // FLAG_UPDATE_CURRENT would overwrite the extras and every button would fire the last
            // action.
            contentView.setOnClickPendingIntent(R.id.buttonSearch, PendingIntent.getActivity(appContext, 1, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            contentView.setOnClickPendingIntent(R.id.buttonNewTab, PendingIntent.getActivity(appContext, 2, openNewTab, PendingIntent.FLAG_UPDATE_CURRENT));
            contentView.setOnClickPendingIntent(R.id.buttonIncognitoTab, PendingIntent.getActivity(appContext, 3, openIncognitoTab, PendingIntent.FLAG_UPDATE_CURRENT));
            contentView.setOnClickPendingIntent(R.id.buttonBookmarks, PendingIntent.getActivity(appContext, 4, showBookmark, PendingIntent.FLAG_UPDATE_CURRENT));

            builder.setContent(contentView);
            // An ongoing notification cannot be swiped away by the user.
            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.ic_stat_icon_notification);
            builder.setContentTitle(context.getString(R.string.search_option));
            builder.setContentText(context.getString(R.string.search_option));

            builder.setPriority(Notification.PRIORITY_MAX);

            // setVisibility exists only from API 21; VISIBILITY_PRIVATE hides the content on a
            // secure lock screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setVisibility(Notification.VISIBILITY_PRIVATE);

            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
        }
    }
}

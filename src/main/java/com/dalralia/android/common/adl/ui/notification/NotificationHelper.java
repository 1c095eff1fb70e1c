package com.dalralia.android.common.adl.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.dalralia.android.common.DrawableIds;

/**
 * Constructs and displays notifications from a string message body payload.
 */
public abstract class NotificationHelper
    {
    /**
     * Removes a shown notification by ID, such as ID 1 for the polled feed.
     */
    public static void cancelNotification(Context context, int notificationId)
        {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        }

    public static void showNotification(Context context, int notificationId, int iconResId,
                                        String title, String message, String notificationData)
        {
        if (message == null)
            message = "";

        // Contains multiple lines split between carriage returns.
        String[] lines = message.split("\\r?\\n");

        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, OpenNotificationActivity.class);

        intent.putExtra("notificationId", notificationId);

        if (notificationData != null)
            intent.putExtra("notificationData", notificationData);

        // The notification ID is the request code, so each notification keeps its own extras; showing
        // the same ID again updates them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources resources = context.getResources();
        // Use the launcher icon as the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, DrawableIds.launcher_icon);

        Notification.Builder notificationBuilder = new Notification.Builder(context);

        notificationBuilder.setSmallIcon(iconResId);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setTicker(title);
        notificationBuilder.setWhen(when);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(-1);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(lines[0]);        // First line of the message.
        notificationBuilder.setContentIntent(pendingIntent);

        // Expanded text styles only appear from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
            // Expanded style with the whole message.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(message);

            notificationBuilder.setStyle(bigTextStyle);
            }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Showing the same ID again replaces the existing notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

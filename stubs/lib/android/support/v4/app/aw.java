/*
 * Stand-in for android.support.v4.app.aw, the notification builder of the Android support library
 * (NotificationCompat.Builder, its name shortened by an obfuscator), which no registry serves under
 * this name. It builds on the platform's Notification.Builder:
 * a(int) small icon, a(Bitmap) large icon, c(text) ticker, a(long) time, a(boolean) auto-cancel,
 * b(int) defaults, a(text) title, b(text) text, a(PendingIntent) content intent, a(av) style,
 * a() builds the notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class aw {

    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    public aw(Context context) {
        builder = new Notification.Builder(context);
    }

    public aw a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public aw a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public aw c(CharSequence tickerText) {
        builder.setTicker(tickerText);
        return this;
    }

    public aw a(long when) {
        builder.setWhen(when);
        return this;
    }

    public aw a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    @SuppressWarnings("deprecation")
    public aw b(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public aw a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public aw b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public aw a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public aw a(av style) {
        builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}

/*
 * Stand-in for android.support.v4.app.av, the big-text notification style of the Android support
 * library (NotificationCompat.BigTextStyle, its name shortened by an obfuscator), which no registry
 * serves under this name. a(text) sets the expanded text.
 */
package android.support.v4.app;

public class av {

    CharSequence bigText;

    public av a(CharSequence text) {
        this.bigText = text;
        return this;
    }
}

/*
 * Stand-in for the Android support library's NotificationCompat.Builder (shrunk name a.b.c.a.h0):
 * e = content intent, c() = title, b() = text, a() = build. It builds with the framework's
 * Notification.Builder, on a default channel from Android 8 on.
 */
package a.b.c.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class h0 {

    static final String CHANNEL_ID = "default";
    static final String CHANNEL_NAME = "通知";

    final Context context;
    CharSequence title;
    CharSequence text;

    /** contentIntent */
    public PendingIntent e;

    public h0(Context context) {
        this.context = context;
    }

    /** setContentTitle */
    public h0 c(CharSequence title) {
        this.title = title;
        return this;
    }

    /** setContentText */
    public h0 b(CharSequence text) {
        this.text = text;
        return this;
    }

    /** build() */
    public Notification a() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(e);
        return builder.build();
    }
}

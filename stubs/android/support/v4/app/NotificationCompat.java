/*
 * Stand-in for the Android support library's NotificationCompat.Builder: it builds with the
 * framework's Notification.Builder, on a default channel from Android 8 on.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {

        static final String CHANNEL_ID = "default";
        static final String CHANNEL_NAME = "通知";

        final Context context;
        CharSequence title;
        CharSequence text;
        PendingIntent contentIntent;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Notification build() {
            Notification.Builder builder;
            // From Android 8 on, this stub creates a channel with the fixed id "default" if none
            // exists and builds on it, unlike the support library's Builder(Context), which leaves
            // the channel unset.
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
            builder.setContentIntent(contentIntent);
            return builder.build();
        }
    }
}

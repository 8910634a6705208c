/*
 * Stand-in for the Android support library's LocalBroadcastManager under its shrunk name
 * a.b.c.b.b_2: a = getInstance, b = registerReceiver, c = sendBroadcast, d = unregisterReceiver.
 * The one instance is shared with android.support.v4.content.LocalBroadcastManager.
 */
package a.b.c.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class b_2 extends LocalBroadcastManager {

    public b_2(Context context) {
        super(context);
    }

    public static b_2 a(Context context) {
        return (b_2) LocalBroadcastManager.getInstance(context);
    }

    public void b(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public boolean c(Intent intent) {
        return sendBroadcast(intent);
    }

    public void d(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}

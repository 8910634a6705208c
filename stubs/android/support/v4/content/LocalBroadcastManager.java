/*
 * Stand-in for the Android support library's LocalBroadcastManager: broadcasts inside the app's
 * process, delivered on the main looper to each registered receiver whose IntentFilter matches.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocalBroadcastManager {

    static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private static LocalBroadcastManager instance;
    private static final Object lock = new Object();

    final Context appContext;
    final Handler mainHandler;
    final ArrayList<Registration> registrations = new ArrayList<Registration>();

    private LocalBroadcastManager(Context context) {
        appContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** One instance per application (a process holds one; the host starts a new one per run). */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (lock) {
            Context app = context.getApplicationContext();
            if (instance == null || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Finds the receivers whose filter matches now and posts the delivery to the main looper.
     * Returns whether any receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        synchronized (registrations) {
            for (Registration registration : registrations) {
                int match = registration.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                if (match >= 0) {
                    targets.add(registration.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}

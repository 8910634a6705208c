/*
 * Stand-in for the Getui push SDK's (GTSDK) PushManager. initialize() registers the app: it makes
 * (once, then keeps) a client id and hands it to the GTIntentService subclass that the app's
 * manifest declares (onReceiveClientId). sendPayload() is what Getui's push server would do: a run
 * or test calls it to push a pass-through message to this client, which reaches that service's
 * onReceiveMessageData. Both deliver on the main looper.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    static final String PREFS = "getui_sdk";
    static final String KEY_CID = "cid";

    private static PushManager instance;

    Context appContext;
    boolean initialized;
    GTIntentService intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Registers this app with push and delivers its client id to its GTIntentService. */
    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        synchronized (this) {
            if (appContext != app) {
                // a new application (process): nothing of the last one's session carries over
                appContext = app;
                intentService = null;
            }
            initialized = true;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString(KEY_CID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CID, cid).commit();
        }
        final String clientId = cid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = intentService(app);
                if (service != null) {
                    service.onReceiveClientId(service, clientId);
                }
            }
        });
    }

    /** The client id given on registration; null while this app has never been registered. */
    public String getClientid(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_CID, null);
    }

    /**
     * What Getui's push server does: pushes a pass-through message with this payload to this
     * client. It reaches the app's GTIntentService.onReceiveMessageData on the main looper, only
     * when this application has called initialize. Returns whether the message was sent.
     */
    public boolean sendPayload(Context context, byte[] payload) {
        final Context app = context.getApplicationContext();
        synchronized (this) {
            if (!initialized || appContext != app) {
                return false;
            }
        }
        final GTTransmitMessage message = new GTTransmitMessage(payload);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = intentService(app);
                if (service != null) {
                    service.onReceiveMessageData(service, message);
                }
            }
        });
        return true;
    }

    /** The one instance of the manifest's service that extends GTIntentService, made on first use. */
    synchronized GTIntentService intentService(Context app) {
        if (intentService != null) {
            return intentService;
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo serviceInfo : info.services) {
                String name = serviceInfo.name;
                if (name.startsWith(".")) {
                    name = app.getPackageName() + name;
                }
                Class<?> cls;
                try {
                    cls = Class.forName(name, false, PushManager.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    GTIntentService service = (GTIntentService) cls.newInstance();
                    service.attach(app);
                    intentService = service;
                    return service;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

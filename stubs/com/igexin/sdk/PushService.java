/*
 * Stand-in for the Getui push SDK's (GTSDK) PushService: the service an app extends to host the
 * push connection. Here the connection is PushManager itself, so the service holds no work.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for GetuiExt's extension service: takes the "update" check that the settings screen
// starts (package name, version code, manual) and keeps it in requests, where a run can read it.
package com.igexin.getuiext.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class GetuiExtService extends Service {
    public static final List<Bundle> requests = new ArrayList<Bundle>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            requests.add(intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Turns power-state broadcasts into commands for EarthquakeService: plug and unplug events each
 * start the service with an "action" extra of powerConnected or powerDisconnected. A
 * battery-changed broadcast is examined only the first time it reaches this instance, to report a
 * charger that was already attached. When it finds one, the receiver unregisters itself.
 */
package com.sydavex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import android.util.Log;

public class BatteryPayloadReceiver extends BroadcastReceiver {
    public boolean initialBatteryCheck = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("EarthquakeAlarm", "------------BatteryPayloadReceiver onReceive...");

        if(action.equals(Intent.ACTION_POWER_CONNECTED)){
            Log.d("EarthquakeAlarm", "------------power connect...");
            notifyPowerConnected(context);
        } else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            Log.d("EarthquakeAlarm", "------------power disconnect...");
            notifyPowerDisconnected(context);
        } else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            Log.d("EarthquakeAlarm", "------------battery changed...");
            // The flag is cleared before the extra is read, so later battery-changed broadcasts to
            // this instance are ignored whether or not power was found.
            if(initialBatteryCheck) {
                initialBatteryCheck = false;
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // EXTRA_PLUGGED is 0 when running on battery; any other value, such as 2 for USB,
                // counts as connected.
                if(plugged != 0) {
                    notifyPowerConnected(context);
                    context.unregisterReceiver(this);
                }
            }
        }
    }

    public final void notifyPowerDisconnected(Context context) {
        Intent intent = new Intent(context, EarthquakeService.class);
        intent.putExtra("action","powerDisconnected");
        context.startService(intent);
    }

    public final void notifyPowerConnected(Context context) {
        Intent intent = new Intent(context, EarthquakeService.class);
        intent.putExtra("action","powerConnected");
        context.startService(intent);
    }
}

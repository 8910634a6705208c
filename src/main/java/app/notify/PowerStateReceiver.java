/*
 * Turns power broadcasts into start commands for EarthquakeService, carrying "powerConnected" or
 * "powerDisconnected" in the "action" extra. A battery-changed broadcast is checked only once per
 * receiver instance and sends "powerConnected" if a charger is already plugged in.
 */
package app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.sydavex.app.service.EarthquakeService;

public class PowerStateReceiver extends BroadcastReceiver {
	
	/**
	 * Cleared on the first battery-changed broadcast, so later ones are ignored.
	 */
	public boolean batteryCheckPending = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			Intent service = new Intent(context, EarthquakeService.class);
			service.putExtra("action", "powerConnected");
			context.startService(service);
		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			Intent service = new Intent(context, EarthquakeService.class);
			service.putExtra("action", "powerDisconnected");
			context.startService(service);
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			if (batteryCheckPending) {
				batteryCheckPending = false;
				// EXTRA_PLUGGED is 0 on battery; any nonzero plug type counts as connected.
				int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				if (plugType != 0) {
					Intent service = new Intent(context, EarthquakeService.class);
					service.putExtra("action", "powerConnected");
					context.startService(service);
				}
			}
		}
	}

}

/*
 * Redraws the detail screen through updateViews whenever a registered broadcast arrives; the
 * intent's action and extras are not checked.
 */
package com.sydavex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收service的刷新广播，重新显示地震详细信息
 */
public class RefreshReceiver extends BroadcastReceiver {

	public final EarthquakeInfoActivity activity;

	public RefreshReceiver(EarthquakeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateViews();
	}
}

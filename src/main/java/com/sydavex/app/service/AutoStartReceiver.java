/*
 * Starts SplashActivity in a new task whenever a broadcast reaches this receiver; the incoming
 * intent's action and extras are never read, so every broadcast it is registered for triggers the
 * launch.
 */
package com.sydavex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydavex.app.activity.SplashActivity;

public class AutoStartReceiver extends BroadcastReceiver
{
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("AutoStartReceiver", "----AutoStartReceiver starting...");
		Intent _intent = new Intent();
		_intent.setClass(context, SplashActivity.class);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从广播里启动界面须开新任务
		context.startActivity(_intent);
	}
}

/*
 * Runs on the Timer's thread and only posts message 10, so ListHandler carries out the refresh on
 * the main thread.
 */
package com.sydavex.app.activity;

import java.util.TimerTask;

/**
 * 定时刷新地震列表，交给界面线程执行
 */
public class RefreshTimerTask extends TimerTask {

	public final EarthquakeInfoListActivity activity;

	public RefreshTimerTask(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getHandler().sendEmptyMessage(10);
	}
}

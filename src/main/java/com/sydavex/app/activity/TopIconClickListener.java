/*
 * Calls listView.refresh, the same call ListHandler makes for timer message 10.
 */
package com.sydavex.app.activity;

import android.view.View;

/**
 * 点击图标刷新列表
 */
public class TopIconClickListener implements View.OnClickListener {

	public final EarthquakeInfoListActivity activity;

	public TopIconClickListener(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.listView.refresh();
	}
}

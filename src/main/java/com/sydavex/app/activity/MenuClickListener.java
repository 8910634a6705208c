/*
 * Forwards a menu button tap to the list activity's openSetup.
 */
package com.sydavex.app.activity;

import android.view.View;

/**
 * 点击菜单打开设置
 */
public class MenuClickListener implements View.OnClickListener {

	public final EarthquakeInfoListActivity activity;

	public MenuClickListener(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openSetup();
	}
}

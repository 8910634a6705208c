/*
 * Switches the list to time order: saves sort style 1, sets both title halves to their first-state
 * backgrounds and redisplays the current list without fetching again.
 */
package com.sydavex.app.activity;

import android.view.View;

import com.sydavex.app.R;

/**
 * 按时间排序
 */
public class LeftTitleClickListener implements View.OnClickListener {

	public final EarthquakeInfoListActivity activity;

	public LeftTitleClickListener(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveSortStyle(1);
		activity.leftTitle.setBackgroundResource(R.drawable.top_left_1);
		activity.rightTitle.setBackgroundResource(R.drawable.top_right_1);
		activity.displayEarthquakes(activity.earthquakes, 1);
	}
}

/*
 * Switches the list to magnitude order: saves sort style 0, sets both title halves to their
 * second-state backgrounds and redisplays the current list without fetching again.
 */
package com.sydavex.app.activity;

import android.view.View;

import com.sydavex.app.R;

/**
 * 按震级排序
 */
public class RightTitleClickListener implements View.OnClickListener {

	public final EarthquakeInfoListActivity activity;

	public RightTitleClickListener(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveSortStyle(0);
		activity.leftTitle.setBackgroundResource(R.drawable.top_left_2);
		activity.rightTitle.setBackgroundResource(R.drawable.top_right_2);
		activity.displayEarthquakes(activity.earthquakes, 0);
	}
}

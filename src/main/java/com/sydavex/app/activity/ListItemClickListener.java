/*
 * Opens the detail screen for a tapped list row by handing its Earthquake to
 * EarthquakeInfoActivity under the extra key earthquake_info.
 */
package com.sydavex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.earthquake.model.Earthquake;

/**
 * 点击地震打开地震详细界面
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {

	public final EarthquakeInfoListActivity activity;

	public ListItemClickListener(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新的表头没有地震
		Earthquake earthquake = (Earthquake) parent.getItemAtPosition(position);
		if (earthquake != null) {
			Intent intent = new Intent(activity, EarthquakeInfoActivity.class);
			// This putExtra overload only accepts Serializable or Parcelable objects, so
			// Earthquake must be one of these.
			intent.putExtra("earthquake_info", earthquake);
			activity.startActivity(intent);
		}
	}
}

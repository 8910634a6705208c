/*
 * Builds the earthquake detail screen when a message carrying the launching Intent arrives, then
 * acts as the click listener for the nearby-search icons and the epicenter button. handleMessage
 * inflates the layout, stores each view reference on the activity, sets the map zoom and resets
 * the icons to 0. It calls applyIntent only after that, so the views exist before the quake is
 * shown. onClick highlights the tapped icon and starts a radius search around the epicenter.
 */
package com.sydavex.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.sydavex.app.R;

/**
 * 地震详细界面：初始化界面并显示Intent中的地震（message.obj为Intent）；
 * 学校、医院、城市图标检索震中附近
 */
public class InfoHandler extends Handler implements View.OnClickListener {

	public final EarthquakeInfoActivity activity;

	public InfoHandler(EarthquakeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.setContentView(R.layout.earthquake_info);
		// The map view goes into a static field that HypocenterOverlay and onClick both read.
		EarthquakeInfoActivity.mapView = (MapView) activity.findViewById(R.id.info_map);
		activity.mapController = EarthquakeInfoActivity.mapView.getController();
		// Sets the starting zoom level before the quake is applied.
		activity.mapController.setZoom(8);
		activity.titleText = (TextView) activity.findViewById(R.id.top_title_msg);
		activity.timeText = (TextView) activity.findViewById(R.id.info_time);
		activity.depthText = (TextView) activity.findViewById(R.id.info_depth);
		activity.coordText = (TextView) activity.findViewById(R.id.info_coord);
		activity.magText = (TextView) activity.findViewById(R.id.info_mag);
		activity.addressText = (TextView) activity.findViewById(R.id.info_address);
		activity.distanceText = (TextView) activity.findViewById(R.id.info_distance);
		activity.inRangeLayout = (LinearLayout) activity.findViewById(R.id.in_range);
		activity.schoolIcon = (ImageView) activity.findViewById(R.id.school_icon);
		activity.hospitalIcon = (ImageView) activity.findViewById(R.id.hospital_icon);
		activity.cityIcon = (ImageView) activity.findViewById(R.id.city_icon);
		// This handler is the single listener for all four buttons; onClick tells them apart by
		// view identity.
		activity.schoolIcon.setOnClickListener(this);
		activity.hospitalIcon.setOnClickListener(this);
		activity.cityIcon.setOnClickListener(this);
		activity.findViewById(R.id.hypocenter).setOnClickListener(this);
		activity.updateIcons(0);
		// message.obj must be the Intent; any other object fails this cast.
		activity.applyIntent((Intent) message.obj);
	}

	@Override
	public void onClick(View view) {
		// 学校、医院检索震中10公里内，城市检索100公里内
		if (view == activity.schoolIcon) {
			// updateIcons receives 1, 2 or 3 for the tapped icon, while handleMessage passes 0.
			activity.updateIcons(1);
			activity.searchNearby("学校", 10000);
		} else if (view == activity.hospitalIcon) {
			activity.updateIcons(2);
			activity.searchNearby("医院", 10000);
		} else if (view == activity.cityIcon) {
			// Any view that is not one of the three icons, which means the hypocenter button,
			// falls through to re-centring on the epicenter.
			activity.updateIcons(3);
			activity.searchNearby("城市", 100000);
		} else {
			// 回到震中
			EarthquakeInfoActivity.mapView.getController().animateTo(activity.epicenter);
		}
	}
}

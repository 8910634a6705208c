/*
 * Map overlay for the detail screen's markers, built on the static EarthquakeInfoActivity.mapView.
 * addMarker and clearMarkers forward to the base class.
 */
package com.sydavex.app.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 震源图层：震中和当前位置两个标记
 */
public class HypocenterOverlay extends ItemizedOverlay<OverlayItem> {

	public final EarthquakeInfoActivity activity;

	public HypocenterOverlay(Drawable marker, EarthquakeInfoActivity activity) {
		// The static mapView is read at construction, so the overlay uses whichever map
		// InfoHandler last assigned there.
		super(marker, EarthquakeInfoActivity.mapView);
		this.activity = activity;
	}

	public void addMarker(OverlayItem item) {
		addItem(item);
	}

	public void clearMarkers() {
		removeAll();
	}
}

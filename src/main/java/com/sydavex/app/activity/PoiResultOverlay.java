/*
 * Map layer for nearby search results. It keeps the detail activity and the result list it was
 * built from, beside what the base overlay receives.
 */
package com.sydavex.app.activity;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;

import java.util.ArrayList;

/**
 * 震中附近检索出的POI图层
 */
public class PoiResultOverlay extends PoiOverlay {

	public final EarthquakeInfoActivity activity;
	public final ArrayList data;

	public PoiResultOverlay(EarthquakeInfoActivity activity, Activity context, MapView mapView, ArrayList data) {
		super(context, mapView);
		this.activity = activity;
		this.data = data;
	}
}

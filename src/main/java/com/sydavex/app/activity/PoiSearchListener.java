/*
 * Turns a nearby search result into a map display by measuring the farthest result from the
 * epicenter and picking a zoom level that should fit it.
 */
package com.sydavex.app.activity;

import android.widget.Toast;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sydavex.app.R;

/**
 * 震中附近POI检索结果
 */
public class PoiSearchListener implements MKSearchListener {

	public final EarthquakeInfoActivity activity;

	public PoiSearchListener(EarthquakeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		// Any nonzero error code or a missing result only shows a toast.
		if (error != 0 || result == null) {
			Toast.makeText(activity, R.string.oldlist_no_result, Toast.LENGTH_SHORT).show();
			return;
		}
		double farthest = 0;
		for (MKPoiInfo poi : result.getAllPoi()) {
			farthest = Math.max(farthest, DistanceUtil.getDistance(activity.epicenter, poi.pt));
		}
		// 14级约显示2公里，每小一级范围加倍，直到最远的POI可见
		int zoom = 14;
		// Example: with the farthest point at 5000 m, the loop passes 14 (limit 2000) and 13
		// (limit 4000) and stops at 12 (limit 8000). The zoom never drops below 3.
		while (zoom > 3 && farthest > 2000 * (1 << (14 - zoom))) {
			zoom--;
		}
		activity.showPoiResults(result.getAllPoi(), zoom);
	}
}

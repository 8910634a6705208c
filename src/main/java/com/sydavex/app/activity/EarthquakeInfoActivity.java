/*
 * Shows one earthquake's details over a Baidu map: the epicenter marker, the user's stored
 * location, the distance between them, and formatted time, depth, magnitude, coordinates and
 * place. onCreate hands the launching intent to InfoHandler in a message, while onNewIntent passes
 * a later intent straight to applyIntent. applyIntent reads the Earthquake, fills the title and
 * computes the epicenter, then updateViews rebuilds the overlays and text. searchNearby and
 * showPoiResults run a nearby POI search and draw its results next to the hypocenter overlay. A
 * receiver for the refresh action is registered from onCreate until onDestroy.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.model.Earthquake;
import app.util.AppUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sydavex.app.R;
import com.sydavex.app.service.EarthquakePayloadReceiver;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * 地震消息详细界面
 *
 */
public class EarthquakeInfoActivity extends Activity {
	
	//mapview
	protected static MapView mapView;
	/**
	 * Taken from the earthquake in applyIntent and inserted into the title text.
	 */
	float magnitude;
	MapController mapController;
	/**
	 * Epicenter in microdegrees, with latitude from earthquake.intensity and longitude from
	 * earthquake.depth. applyIntent sets it, and updateViews, searchNearby and showPoiResults read
	 * it.
	 */
	GeoPoint epicenter;
	private String placeName; // 地震地点地名
	
	
	//公共
	Earthquake earthquake;
	HypocenterOverlay hypocenterOverlay;
	PopupOverlay popup;
	
	// mark
	private OverlayItem epicenterItem;
	/**
	 * Marker for the stored current location. updateViews creates it only when both stored
	 * coordinates exist, and clearOverlays re-adds it whenever it is set.
	 */
	private OverlayItem locationItem;
	
	/**
	 * Whole kilometres from the stored location to the epicenter; a value of 0 makes updateViews
	 * show the distance_failed text.
	 */
	private int distanceKm;
	
	//title控件
	TextView timeText;
	TextView depthText;
	TextView coordText;
	TextView magText;
	TextView addressText; // 地震地点地址
	TextView distanceText; // 距离
	TextView titleText;
	
	
	// 用于响应地震速报通知
	private boolean notify = false;
	boolean active = false;
	/**
	 * Receives the launching intent from onCreate as Message.obj.
	 */
	private Handler infoHandler = new InfoHandler(this);
	
	LinearLayout inRangeLayout;
	ImageView hospitalIcon;
	ImageView schoolIcon;
	ImageView cityIcon;
	
	// 接收service消息
	private BroadcastReceiver refreshReceiver;
	
	private long startTime = 0;
	
	// weibo
	com.weibo.sdk.android.net.g weiboListener = new WeiboRequestListener(this);
	
	/* 隐藏弹出框，并将震中和当前位置标记重新放回震源图层 */
	final void clearOverlays() {
		// The popup is hidden first. Re-adding only the two marks leaves the hypocenter overlay
		// holding at most the epicenter and location markers, so anything else added to it is
		// dropped.
		if (popup != null) {
			popup.hidePop();
		}
		hypocenterOverlay.clearMarkers();
		if (epicenterItem != null) {
			hypocenterOverlay.addMarker(epicenterItem);
		}
		if (locationItem != null) {
			hypocenterOverlay.addMarker(locationItem);
		}
	}
	
	void updateIcons(int selected) {
		// 1 highlights school, 2 hospital and 3 city with the _c drawable and sets the other two
		// to _n; any other value sets all three to _n.
		switch (selected) {
			case 1: 
				this.schoolIcon.setImageResource(R.drawable.school_c);
				hospitalIcon.setImageResource(R.drawable.hospital_n);
				cityIcon.setImageResource(R.drawable.city_n);
				break;
			case 2:
				this.schoolIcon.setImageResource(R.drawable.school_n);
				hospitalIcon.setImageResource(R.drawable.hospital_c);
				cityIcon.setImageResource(R.drawable.city_n);
				break;
			case 3:
				this.schoolIcon.setImageResource(R.drawable.school_n);
				hospitalIcon.setImageResource(R.drawable.hospital_n);
				cityIcon.setImageResource(R.drawable.city_c);
				break;
			default:
				this.schoolIcon.setImageResource(R.drawable.school_n);
				hospitalIcon.setImageResource(R.drawable.hospital_n);
				cityIcon.setImageResource(R.drawable.city_n);
				break;
		}
	}
	
	void applyIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		earthquake = (Earthquake) intent.getSerializableExtra("earthquake_info");
		placeName = earthquake.title;
		magnitude = earthquake.magnitude;
		notify = bundle.getBoolean("notify");
		// Notifications are cleared only when the intent is flagged notify and the list activity
		// currently exists.
		if (notify && EarthquakeInfoListActivity.getInstance() != null) {
			EarthquakePayloadReceiver.cancelAllNotifications(EarthquakeInfoActivity.this);
		}
		ImageView custLineImageView = (ImageView) findViewById(R.id.cust_line);
		custLineImageView.setVisibility(View.VISIBLE);
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.top_title);
		titleLayout.setVisibility(View.GONE);
		titleLayout = (LinearLayout) findViewById(R.id.top_title_message);
		titleLayout.setVisibility(View.VISIBLE);
		ImageView menuImageView = (ImageView) findViewById(R.id.top_menu);
		menuImageView.setVisibility(View.GONE);
		
		String titleName = String.format(getString(R.string.notify_title), placeName, magnitude);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(titleName);
		// GeoPoint takes microdegrees: latitude comes from intensity and longitude from depth, as
		// parseEarthquakes fills them, so latitude 30.5 becomes 30500000. The epicenter must be
		// set before updateViews, which reads it.
		epicenter = new GeoPoint((int)(earthquake.intensity * 1E6), (int)(earthquake.depth * 1E6));
		updateViews();
	}
	
	/**
	 * Results arrive later through PoiSearchListener. radius is passed to poiSearchNearBy unchanged
	 * as the search radius around the epicenter.
	 */
	void searchNearby(String keyword, int radius) {
		if (popup != null) {
			popup.hidePop();
		}
		
		MKSearch mkSearch = new MKSearch();
		// Each search builds a new MKSearch bound to a new BMapManager.
		mkSearch.init(new BMapManager(getApplicationContext()), new PoiSearchListener(this));
		mkSearch.poiSearchNearBy(keyword, epicenter, radius);
	}
	
	// 显示检索出的POI
	void showPoiResults(ArrayList data, int zoom) {
		// Empty or null results return before the map is touched, so the current overlays stay.
		if (data == null || data.size() == 0) {
			return;
		}
		final EarthquakeInfoActivity context = this;
		PoiOverlay poiOverlay = new PoiResultOverlay(this, context, mapView, data);
		// clearOverlays resets the hypocenter overlay before the map's overlay list is rebuilt
		// from the POI overlay and that overlay.
		clearOverlays();
		poiOverlay.setData(data);
		mapController.setZoom(zoom);
		
		mapView.getOverlays().clear();
		mapView.getOverlays().add(poiOverlay);
		mapView.getOverlays().add(hypocenterOverlay);
		mapView.refresh();
		mapView.getController().animateTo(epicenter);
	}
	
	/**
	 * Returns true when the point falls in any of ten inclusive longitude/latitude boxes, and both
	 * values must be positive. For example, longitude 104 and latitude 30.6 miss the first six
	 * boxes and match the seventh (78-112, 29-40).
	 */
	private boolean isWithinChina(float longitude, float latitude) {
		if (longitude > 0 && latitude > 0) {
			if (longitude >= 115 && longitude <= 135 && latitude >= 40 && latitude <= 54) {
				return true;
			} else if (longitude >= 112 && longitude <= 125 && latitude >= 21 && latitude <= 40) {
				return true;
			} else if (longitude >= 107 && longitude <= 112 && latitude >= 17 && latitude <= 24) {
				return true;
			} else if (longitude >= 97 && longitude <= 107 && latitude >= 20 && latitude <= 24) {
				return true;
			} else if (longitude >= 97 && longitude <= 112 && latitude >= 24 && latitude <= 29) {
				return true;
			} else if (longitude >= 83 && longitude <= 97 && latitude >= 26 && latitude <= 29) {
				return true;
			} else if (longitude >= 78 && longitude <= 112 && latitude >= 29 && latitude <= 40) {
				return true;
			} else if (longitude >= 73 && longitude <= 78 && latitude >= 35 && latitude <= 42) {
				return true;
			} else if (longitude >= 78 && longitude <= 92 && latitude >= 40 && latitude <= 50) {
				return true;
			} else if (longitude >= 92 && longitude <= 115 && latitude >= 40 && latitude <= 46) {
				return true;
			}
		}
		return false;
	}
	
	// 更新界面
	final void updateViews() {
		// create overlay
		hypocenterOverlay = new HypocenterOverlay(getResources().getDrawable(
				R.drawable.hypocenter), this);
		// Each call builds a new hypocenter overlay and a new epicenter marker; the map's overlay
		// list is cleared below, so overlays from an earlier call are dropped.
		epicenterItem = new OverlayItem(epicenter, "item1", "item1");
		epicenterItem.setMarker(this.getResources().getDrawable(R.drawable.mark_point));
		// 保存的当前位置（度），没有保存时为空
		Object storedLat = PropertyStore.getInstance(this).getProperty("locationlat");
		Object storedLon = PropertyStore.getInstance(this).getProperty("locationlon");
		// Both stored values must be present. They are cast to Double degrees, then converted to
		// microdegrees the same way as the epicenter.
		GeoPoint currentLocation = storedLat == null || storedLon == null ? null
				: new GeoPoint((int) ((Double) storedLat * 1E6), (int) ((Double) storedLon * 1E6));
		if (currentLocation != null) {
			locationItem = new OverlayItem(currentLocation, "item2", "item2");
			locationItem.setMarker(getResources().getDrawable(R.drawable.mark_loc));
		}
		
		// add overlay
		clearOverlays();
		mapView.getOverlays().clear();
		mapView.getOverlays().add(hypocenterOverlay);
		mapView.refresh();
		mapView.getController().setCenter(epicenter);
		
		if (currentLocation != null) {
			// getDistance returns metres; dividing by 1000 and casting truncates, so 12,345.6 m
			// gives 12 and anything under 1000 m gives 0.
			distanceKm = (int) (DistanceUtil.getDistance(currentLocation, epicenter) / 1000.0);
		}
		
		String distance;
		if (distanceKm > 0) {
			distance = String.format(getString(R.string.distance), distanceKm);
		} else {
			distance = String.format(getString(R.string.distance_failed));
		}
		
		String address = String.format(getString(R.string.address), earthquake.title); // 地点地址
		String coord = String.format(getString(R.string.lon_lat), new DecimalFormat("0.0").format(earthquake.depth), new DecimalFormat("0.0").format(earthquake.intensity)); // 坐标
		String magType = String.format(getString(R.string.mag_num), String.valueOf(earthquake.magnitude)); // 震级和震级类型
		// province carries the JSON eq_type, so only type "A" gets the extra eq_type label.
		magType = "A".equals(earthquake.province) ? (magType + " " + getString(R.string.eq_type)) : magType;
		// source carries the JSON depth string, which is divided by 1000 and printed with no
		// decimals. For example, "12500" becomes 12.5, and DecimalFormat's half-even rounding
		// prints 12.
		float earthquakeInfoDepth = Float.parseFloat(earthquake.source) / 1000;
		String depth = String.format(getString(R.string.deepth), new DecimalFormat("0").format(earthquakeInfoDepth)); // 地震深度
		// Arguments are longitude (depth) then latitude (intensity), which matches isWithinChina's
		// parameter order.
		if (isWithinChina(earthquake.depth, earthquake.intensity)) {
			inRangeLayout.setVisibility(View.VISIBLE);
		} else {
			inRangeLayout.setVisibility(View.GONE);
			
			// update hypocenter image position when the in range layout is gone
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
			ImageView hypocenter = null;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = 7;
			layoutParams.bottomMargin = 7;
			hypocenter = (ImageView) findViewById(R.id.hypocenter);
			// The view must leave its parent before addView, which rejects a child that already
			// has one. The new params pin it to the bottom-right with 7 px margins.
			relativeLayout.removeView(findViewById(R.id.hypocenter));
			relativeLayout.addView(hypocenter, layoutParams);
		}
		String time = String.format(getString(R.string.time), DateFormat.format("yyyy-MM-dd kk:mm:ss", earthquake.time)); // 地震发生时间
		timeText.setText(time);
		depthText.setText(depth);
		magText.setText(magType);
		addressText.setText(address);
		distanceText.setText(distance);
		coordText.setText(coord);
	}
	
	/**
	 * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at the
	 * origin and returns its drawing cache. That bitmap belongs to the view and is not a separate
	 * copy.
	 */
	public Bitmap viewToBitmap(View view) {
		 int w = View.MeasureSpec.makeMeasureSpec(0,   
				 View.MeasureSpec.UNSPECIFIED);   
		 int h = View.MeasureSpec.makeMeasureSpec(0,   
				 View.MeasureSpec.UNSPECIFIED);   
		 view.measure(w, h);   
		 view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());   
		 view.buildDrawingCache();
		 Bitmap backBitmap = view.getDrawingCache();
		 return backBitmap;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		Intent intent = getIntent();
		if (intent == null) {
			this.finish();
		}
		
		// get earthquake from intent
		Message message = new Message();
		message.obj = intent;
		infoHandler.sendMessage(message);
		
		// register receiver for receiving service broadcast
		refreshReceiver = new RefreshReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydavex.app.action.refresh");
		registerReceiver(refreshReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent for the running activity goes straight to applyIntent, which replaces the
		// shown earthquake without going through the handler.
		applyIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Notifications are cancelled on stop only when no network is available.
		if (!AppUtils.isNetworkAvailable(this)) {
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		}
		super.onStop();
	}
	
}

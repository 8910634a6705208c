/*
 * Draws stored earthquakes as coloured AMap markers and opens a detail screen from a marker's info
 * window. onCreateView forwards onCreate to the MapView, wires the map listeners in initMap, loads
 * earthquakes for the saved data source from EarthquakeInfoDao and calls rebuildMarkers.
 * rebuildMarkers filters by the saved magnitude, day and count settings, colours each marker by
 * age and renders its icon through setMarkerIcon and createMarkerBitmap. visibleEarthquakes and
 * markers are read together, so a clicked info window maps back to its earthquake by index. Helper
 * listener classes reach the map, data and pending-marker state through the static accessors.
 */
package com.sydavex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import quake.client.core.common.AppConstants;
import quake.client.core.common.AppContext;
import quake.client.core.common.EarthquakeInfo;
import quake.client.core.ui.HyCenterClickListener;
import quake.client.core.ui.IllustrationClickListener;
import quake.client.core.ui.LocationClickListener;
import quake.client.core.ui.MarkerHandlerCallback;
import quake.client.core.ui.SatelliteClickListener;
import quake.client.core.map.MarkerHelper;
import quake.client.core.util.NetworkUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sydavex.app.R;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.dao.EarthquakeInfoDao;
import com.sydavex.app.dao.PropertyDao;
import com.getui.gs.sdk.GsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements OnMapLoadedListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter, OnMapClickListener, OnCameraChangeListener {

	/**
	 * Events that passed rebuildMarkers' filter, in the reversed order used to build markers;
	 * onInfoWindowClick looks entries up by marker index.
	 */
	public ArrayList visibleEarthquakes = null;
	public MapView mapView;
	public AMap aMap;
	public UiSettings uiSettings;
	/**
	 * Reset whenever the map is cleared; while it is non-null, getInfoWindow compares each marker
	 * with selectedMarker.
	 */
	public MarkerOptions pendingOptions = null;
	public Marker selectedMarker;
	/**
	 * Last marker opened by a click, kept so that onMapClick can hide its window.
	 */
	public Marker clickedMarker;
	public int[] dayRanges = new int[] { -1, -2, -7, -15, -30 };
	public float defaultZoom;
	public List earthquakes;
	/**
	 * Markers returned by the last addMarkers call; their positions in this list are used as
	 * indexes into visibleEarthquakes.
	 */
	public List markers;
	public TextView satelliteView;
	public TextView illustrationView;
	public MarkerHelper markerHelper;
	public double centerLat;
	public double centerLng;
	public String pendingText;
	public int dataSourceIndex;
	/**
	 * Copied from the mark setting on each rebuild; the value 1 draws the magnitude text onto each
	 * icon.
	 */
	public int markMode;
	/**
	 * Saved when an info window is built and cleared by a tap on the map.
	 */
	public CameraPosition cameraPosition;

	// Accessors used by the helper classes of this fragment
	public static TextView getSatelliteView(MapFragment fragment) {
		return fragment.satelliteView;
	}

	public static AMap getAMap(MapFragment fragment) {
		return fragment.aMap;
	}

	public static List getEarthquakes(MapFragment fragment) {
		return fragment.earthquakes;
	}

	/**
	 * Each setter returns the value it just stored, so a caller can assign and use it in one
	 * expression.
	 */
	public static List setEarthquakes(MapFragment fragment, List earthquakes) {
		fragment.earthquakes = earthquakes;
		return earthquakes;
	}

	public static void rebuildMarkersFor(MapFragment fragment) {
		fragment.rebuildMarkers();
	}

	public static MarkerHelper getMarkerHelper(MapFragment fragment) {
		return fragment.markerHelper;
	}

	public static MarkerHelper setMarkerHelper(MapFragment fragment, MarkerHelper markerHelper) {
		fragment.markerHelper = markerHelper;
		return markerHelper;
	}

	public static double getCenterLat(MapFragment fragment) {
		return fragment.centerLat;
	}

	public static double setCenterLat(MapFragment fragment, double centerLat) {
		fragment.centerLat = centerLat;
		return centerLat;
	}

	public static double getCenterLng(MapFragment fragment) {
		return fragment.centerLng;
	}

	public static double setCenterLng(MapFragment fragment, double centerLng) {
		fragment.centerLng = centerLng;
		return centerLng;
	}

	public static String getPendingText(MapFragment fragment) {
		return fragment.pendingText;
	}

	public static String setPendingText(MapFragment fragment, String pendingText) {
		fragment.pendingText = pendingText;
		return pendingText;
	}

	public static MarkerOptions getPendingOptions(MapFragment fragment) {
		return fragment.pendingOptions;
	}

	public static MarkerOptions setPendingOptions(MapFragment fragment, MarkerOptions pendingOptions) {
		fragment.pendingOptions = pendingOptions;
		return pendingOptions;
	}

	public static Marker setSelectedMarker(MapFragment fragment, Marker selectedMarker) {
		fragment.selectedMarker = selectedMarker;
		return selectedMarker;
	}

	public static float getDefaultZoom(MapFragment fragment) {
		return fragment.defaultZoom;
	}

	public static CameraPosition getCameraPosition(MapFragment fragment) {
		return fragment.cameraPosition;
	}

	/**
	 * Binds the inherited handler to a MarkerHandlerCallback for this fragment; onCreateView calls
	 * it only when AppContext.context is set.
	 */
	public final void initHandler() {
		this.handler = new Handler(new MarkerHandlerCallback(MapFragment.this));
	}

	/**
	 * The field is replaced even when the map is not redrawn. clear removes every marker, so
	 * pendingOptions is dropped with them before the markers are rebuilt and the camera is fitted
	 * again.
	 */
	public void updateEarthquakes(List newData) {
		this.earthquakes = newData;
		if (this.earthquakes != null && this.aMap != null) {
			this.aMap.clear();
			this.pendingOptions = null;
			this.rebuildMarkers();
			this.zoomToChina();
		}
	}

	/**
	 * type picks the colour family (0 yellow, 1 orange, 2 red) and mag picks the size image: below
	 * 3 uses the _12 images, 3 to 6 use their own, and 7 and up use the _78 images. For example,
	 * type 1 with mag 5 gives orange_5, with the orange circle colour for the text. rebuildMarkers
	 * passes only types 0 to 2.
	 */
	public final Bitmap createMarkerBitmap(int type, int mag, String magLabel) {
		Rect rect = new Rect();
		Paint paint = new Paint();
		Bitmap bmTemp = null;
		if (mag >= 3) {
			if (mag == 3) {
				if (type == 0) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_3);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_yellow_circle));
				} else if (type == 1) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_3);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_orange_circle));
				} else if (type == 2) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_3);
					paint.setColor(Color.RED);
				}
			} else if (mag == 4) {
				if (type == 0) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_4);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_yellow_circle));
				} else if (type == 1) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_4);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_orange_circle));
				} else if (type == 2) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_4);
					paint.setColor(Color.RED);
				}
			} else if (mag == 5) {
				if (type == 0) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_5);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_yellow_circle));
				} else if (type == 1) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_5);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_orange_circle));
				} else if (type == 2) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_5);
					paint.setColor(Color.RED);
				}
			} else if (mag == 6) {
				if (type == 0) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_6);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_yellow_circle));
				} else if (type == 1) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_6);
					paint.setColor(this.getActivity().getResources()
							.getColor(R.color.color_orange_circle));
				} else if (type == 2) {
					bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_6);
					paint.setColor(Color.RED);
				}
			} else if (type == 0) {
				bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_78);
				paint.setColor(this.getActivity().getResources()
						.getColor(R.color.color_yellow_circle));
			} else if (type == 1) {
				bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_78);
				paint.setColor(this.getActivity().getResources()
						.getColor(R.color.color_orange_circle));
			} else if (type == 2) {
				bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_78);
				paint.setColor(Color.RED);
			}
		} else if (type == 0) {
			bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.yellow_12);
			paint.setColor(this.getActivity().getResources().getColor(R.color.color_yellow_circle));
		} else if (type == 1) {
			bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.orange_12);
			paint.setColor(this.getActivity().getResources().getColor(R.color.color_orange_circle));
		} else if (type == 2) {
			bmTemp = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_12);
			paint.setColor(Color.RED);
		}

		int width = bmTemp.getWidth();
		int height = bmTemp.getHeight();
		// The text size is about half the icon width: a 40 px wide image gives (40 - 2) / 2 = 19
		// px.
		paint.setTextSize((width - 2) / 2);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The label bounds are measured so the text can be centred. With a 40 × 40 icon and a 20 ×
		// 14 label, drawText starts at x 10 with its baseline at y 27.
		paint.getTextBounds(magLabel, 0, magLabel.length(), rect);
		// Drawing goes onto a new ARGB_8888 bitmap of the same size, so the decoded resource image
		// itself is not painted on.
		Bitmap bmPaint = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmPaint);
		canvas.drawBitmap(bmTemp, 0.0F, 0.0F, new Paint());
		if (this.markMode == 1) {
			canvas.drawText(magLabel, width / 2 - rect.width() / 2, height / 2 + rect.height() / 2,
					paint);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmPaint;
	}

	/**
	 * If rendering throws one of the caught exceptions, the trace is printed and the option keeps
	 * no custom icon; any other exception propagates to the caller.
	 */
	public final void setMarkerIcon(MarkerOptions option, int type, int mag, String magLabel) {
		try {
			Bitmap markerBitmap = this.createMarkerBitmap(type, mag, magLabel);
			option.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs aMap and earthquakes set; updateEarthquakes and onCreateView check earthquakes for
	 * null and clear the map before calling it.
	 */
	public final void rebuildMarkers() {
		PropertyDao pdao = PropertyDao.getInstance(getActivity());
		int minMag = (Integer) pdao.getProperty("showmagrank");
		int shownDays = (Integer) pdao.getProperty("showdate");
		int shownNum = (Integer) pdao.getProperty("shownum");
		this.markMode = (Integer) pdao.getProperty("mark");
		this.visibleEarthquakes = new ArrayList();
		ArrayList options = new ArrayList();
		int count = 0;

		// The first pass uses the same rule as the list screen: magnitude at least showmagrank,
		// age under showdate days, and at most shownum kept, in source order.
		Iterator iterator = this.earthquakes.iterator();
		EarthquakeInfo earthquake;
		while (iterator.hasNext() && shownNum > count) {
			earthquake = (EarthquakeInfo) iterator.next();
			if (earthquake.getMagnitude() >= minMag
					&& System.currentTimeMillis() - earthquake.getTime() < shownDays * 24L * 60 * 60 * 1000) {
				count++;
				this.visibleEarthquakes.add(earthquake);
			}
		}

		// The kept events are reversed, so the last one kept is turned into the first option.
		Collections.reverse(this.visibleEarthquakes);
		iterator = this.visibleEarthquakes.iterator();

		while (iterator.hasNext()) {
			earthquake = (EarthquakeInfo) iterator.next();
			long time = earthquake.getTime();
			long elapsed = System.currentTimeMillis() - time;
			MarkerOptions option = new MarkerOptions();
			option.position(new LatLng(earthquake.getLatitude(), earthquake.getLongitude()));
			option.title(earthquake.getTitle());
			option.snippet(NetworkUtil.formatTime(time));
			option.perspective(true);
			option.draggable(true);
			// Marker colour by age: 2 = red, 1 = orange, 0 = yellow
			int level = -1;
			// The icon size uses the truncated magnitude while the label keeps the decimal, so 4.9
			// picks the _4 image and shows the text 4.9.
			int magnitude = (int) earthquake.getMagnitude();
			String label = String.valueOf(earthquake.getMagnitude());
			// The age bands depend on showdate. Under 24 h is red. Under 48 h (showdate at least
			// 1) or under 7 days (at least 2) is orange. Under 15 days (at least 7) or under 30
			// days (at least 15) is yellow. With showdate 7, a 3-day-old event is orange. With
			// showdate 40, a 35-day-old event passes the first pass but fits no band, so its
			// option is dropped.
			if (shownDays >= 0 && elapsed < 24L * 60L * 60L * 1000L) {
				level = 2;
			} else if (shownDays >= 1 && elapsed < 48L * 60L * 60L * 1000L
					|| shownDays >= 2 && elapsed < 7L * 24L * 60L * 60L * 1000L) {
				level = 1;
			} else if (shownDays >= 7 && elapsed < 15L * 24L * 60L * 60L * 1000L
					|| shownDays >= 15 && elapsed < 30L * 24L * 60L * 60L * 1000L) {
				level = 0;
			} else {
				option = null;
			}

			// An option survives only when a band was matched, so level is always 0, 1 or 2 here.
			if (option != null) {
				this.setMarkerIcon(option, level, magnitude, label);
				option.draggable(false);
				options.add(option);
			}
		}

		this.markers = this.aMap.addMarkers(options, true);
	}

	/**
	 * Runs once, because later calls find aMap already set. The fragment registers itself for
	 * load, marker, info-window, click and camera events, and as the info window adapter.
	 */
	public final void initMap() {
		if (this.aMap == null) {
			this.aMap = this.mapView.getMap();
			this.uiSettings = this.aMap.getUiSettings();
			this.uiSettings.setZoomControlsEnabled(false);
			this.uiSettings.setRotateGesturesEnabled(false);
			this.uiSettings.setScaleControlsEnabled(true);
			this.aMap.setOnMapLoadedListener(this);
			this.aMap.setOnMarkerClickListener(this);
			this.aMap.setOnInfoWindowClickListener(this);
			this.aMap.setInfoWindowAdapter(this);
			this.aMap.setOnMapClickListener(this);
			this.aMap.setOnCameraChangeListener(this);
		}
	}

	/**
	 * Fits the camera to a box spanning longitudes 76.53 to 132.66 near latitude 36, with
	 * AppConstants.MAP_DEFAULT as padding. It runs when the map finishes loading and after each
	 * data update.
	 */
	public void zoomToChina() {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boundsBuilder
				.include(new LatLng(36.166, 76.5312));
		boundsBuilder
				.include(new LatLng(36.69636, 132.66013));
		this.aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
				AppConstants.MAP_DEFAULT));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.defaultZoom = AppConstants.MAP_DEFAULT;
		if (AppContext.context != null) {
			this.initHandler();
		}

		View v = inflater.inflate(R.layout.activity_map, container, false);
		this.mapView = (MapView) v.findViewById(R.id.map_earth);
		// The MapView receives the saved state before initMap asks it for its map.
		this.mapView.onCreate(savedInstanceState);
		this.satelliteView = (TextView) v.findViewById(R.id.tv_satellite);
		this.illustrationView = (TextView) v.findViewById(R.id.tv_illustration);
		this.initMap();
		this.dataSourceIndex = ((Integer) PropertyDao.getInstance(getActivity()).getProperty(
				"datasource")).intValue();
		this.satelliteView.setOnClickListener(new SatelliteClickListener(MapFragment.this));
		this.illustrationView.setOnClickListener(new IllustrationClickListener(MapFragment.this));
		v.findViewById(R.id.tv_location).setOnClickListener(new LocationClickListener(MapFragment.this));
		v.findViewById(R.id.tv_hy_center).setOnClickListener(new HyCenterClickListener(MapFragment.this));
		// The saved index selects a name from the data_source array, and the stored earthquakes
		// for that name are read with EarthquakeInfoDao.TIME.
		this.earthquakes = (new EarthquakeInfoDao(AppContext.context)).getEarthquakeInfos(EarthquakeInfoDao.TIME,
				(String) (new ArrayList(Arrays.asList(this.getResources().getStringArray(R.array.data_source))))
						.get(this.dataSourceIndex));
		// Markers are drawn here, but the camera is fitted later by onMapLoaded.
		if (this.earthquakes != null) {
			this.aMap.clear();
			this.pendingOptions = null;
			this.rebuildMarkers();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reports an analytics event through GsManager; a JSON error is only printed. It then
	 * remembers the marker and opens its window, and returning true tells the map that the click
	 * is handled here.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			JSONObject event = new JSONObject();
			String key = this.getString(R.string.map_onmarkclick);
			event.put("map_onmarkclick", key);
			GsManager.getInstance().onEvent("map_onmarkclick", event);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.clickedMarker = marker;
		this.clickedMarker.showInfoWindow();
		return true;
	}

	@Override
	public void onMapLoaded() {
		this.zoomToChina();
	}

	/**
	 * Builds the whole window view, so getInfoContents is not consulted while this returns one.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindowView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.infowindow_layout, null);
		// The image is hidden on the selected marker's window while a pending marker exists.
		if (this.pendingOptions != null && marker.getId().equals(this.selectedMarker.getId())) {
			((ImageView) infoWindowView.findViewById(R.id.info_imageView1)).setVisibility(View.GONE);
		}

		TextView titleView = (TextView) infoWindowView.findViewById(R.id.info_textView1);
		Paint paint = titleView.getPaint();
		float textWidth = paint.measureText(marker.getTitle());
		WindowManager wm = (WindowManager) this.getActivity().getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		boolean overflow = false;
		String title = marker.getTitle();

		// Trims characters until the title fits in four fifths of the screen width. On a 1080 px
		// screen the limit is 864 px, so a title measuring 1000 px loses its last characters until
		// it measures at most 864 px, and then gets an ellipsis.
		while (textWidth > width * 4 / 5) {
			if (title.length() <= 1) {
				// Too wide even when it cannot be shortened any more
				overflow = true;
				break;
			}

			title = title.substring(0, title.length() - 1);
			textWidth = paint.measureText(title);
			overflow = true;
		}

		if (overflow) {
			title = title + "...";
		}

		titleView.setText(title);
		TextView snippetView = (TextView) infoWindowView.findViewById(R.id.info_textView2);
		snippetView.setText(marker.getSnippet());
		// The camera position is recorded each time a window is built; onMapClick clears it again.
		this.cameraPosition = this.aMap.getCameraPosition();
		return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Finds the earthquake at the marker's position in markers, which must line up with
	 * visibleEarthquakes, and opens EarthDetailActivity with it under earthquake_info. The window
	 * is hidden either way.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		int index = this.markers.indexOf(marker);
		EarthquakeInfo earthquake = (EarthquakeInfo) this.visibleEarthquakes.get(index);
		if (earthquake != null) {
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), EarthDetailActivity.class);
			intent.putExtra("earthquake_info", earthquake);
			this.getActivity().startActivity(intent);
		}

		marker.hideInfoWindow();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on the map closes the last clicked marker's window and forgets the saved camera
		// position.
		if (this.clickedMarker != null) {
			this.clickedMarker.hideInfoWindow();
		}
		this.cameraPosition = null;
	}

	/**
	 * The camera callbacks are registered in initMap, but neither one takes any action.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
	}
}

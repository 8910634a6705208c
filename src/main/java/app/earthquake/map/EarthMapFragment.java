/*
 * Shows the stored earthquake list on an AMap map as colour-coded markers and opens a quake's
 * details from its info window. onCreateView sets up the map and its listeners, wires the toolbar
 * buttons, reads the quake list for the stored data source and calls refreshMarkers.
 * MapDataHandler later replaces that list and repeats the same clear-and-refresh step.
 * refreshMarkers keeps marker_eq_list index-aligned with markers, so onInfoWindowClick can map a
 * clicked marker back to its quake. The info-window adapter saves the camera position, which the
 * hy button returns to and a map click clears.
 */
package app.earthquake.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.database.EarthquakeDao;
import app.database.PropertyStore;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.ui.popup.NoticePopup;

import app.util.AppUtils;
import text.util.StringUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sydavex.app.R;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全国信息/地图
 */
public class EarthMapFragment extends BaseFragment implements
        AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter,
        AMap.OnMapClickListener,
        AMap.OnCameraChangeListener {
    public final String tag = EarthMapFragment.class.getSimpleName();
    public MapView mapView;
    public AMap aMap;
    public UiSettings uiSettings;
    public TextView satelliteButton, illustrationButton;

    //数据来源
    public int datasource;
    //地震目录
    public List<Earthquake> earthquakes;
    //地图上的地震标记
    public List<Marker> markers;

    /**
     * Marker for the device position, added on the first location click; aMap.clear() removes it,
     * and markerOptions_location is then reset so the next click adds it again.
     */
    public Marker locationMarker;
    /**
     * Last marker clicked; onMapClick hides its info window.
     */
    public Marker selectedMarker;
    // 显示信息窗口时的地图视角
    public CameraPosition savedCameraPosition;
    // 缺省缩放级别
    public float defaultZoom;
    /**
     * A new popup is created on every illustration click.
     */
    public NoticePopup popupWindow;
    /**
     * Read from the mark property in refreshMarkers; 1 makes createMarkerIcon draw the magnitude
     * text on the icon, any other value leaves the plain image.
     */
    public int markStyle;//标注方式的类型

    /**
     * Position and address last read from PropertyStore on a location click, used for the location
     * marker's title, snippet and camera target.
     */
    public String address;
    public double locationlat;
    public double locationlon;
    /**
     * Quakes that have a marker from refreshMarkers, in the order of markers; rebuilt on every refresh.
     */
    public ArrayList<Earthquake> marker_eq_list = null;//存放已加载的地震的信息
    //定位标记
    public MarkerOptions markerOptions_location = null;

    /**
     * Builds the view and the map, wires the buttons, then loads the quakes for the stored data
     * source and draws their markers. The map setup block runs only while aMap is null, so its
     * listeners are registered once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        defaultZoom = AppConfig.mapZoom;
        if (AppState.appContext != null) {
            // Messages on this handler go to MapDataHandler, which swaps in a new quake list; with
            // no app context no handler is created here.
            handler = new Handler(new MapDataHandler(this));
        }
        Log.i(tag, "onCreateView");
        View rootView = inflater.inflate(R.layout.activity_map, container, false);
        
        // Privacy consent flags are handed to the AMap SDK before the MapView is created and its
        // map fetched.
        MapsInitializer.updatePrivacyShow(getActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getActivity(), true);

        //获取地图控件引用
        mapView = (MapView) rootView.findViewById(R.id.map_earth);
        // The MapView gets the saved state forwarded before getMap is called below.
        mapView.onCreate(savedInstanceState);
        satelliteButton = (TextView) rootView.findViewById(R.id.tv_satellite);
        illustrationButton = (TextView) rootView.findViewById(R.id.tv_illustration);
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            //设置地图监听，刚进入地图时显示的范围
            aMap.setOnMapLoadedListener(this);
            //设置标记点击事件
            aMap.setOnMarkerClickListener(this);
            //点击标记后详细信息点击的监听器
            aMap.setOnInfoWindowClickListener(this);
            // 选定信息窗口的呈现方式
            aMap.setInfoWindowAdapter(this);
            //地图点击事件
            aMap.setOnMapClickListener(this);
            //地图加载变化监听器
            aMap.setOnCameraChangeListener(this);
        }

        PropertyStore propertyStore = PropertyStore.getInstance(getActivity());
        // The stored value is an index; the local list declared next shadows this field, so the
        // query below reaches the index through this.datasource.
        datasource = ((Integer) propertyStore.getProperty("datasource")).intValue();
        List<String> datasource = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.data_source)));
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("map_earth_satellite", getString(R.string.map_earth_satellite));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The button's own text holds the toggle state: showing 卫星 means the normal map is
                // on, so a click switches to satellite and relabels it 地图; the other branch
                // reverses this.
                if (satelliteButton.getText().equals("卫星")) {
                    satelliteButton.setText("地图");
                    Drawable drawable = getResources().getDrawable(R.drawable.satellite_map);
                    // setCompoundDrawables needs explicit bounds, so each drawable is sized to its
                    // minimum width and height first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    satelliteButton.setCompoundDrawables(null, drawable, null, null);
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    satelliteButton.setText("卫星");
                    Drawable drawable = getResources().getDrawable(R.drawable.satellite_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    satelliteButton.setCompoundDrawables(null, drawable, null, null);
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            }
        });
        illustrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("map_earth_illustration", getString(R.string.map_earth_illustration));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                popupWindow = new NoticePopup(getActivity());
                popupWindow.showAtLocation((View) getActivity().findViewById(R.id.map_frag_Relative),
                        Gravity.CENTER, 0, 0);
            }
        });
        View locTextView = rootView.findViewById(R.id.tv_location);
        locTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图获取位置
                boolean hasGetLocation = true;
                // With location off, the permission request's result decides whether to go on;
                // otherwise a MainActivity host is asked to start locating and the click proceeds.
                if (!AppUtils.isLocationEnabled(EarthMapFragment.this.getActivity())) {
                    hasGetLocation = AppUtils.requestPermission(EarthMapFragment.this.getActivity(),
                            0, true, true);
                } else {
                    if (EarthMapFragment.this.getActivity() instanceof MainActivity) {
                        ((MainActivity) EarthMapFragment.this.getActivity()).initLocation();
                    }
                }

                if (!hasGetLocation) {
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("map_earth_location_textview", getString(R.string.map_earth_location_textview));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only with AppConfig.hasLocation set is the stored position read. Otherwise only a
                // toast is shown.
                if (AppConfig.hasLocation) {
                    //判断用户当时的位置信息是否还在，如果没有显示正在获取中。。。
                    PropertyStore store = PropertyStore.getInstance(getActivity());
                    //在地图上显示当前设备位置
                    locationlat = ((Double) store.getProperty("locationlat")).doubleValue();
                    locationlon = ((Double) store.getProperty("locationlon")).doubleValue();
                    address = ((String) store.getProperty("address"));
                    // The marker is built only once; later clicks leave it where it was first
                    // placed and only move the camera to the newly read coordinates.
                    if (markerOptions_location == null) {
                        markerOptions_location = new MarkerOptions();
                        markerOptions_location.position(new LatLng(locationlat, locationlon));
                        markerOptions_location.title(address).snippet(locationlat
                                + " "
                                + locationlon);
                        markerOptions_location.perspective(true);
                        markerOptions_location.draggable(true);
                        markerOptions_location.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_icon)));
                        markerOptions_location.setFlat(true);
                        locationMarker = aMap.addMarker(markerOptions_location);
                    }
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationlat, locationlon), defaultZoom));
                } else {
                    Toast.makeText(getActivity(), "正在获取中", Toast.LENGTH_SHORT).show();
                }
            }
        });
        View hyTextView = rootView.findViewById(R.id.tv_hy_center);
        hyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("map_earth_hycenter_textview", getString(R.string.map_earth_hycenter_textview));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns to the view saved when an info window was last built; once a map click
                // has cleared it, falls back to the fixed bounds box.
                if (savedCameraPosition != null) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
                } else {
                    zoomToChinaBounds();
                }

            }
        });
        EarthquakeDao earthquakeDao = new EarthquakeDao(AppState.appContext);
        // The stored index picks a name from the data_source array; an index outside the array
        // throws here.
        List<Earthquake> earthquakeList = earthquakeDao.queryEarthquakes(1, datasource.get(this.datasource));
        earthquakes = earthquakeList;
        if (earthquakeList != null) {
            // Clearing removes every marker, the location marker included, so its options are
            // reset and the next location click recreates it.
            aMap.clear();
            markerOptions_location = null;
            refreshMarkers();
        }
        return rootView;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // 获取标记所代表的地震，定位标记不在列表中
        int markerIndex = markers.indexOf(marker);
        // Relies on refreshMarkers keeping markers and marker_eq_list in the same order; indexOf
        // returns -1 for the location marker, so it opens nothing and only has its window hidden.
        Earthquake earthquake = markerIndex >= 0 ? marker_eq_list.get(markerIndex) : null;
        if (earthquake != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), EarthDetailActivity.class);
            // Passing the quake as an extra requires Earthquake to be Serializable or Parcelable.
            intent.putExtra("earthquake_info", earthquake);
            getActivity().startActivity(intent);
        }
        marker.hideInfoWindow();
    }

    /**
     * Fits the camera, without animation, to a box spanning longitude 76.5 to 132.66 at about
     * latitude 36, padded by AppConfig.mapZoom pixels.
     */
    public void zoomToChinaBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(new LatLng(36.166, 76.5312));
        boundsBuilder.include(new LatLng(36.69636, 132.66013));
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), AppConfig.mapZoom));
    }

    @Override
    public void onMapLoaded() {
        // Sets the initial view once the map has finished loading.
        zoomToChinaBounds();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not consulted while getInfoWindow supplies the whole window view.
        return null;
    }

    /**
     * Inflates a new view on each call. The image is hidden for the location marker, and the title
     * is shortened to fit four fifths of the display width. The snippet is shown as is, and the
     * current camera position is saved for the hy button.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        //定义地震信息展板，并显示出来
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.infowindow_layout, null);
        //如果marker是定位图标，那么就不要显示图片了
        if (markerOptions_location != null) {
            // locationMarker is set only after markerOptions_location is, so the outer check
            // guards this dereference.
            if (marker.getId().equals(locationMarker.getId())) {
                view.findViewById(R.id.info_imageView1).setVisibility(View.GONE);
            }
        }
        TextView tv = (TextView) view.findViewById(R.id.info_textView1);
        Paint paint = tv.getPaint();
        String info = marker.getTitle();//地点
        float width = paint.measureText(info);//取得tv的宽度（地点）
        boolean isModified = false;
        //当地点长度大于控件长度后多余部分用省略号代替
        int phoneWidth = ((WindowManager) getActivity().getBaseContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Example: a 1080-px display gives a limit of 1080 * 4 / 5 = 864 px. A title measuring 900
        // px loses one trailing character per pass until it measures 864 or less. A one-character
        // title still too wide ends the loop flagged, so it also gets the ellipsis.
        while (width > phoneWidth * 4 / 5) {//每次循环减少tv的字符长度。
            if (info.length() > 1) {
                isModified = true;
                info = info.substring(0, info.length() - 1);//逐一截取-1
                width = paint.measureText(info);
            } else {
                isModified = true;
                break;
            }
        }
        tv.setText(isModified ? StringUtils.append(info, "...") : info);

        TextView stv = (TextView) view.findViewById(R.id.info_textView2);
        stv.setText(marker.getSnippet());

        // Saved on every info-window build; onMapClick clears it, and the hy button animates back
        // to it.
        savedCameraPosition = aMap.getCameraPosition();

        return view;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the open info window and drops the saved view, so the hy button falls back to the
        // fixed bounds box.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
        savedCameraPosition = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("map_onmarkclick", getString(R.string.map_onmarkclick));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedMarker = marker;
        selectedMarker.showInfoWindow();
        // Returning true marks the click as handled, so the info window is shown explicitly above.
        return true;

    }

    /**
     * Rebuilds marker_eq_list and markers from earthquakes in two passes. The first keeps quakes
     * at or above showmagrank and younger than showdate days, stopping once shownum are kept. The
     * second reverses that list and colours each quake by age, dropping those outside every colour
     * band. Callers clear the map beforehand; this method only adds markers.
     */
    public final void refreshMarkers() {
        PropertyStore store = PropertyStore.getInstance(getActivity());
        int showmag = ((Integer) store.getProperty("showmagrank")).intValue(); //只展现该震级以上的地震
        int showdate = ((Integer) store.getProperty("showdate")).intValue(); //展现最近多少天的地震
        int shownum = ((Integer) store.getProperty("shownum")).intValue(); //最多展现多少个地震
        //标注的方式：圆点还是圆点带震级
        markStyle = (Integer) store.getProperty("mark");
        int count = 0;
        marker_eq_list = new ArrayList<Earthquake>();
        ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
        for (Earthquake quake : earthquakes) {
            // The limit counts kept quakes in the order of earthquakes, so which quakes survive
            // depends on the order the list arrived in.
            if (count >= shownum) {
                break;
            }
            // 86400000L is one day in milliseconds; the long literal makes the product long, so
            // large showdate values do not overflow int. Example: showdate 7 keeps quakes younger
            // than 604800000 ms.
            if (quake.magnitude >= showmag && (System.currentTimeMillis() - quake.time) < showdate * 86400000L) {
                count++;
                marker_eq_list.add(quake);
            }
        }
        // 倒序
        Collections.reverse(marker_eq_list);
        // Iterates a copy because quakes with no colour band are removed from marker_eq_list
        // inside the loop, and removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (Earthquake earthquake : new ArrayList<Earthquake>(marker_eq_list)) {
            long utctime = earthquake.time;
            long between = System.currentTimeMillis() - utctime;
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(earthquake.intensity, earthquake.depth));
            markerOption.title(earthquake.title);
            markerOption.snippet(AppUtils.formatTime(utctime));
            markerOption.perspective(true);
            markerOption.draggable(true);
            // 标记颜色：0黄色，1橙色，2红色
            int markColor = -1;
            // 震级取整，用于选择图标
            int markScale = (int) earthquake.magnitude;
            String label = String.valueOf(earthquake.magnitude);
            // Age bands: under 1 day is red. Under 2 days (showdate at least 1) or under 7 days
            // (showdate at least 2) is orange. Under 15 days (showdate at least 7) or under 30
            // days (showdate at least 15) is yellow; anything older gets no marker. Example: with
            // showdate 7, a 3-day-old quake fails the first two tests and passes the under-7-days
            // test, so it is orange.
            if (showdate >= 0 && between < 86400000L) {
                markColor = 2;
            } else if ((showdate >= 1 && between < 172800000L) || (showdate >= 2 && between < 604800000L)) {
                markColor = 1;
            } else if ((showdate >= 7 && between < 1296000000L) || (showdate >= 15 && between < 2592000000L)) {
                markColor = 0;
            } else {
                markerOption = null;
                // 无标记的地震移出列表，使列表下标与markers一致
                marker_eq_list.remove(earthquake);
            }
            // Only colours 0, 1 and 2 get this far, since the -1 case has no options.
            if (markerOption != null) {
                // If building the icon throws, the error is logged and the options are still added
                // without it, so the index alignment with marker_eq_list holds.
                try {
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(markColor, markScale, label)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                //是否可以拖动
                markerOption.draggable(false);
                markerOptionsList.add(markerOption);
            }
        }
        // onInfoWindowClick depends on this list sharing marker_eq_list's order, one marker per
        // kept quake.
        markers = aMap.addMarkers(markerOptionsList, true);

    }

    /**
     * Picks a base image by magnitude band (under 3, 3, 4, 5, 6, 7 and up) and by colour, then
     * copies it onto a new ARGB_8888 bitmap. When markStyle is 1, it draws label centred on the
     * copy in bold text tinted to the same colour. markColor must be 0, 1 or 2; any other value
     * leaves no base image.
     */
    public final Bitmap createMarkerIcon(int markColor, int markScale, String label) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Rect bounds = new Rect();
        Paint paintText = new Paint();
        //定义标记
        Bitmap bitmap_source = null;
        if (markScale < 3) {//显示图标
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_12);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_12);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {// 红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_12);
                paintText.setColor(Color.RED);
            }
        } else if (markScale == 3) {
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_3);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_3);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {//红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_3);
                paintText.setColor(Color.RED);
            }
        } else if (markScale == 4) {
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_4);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_4);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {//红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_4);
                paintText.setColor(Color.RED);
            }
        } else if (markScale == 5) {
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_5);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_5);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {//红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_5);
                paintText.setColor(Color.RED);
            }
        } else if (markScale == 6) {
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_6);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_6);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {//红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_6);
                paintText.setColor(Color.RED);
            }
        } else {
            if (markColor == 0) {// 黄色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_78);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_yellow_circle));
            } else if (markColor == 1) {// 橙色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.orange_78);
                paintText.setColor(getActivity().getResources().getColor(R.color.color_orange_circle));
            } else if (markColor == 2) {//红色
                bitmap_source = BitmapFactory.decodeResource(getResources(), R.drawable.red_78);
                paintText.setColor(Color.RED);
            }
        }
        int width = bitmap_source.getWidth();
        int height = bitmap_source.getHeight();
        //定义标记上的文字
        paintText.setTextSize((width - 2) / 2);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        //得到标签文字的矩形长宽
        paintText.getTextBounds(label, 0, label.length(), bounds);
        //复制一个标记图片,并添加文字
        Bitmap bitmap_des = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap_des);
        canvas.drawBitmap(bitmap_source, 0, 0, new Paint());
        // markStyle is set in refreshMarkers before any call reaches here.
        if (markStyle == 1) {//有标签
            // Centres the text: x is shifted left by half the text width, and the baseline sits
            // half the text height below the middle. Example: a 40x40 icon with 30x14 text bounds
            // gives x = 5 and y = 27.
            float x = width / 2 - bounds.width() / 2;
            float y = height / 2 + bounds.height() / 2;
            canvas.drawText(label, x, y, paintText);
        }
        canvas.save();
        canvas.restore();
        return bitmap_des;

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is examined; other codes return after the superclass call.
        if (requestCode != 1) {
            return;
        }
        AppUtils.allGranted(grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

/*
 * Shows one earthquake on an AMap view and lets the user explore and share it. initialize reads
 * the Earthquake from the launching intent, fills the text rows and places the epicenter marker.
 * It can also start a one-shot location fix, and it registers a local broadcast receiver; onCreate
 * wraps all of this in a catch-all. View clicks land in a single onClick that switches panels.
 * Hospital and school searches page through onPoiSearched, towns come from a local database, and
 * heatmap data is requested through EarthquakeNotifier, while grid messages reaching the handler
 * field are drawn as a tile overlay. Most actions clear the map and re-add the epicenter and user
 * markers, and sharing captures window and map screenshots before a popup routes to WeChat or
 * Weibo.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.earthquake.model.AppConfig;
import app.earthquake.model.Earthquake;
import app.earthquake.model.Place;
import app.notify.EarthquakeNotifier;
import app.database.LocationDb;
import app.database.PropertyStore;
import app.ui.popup.SharePopup;
import app.ui.popup.TrembleNoticeDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.WeightedLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.sydavex.app.MyApplication;
import com.sydavex.app.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for POI results, marker, info-window, map-click, camera, screenshot and
 * location callbacks and for view clicks, so most map and UI events arrive in methods of this
 * class and share its public fields.
 */
public class EarthDetailActivity extends Activity
        implements PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, LocationSource, AMap.OnMapScreenShotListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMapLocationListener, View.OnClickListener {

    public final String logTag = EarthDetailActivity.class.getSimpleName();
    /**
     * POI搜索接口
     */
    public PoiSearch poiSearch;
    public TextView titleView = null;
    /**
     * Zero-based page of the running POI search. Hospital and school clicks reset it to 0, and
     * onPoiSearched increments it after each page that returned items before requesting that page.
     * Page 0 is the one that clears the map and the only one whose emptiness triggers the
     * no-result toast.
     */
    public int poiPageIndex = 0;
    /**
     * 地图对象
     */
    public AMap aMap;
    /**
     * Starts at AppConfig.mapZoom and follows the user's zooming through onCameraChangeFinish, so
     * the epicenter and my-location buttons keep the current zoom instead of jumping back to the
     * default.
     */
    public float zoomLevel;
    /**
     * 显示地图需要的变量
     */
    public MapView mapView;
    public UiSettings uiSettings;
    /**
     * Built lazily by the location button the first time a location is known, then re-added after
     * map clears so the user marker survives overlay changes.
     */
    public MarkerOptions localMarkerOptions = null;
    /**
     * Built once in initialize and re-added after every aMap.clear(); the center button only
     * builds it when it is still null.
     */
    public MarkerOptions epicenterMarkerOptions = null;
    public TextView timeView;
    public TextView magnitudeView;
    public TextView positionView;
    public TextView placeView;
    public TextView depthView;
    public TextView distanceView;
    public PoiResult poiResult; // POI搜索返回的结果
    /**
     * Last marker tapped, remembered by onMarkerClick so that a tap on empty map can close its
     * info window.
     */
    public Marker clickedMarker;
    public LinearLayout heatTimeLayout;
    public TextView heatNormalView;
    public TextView heatCheckView;
    public TextView heatBeforeView;
    public TextView heatAfterView;
    public TextView aroundNormalView;
    public TextView hospitalView;
    public TextView schoolView;
    public TextView cityView;

    /**
     * 热力图
     */
    public TextView heatmapView;
    public TextView satelliteView;
    /**
     * drawCircle adds circleOptions to the map only while this is false and then sets it. Actions
     * that clear the map reset it first; without that reset the circle would not come back after
     * the clear.
     */
    public boolean circleAdded = false;
    public CircleOptions circleOptions;
    public TextView centerView;
    public TextView locationView;
    public ImageButton shareButton;
    /**
     * Static handle to the newest detail screen, overwritten by each instance that runs
     * initialize.
     */
    public static EarthDetailActivity instance;
    public PoiSearch.Query poiQuery;// Poi查询条件类
    /**
     * Collects the epicenter plus every marker placed by a POI page or the town list, so the
     * camera can be fitted around all of them with newLatLngBounds.
     */
    public LatLngBounds.Builder boundsBuilder;
    /**
     * 分享
     */
    public SharePopup sharePopup;
    /**
     * mapScreenshot arrives asynchronously through onMapScreenShot after aMap.getMapScreenShot;
     * decorScreenshot is taken synchronously by captureWindow; shareBitmap is the two merged for
     * the Weibo share and is recycled after sending.
     */
    public Bitmap mapScreenshot;
    public Bitmap decorScreenshot;
    public Bitmap shareBitmap;
    public String weiboAppKey;
    public IWXAPI weixinApi;
    public IWBAPI weiboApi;
    /**
     * 用于接受推送广播
     */
    public TrembleReceiver trembleReceiver = null;

    /**
     * Epicenter coordinates in degrees, taken in initialize from the Earthquake's intensity and
     * depth fields. Every marker, circle, camera move and distance is computed from them.
     */
    public double quakeLatitude, quakeLongitude;
    public String magnitudeType;
    public Earthquake quakeInfo;
    public String placeName;
    public String occurTimeText;
    public String formattedTime;
    public String magnitudeText;
    public String depthText;
    /**
     * Milliseconds between the quake time and the moment initialize ran; the center button picks
     * the marker color from it. A quake 30 hours old gives 108,000,000, which falls in the
     * under-two-days band.
     */
    public long elapsedMillis;
    public String eventId, province;
    public double userLatitude, userLongitude;
    public String address;
    public LatLonPoint userPoint;
    /**
     * Straight-line distance in metres from the epicenter to userPoint, recomputed on each
     * accepted location fix.
     */
    public float distance;
    /**
     * 数据来源
     */
    public int dataSource;
    /**
     * 定位
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationListener locationListener;
    /**
     * Created while the activity is constructed, so without an explicit Looper it posts to that
     * thread's looper, the main thread. Message 987654 carries a JSONArray of grid points to draw
     * and 987655 resets the heatmap state. Both are dropped once the activity is finishing, so
     * nothing is drawn onto a map that is being torn down.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 987654:
                    if (isFinishing()) {
                        return false;
                    }

                    try {
                        JSONArray heatmapGrids = (JSONArray) msg.obj;
                        // A null or empty array adds no overlay and leaves heatmapShown unchanged.
                        if (heatmapGrids != null && heatmapGrids.length() > 0) {
                            List<WeightedLatLng> heatmapData = new ArrayList<WeightedLatLng>();
                            for (int i = 0; i < heatmapGrids.length(); i++) {
                                JSONObject heatmapGrid = heatmapGrids.getJSONObject(i);
                                // Each grid object must carry lat, lng and count; count becomes
                                // the point's weight, so a grid with count 8 weighs four times as
                                // much as one with count 2.
                                LatLng loclatLng = new LatLng(heatmapGrid.getDouble("lat"), heatmapGrid.getDouble("lng"), false);
                                double count = heatmapGrid.getDouble("count");
                                WeightedLatLng latLng = new WeightedLatLng(loclatLng, count);
                                heatmapData.add(latLng);
                            }
                            // 创建热力图的梯度渐变，key为出现的位置，取值0~1，value为像素点的颜色
                            int[] heatmapColor = {
                                    Color.BLUE,
                                    Color.GREEN,
                                    Color.RED
                            };

                            // 相应的位置，取值0~1
                            float[] heatmapPoint = {0.2f, 0.5f, 0.9f};
                            // Colors and start points pair by index: blue from 0.2, green from 0.5
                            // and red from 0.9 of the intensity range, so only the densest cells
                            // turn red.
                            Gradient gradient = new Gradient(heatmapColor, heatmapPoint);

                            // 创建热力图tile提供者并添加它到地图
                            TileOverlayOptions overlayOption = new TileOverlayOptions();
                            // heatmapBuilder is shared, so each message replaces its data and
                            // gradient before build() makes a fresh provider. The overlay added
                            // next stays until the following aMap.clear(), which panel switches
                            // and the heatmap toggle perform.
                            overlayOption.tileProvider(heatmapBuilder.weightedData(heatmapData).gradient(gradient).build());

                            // 为地图添加热力图覆盖物
                            aMap.addTileOverlay(overlayOption);
                        }
                    } catch (JSONException e) {
                        // getJSONObject and getDouble throw on a missing or non-numeric key. The
                        // throw leaves the loop before addTileOverlay, so one bad grid means no
                        // heatmap at all for that message.
                        e.printStackTrace();
                    }

                    break;
                case 987655:
                    if (isFinishing()) {
                        return false;
                    }

                    // Undoes the heatmap toggle: the flag returns to false and the map keeps only
                    // the epicenter marker, without the user marker.
                    heatmapShown = false;
                    aMap.clear();
                    aMap.addMarker(epicenterMarkerOptions);
                    Toast.makeText(EarthDetailActivity.this, "暂无热力图数据", Toast.LENGTH_SHORT).show();
                    break;
                default:

            }
            return false;
        }
    });
    /**
     * 热力图
     */
    public boolean heatmapShown;
    public HeatmapTileProvider.Builder heatmapBuilder;
    /**
     * 分享弹窗点击监听
     */
    public View.OnClickListener sharePopupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //朋友圈分享
                case R.id.tv_share_friend:
                    // Both WeChat targets run only when the WeChat client is installed;
                    // shareToWeixin sends a link card and uses neither screenshot.
                    if (weixinApi.isWXAppInstalled()) {
                        shareToWeixin(EarthDetailActivity.this, true);
                    } else {
                        Toast.makeText(EarthDetailActivity.this, "尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_share_weixin:
                    //好友分享
                    if (weixinApi.isWXAppInstalled()) {
                        shareToWeixin(EarthDetailActivity.this, false);
                    } else {
                        Toast.makeText(EarthDetailActivity.this, "尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //微博分享
                case R.id.tv_share_sina:
                    String content;
                    try {
                        // 把地图截图拼接到窗口截图下方
                        shareBitmap = Bitmap.createBitmap(decorScreenshot.getWidth(), decorScreenshot.getHeight(), decorScreenshot.getConfig());
                        Canvas canvas = new Canvas(shareBitmap);
                        canvas.drawBitmap(decorScreenshot, new Matrix(), null);
                        // mapScreenshot is only set once the asynchronous onMapScreenShot callback
                        // has delivered it after getMapScreenShot was called; until then the window
                        // screenshot is shared alone.
                        if (mapScreenshot != null) {
                            canvas.drawBitmap(mapScreenshot, 0, findViewById(R.id.detail_earth_Relative).getHeight(), null);
                        }
                        canvas.save();
                        canvas.restore();

                        // Same text choice as shareToWeixin: source 0 uses the coordinate formats,
                        // and sources 1, 2 and others differ only in the source-name string.
                        if (dataSource == 0) {
                            if (magnitudeType.equals("M")) {
                                // Magnitude type "M" adds a depth argument. Depth is stored as
                                // metres in text and is truncated to kilometres here, so "10800"
                                // becomes 10, while the depth row in initialize rounds the same
                                // value to 11.
                                content = String.format(EarthDetailActivity.this.getString(R.string.sina_content_m_text), formattedTime, placeName,
                                        new DecimalFormat("#.00").format(quakeLatitude), new DecimalFormat("#.00").format(quakeLongitude),
                                        magnitudeText, String.valueOf((int) (Double.parseDouble(depthText) / 1000)));
                            } else {
                                content = String.format(EarthDetailActivity.this.getString(R.string.sina_content_a_text), formattedTime, placeName,
                                        new DecimalFormat("#.00").format(quakeLatitude), new DecimalFormat("#.00").format(quakeLongitude),
                                        magnitudeText);
                            }
                        } else if (dataSource == 1) {
                            content = String.format(EarthDetailActivity.this.getString(R.string.share_foreign_content_text), EarthDetailActivity.this.getString(R.string.datasource_usgs_text),
                                    placeName, formattedTime, magnitudeText);
                        } else if (dataSource == 2) {
                            content = String.format(EarthDetailActivity.this.getString(R.string.share_foreign_content_text), EarthDetailActivity.this.getString(R.string.datasource_emsc_text),
                                    placeName, formattedTime, magnitudeText);
                        } else {
                            content = String.format(EarthDetailActivity.this.getString(R.string.share_foreign_content_text), EarthDetailActivity.this.getString(R.string.datasource_gfz_text),
                                    placeName, formattedTime, magnitudeText);
                        }

                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        TextObject textObject = new TextObject();
                        // The event page link carrying eventId is appended after the formatted
                        // text, so it ends the post.
                        content = content + "http://share.example/s/eqmonitor.html?eqid=" + eventId;
                        textObject.text = content;
                        weiboMessage.textObject = textObject;
                        ImageObject bitmapObject = new ImageObject();
                        bitmapObject.setImageData(shareBitmap);
                        weiboMessage.imageObject = bitmapObject;
                        weiboApi.shareMessage(EarthDetailActivity.this, weiboMessage, false);

                        // Recycled straight after shareMessage returns; the next Weibo share
                        // builds a new bitmap from the screenshots.
                        if (shareBitmap != null && !shareBitmap.isRecycled()) {
                            shareBitmap.recycle();
                        }
                    } catch (Exception e) {
                        // Any failure above, such as a null window screenshot or a depth text that
                        // does not parse, is only printed; nothing is sent and the popup still
                        // closes below.
                        e.printStackTrace();
                    }

                    break;
            }

            sharePopup.dismiss();
        }
    };

    /**
     * 在震中周围绘制影响范围圆
     */
    public final void drawCircle(boolean byMagnitude) {

        LocationDb db = new LocationDb(this);
        // Radius in metres. By magnitude: under 4 gives 50 km, 4 up to 5 gives 100 km, 5 up to 6
        // gives 200 km, 6 and above gives 300 km, so "4.7" yields 100000. Only a NaN magnitude
        // fails every comparison and gets 0, and text that is not a number throws
        // NumberFormatException to the caller.
        double radius;
        if (byMagnitude) {
            float eqMag = Float.parseFloat(magnitudeText);
            if (eqMag < 4f) {
                radius = 50000;
            } else if (eqMag >= 4f && eqMag < 5f) {
                radius = 100000;
            } else if (eqMag >= 5f && eqMag < 6f) {
                radius = 200000;
            } else if (eqMag >= 6f) {
                radius = 300000;
            } else {
                radius = 0;
            }
        } else {
            radius = AppConfig.searchRadius;
        }

        // One CircleOptions is kept and rewritten with the current center, radius, colors and a
        // stroke width of 2 on each call.
        if (circleOptions == null) {
            circleOptions = new CircleOptions();
        }
        circleOptions.center(new LatLng(quakeLatitude, quakeLongitude)).radius(radius).strokeColor(getResources().getColor(R.color.color_map_circle_stroke))
                .fillColor(getResources().getColor(R.color.color_map_circle_fill)).strokeWidth(2);
        // Adds only while circleAdded is false, so a second call without resetting the flag draws
        // nothing new; this keeps successive POI pages from stacking circles.
        if (!circleAdded) {
            aMap.addCircle(circleOptions);
            circleAdded = true;
        }
    }

    /**
     * Returns a new ARGB_8888 copy of a band icon with the text centered on it. magnitude picks
     * the band: below 3, then 3, 4, 5 and 6 each with an image, and 7 or more sharing one.
     * marktype 0, 1 or 2 picks the image family and text color, with 2 painting Color.RED; any
     * other marktype leaves bitmap null and getWidth throws NullPointerException. With isFont
     * other than 1 the copy carries no text.
     */
    public final Bitmap createMarkerBitmap(Context context, int marktype, int magnitude, String text, int isFont) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // 按震级与标记类型获取资源图片及文字颜色
        Rect bounds = new Rect();
        Bitmap bitmap = null;
        Paint paint = new Paint();

        if (magnitude < 3) {
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_12);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_12);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_12);
                paint.setColor(Color.RED);
            }
        }
        else if (magnitude < 4) {
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_3);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_3);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_3);
                paint.setColor(Color.RED);
            }
        }
        else if (magnitude < 5) {
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_4);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_4);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_4);
                paint.setColor(Color.RED);
            }
        }
        else if (magnitude < 6) {
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_5);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_5);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_5);
                paint.setColor(Color.RED);
            }
        }
        else if (magnitude < 7) {
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_6);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_6);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_6);
                paint.setColor(Color.RED);
            }
        }else{
            if (marktype == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_78);
                paint.setColor(context.getResources().getColor(R.color.color_yellow_circle));
            } else if (marktype == 1) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange_78);
                paint.setColor(context.getResources().getColor(R.color.color_orange_circle));
            } else if (marktype == 2) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_78);
                paint.setColor(Color.RED);
            }
        }
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Text size is half the icon width minus 2, in integer math: a 40-pixel icon gives (40 -
        // 2) / 2 = 19.
        Bitmap newBitmap = null;
        // 设置字体
        paint.setTextSize((bmpWidth - 2) / 2);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.getTextBounds(text, 0, text.length(), bounds);

        // 建立一个空的和资源图片大小一样的图片，准备绘制
        newBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        Paint paintDraw = new Paint();
        // 绘制bm 到canvas
        canvas.drawBitmap(bitmap, 0, 0, paintDraw);
        // 绘制text 到canvas
        if (isFont == 1) {
            // Centers the measured text box: x is half the width minus half the text width, and
            // the baseline sits half the text height below the middle. For a 40x40 icon and a
            // 16x12 text box that is x = 12, y = 26.
            canvas.drawText(text, (bmpWidth / 2) - (bounds.width() / 2), (bmpHeight / 2) + (bounds.height() / 2), paint);
        }
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Runs all setup in sequence and throws freely; onCreate catches the throw, so a failure
     * leaves the screen half built with later steps skipped. Views must be found after
     * setContentView, the quake fields must be read before the texts and markers, and
     * mapView.onCreate must run before getMap.
     */
    public final void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.activity_earth_detail);
        instance = this;
        timeView = (TextView) findViewById(R.id.tv_eq_info_time);
        magnitudeView = (TextView) findViewById(R.id.tv_eq_info_magn);
        positionView = (TextView) findViewById(R.id.tv_eq_info_position);
        placeView = (TextView) findViewById(R.id.tv_eq_info_place);
        depthView = (TextView) findViewById(R.id.tv_eq_info_depth);
        distanceView = (TextView) findViewById(R.id.tv_eq_info_distance);
        locationView = (TextView) findViewById(R.id.tv_location);
        centerView = (TextView) findViewById(R.id.tv_hy_center);

        aroundNormalView = (TextView) findViewById(R.id.tv_around_normal);
        hospitalView = (TextView) findViewById(R.id.tv_hospital);
        schoolView = (TextView) findViewById(R.id.tv_school);
        cityView = (TextView) findViewById(R.id.tv_city);

        heatTimeLayout = (LinearLayout) findViewById(R.id.ll_heat_time);
        heatNormalView = (TextView) findViewById(R.id.tv_heat_normal);
        heatCheckView = (TextView) findViewById(R.id.tv_heat_check);
        heatBeforeView = (TextView) findViewById(R.id.tv_heat_before);
        heatAfterView = (TextView) findViewById(R.id.tv_heat_after);

        shareButton = (ImageButton) findViewById(R.id.ibtn_share);

        titleView = (TextView) findViewById(R.id.tv_detail_title);

        mapView = (MapView) findViewById(R.id.map);
        satelliteView = (TextView) findViewById(R.id.tv_satellite);
        heatmapView = (TextView) findViewById(R.id.tv_heatmap);

        heatNormalView.setOnClickListener(this);
        heatCheckView.setOnClickListener(this);
        heatBeforeView.setOnClickListener(this);
        heatAfterView.setOnClickListener(this);
        aroundNormalView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        locationView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        satelliteView.setOnClickListener(this);
        heatmapView.setOnClickListener(this);

        // Asks for a fresh fix only when a location was already known and the network is up;
        // otherwise the cached PropertyStore coordinates read below are all this screen uses.
        if (AppConfig.hasLocation && AppUtils.isNetworkAvailable(this)) {
            locationClient = null;
            locationListener = new AMapLocationListener() {

                // The check below rejects fixes whose latitude and longitude both lie within
                // 0.00001 degrees of zero; a point off (0, 0) in only one axis still passes.
                @Override
                public void onLocationChanged(AMapLocation aLocation) {
                    //filter eronous lat-lon
                    if (! (aLocation.getLatitude() >= -1.E-5 && aLocation.getLatitude() <= 1.E-5 && aLocation.getLongitude() >= -1.E-5 && aLocation.getLongitude() <= 1.E-5)) {
                        // Sets the shared AppConfig.hasLocation flag for the whole app, not just this
                        // screen. This in turn enables the distance text and the user marker of
                        // the location button.
                        AppConfig.hasLocation = true;
                        // Forwards the accepted fix to EarthquakeNotifier as a message with what 0
                        // and the AMapLocation as obj.
                        Message msgLocation = new Message();
                        msgLocation.what = 0;
                        msgLocation.obj = aLocation;
                        EarthquakeNotifier.getInstance().dispatchMessage(msgLocation);

                        userLatitude = aLocation.getLatitude();
                        userLongitude = aLocation.getLongitude();
                        address = String.valueOf(aLocation.getAddress());
                        userPoint = new LatLonPoint(userLatitude, userLongitude);

                        // Replaces the distance computed from cached coordinates in initialize
                        // with the fresh one; the int cast truncates, so 12345.9 m is formatted as
                        // 12345.
                        distance = AMapUtils.calculateLineDistance(AppUtils.toLatLng(new LatLonPoint(quakeLatitude, quakeLongitude)), AppUtils.toLatLng(userPoint));
                        if (AppConfig.hasLocation) {
                            distanceView.setText(new StringBuilder("震中距您：").append(AppUtils.formatDistance((int) distance)).toString());
                        }
                        // Shuts the client down after the first accepted fix, so this listener
                        // updates the screen at most once; rejected near-zero fixes leave it
                        // running.
                        locationClient.onDestroy();
                    }

                }
            };

            // If the client cannot be constructed, initialize returns here, leaving the share SDK
            // setup, the quake fields, the texts, the map and the receiver registration below
            // undone.
            try {
                locationClient = new AMapLocationClient(getApplicationContext());
            } catch (Throwable e) {
                e.printStackTrace();
                locationClient = null;
                return;
            }

            //设置定位监听
            locationClient.setLocationListener(locationListener);

            //初始化定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();

            //设置定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

            //设置定位一次
            option.setOnceLocation(true);

            //get emergency flag from cache
            SharedPreferences prefs = MyApplication.context.getSharedPreferences("earthquake_sp", Context.MODE_MULTI_PROCESS);
            // Read from the shared "earthquake_sp" file opened in multi-process mode;
            // emergency_mode set gives a 10-second interval, otherwise 5 minutes.
            boolean emergency = prefs.getBoolean("emergency_mode", false);

            if (emergency) {
                option.setInterval(10 * 1000);
            } else {
                option.setInterval(5 * 60 * 1000);
            }

            //关闭WiFi扫描
            option.setWifiScan(false);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }

        // If the package lookup fails, appInfo stays null and the metaData read below throws,
        // which ends initialize through the catch in onCreate.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String weiXinAppID = appInfo.metaData.getString("WEIXIN_APPID");
        // WEIBO_APPKEY is read as an int from the manifest meta-data and turned into its decimal
        // string for AuthInfo.
        weiboAppKey = String.valueOf(appInfo.metaData.getInt("WEIBO_APPKEY"));

        AuthInfo weiBoAuthInfo = new AuthInfo(this, weiboAppKey, null, null);

        // Both share SDKs are registered here; shareToWeixin and the Weibo branch of
        // sharePopupListener depend on these two fields.
        weiboApi = WBAPIFactory.createWBAPI(this);
        weiboApi.registerApp(this, weiBoAuthInfo);

        weixinApi = WXAPIFactory.createWXAPI(this, weiXinAppID, true);
        weixinApi.registerApp(weiXinAppID);

        //初始化地图缩放级别
        zoomLevel = AppConfig.mapZoom;

        heatmapBuilder = new HeatmapTileProvider.Builder();

        //从Intent中读取地震信息
        Intent intent = getIntent();
        // A missing "earthquake_info" extra makes quakeInfo null; the dialog check below tolerates
        // that, but the first field read after it throws.
        quakeInfo = (Earthquake) intent.getSerializableExtra("earthquake_info");

        // When opened from a notification, the quake is shown again in TrembleNoticeDialog on top
        // of the detail screen.
        boolean fromNotification = intent.getBooleanExtra("is_from_notification", false);
        Log.d("EarthDetailActivity", "isFromNotification:\n" + fromNotification);
        if (fromNotification) {
            showEarthquakeDialog(quakeInfo);
        }

        // Listens for local broadcasts of further quakes while this screen exists; onDestroy
        // unregisters the receiver.
        IntentFilter trembleFilter = new IntentFilter();
        trembleFilter.addAction("com.sydavex.app.activity.EarthDetailActivity.action_tremble_notify");
        trembleReceiver = new TrembleReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(trembleReceiver, trembleFilter);

        //时间差值
        elapsedMillis = System.currentTimeMillis() - quakeInfo.time;
        //从Extra中读取
        placeName = quakeInfo.title;
        occurTimeText = AppUtils.formatTime(quakeInfo.time);

        // Short month-day-hour-minute form used in share titles and texts; the detail rows use
        // AppUtils.formatTime instead.
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日HH时mm分");
        formattedTime = sdf2.format(new Date(quakeInfo.time));
        magnitudeText = String.valueOf(quakeInfo.magnitude);
        province = quakeInfo.region;
        //此处的source字段为震源深度字段
        depthText = quakeInfo.source;
        //此处的intensity字段为震中纬度字段
        quakeLatitude = quakeInfo.intensity;
        //此处的depth字段为震中经度字段
        quakeLongitude = quakeInfo.depth;
        //此处的province字段为震级种类字段
        magnitudeType = quakeInfo.province;
        //此处的ID字段为事件编号字段
        eventId = quakeInfo.id;

        //读取缓存的定位信息与数据来源
        PropertyStore ps = PropertyStore.getInstance(EarthDetailActivity.this);
        // Cached coordinates, address and data source. The casts unbox, so a missing locationlat,
        // locationlon or datasource entry throws NullPointerException and stops initialize.
        userLatitude = (Double) ps.getProperty("locationlat");
        userLongitude = (Double) ps.getProperty("locationlon");
        address = (String) ps.getProperty("address");

        dataSource = (int) ps.getProperty("datasource");

        // Decides whether the quake's region names one of the province_array entries by substring:
        // a region text containing any non-empty entry sets chinaData. An empty entry is skipped
        // by taking the next one, and HashSet order does not matter because any match ends the
        // loop.
        boolean chinaData = false;
        Set<String> regionSet = new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.province_array)));
        String region  = "";
        for (Iterator<String> iterator = regionSet.iterator(); iterator.hasNext(); ) {
            region = iterator.next();
            if (region == null || region.isEmpty()) {
                region = iterator.next();
            }
            if (!TextUtils.isEmpty(province) && province.contains(region)) {
                chinaData = true;
                break;
            }
        }

        // The surroundings panel of hospitals, schools and towns appears only for quakes matched
        // above.
        if (chinaData) {
            findViewById(R.id.ll_around).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_around).setVisibility(View.GONE);
        }


        // Starts from the cached coordinates; a later accepted fix replaces it.
        userPoint = new LatLonPoint(userLatitude, userLongitude);

        // Closes the surroundings panel and drops POI or town markers by clearing the map and
        // re-adding the epicenter and user markers. Other handlers call performClick on this view
        // to collapse the panel.
        findViewById(R.id.tv_around_check).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    findViewById(R.id.ll_arrow_poi).setVisibility(View.GONE);
                    aroundNormalView.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_around_check).setVisibility(View.GONE);
                    aMap.clear();
                    aMap.addMarker(epicenterMarkerOptions);
                    aMap.addMarker(localMarkerOptions);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        titleView.setText(placeName);
        timeView.setText(new StringBuilder("发震时刻：").append(occurTimeText).toString());
        magnitudeView.setText(new StringBuilder("震级：").append(magnitudeText).toString());
        //x, y对应lon, lat
        positionView.setText(new StringBuilder("位置：").append("经度").append(new DecimalFormat("#.00").format(quakeLongitude)).append("  ").append("纬度").append(new DecimalFormat("#.00").format(quakeLatitude)).toString());
        placeView.setText(new StringBuilder("地名：").append(placeName).toString());
        // Dividing the metre depth by 1000 and rounding gives kilometres, so "10500" shows as 11
        // 公里; a non-numeric depth throws here.
        depthView.setText(new StringBuilder("深度：").append(Math.round(Double.parseDouble(depthText) / 1000)).append("公里").toString());
        // Computed from whatever userPoint holds so distance is always set, but the row is only
        // filled when AppConfig.hasLocation is true.
        distance = AMapUtils.calculateLineDistance(AppUtils.toLatLng(new LatLonPoint(quakeLatitude, quakeLongitude)), AppUtils.toLatLng(userPoint));
        if (AppConfig.hasLocation) {
            distanceView.setText(new StringBuilder("震中距您：").append(AppUtils.formatDistance(Math.round(distance))).toString());
        }
        // Must precede getMap; the map view also receives onResume, onPause, onSaveInstanceState
        // and onDestroy from the matching lifecycle methods below.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();

            //设置地图属性
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            //设置点击动作及显示内容
            aMap.setOnMarkerClickListener(this);
            //事件监听
            aMap.setOnInfoWindowClickListener(this);
        }

        //震中标记
        if (epicenterMarkerOptions == null) {
            // This first epicenter marker uses the mark_loc image; the magnitude-colored icon in
            // the center button is built only when this object is still null there.
            epicenterMarkerOptions = new MarkerOptions();
            epicenterMarkerOptions.position(new LatLng(quakeLatitude, quakeLongitude));
            epicenterMarkerOptions.title(placeName).snippet(occurTimeText);
            epicenterMarkerOptions.perspective(true);
            epicenterMarkerOptions.draggable(true);
            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_loc)));
            epicenterMarkerOptions.setFlat(true);
            aMap.addMarker(epicenterMarkerOptions);
        }

        //震中中心移动
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppUtils.toLatLng(new LatLonPoint(quakeLatitude, quakeLongitude)), zoomLevel));

        //仅国内且震级不低于4级的地震显示热力图按钮
        if (chinaData && quakeInfo.magnitude >= 4) {
            // The heatmap button appears only for matched-region quakes of magnitude 4 or more, so
            // magnitude 3.9 hides it.
            heatmapView.setVisibility(View.VISIBLE);
        } else {
            heatmapView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the request to EarthquakeNotifier as message 14 with lat and lon as strings, radius in
     * metres and time as passed. A JSONException leaves msgObj partly filled, and it is still
     * sent. The heatmap button passes the epicenter, AppConfig.searchRadius and the quake time.
     */
    public final void requestHeatmap(float lat, float lon, double radius, long time) {
        Message msg = new Message();
        msg.what = 14;

        JSONObject msgObj = null;
        try {
            msgObj = new JSONObject();
            msgObj.put("lat", String.valueOf(lat));
            msgObj.put("lon", String.valueOf(lon));
            msgObj.put("radius", radius);
            msgObj.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.obj = msgObj;
        EarthquakeNotifier.getInstance().dispatchMessage(msg);
    }

    /**
     * Renders the window through the decor view's drawing cache, then copies it without the top
     * frame.top rows, the status bar. A 1920-pixel-high cache with a 72-pixel status bar yields a
     * bitmap 1848 pixels high, taken from y = 72. The cache is destroyed after the copy.
     */
    public final Bitmap captureWindow(Activity activity) {
        // 获取屏幕
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 得到状态栏高度
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);

        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, statusBarHeight,
                bmp.getWidth(), bmp.getHeight() - statusBarHeight);
        dView.destroyDrawingCache();
        return bmp2;
    }

    /**
     * Shows TrembleNoticeDialog with the quake time and a place-and-magnitude sentence. Returns
     * without a dialog when the quake is null or the activity is finishing, because a dialog needs
     * a live window. The dialog's share button takes the same two screenshots as the share button,
     * opens SharePopup and then closes the dialog.
     */
    public final void showEarthquakeDialog(final Earthquake earthquake) {
        if (earthquake == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        final TrembleNoticeDialog trembleNoticeDialog = new TrembleNoticeDialog(this);

        // Full date with seconds for the dialog, unlike the shorter formattedTime used for
        // sharing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String dateTime = sdf.format(new Date(earthquake.time));
        StringBuilder info = new StringBuilder();
        String location = info.append(earthquake.title).append(" 发生").append(earthquake.magnitude).append("级地震").toString();

        // Each dialog view is filled only when the dialog provides it; a null view is skipped.
        if (trembleNoticeDialog.dateTimeText != null) {
            trembleNoticeDialog.dateTimeText.setText(dateTime);
        }

        if (trembleNoticeDialog.locationText != null) {
            trembleNoticeDialog.locationText.setText(location);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_shareEarth", getString(R.string.earthdetail_shareEarth));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sharing from the dialog captures both screenshots before opening the popup, just
                // like the share button.
                aMap.getMapScreenShot(EarthDetailActivity.this);
                decorScreenshot = captureWindow(EarthDetailActivity.this);

                sharePopup = new SharePopup(EarthDetailActivity.this, sharePopupListener);
                sharePopup.showAtLocation((View) findViewById(R.id.earthmain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                trembleNoticeDialog.dismiss();
            }
        };

        if (trembleNoticeDialog.shareButton != null) {
            trembleNoticeDialog.shareButton.setOnClickListener(listener);
        }

        trembleNoticeDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps zoomLevel in step with the user's zoom after each camera move.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        zoomLevel = cameraPosition.zoom;
    }

    /**
     * One handler for every button, chosen by comparing v with the view fields. Each branch
     * catches Throwable, so a failed step leaves the UI partly updated instead of ending the
     * screen.
     */
    @Override
    public void onClick(View v) {

        // Opens the heatmap time selector: the before and after options get their plain icons and
        // normal text color, the map is reduced to the epicenter and user markers, and an open
        // surroundings panel is closed through its collapse button.
        if (v == heatNormalView) {
            try {
                heatNormalView.setVisibility(View.GONE);
                heatCheckView.setVisibility(View.VISIBLE);
                heatTimeLayout.setVisibility(View.VISIBLE);

                Drawable beforeHeatDrawable = getResources().getDrawable(R.drawable.ic_earth_heat_before);
                beforeHeatDrawable.setBounds(0, 0, beforeHeatDrawable.getMinimumWidth(), beforeHeatDrawable.getMinimumHeight());
                heatBeforeView.setCompoundDrawables(null, beforeHeatDrawable, null, null);

                Drawable afterHeatDrawable = getResources().getDrawable(R.drawable.ic_eartch_heat_after);
                afterHeatDrawable.setBounds(0, 0, afterHeatDrawable.getMinimumWidth(), afterHeatDrawable.getMinimumHeight());
                heatAfterView.setCompoundDrawables(null, afterHeatDrawable, null, null);

                heatBeforeView.setTextColor(getResources().getColor(R.color.list_text_normal));
                heatAfterView.setTextColor(getResources().getColor(R.color.list_text_normal));

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);

                //收起搜索框
                if (findViewById(R.id.tv_around_check).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.tv_around_check).performClick();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == heatCheckView) {
            // Closes the time selector, clears overlays back to the two markers and marks the
            // heatmap as off.
            try {
                heatNormalView.setVisibility(View.VISIBLE);
                heatCheckView.setVisibility(View.GONE);
                heatTimeLayout.setVisibility(View.GONE);

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);

                heatmapShown = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == heatBeforeView) {
            // Highlights the before option, clears overlays and sets heatmapShown, so a following
            // heatmap button press takes its turning-off branch.
            try {
                Drawable beforeHeatDrawable = getResources().getDrawable(R.drawable.ic_earth_heat_before);
                beforeHeatDrawable.setBounds(0, 0, beforeHeatDrawable.getMinimumWidth(), beforeHeatDrawable.getMinimumHeight());
                heatBeforeView.setCompoundDrawables(null, beforeHeatDrawable, null, null);

                Drawable afterHeatDrawable = getResources().getDrawable(R.drawable.ic_eartch_heat_after);
                afterHeatDrawable.setBounds(0, 0, afterHeatDrawable.getMinimumWidth(), afterHeatDrawable.getMinimumHeight());
                heatAfterView.setCompoundDrawables(null, afterHeatDrawable, null, null);

                heatBeforeView.setTextColor(getResources().getColor(R.color.list_text_pressed));
                heatAfterView.setTextColor(getResources().getColor(R.color.list_text_normal));

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);

                heatmapShown = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == heatAfterView) {
            // Mirror of the before branch with the after option highlighted; it also sets
            // heatmapShown.
            try {
                Drawable beforeHeatDrawable = getResources().getDrawable(R.drawable.ic_earth_heat_before);
                beforeHeatDrawable.setBounds(0, 0, beforeHeatDrawable.getMinimumWidth(), beforeHeatDrawable.getMinimumHeight());
                heatBeforeView.setCompoundDrawables(null, beforeHeatDrawable, null, null);

                Drawable afterHeatDrawable = getResources().getDrawable(R.drawable.ic_eartch_heat_after);
                afterHeatDrawable.setBounds(0, 0, afterHeatDrawable.getMinimumWidth(), afterHeatDrawable.getMinimumHeight());
                heatAfterView.setCompoundDrawables(null, afterHeatDrawable, null, null);

                heatBeforeView.setTextColor(getResources().getColor(R.color.list_text_normal));
                heatAfterView.setTextColor(getResources().getColor(R.color.list_text_pressed));

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);

                heatmapShown = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == aroundNormalView) {
            // Opens the surroundings panel with all three category icons and texts reset; an open
            // heatmap panel is closed via heatCheckView.performClick, which also clears
            // heatmapShown.
            try {
                findViewById(R.id.ll_arrow_poi).setVisibility(View.VISIBLE);
                aroundNormalView.setVisibility(View.GONE);
                findViewById(R.id.tv_around_check).setVisibility(View.VISIBLE);

                Drawable hospitalDrawable = getResources().getDrawable(R.drawable.hospital_c);
                hospitalDrawable.setBounds(0, 0, hospitalDrawable.getMinimumWidth(), hospitalDrawable.getMinimumHeight());
                hospitalView.setCompoundDrawables(null, hospitalDrawable, null, null);

                Drawable schoolDrawable = getResources().getDrawable(R.drawable.school_c);
                schoolDrawable.setBounds(0, 0, schoolDrawable.getMinimumWidth(), schoolDrawable.getMinimumHeight());
                schoolView.setCompoundDrawables(null, schoolDrawable, null, null);

                Drawable cityDrawable = getResources().getDrawable(R.drawable.city_c);
                cityDrawable.setBounds(0, 0, cityDrawable.getMinimumWidth(), cityDrawable.getMinimumHeight());
                cityView.setCompoundDrawables(null, cityDrawable, null, null);

                hospitalView.setTextColor(getResources().getColor(R.color.list_text_normal));
                schoolView.setTextColor(getResources().getColor(R.color.list_text_normal));
                cityView.setTextColor(getResources().getColor(R.color.list_text_normal));

                if (heatCheckView.getVisibility() == View.VISIBLE) {
                    heatCheckView.performClick();
                }

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == hospitalView) {
            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_hospital", getString(R.string.earthdetail_hospital));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Drawable hospitalDrawable = getResources().getDrawable(R.drawable.hospital_n);
                hospitalDrawable.setBounds(0, 0, hospitalDrawable.getMinimumWidth(), hospitalDrawable.getMinimumHeight());
                hospitalView.setCompoundDrawables(null, hospitalDrawable, null, null);

                Drawable schoolDrawable = getResources().getDrawable(R.drawable.school_c);
                schoolDrawable.setBounds(0, 0, schoolDrawable.getMinimumWidth(), schoolDrawable.getMinimumHeight());
                schoolView.setCompoundDrawables(null, schoolDrawable, null, null);

                Drawable cityDrawable = getResources().getDrawable(R.drawable.city_c);
                cityDrawable.setBounds(0, 0, cityDrawable.getMinimumWidth(), cityDrawable.getMinimumHeight());
                cityView.setCompoundDrawables(null, cityDrawable, null, null);

                hospitalView.setTextColor(getResources().getColor(R.color.list_text_pressed));
                schoolView.setTextColor(getResources().getColor(R.color.list_text_normal));
                cityView.setTextColor(getResources().getColor(R.color.list_text_normal));

                //均默认从第一页开始读取
                poiPageIndex = 0;

                // Page 0 is set so onPoiSearched clears earlier markers. Keyword and city are
                // empty and only the category is given; onPoiSearched compares results against
                // this query object and reads its category to choose the marker icon, so the text
                // must equal the one checked there.
                poiQuery = new PoiSearch.Query("", "医院", "");
                poiQuery.setPageSize(AppConfig.maxItems);// 设置每页最多返回多少条poiitem
                poiQuery.setPageNum(poiPageIndex);//设置查询页码//

                // Fresh bounds holding the epicenter, so each page's camera fit includes it.
                boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(quakeLatitude, quakeLongitude));

                // Cleared so the first result page draws a new circle after its map clear.
                circleAdded = false;

                try {
                    poiSearch = new PoiSearch(this, poiQuery);
                } catch (AMapException e) {
                    e.printStackTrace();
                    poiSearch = null;
                    // A search that cannot be created ends the branch with the hospital option
                    // already highlighted and no results shown.
                    return;
                }
                // The search is bounded to AppConfig.searchRadius metres around the epicenter with
                // results sorted by distance, then runs asynchronously and reports to
                // onPoiSearched.
                poiSearch.setOnPoiSearchListener(this);
                // 设置搜索区域为以震中为圆心的圆形范围
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(quakeLatitude, quakeLongitude), AppConfig.searchRadius, true));
                poiSearch.searchPOIAsyn();// 异步搜索


            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == schoolView) {
            try {
                JSONObject json = new JSONObject();

                try {
                    json.put("earthdetail_school", getString(R.string.earthdetail_school));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Drawable hospitalDrawable = getResources().getDrawable(R.drawable.hospital_c);
                hospitalDrawable.setBounds(0, 0, hospitalDrawable.getMinimumWidth(), hospitalDrawable.getMinimumHeight());
                hospitalView.setCompoundDrawables(null, hospitalDrawable, null, null);

                Drawable schoolDrawable = getResources().getDrawable(R.drawable.school_n);
                schoolDrawable.setBounds(0, 0, schoolDrawable.getMinimumWidth(), schoolDrawable.getMinimumHeight());
                schoolView.setCompoundDrawables(null, schoolDrawable, null, null);

                Drawable cityDrawable = getResources().getDrawable(R.drawable.city_c);
                cityDrawable.setBounds(0, 0, cityDrawable.getMinimumWidth(), cityDrawable.getMinimumHeight());
                cityView.setCompoundDrawables(null, cityDrawable, null, null);

                hospitalView.setTextColor(getResources().getColor(R.color.list_text_normal));
                schoolView.setTextColor(getResources().getColor(R.color.list_text_pressed));
                cityView.setTextColor(getResources().getColor(R.color.list_text_normal));

                //均默认从第一页开始读取
                poiPageIndex = 0;

                // Same flow as the hospital branch, with the school category.
                poiQuery = new PoiSearch.Query("", "学校", "");
                poiQuery.setPageSize(AppConfig.maxItems);// 设置每页最多返回多少条poiitem
                poiQuery.setPageNum(poiPageIndex);//设置查询页码//

                boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(quakeLatitude, quakeLongitude));

                circleAdded = false;
                try {
                    poiSearch = new PoiSearch(this, poiQuery);
                } catch (AMapException e) {
                    e.printStackTrace();
                    poiSearch = null;
                    return;
                }
                poiSearch.setOnPoiSearchListener(this);
                // 设置搜索区域为以震中为圆心的圆形范围
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(quakeLatitude, quakeLongitude), AppConfig.searchRadius, true));
                poiSearch.searchPOIAsyn();// 异步搜索


            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == cityView) {
            try {

                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_city", getString(R.string.earthdetail_city));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Drawable hospitalDrawable = getResources().getDrawable(R.drawable.hospital_c);
                hospitalDrawable.setBounds(0, 0, hospitalDrawable.getMinimumWidth(), hospitalDrawable.getMinimumHeight());
                hospitalView.setCompoundDrawables(null, hospitalDrawable, null, null);

                Drawable schoolDrawable = getResources().getDrawable(R.drawable.school_c);
                schoolDrawable.setBounds(0, 0, schoolDrawable.getMinimumWidth(), schoolDrawable.getMinimumHeight());
                schoolView.setCompoundDrawables(null, schoolDrawable, null, null);

                Drawable cityDrawable = getResources().getDrawable(R.drawable.city_n);
                cityDrawable.setBounds(0, 0, cityDrawable.getMinimumWidth(), cityDrawable.getMinimumHeight());
                cityView.setCompoundDrawables(null, cityDrawable, null, null);

                hospitalView.setTextColor(getResources().getColor(R.color.list_text_normal));
                schoolView.setTextColor(getResources().getColor(R.color.list_text_normal));
                cityView.setTextColor(getResources().getColor(R.color.list_text_pressed));

                // Towns come from the local LocationDb using the epicenter and the magnitude; no
                // network search is involved, and the database is closed before the map is
                // touched.
                LocationDb db = new LocationDb(this);

                // 按震中位置与震级查询周边城镇
                ArrayList<Place> cities = db.queryCities((float) quakeLatitude, (float) quakeLongitude, Float.parseFloat(magnitudeText));
                db.close();

                aMap.clear();
                aMap.addMarker(epicenterMarkerOptions);
                aMap.addMarker(localMarkerOptions);

                // The map was just cleared, so the flag is reset and the circle drawn with the
                // magnitude radius, even when no towns are found.
                circleAdded = false;
                drawCircle(true);
                if (cities.size() <= 0) {
                    AppUtils.showToast(EarthDetailActivity.this, getString(R.string.no_result), Toast.LENGTH_SHORT);
                } else {
                    boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(new LatLng(quakeLatitude, quakeLongitude));

                    for (int i = 0; i < cities.size(); i++) {
                        Place city = cities.get(i);
                        LatLng latLng = new LatLng(city.getLongitude(), city.getLatitude());
                        MarkerOptions cityMarkerOptions = new MarkerOptions();
                        cityMarkerOptions.position(latLng);
                        cityMarkerOptions.title(city.getAddress()).snippet("距震中约" + city.getDetail());
                        cityMarkerOptions.perspective(true);
                        cityMarkerOptions.draggable(true);
                        cityMarkerOptions.setFlat(true);
                        cityMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_town)));
                        aMap.addMarker(cityMarkerOptions);
                        boundsBuilder.include(latLng);
                    }

                    // Fits the epicenter and all towns with 10 pixels of padding.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == shareButton) {
            // Both paths capture the window and map screenshots that a Weibo share needs.
            if (!AppConfig.hasLocation) {
                aMap.getMapScreenShot(this);
                decorScreenshot = captureWindow(this);
                sharePopup = new SharePopup(this, sharePopupListener);
                sharePopup.showAtLocation((View) findViewById(R.id.earthmain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                return;
            }

            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_shareEarth", getString(R.string.earthdetail_shareEarth));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                aMap.getMapScreenShot(this);
                decorScreenshot = captureWindow(this);

                sharePopup = new SharePopup(this, sharePopupListener);
                sharePopup.showAtLocation((View) findViewById(R.id.earthmain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == locationView) {
            // Returns only when location services are off and requestPermission returns false;
            // otherwise the branch continues.
            if (!AppUtils.isLocationEnabled(this) && !AppUtils.requestPermission(this, 0, true, true)) {
                return;
            }

            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_location", getString(R.string.earthdetail_location));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The user marker is built and added on the first press only; later presses just
                // move the camera.
                if (AppConfig.hasLocation) {

                    Marker marker = null;
                    if (localMarkerOptions == null) {
                        localMarkerOptions = new MarkerOptions();
                        localMarkerOptions.position(new LatLng(userPoint.getLatitude(), userPoint.getLongitude()));
                        localMarkerOptions.title(address).snippet("经度" + userLongitude + " 纬度" + userLatitude);
                        localMarkerOptions.perspective(true);
                        localMarkerOptions.draggable(true);
                        localMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_icon)));
                        localMarkerOptions.setFlat(true);
                        marker = aMap.addMarker(localMarkerOptions);
                    }

                    //移动到当前位置
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userPoint.getLatitude(), userPoint.getLongitude()), zoomLevel));
                    onInfoWindowClick(marker);
                    onMarkerClick(marker);

                } else {
                    // Without a known location only a missing network gets a toast; with a network
                    // the press shows nothing.
                    if (!AppUtils.isNetworkAvailable(this)) {
                        AppUtils.showToast(EarthDetailActivity.this, "无法连接到网络", Toast.LENGTH_SHORT);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == centerView) {
            // Re-centers on the epicenter at the current zoom. The marker block below runs only
            // while epicenterMarkerOptions is null, which a completed initialize rules out.
            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_hypocenter", getString(R.string.earthdetail_hypocenter));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (epicenterMarkerOptions == null) {
                    epicenterMarkerOptions = new MarkerOptions();
                    epicenterMarkerOptions.position(new LatLng(quakeLatitude, quakeLongitude));
                    epicenterMarkerOptions.title(placeName).snippet(placeName + userPoint.getLongitude() + userPoint.getLatitude());
                    epicenterMarkerOptions.perspective(true);
                    // Color by age: under 1 day (86,400,000 ms) uses marktype 2, under 2 days or
                    // under 7 days marktype 1, under 15 or under 30 days marktype 0, and older
                    // quakes get no custom icon. A 3-day-old quake lands in the under-7-days band
                    // and gets marktype 1.
                    epicenterMarkerOptions.draggable(true);
                    // 按发震时间距今的长短选择标记颜色
                    if (elapsedMillis < 86400000L) {
                        try {
                            // The band comes from the truncated magnitude, so "5.8" selects the 5
                            // band while the full text is drawn on the icon.
                            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, 2, (int)(Float.parseFloat(magnitudeText)), magnitudeText, 1)));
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
                    } else if (elapsedMillis < 172800000L) {
                        try {
                            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, 1, (int)(Float.parseFloat(magnitudeText)), magnitudeText, 1)));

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
                    } else if (elapsedMillis < 604800000L) {
                        try {
                            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, 1, (int)(Float.parseFloat(magnitudeText)), magnitudeText, 1)));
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
                    } else if (elapsedMillis < 1296000000L) {
                        try {
                            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, 0, (int)(Float.parseFloat(magnitudeText)), magnitudeText, 1)));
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
                    } else if (elapsedMillis < 2592000000L) {
                        try {
                            epicenterMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, 0, (int)(Float.parseFloat(magnitudeText)), magnitudeText, 1)));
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
                    }
                    epicenterMarkerOptions.setFlat(true);
                    aMap.addMarker(epicenterMarkerOptions);
                }

                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AppUtils.toLatLng(new LatLonPoint(quakeLatitude, quakeLongitude)), zoomLevel));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == satelliteView) {
            try {
                JSONObject json = new JSONObject();
                try {
                    json.put("earthdetail_stallite_textView", getString(R.string.earthdetail_stallite_textView));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The label doubles as state: while it reads the satellite text the next press
                // switches to satellite imagery and relabels to the map text, and the other way
                // round.
                if (satelliteView.getText().equals(getString(R.string.earthdetail_stallite_text))) {
                    satelliteView.setText(getString(R.string.earthdetail_map_text));
                    Drawable drawable = getResources().getDrawable(R.drawable.satellite_map);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    satelliteView.setCompoundDrawables(null, drawable, null, null);
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    satelliteView.setText(getString(R.string.earthdetail_stallite_text));
                    Drawable drawable = getResources().getDrawable(R.drawable.satellite_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    satelliteView.setCompoundDrawables(null, drawable, null, null);
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == heatmapView) {
            try {
                // Toggles on heatmapShown: turning on clears the map to the epicenter marker and
                // sends the request; turning off clears it and restores both markers.
                if (!heatmapShown) {
                    heatmapShown = true;
                    aMap.clear();
                    aMap.addMarker(epicenterMarkerOptions);

                    double radius = AppConfig.searchRadius;
                    // In this model, getIntensity and getDepth hold the epicenter latitude and
                    // longitude. The radius is the same AppConfig.searchRadius metres used for
                    // the POI search.
                    requestHeatmap(quakeInfo.getIntensity(), quakeInfo.getDepth(), radius, quakeInfo.getTime());
                } else {
                    heatmapShown = false;
                    aMap.clear();
                    aMap.addMarker(epicenterMarkerOptions);
                    aMap.addMarker(localMarkerOptions);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Any setup failure is printed and the activity stays open with whatever was set up before
        // the failing step.
        super.onCreate(bundle);
        try {
            initialize(bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears EarthquakeNotifier's current-activity reference, stops the tremble broadcasts and
        // releases the map view.
        super.onDestroy();
        EarthquakeNotifier.getInstance().currentActivity = null;
        if (trembleReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(trembleReceiver);
            trembleReceiver = null;
        }
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping an info window closes it.
        marker.hideInfoWindow();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener arg0) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    /**
     * Same near-zero filter and field updates as the listener built in initialize, but this
     * version leaves the location client running.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        //filter eronous lat-lon
        if (! (aLocation.getLatitude() >= -1.E-5 && aLocation.getLatitude() <= 1.E-5 && aLocation.getLongitude() >= -1.E-5 && aLocation.getLongitude() <= 1.E-5)) {

            AppConfig.hasLocation = true;
            Message msgLocation = new Message();
            msgLocation.what = 0;
            msgLocation.obj = aLocation;
            EarthquakeNotifier.getInstance().dispatchMessage(msgLocation);

            userLatitude = aLocation.getLatitude();
            userLongitude = aLocation.getLongitude();
            address = String.valueOf(aLocation.getAddress());
            userPoint = new LatLonPoint(userLatitude, userLongitude);

            distance = AMapUtils.calculateLineDistance(AppUtils.toLatLng(new LatLonPoint(quakeLatitude, quakeLongitude)), AppUtils.toLatLng(userPoint));
            if (AppConfig.hasLocation) {
                distanceView.setText(new StringBuilder("震中距您：").append(AppUtils.formatDistance((int) distance)).toString());
            }
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        // A tap on empty map closes the info window of the last tapped marker.
        if (clickedMarker != null) {
            clickedMarker.hideInfoWindow();
        }
    }

    /**
     * This two-argument screenshot callback keeps nothing; the single-argument one below stores
     * the image.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int arg1) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves AMap's default marker-click handling, such as opening the info
        // window, in place.
        clickedMarker = marker;

        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * onPause and onResume bracket EarthquakeNotifier.currentActivity, so it points at this screen
     * only while it is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        EarthquakeNotifier.getInstance().currentActivity = null;
    }

    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {

    }

    /**
     * POI搜索回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Drives paged POI loading: each page with items adds markers, refits the camera and
        // requests the next page, so pages chain until one is empty or the index passes
        // getPageCount() - 1. Results whose query does not equal the current poiQuery, such as
        // those from a category left mid-paging, are ignored. With a page count of 3, pages 0 to 2
        // load and index 3 stops the chain without a toast.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiResult = result;

                    if (poiResult.getPageCount() - 1 >= poiPageIndex) {
                        List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始

                        // Only the first page clears; later pages add to the markers already
                        // shown.
                        if (poiPageIndex == 0) { //首次搜索清除标注
                            aMap.clear();
                            aMap.addMarker(epicenterMarkerOptions);
                            aMap.addMarker(localMarkerOptions);
                        }

                        // drawCircle(false) uses AppConfig.searchRadius as radius, the same value
                        // passed to SearchBound when the search starts. The drawn circle therefore
                        // matches the searched area.
                        drawCircle(false);

                        BitmapDescriptor customMarker = null;
                        if (poiItems != null && poiItems.size() > 0) {
                            // The icon follows the query's category; a category other than school
                            // or hospital leaves it null.
                            String poiCategory = poiQuery.getCategory();
                            if ("学校".equals(poiCategory)) {
                                customMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_school));
                            } else if ("医院".equals(poiCategory)) {
                                customMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_hospital));
                            }

                            for (PoiItem poiItem : poiItems) {
                                LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                                MarkerOptions poiMarkerOptions = new MarkerOptions();
                                poiMarkerOptions.position(latLng);
                                poiMarkerOptions.title(poiItem.getTitle());
                                poiMarkerOptions.snippet(poiItem.getSnippet());
                                poiMarkerOptions.icon(customMarker);
                                aMap.addMarker(poiMarkerOptions);
                                boundsBuilder.include(latLng);
                            }

                            // Raises the page number on the shared poiQuery before asking
                            // poiSearch for the next page.
                            poiQuery.setPageNum(++poiPageIndex);//一次请求完成之后页码+1//

                            if (poiSearch != null) {
                                poiSearch.searchPOIAsyn();// 异步搜索下一页
                            }
                        }
                        // Refits after every page within the count, including an empty one, so the
                        // last fit covers all markers gathered in boundsBuilder.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10));
                    } else if (poiPageIndex == 0) {
                        // The no-result toast appears only when page 0 is already beyond the page
                        // count; running out on a later page is silent.
                        AppUtils.showToast(this, getString(R.string.no_result), Toast.LENGTH_SHORT);
                    }
                }
            } else {
                AppUtils.showToast(this, getString(R.string.no_result), Toast.LENGTH_SHORT);
            }
        } else if (rcode == 1804) {
            // Other result codes only toast: 1804 the network error text, 1009 the key error text,
            // and any other code the network error text followed by the code number.
            AppUtils.showToast(this, getString(R.string.error_network), Toast.LENGTH_SHORT);
        } else if (rcode == 1009) {
            AppUtils.showToast(this, getString(R.string.error_key), Toast.LENGTH_SHORT);
        } else {
            AppUtils.showToast(this, getString(R.string.error_network) + rcode, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult ");
        // For request code 1, a full grant sends a local broadcast with the MainActivity
        // initLocation action. A denial where the system will no longer show a rationale tells the
        // user to enable location permission in settings. Other codes are ignored.
        switch (requestCode) {
            case 1:
            {
                if (AppUtils.allGranted(grantResults)) {
                    Intent intent = new Intent("com.sydavex.app.activity.MainActivity.initLocation");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    boolean shouldAlert = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (shouldAlert) {
                        Toast.makeText(this, "请去设置-应用权限，打开位置权限", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        EarthquakeNotifier.getInstance().currentActivity = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle that onCreate later hands back
        // through initialize.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Arrives some time after getMapScreenShot; the Weibo branch draws it only once it is set,
        // and each later capture overwrites it.
        mapScreenshot = bitmap;
    }

    /**
     * 微信分享
     */
    public static void shareToWeixin(EarthDetailActivity activity, boolean isTimeline) {
        //初始化一个网页对象，填写分享的链接
        WXWebpageObject webpage = new WXWebpageObject();
        // The link card points to the share page carrying eventId; the title is filled from
        // province, formattedTime and magnitudeText.
        webpage.webpageUrl = new StringBuilder("http://share.example/s/eqmonitor.html?eqid=").append(activity.eventId).toString();
        //用网页对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = String.format(activity.getString(R.string.weixin_sharetitle_text), activity.province, activity.formattedTime, activity.magnitudeText);

        // The description follows the same dataSource and magnitude-type rules as the Weibo text,
        // without the appended link.
        if (activity.dataSource == 0) {
            if (activity.magnitudeType.equals("M")) {
                msg.description = String.format(activity.getString(R.string.weixin_content_m_text), activity.formattedTime, activity.placeName,
                        new DecimalFormat("#.00").format(activity.quakeLatitude), new DecimalFormat("#.00").format(activity.quakeLongitude),
                        activity.magnitudeText, String.valueOf((int) (Double.parseDouble(activity.depthText) / 1000)));
            } else {
                msg.description = String.format(activity.getString(R.string.weixin_content_a_text), activity.formattedTime, activity.placeName,
                        new DecimalFormat("#.00").format(activity.quakeLatitude), new DecimalFormat("#.00").format(activity.quakeLongitude),
                        activity.magnitudeText);
            }
        } else if (activity.dataSource == 1) {
            msg.description = String.format(activity.getString(R.string.share_foreign_content_text), activity.getString(R.string.datasource_usgs_text),
                    activity.placeName, activity.formattedTime, activity.magnitudeText);
        } else if (activity.dataSource == 2) {
            msg.description = String.format(activity.getString(R.string.share_foreign_content_text), activity.getString(R.string.datasource_emsc_text),
                    activity.placeName, activity.formattedTime, activity.magnitudeText);
        } else {
            msg.description = String.format(activity.getString(R.string.share_foreign_content_text), activity.getString(R.string.datasource_gfz_text),
                    activity.placeName, activity.formattedTime, activity.magnitudeText);
        }

        // The app logo goes out as a PNG thumbnail; PNG ignores the quality argument, and the
        // decoded bitmap is recycled once compressed.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo_wx);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        thumb.recycle();
        byte[] imageByte = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        msg.thumbData = imageByte;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A "text" prefix plus the current time in milliseconds gives each request its own
        // transaction id.
        req.transaction = new StringBuilder("text").append(System.currentTimeMillis()).toString();
        req.message = msg;

        //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信
        activity.weixinApi.sendReq(req);
    }

    /**
     * Receives the tremble-notify local broadcasts registered in initialize and shows the carried
     * quake in TrembleNoticeDialog; a missing quake or a finishing activity means no dialog.
     */
    public class TrembleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sydavex.app.activity.EarthDetailActivity.action_tremble_notify")) {
                Earthquake earthquake = (Earthquake) intent.getSerializableExtra("obj_tremble_notify");
                if (earthquake == null || isFinishing()) {
                    return;
                }

                showEarthquakeDialog(earthquake);
            }
        }

    }

}

/*
 * Checks the map tab, EarthMapFragment, against four quakes that QuakeServer serves at different
 * ages and magnitudes. It covers which markers are drawn, the icon art and magnitude label on
 * each, filters from stored properties, the map buttons and the info window. setUp resets stores,
 * starts the server and notifier through startApp, and stores push consent as refused. openMap
 * stores map consent and starts MainActivity. It waits until the server was asked and all four
 * quakes are in the database, then taps the map tab. Native graphics mode makes the icon bitmaps
 * real, so they can be compared pixel by pixel.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.map.EarthMapFragment;
import app.earthquake.model.AppConfig;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.util.AppUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
    /**
     * Long enough that the info window has to shorten it.
     */
    private static final String LONG_NAME = "西藏自治区拉萨市当雄县纳木错乡与那曲市班戈县交界地区附近";
    private Application app;
    private QuakeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // 成都(12小时前 5.2级)、拉萨(3天前 3.4级)、昆明(20天前 6.1级)、兰州(40天前 4.0级)
        server = startApp(new JSONArray()
                .put(quake("q1", "5.2", "四川成都市锦江区", "四川", 30.65, 104.06, 720))
                .put(quake("q2", "3.4", LONG_NAME, "西藏", 29.65, 91.13, 3 * 1440))
                .put(quake("q3", "6.1", "云南昆明市", "云南", 25.04, 102.71, 20 * 1440))
                .put(quake("q4", "4.0", "甘肃兰州市", "甘肃", 36.06, 103.83, 40 * 1440)));
        // Push consent refused, as the main-screen tests store before opening MainActivity.
        PropertyStore.getInstance(app).putProperty("3rd_getui", 0);
    }

    /** Fresh app statics, the server stand-in with these quakes, and the notifier thread as the splash screen starts it. */
    static QuakeServer startApp(JSONArray quakes) throws Exception {
        TestHost.resetStores();
        AppConfig.hasLocation = false;
        // Stores reset first, then the server, then the notifier thread, which the after hook
        // quits through stopApp.
        QuakeServer server = TestHost.startServer(quakes);
        TestHost.startNotifier(RuntimeEnvironment.getApplication());
        return server;
    }

    @After
    public void tearDown() {
        stopApp(server);
    }

    static void stopApp(QuakeServer server) {
        EarthquakeNotifier.getInstance().messageTarget.getLooper().quit();
        TestHost.stopServer(server);
    }

    private static JSONObject quake(String id, String mag, String name, String prov, double lat, double lon, long minutesAgo) throws Exception {
        // Latitude, longitude and depth go as strings. minutesAgo sets the age: 720 is twelve
        // hours, 3 * 1440 three days.
        return new JSONObject().put("eqid", id).put("mag", mag).put("loc_name", name).put("loc_province", prov)
                .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon)).put("depth", "10000")
                .put("eq_type", "M").put("dataSource", "CEIC").put("minutesAgo", minutesAgo);
    }

    /** The device's position as Android's location service and geocoder give it. */
    static void locateAt(double lat, double lon) {
        // Grants both location permissions, enables location and GPS, and sets a last-known fix
        // stamped now. It does not set a geocoder answer.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the app's main screen, lets the list fetch the server's quakes, then taps the map tab. */
    private EarthMapFragment openMap() throws Exception {
        PropertyStore.getInstance(app).putProperty("3rd_amap", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the request alone does not mean the quakes are stored, and
        // the map reads them after the tap.
        waitFor(() -> server.received("requestMonitorDataAction").size() > 0
                && new app.database.EarthquakeDao(app).queryEarthquakes(1, "CEIC").size() == 4);
        main.findViewById(R.id.rl_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.mapFragment;
    }

    private static int diff(Bitmap a, Bitmap b) {
        // Counts the pixels that differ, over a's width and height.
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    /** Icon of the marker: the artwork named (same size, same ring colour) with how many pixels drawn over it. */
    private int labelPixels(Marker m, int art) {
        // Equal width and an equal pixel at the top middle (x = width / 2, y = 1) show the icon
        // uses this artwork's size and ring colour. The remaining count is the label drawn on it,
        // so 0 means a bare icon.
        Bitmap icon = m.getIcon().getBitmap();
        Bitmap src = BitmapFactory.decodeResource(app.getResources(), art);
        assertEquals(src.getWidth(), icon.getWidth());
        assertEquals(src.getPixel(src.getWidth() / 2, 1), icon.getPixel(src.getWidth() / 2, 1));
        return diff(src, icon);
    }

    @Test
    public void markersByAgeAndMagnitudeThenCountryView() throws Exception {
        AMap aMap = openMap().aMap;
        // Three of the four quakes get markers; the 40-day-old one does not.
        assertEquals(3, aMap.markers.size());
        // 倒序：最旧的先加；20天前6.1级黄、3天前3.4级橙、12小时前5.2级红，震级画在图标上
        assertEquals("云南昆明市", aMap.markers.get(0).getTitle());
        assertTrue(labelPixels(aMap.markers.get(0), R.drawable.yellow_6) > 0);
        assertTrue(labelPixels(aMap.markers.get(1), R.drawable.orange_3) > 0);
        assertTrue(labelPixels(aMap.markers.get(2), R.drawable.red_5) > 0);
        assertEquals(25.04, aMap.markers.get(0).getPosition().latitude, 1e-4);
        // 地图加载后显示全国
        assertEquals(36.4, aMap.getCameraPosition().target.latitude, 0.5);
        assertEquals(104.6, aMap.getCameraPosition().target.longitude, 0.5);
    }

    @Test
    public void markOffDrawsBareIconsAndFiltersApply() throws Exception {
        PropertyStore.getInstance(app).putProperty("mark", 0);
        // mark 0 asks for bare icons. showmagrank 4 drops the 3.4 quake, leaving two markers.
        PropertyStore.getInstance(app).putProperty("showmagrank", 4);
        EarthMapFragment map = openMap();
        AMap aMap = map.aMap;
        // 3.4级被震级下限滤掉
        assertEquals(2, aMap.markers.size());
        // 还没有位置时点定位只提示
        map.getView().findViewById(R.id.tv_location).performClick();
        assertEquals("正在获取中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, aMap.markers.size());
        assertEquals(0, labelPixels(aMap.markers.get(0), R.drawable.yellow_6));
        assertEquals(0, labelPixels(aMap.markers.get(1), R.drawable.red_5));
    }

    @Test
    public void legendSatelliteLocationAndCentreButtons() throws Exception {
        // 设备有定位权限和位置：主界面启动时定位并存下位置
        locateAt(30.66, 104.07);
        EarthMapFragment map = openMap();
        // Waits until the main screen has located and stored 30.66, so the location button has a
        // position to use.
        waitFor(() -> Double.valueOf(30.66).equals(PropertyStore.getInstance(app).getProperty("locationlat")));
        AMap aMap = map.aMap;
        View root = map.getView();
        root.findViewById(R.id.tv_illustration).performClick();
        // The legend button opens the popup, and its close text dismisses it.
        assertTrue(map.popupWindow.isShowing());
        map.popupWindow.closeText.performClick();
        assertFalse(map.popupWindow.isShowing());

        TextView satellite = (TextView) root.findViewById(R.id.tv_satellite);
        // The button toggles the map type and shows the name of the other type: "地图" while
        // satellite is on, "卫星" while the map is normal.
        satellite.performClick();
        assertEquals("地图", satellite.getText().toString());
        assertEquals(AMap.MAP_TYPE_SATELLITE, aMap.getMapType());
        satellite.performClick();
        assertEquals("卫星", satellite.getText().toString());
        assertEquals(AMap.MAP_TYPE_NORMAL, aMap.getMapType());

        // 定位：加上用户标记并移过去
        root.findViewById(R.id.tv_location).performClick();
        // The user marker is added last, and the camera moves to it.
        Marker me = aMap.markers.get(aMap.markers.size() - 1);
        assertEquals(30.66, me.getPosition().latitude, 1e-6);
        assertEquals(30.66, aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(104.07, aMap.getCameraPosition().target.longitude, 1e-6);

        // 打开信息窗口时的视角由中心按钮找回；点地图后回到全国
        aMap.performMarkerClick(aMap.markers.get(2));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20, 110), 5));
        root.findViewById(R.id.tv_hy_center).performClick();
        assertEquals(30.66, aMap.getCameraPosition().target.latitude, 1e-6);
        // A map click closes the info window, so the centre button then returns to the country
        // view near 104.6.
        aMap.performMapClick(new LatLng(20, 110));
        root.findViewById(R.id.tv_hy_center).performClick();
        assertEquals(104.6, aMap.getCameraPosition().target.longitude, 0.5);
    }

    @Test
    public void infoWindowCutsTitleAndOpensDetail() throws Exception {
        // 显示60天: 40天前的兰州过了筛选但不画标记, 标记仍对应各自的地震
        PropertyStore.getInstance(app).putProperty("showdate", 60);
        AMap aMap = openMap().aMap;
        assertEquals(3, aMap.markers.size());
        Marker lhasa = aMap.markers.get(1);
        aMap.performMarkerClick(lhasa);
        assertTrue(lhasa.isInfoWindowShown());
        View window = aMap.getInfoWindowView();
        String title = ((TextView) window.findViewById(R.id.info_textView1)).getText().toString();
        // The title is a prefix of the long name followed by "...", and is shorter than the name.
        assertTrue(title, title.endsWith("...") && LONG_NAME.startsWith(title.substring(0, title.length() - 3)));
        assertTrue(title.length() < LONG_NAME.length());
        String time = ((TextView) window.findViewById(R.id.info_textView2)).getText().toString();

        // Tapping the window starts EarthDetailActivity with the quake q2 as a serializable extra
        // and hides the window. Its time text must equal AppUtils.formatTime of that quake.
        window.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EarthDetailActivity.class.getName(), started.getComponent().getClassName());
        Earthquake quake = (Earthquake) started.getSerializableExtra("earthquake_info");
        assertEquals("q2", quake.id);
        assertEquals(AppUtils.formatTime(quake.time), time);
        assertFalse(lhasa.isInfoWindowShown());
    }

    @Test
    public void mapTabWithAmapOffAsksForPermission() throws Exception {
        // Without map consent, the map tab toasts, requests permission with code 1 and keeps the
        // current fragment.
        PropertyStore.getInstance(app).putProperty("3rd_amap", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未授权初始化高德地图SDK", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(main.currentFragment instanceof EarthMapFragment);
    }
}

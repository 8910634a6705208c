/*
 * Tests EarthDetailActivity end to end under Robolectric, with the stub app started by
 * MapJobsTest.startApp on an empty quake list. setUp clears the static activity instance and the
 * last Weibo and WeChat requests, which the share tests read, and builds one 5.2 Sichuan quake two
 * hours old. Each test opens the screen with that quake, optionally after storing a position or
 * setting a location fix. It then clicks controls and checks text views, map markers, circles and
 * tile overlays, toasts, notifications and the recorded share requests.
 */
package com.sydavex.app;

import static com.sydavex.app.MapJobsTest.locateAt;
import static com.sydavex.app.MapJobsTest.startApp;
import static com.sydavex.app.MapJobsTest.stopApp;
import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.model.AppConfig;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.ui.popup.TrembleNoticeDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.WeightedLatLng;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sydavex.app.activity.EarthDetailActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    private Application app;
    private QuakeServer server;
    private Earthquake quake;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApp(new JSONArray());
        // These statics outlive a test, so a stale value from an earlier test could satisfy the
        // share assertions.
        EarthDetailActivity.instance = null;
        WBAPIFactory.lastMessage = null;
        WXAPIFactory.lastRequest = null;
        // 成都 5.2级 正式测定，两小时前
        quake = new Earthquake();
        quake.id = "q1";
        quake.magnitude = 5.2f;
        quake.title = "四川成都市锦江区";
        quake.region = "四川";
        quake.province = "M";
        quake.source = "10600";
        // intensity and depth here hold the epicentre's latitude and longitude: the screen shows
        // 30.65 as latitude and places the marker there, and shows 104.06 as longitude.
        quake.intensity = 30.65f;
        quake.depth = 104.06f;
        quake.serial = "CEIC";
        // Two hours before now, so the formatted times in the assertions are computed from this
        // same value rather than fixed.
        quake.time = System.currentTimeMillis() - 2 * 3600000L;
    }

    @After
    public void tearDown() {
        stopApp(server);
    }

    private EarthDetailActivity open(Earthquake q) {
        return open(new Intent(app, EarthDetailActivity.class).putExtra("earthquake_info", q));
    }

    private EarthDetailActivity open(Intent intent) {
        // setup runs the activity through to resumed; idling the main looper then runs work it
        // posted during start.
        EarthDetailActivity a = Robolectric.buildActivity(EarthDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The app has located the device once: position stored, as its location fix leaves it. */
    private void positionStored(double lat, double lon) {
        // Writes the position under locationlat and locationlon and sets the static hasLocation
        // flag.
        PropertyStore ps = PropertyStore.getInstance(app);
        ps.putProperty("locationlat", lat);
        ps.putProperty("locationlon", lon);
        AppConfig.hasLocation = true;
    }

    private static String text(EarthDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(EarthDetailActivity a, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE for comparison with the expected constant.
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void showsQuakeFactsDistanceAndControls() throws Exception {
        // 存下的位置在北京；屏幕自己定位，设备在成都北郊
        positionStored(39.92, 116.46);
        // The fix is 0.10° of latitude north of the epicentre at 30.65, 104.06. At about 111 km
        // per degree that gives the 11.1 km asserted below, whereas the stored Beijing position
        // would give 1523.4 km, as in the next test.
        locateAt(30.75, 104.06);
        EarthDetailActivity a = open(quake);
        assertEquals("发震时刻：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(quake.time)), text(a, R.id.tv_eq_info_time));
        assertEquals("震级：5.2", text(a, R.id.tv_eq_info_magn));
        assertEquals("位置：经度104.06  纬度30.65", text(a, R.id.tv_eq_info_position));
        assertEquals("地名：四川成都市锦江区", text(a, R.id.tv_eq_info_place));
        assertEquals("深度：11公里", text(a, R.id.tv_eq_info_depth));
        // Marker 0 is the epicentre; later tests treat every further marker as a search result or
        // the device position.
        Marker epicentre = a.aMap.markers.get(0);
        assertEquals(30.65, epicentre.getPosition().latitude, 1e-4);
        assertEquals("四川成都市锦江区", epicentre.getTitle());
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_around));
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_heatmap));
        // 屏幕上的定位刷新了距离：约 11 公里
        assertEquals("震中距您：11.1公里", text(a, R.id.tv_eq_info_distance));
    }

    @Test
    public void controlsFollowProvinceAndMagnitude() throws Exception {
        // Lowering the magnitude to 3.5 keeps the around-search row for this Sichuan quake but
        // hides the heat map button, which showed at 5.2.
        quake.magnitude = 3.5f;
        EarthDetailActivity a = open(quake);
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_around));
        assertEquals(View.GONE, visibility(a, R.id.tv_heatmap));
        // 没有定位：不显示距离
        assertEquals("", text(a, R.id.tv_eq_info_distance));
        // A foreign region hides both controls even at magnitude 6.8; the same quake object is
        // changed and a fresh screen opened.
        quake.region = "日本本州东岸近海";
        quake.magnitude = 6.8f;
        // 存下的位置（北京）：显示距离
        positionStored(39.92, 116.46);
        a = open(quake);
        // Beijing to the epicentre works out to 1523.4 km, shown with one decimal place.
        assertEquals("震中距您：1523.4公里", text(a, R.id.tv_eq_info_distance));
        assertEquals(View.GONE, visibility(a, R.id.ll_around));
        assertEquals(View.GONE, visibility(a, R.id.tv_heatmap));
    }

    @Test
    public void aroundHospitalsSchoolsAndTowns() throws Exception {
        EarthDetailActivity a = open(quake);
        AMap map = a.aMap;
        // Opening the around panel reveals the category row before any search runs.
        a.aroundNormalView.performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_arrow_poi));
        LatLng epicentre = new LatLng(30.65, 104.06);
        String[] kinds = {"医院", "学"};
        int[] buttons = {R.id.tv_hospital, R.id.tv_school};
        // Hospitals and schools follow one rule: more than two markers, each result's title
        // contains the category word and lies within 10 km of the epicentre, and there is exactly
        // one 10 km circle.
        for (int i = 0; i < 2; i++) {
            a.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(map.markers.size() > 2);
            for (Marker m : map.markers.subList(1, map.markers.size())) {
                assertTrue(m.getTitle(), m.getTitle().contains(kinds[i]));
                assertTrue(m.getTitle(), AMapUtils.calculateLineDistance(epicentre, m.getPosition()) <= 10000);
            }
            assertEquals(1, map.circles.size());
            assertEquals(10000, map.circles.get(0).getRadius(), 0);
        }

        // 城镇：5.2级在 200 公里内
        a.findViewById(R.id.tv_city).performClick();
        // For a 5.2 quake the radius grows to 200 km, and every town title starts with the
        // province name 四川; no looper idle is needed, so the list is produced during the click.
        assertEquals(200000, map.circles.get(0).getRadius(), 0);
        assertTrue(map.markers.size() > 5);
        for (Marker m : map.markers.subList(1, map.markers.size())) {
            assertTrue(m.getTitle(), m.getTitle().startsWith("四川"));
            assertTrue(m.getTitle(), AMapUtils.calculateLineDistance(epicentre, m.getPosition()) <= 200000);
        }
    }

    @Test
    public void aroundWithNothingNearShowsNoResult() throws Exception {
        // 塔克拉玛干沙漠腹地
        quake.region = "新疆";
        // At latitude 39.0 and longitude 83.0 no hospital lies within 10 km, so the screen toasts
        // that there is no result and keeps only the epicentre marker.
        quake.intensity = 39.0f;
        quake.depth = 83.0f;
        EarthDetailActivity a = open(quake);
        a.aroundNormalView.performClick();
        a.hospitalView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有搜索到结果", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.aMap.markers.size());
    }

    /**
     * Posts one felt report of the given level to the stub server through the notifier's HTTP
     * client; a null reply fails the test.
     */
    private void report(double lat, double lon, int level) throws Exception {
        JSONObject felt = new JSONObject().put("action", "uploadMagnitude").put("cid", "c1").put("level", level)
                .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon));
        assertNotNull(EarthquakeNotifier.getInstance().httpPost("http://api.quakealert.example/api.htm", felt.toString()));
    }

    @Test
    public void heatMapFromFeltReports() throws Exception {
        // The first three reports lie within about 7 km of the epicentre; the fourth is roughly
        // 100 km away.
        report(30.66, 104.07, 3);
        report(30.67, 104.08, 2);
        report(30.70, 104.02, 4);
        report(31.50, 104.50, 4); // 远于 10 公里
        EarthDetailActivity a = open(quake);
        a.heatmapView.performClick();
        // The heat map loads asynchronously, so the test waits for its tile overlay to appear.
        waitFor(() -> !a.aMap.tileOverlays.isEmpty());
        // The stub server recorded the request; latitude travels as the string 30.65 and the time
        // as the quake's epoch milliseconds.
        JSONObject sent = server.received("getHeatMapAction").get(0);
        assertEquals("30.65", sent.getString("lat"));
        assertEquals(quake.time, sent.getLong("time"));
        double total = 0;
        for (WeightedLatLng w : a.aMap.tileOverlays.get(0).getTileProvider().getData()) total += w.intensity;
        // Levels 3, 2 and 4 would sum to 9, yet the weights total 3, matching the number of
        // reports inside 10 km; the far report adds nothing.
        assertEquals(3, total, 0);
        // 再点一次收起热力图
        a.heatmapView.performClick();
        assertTrue(a.aMap.tileOverlays.isEmpty());
    }

    @Test
    public void heatMapWithoutReportsSaysNoData() throws Exception {
        EarthDetailActivity a = open(quake);
        a.heatmapView.performClick();
        // With no reports, the screen toasts that there is no heat map data, adds no overlay and
        // leaves heatmapShown false.
        waitFor(() -> "暂无热力图数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.aMap.tileOverlays.isEmpty());
        assertFalse(a.heatmapShown);
    }

    /**
     * The %s is filled with the quake time formatted as MM月dd日HH时mm分.
     */
    private static final String SHARE_TEXT = "中国地震台网正式测定：%s在四川成都市锦江区（纬度30.65度，经度104.06度）发生5.2级地震，震源深度10千米。";

    @Test
    public void shareToWeiboWeixinAndMoments() throws Exception {
        positionStored(39.92, 116.46);
        // Registering the WeChat package makes the app treat WeChat as installed; the next test
        // shows the toast it gives otherwise.
        shadowOf(app.getPackageManager()).installPackage(pkg("com.tencent.mm"));
        EarthDetailActivity a = open(quake);
        String time = new SimpleDateFormat("MM月dd日HH时mm分").format(new Date(quake.time));
        String text = String.format(SHARE_TEXT, time);

        a.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.sharePopup.isShowing());
        a.sharePopup.sinaText.performClick();
        // The Weibo text is the share sentence followed by a link ending in the quake id q1, and a
        // map image must be attached.
        assertEquals(text + "http://share.example/s/eqmonitor.html?eqid=q1", WBAPIFactory.lastMessage.textObject.text);
        assertTrue(WBAPIFactory.lastMessage.imageObject.imageData.length > 0);
        assertEquals("2045436852", WBAPIFactory.lastAuthInfo.appKey);
        // Choosing a target closes the share popup, so the button is pressed again before each
        // further choice.
        assertFalse(a.sharePopup.isShowing());

        a.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.sharePopup.weixinText.performClick();
        SendMessageToWX.Req req = WXAPIFactory.lastRequest;
        // Chat shares use the session scene, with the sentence as description and a title built
        // from region, time and magnitude; moments use the timeline scene with the same
        // description.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(text, req.message.description);
        assertEquals("四川" + time + "发生5.2级地震", req.message.title);

        a.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.sharePopup.friendText.performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastRequest.scene);
        assertEquals(text, WXAPIFactory.lastRequest.message.description);
    }

    @Test
    public void shareBeforeLocatingNamesForeignSourceAndNeedsWeixin() throws Exception {
        // Data source 1 switches the share sentence to the USGS wording, which leaves out the
        // coordinates and depth.
        PropertyStore.getInstance(app).putProperty("datasource", 1);
        EarthDetailActivity a = open(quake);
        // There is no looper idle here, so the map snapshot has not been delivered when the
        // targets are chosen.
        a.shareButton.performClick();
        a.sharePopup.weixinText.performClick();
        assertEquals("尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).installPackage(pkg("com.tencent.mm"));
        a.shareButton.performClick();
        a.sharePopup.friendText.performClick();
        String time = new SimpleDateFormat("MM月dd日HH时mm分").format(new Date(quake.time));
        assertEquals("据美国地质调查局(USGS)测定，" + time + "在四川成都市锦江区发生5.2级地震。",
                WXAPIFactory.lastRequest.message.description);
        // 地图截图还没回来就点微博：照样分享出去
        a.shareButton.performClick();
        a.sharePopup.sinaText.performClick();
        assertNotNull(WBAPIFactory.lastMessage);
        WBAPIFactory.lastMessage = null;

        // 尚未定位过，微博分享同样带上截图
        assertFalse(AppConfig.hasLocation);
        a.shareButton.performClick();
        // This idle lets the snapshot arrive before Weibo is chosen, so the image data must be
        // present.
        shadowOf(Looper.getMainLooper()).idle();
        a.sharePopup.sinaText.performClick();
        assertTrue(WBAPIFactory.lastMessage.imageObject.imageData.length > 0);
    }

    private static PackageInfo pkg(String name) {
        // A PackageInfo holding only the package name is enough for the shadow package manager to
        // list the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void feltDialogFromNotificationAndBroadcast() throws Exception {
        positionStored(30.0, 104.0);
        // 通知器的震感提示：详情页不在前台时发通知，点开通知显示对话框
        Message m = Message.obtain();
        // Message 13 carries the quake as obj and is dispatched directly on the test thread.
        m.what = 13;
        m.obj = quake;
        EarthquakeNotifier.getInstance().dispatchMessage(m);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's saved intent opens the detail screen, which shows the felt dialog
        // with the quake title and magnitude.
        EarthDetailActivity a = open(shadowOf(n.contentIntent).getSavedIntent());
        TrembleNoticeDialog dialog = (TrembleNoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("四川成都市锦江区 发生5.2级地震", dialog.locationText.getText().toString());
        // 分享按钮：关掉对话框并打开分享
        dialog.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(a.sharePopup.isShowing());
        a.sharePopup.cancelButton.performClick();

        // 详情页在前台时，通知器发广播，对话框再次出现；关闭按钮关掉它
        m = Message.obtain();
        m.what = 13;
        m.obj = quake;
        EarthquakeNotifier.getInstance().dispatchMessage(m);
        // Waits for a dialog that is showing and is not the first one, since the first may remain
        // the latest for a while.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        TrembleNoticeDialog second = (TrembleNoticeDialog) ShadowDialog.getLatestDialog();
        second.closeButton.performClick();
        assertFalse(second.isShowing());
        // Still one notification: while the screen was open, the second message produced a dialog
        // rather than another notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void satelliteCentreLocationAndBack() throws Exception {
        positionStored(30.75, 104.06);
        EarthDetailActivity a = open(quake);
        AMap map = a.aMap;
        a.satelliteView.performClick();
        // The button names the type that a further click switches to: 地图 while satellite shows, 卫星
        // while the normal map shows.
        assertEquals("地图", a.satelliteView.getText().toString());
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.satelliteView.performClick();
        assertEquals("卫星", a.satelliteView.getText().toString());
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());

        a.locationView.performClick();
        // The location button adds a second marker at the stored position and moves the camera
        // there; the centre button moves it back to the epicentre.
        assertEquals(2, map.markers.size());
        assertEquals(30.75, map.markers.get(1).getPosition().latitude, 1e-4);
        assertEquals(30.75, map.getCameraPosition().target.latitude, 1e-4);
        a.centerView.performClick();
        assertEquals(30.65, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(104.06, map.getCameraPosition().target.longitude, 1e-4);

        // The back button finishes the screen.
        a.findViewById(R.id.ibtn_back).performClick();
        assertTrue(a.isFinishing());
    }
}

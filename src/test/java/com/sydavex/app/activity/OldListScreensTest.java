/*
 * Runs the quake list and quake detail screens under Robolectric against the local quake server.
 * The list test adds quakes to the server and then checks the stored magnitude and count limits,
 * both sort orders, pull-to-refresh from raw touch events, the timer refresh, notification of new
 * quakes only, and opening a detail. It also checks that the timer thread ends with the screen.
 * The detail tests pass a hand-built Earthquake in the intent and read its text views and the
 * map's overlays.
 */
package com.sydavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import app.database.PropertyStore;
import app.earthquake.model.Earthquake;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.sydavex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import com.sydavex.app.TestHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.QuakeServer;

@RunWith(RobolectricTestRunner.class)
public class OldListScreensTest {
    private QuakeServer server;
    private Context app;
    private PropertyStore store;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStores();
        app = RuntimeEnvironment.getApplication();
        store = PropertyStore.getInstance(app);
        // Sound and vibrate are switched off in the stored settings before any screen starts.
        store.putProperty("sound", 0);
        store.putProperty("vibrate", 0);
        server = TestHost.startServer(new JSONArray());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("quake.server");
    }

    /**
     * The real sleep lets the app's worker threads progress, and each round also moves the main
     * looper 25 ms on. 200 rounds give about 5 s before the assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Positions whose item is null are skipped. Position 0, the pull header, is one of them, as
     * the item click at the end of the list test shows.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Earthquake quake = (Earthquake) list.getItemAtPosition(i);
            if (quake != null) names.add(quake.title + " " + quake.magnitude);
        }
        return names;
    }

    private static void touch(View view, int action, float y) {
        // Every event is at x = 100. The looper is idled afterwards so anything the touch posted
        // has run before the next check.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int notifications() {
        return shadowOf(nm()).size();
    }

    private void addQuake(String id, int minutesAgo, String mag, String place) throws Exception {
        server.addQuake(new JSONObject().put("eqid", id).put("dataSource", "CEIC").put("minutesAgo", minutesAgo).put("mag", mag)
                .put("loc_name", place).put("loc_province", "四川").put("latitude", "30.6").put("longitude", "104.0")
                .put("depth", "10000").put("eq_type", "M"));
    }

    @Test
    public void listLoadsFiltersSortsRefreshesAndOpensDetail() throws Exception {
        addQuake("LOW", 30, "3.2", "低于最小震级");
        for (int i = 0; i < 12; i++) {
            // T0 is the newest at 100 minutes, and each later one is an hour older. Magnitudes run
            // from 4.0 to 4.9, then 4.0 and 4.1 again for T10 and T11.
            addQuake("T" + i, 100 + i * 60, "4." + i % 10, "测试地点" + i);
        }
        store.putProperty("magnumber", 4);
        store.putProperty("shownumber", 10);
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<EarthquakeInfoListActivity> controller = Robolectric.buildActivity(EarthquakeInfoListActivity.class).setup();
        EarthquakeInfoListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.earthquake_info_list);
        View refreshing = activity.findViewById(R.id.refreshing);
        waitFor(() -> list.getCount() > 1);

        // 3.2级被震级过滤，其余按时间从新到旧取前10条
        List<String> byTime = rows(list);
        // Of 13 quakes the 3.2 is filtered out, and the 10 newest of the remaining 12 are kept: T0
        // to T9, with T10 and T11 dropped.
        assertEquals(10, byTime.size());
        assertEquals("测试地点0 4.0", byTime.get(0));
        assertEquals("测试地点9 4.9", byTime.get(9));
        assertEquals(View.GONE, refreshing.getVisibility());
        // The result line counts all 13 quakes received, the filtered one included.
        assertEquals("更新了13条地震信息", ((TextView) activity.findViewById(R.id.refresh_result)).getText().toString());
        assertTrue(notifications() > 0);

        // Sorting by magnitude puts T9's 4.9 first and T0's 4.0 last; the left title then restores
        // the time order unchanged.
        activity.findViewById(R.id.top_right_title).performClick();
        assertEquals("测试地点9 4.9", rows(list).get(0));
        assertEquals("测试地点0 4.0", rows(list).get(9));
        activity.findViewById(R.id.top_left_title).performClick();
        assertEquals(byTime, rows(list));

        // 下拉：表头依次显示下拉刷新、松开刷新，松开后正在刷新
        TextView header = activity.findViewById(R.id.pull_to_refresh_text);
        // Cleared so the count after the pull covers that refresh alone.
        nm().cancelAll();
        addQuake("NEW1", 1, "5.5", "新的地震");
        touch(list, MotionEvent.ACTION_DOWN, 100);
        List<String> seen = new ArrayList<String>();
        // Moves in 10-pixel steps from 110 to 390 and records the header text each time it
        // changes.
        for (int y = 110; y < 400; y += 10) {
            touch(list, MotionEvent.ACTION_MOVE, y);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(header.getText().toString())) {
                seen.add(header.getText().toString());
            }
        }
        assertEquals("[下拉刷新, 松开刷新]", seen.toString());
        // The finger lifts 300 pixels below where it went down, far enough that the release starts
        // a refresh.
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0);
        list.dispatchTouchEvent(up);
        assertEquals("正在刷新…", header.getText().toString());
        waitFor(() -> rows(list).get(0).equals("新的地震 5.5"));
        // 只提醒新的地震
        assertEquals(1, notifications());
        assertEquals("四川发生5.5级地震", shadowOf(nm()).getAllNotifications().get(0).tickerText.toString());

        // 定时刷新
        addQuake("NEW2", 0, "4.4", "定时刷新的地震");
        // The timer task runs on the test thread. runOneTask then runs the main-thread task it
        // posted, which shows the refreshing text.
        new RefreshTimerTask(activity).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("正在刷新…", header.getText().toString());
        waitFor(() -> rows(list).get(0).equals("定时刷新的地震 4.4"));
        assertEquals("下拉刷新", header.getText().toString());

        // Position 1 is the first quake, NEW2, since it is now the newest.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("NEW2", ((Earthquake) intent.getSerializableExtra("earthquake_info")).id);
        // Destroying the screen must also end its timer; the wait below looks for a Timer thread
        // that was not running before setup.
        controller.pause().stop().destroy();
        // 界面销毁后定时刷新的线程随之结束
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer") && !before.contains(t)));
    }

    @Test
    public void detailShowsQuakeDistanceEpicentreAndNearbySearches() {
        store.putProperty("locationlat", 39.92);
        store.putProperty("locationlon", 116.46);
        Earthquake quake = new Earthquake();
        quake.id = "D1";
        quake.title = "四川成都市";
        quake.magnitude = 5.1f;
        // As the assertions show, intensity and depth are read as latitude and longitude, shown
        // rounded as 30.7 and 104.1. Source is the depth in metres, so 14000 shows as 14 km.
        quake.intensity = 30.66f;
        quake.depth = 104.05f;
        quake.source = "14000";
        // Province "A" adds the automatic-measurement note to the magnitude line; "M" in the next
        // test adds none.
        quake.province = "A";
        quake.time = new java.util.GregorianCalendar(2026, 4, 12, 14, 28, 4).getTimeInMillis();
        Intent intent = new Intent(app, EarthquakeInfoActivity.class).putExtra("earthquake_info", quake);
        EarthquakeInfoActivity activity = Robolectric.buildActivity(EarthquakeInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("四川成都市发生5.1级地震", text(activity, R.id.top_title_msg));
        assertEquals("时间：2026-05-12 14:28:04", text(activity, R.id.info_time));
        assertEquals("深度：14公里", text(activity, R.id.info_depth));
        assertEquals("经纬度：东经104.1 北纬30.7", text(activity, R.id.info_coord));
        assertEquals("震级：5.1 （自动测定）", text(activity, R.id.info_mag));
        assertEquals("地点：四川成都市", text(activity, R.id.info_address));
        assertEquals("距离您：1523公里", text(activity, R.id.info_distance));
        // 30.66f is held as a float a little under 30.66, so the centre reads 30659999 rather than
        // 30660000.
        assertEquals(30659999, EarthquakeInfoActivity.mapView.getMapCenter().getLatitudeE6());
        ItemizedOverlay<?> marks = (ItemizedOverlay<?>) EarthquakeInfoActivity.mapView.getOverlays().get(0);
        // Two marks appear with a stored position set; the next test, with none stored, gets one.
        assertEquals(2, marks.getAllItem().size());

        // Each icon click replaces the first overlay with a search overlay, and search() returns
        // that overlay's titles.
        assertEquals("[成都石室中学, 四川大学(望江校区)]", search(activity, R.id.school_icon));
        assertEquals("[四川省人民医院, 四川大学华西医院]", search(activity, R.id.hospital_icon));
        assertEquals("[成都市, 都江堰市]", search(activity, R.id.city_icon));
    }

    @Test
    public void detailOutsideChinaHidesNearbySearchesAndWithoutPositionShowsNoDistance() {
        Earthquake quake = new Earthquake();
        quake.title = "日本本州东海岸近海";
        quake.magnitude = 6.8f;
        quake.intensity = 38.1f;
        quake.depth = 142.9f;
        quake.source = "20000";
        quake.province = "M";
        Intent intent = new Intent(app, EarthquakeInfoActivity.class).putExtra("earthquake_info", quake);
        EarthquakeInfoActivity activity = Robolectric.buildActivity(EarthquakeInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With province "M" the row of nearby-search icons is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.in_range).getVisibility());
        // No position was stored in this test, so the distance is unknown rather than computed.
        assertEquals("距离您：未知", text(activity, R.id.info_distance));
        assertEquals("震级：6.8", text(activity, R.id.info_mag));
        assertEquals(1, ((ItemizedOverlay<?>) EarthquakeInfoActivity.mapView.getOverlays().get(0)).getAllItem().size());
    }

    private static String text(EarthquakeInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String search(EarthquakeInfoActivity activity, int icon) {
        activity.findViewById(icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (OverlayItem item : ((PoiOverlay) EarthquakeInfoActivity.mapView.getOverlays().get(0)).getAllItem()) {
            names.add(item.getTitle());
        }
        return names.toString();
    }
}

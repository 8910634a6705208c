/*
 * Robolectric tests that drive the earthquake list screen end to end against a local QuakeServer
 * seeded with six CEIC quakes and one USGS quake. Each test boots through start(), which builds
 * SplashActivity, waits for AppState.initialized, writes preset properties, advances the clock
 * past the splash delay and builds MainActivity. It then blocks until the server has seen the
 * first fetch and the progress dialog has closed. The helpers rows(), mags() and magColor() read
 * the drawn list, and storedIds() reads the database. waitFor() pumps the main looper in real time
 * and fails if the notifier thread dies. setUp resets stores and static singletons before each
 * test, and tearDown stops the notifier looper thread and the server.
 */
package com.sydavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.database.EarthquakeDao;
import app.database.EarthquakeStore;
import app.database.PropertyStore;
import app.earthquake.map.EarthquakeListFragment;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;

import com.igexin.sdk.PushManager;
import com.sydavex.app.activity.DataSourceActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.SelectValueActivity;
import com.sydavex.app.activity.SettingActivity;
import com.sydavex.app.activity.SplashActivity;
import com.sydavex.app.third.view.XListView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/** 地震列表: 启动加载、排序、刷新、空列表、数据源、清理自动速报、设置返回后重绘 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class QuakeListJobsTest {
    private Application app;
    private QuakeServer server;
    /**
     * Set by start(); the cleanup tests overwrite it with freshly built MainActivity instances.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Static fields such as AppState.appContext and MainActivity.instance outlive a single
        // test in the shared JVM, so they are cleared before anything starts.
        TestHost.resetStores();
        AppState.appContext = null;
        MainActivity.instance = null;
        AppConfig.offline = false;
        app = RuntimeEnvironment.getApplication();
        // The server starts empty and gets seven quakes with minute offsets: CC1 90, CC2 2880 (2
        // days), CC3 14400, CC4 57600 (40 days), CC5 300, CC6 28800 and US1 120. CC5 is the only
        // "A" type, and the cleanup tests rely on that.
        server = TestHost.startServer(new JSONArray());
        server.addQuake(quake("CC1", "CEIC", 90, "4.6", "四川甘孜州泸定县", "M"));
        server.addQuake(quake("CC2", "CEIC", 2 * 1440, "6.1", "云南大理州漾濞县", "M"));
        server.addQuake(quake("CC3", "CEIC", 10 * 1440, "5.0", "新疆喀什地区伽师县", "M"));
        server.addQuake(quake("CC4", "CEIC", 40 * 1440, "7.4", "青海果洛州玛多县", "M"));
        server.addQuake(quake("CC5", "CEIC", 300, "2.5", "河北唐山市古冶区", "A"));
        server.addQuake(quake("CC6", "CEIC", 20 * 1440, "4.0", "西藏日喀则市定日县", "M"));
        server.addQuake(quake("US1", "USGS", 120, "5.9", "四川雅安市芦山县", "M"));
        // Location permission and an enabled GPS provider are in place before any activity is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("earthquake_sp", 0).edit().putBoolean("needprivacy", false).commit();
        // Push starts disabled; fetchBringingBackAPushedQuakeStillMerges turns it on through
        // start's presets.
        PropertyStore.getInstance(app).putProperty("3rd_getui", 0);    // 用户未开启推送
    }

    @After
    public void tearDown() throws Exception {
        // The notifier thread only exists if messageTarget was set. quitSafely lets already-queued
        // messages run, and the join of up to 30 s keeps the thread from running into the next
        // test.
        EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
        if (notifier.messageTarget != null) {
            notifier.messageTarget.getLooper().quitSafely();
            notifier.looperThread.join(30000);
        }
        TestHost.stopServer(server);
    }

    /**
     * loc_province is the first two characters of the name, e.g. "四川甘孜州泸定县" gives "四川".
     * Coordinates and depth are the same for every quake, and minutesAgo is handed to the server
     * unchanged.
     */
    private static JSONObject quake(String id, String source, long minutesAgo, String mag, String name, String type) throws Exception {
        return new JSONObject().put("eqid", id).put("dataSource", source).put("minutesAgo", minutesAgo).put("mag", mag)
                .put("loc_name", name).put("loc_province", name.substring(0, 2)).put("latitude", "30.0")
                .put("longitude", "102.0").put("depth", "10").put("eq_type", type);
    }

    /** 打开应用: 启动页起通知线程, props 是用户已存的设置, 1 秒后进入主界面, 等首次拉取显示完 */
    private MainActivity start(Object... props) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Presets are written only after initialization so that the defaults written during
        // startup do not overwrite them.
        waitFor(() -> AppState.initialized.get());
        // props alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < props.length; i += 2) {
            PropertyStore.getInstance(app).putProperty((String) props[i], props[i + 1]);
        }
        // Moves the simulated clock one second so the splash's delayed launch runs; the intent it
        // started is used to build MainActivity.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForFetches(1);
        return main;
    }

    /** 等服务器收到 n 次拉取, 并等进度框关掉(列表已重绘) */
    private void waitForFetches(int n) {
        // Both conditions are needed: the request count shows the fetch was sent, and a missing or
        // hidden dialog shows the answer was applied to the list.
        waitFor(() -> server.received("requestMonitorDataAction").size() >= n
                && (list().progressDialog == null || !list().progressDialog.isShowing()));
    }

    private void waitFor(BooleanSupplier done) {
        // The 10 s limit is wall-clock time. Each pass first checks the deadline and the notifier
        // thread, then runs posted main-looper work so callbacks from background threads land.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread notifier = EarthquakeNotifier.getInstance().looperThread;
            assertTrue("notifier thread died", notifier == null || notifier.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);      // 真实时间(SystemClock.sleep 只拨模拟时钟)
        }
        // One more idle after the condition holds flushes work posted during the final pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EarthquakeListFragment list() {
        return main.homeFragment;
    }

    /** 屏幕上列表的行: "震级 地点 多久前" */
    private List<String> rows() {
        // Idling first makes pending adapter changes reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        XListView lv = list().listView;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView title = row.findViewById(R.id.list_item_title_textview);
            // Children without a title view, such as the pull header, are skipped, so each entry
            // is a quake row like "4.6 四川甘孜州泸定县 1小时前".
            if (title != null) {
                rows.add(((TextView) row.findViewById(R.id.seriestext)).getText() + " " + title.getText() + " "
                        + ((TextView) row.findViewById(R.id.list_item_interval_textview)).getText());
            }
        }
        return rows;
    }

    private int magColor(int row) {
        // Child 0 is taken to be the header that rows() skips, so quake row n is child n + 1.
        return ((TextView) list().listView.getChildAt(row + 1).findViewById(R.id.seriestext)).getCurrentTextColor();
    }

    private void pull(XListView lv) {
        // Down at y=10, move to y=400 and up gives a 390 px downward drag within 100 ms, which is
        // the pull gesture that starts a list refresh.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void listLoadsOnStartFilteredNewestFirstAndRefetchesOnlyNewer() throws Exception {
        start("showmagrank", 3, "showdate", 30, "shownum", 3);
        assertTrue(main.currentFragment instanceof EarthquakeListFragment);
        JSONObject first = server.received("requestMonitorDataAction").get(0);
        // The first fetch of a source sends startTime "0", so every stored quake is returned, but
        // only for CEIC.
        assertEquals("0", first.getString("startTime"));
        assertEquals("CEIC", first.getString("dataSource"));
        assertEquals("更新了6条地震信息", ShadowToast.getTextOfLatestToast());
        assertEquals(6, new EarthquakeDao(app).queryEarthquakes(1, "CEIC").size());
        assertEquals(6, EarthquakeStore.getInstance().earthquakes.size());
        // 3级以上、30天内, 最多3条: 唐山2.5级、玛多40天前、定日(第4条)不显示
        assertEquals(List.of("4.6 四川甘孜州泸定县 1小时前", "6.1 云南大理州漾濞县 2天前", "5.0 新疆喀什地区伽师县 10天前"), rows());
        // Expected colours per shown magnitude: 4.6 red, 6.1 orange, 5.0 yellow.
        assertEquals(app.getColor(R.color.list_mag_text_red), magColor(0));
        assertEquals(app.getColor(R.color.list_mag_text_orange), magColor(1));
        assertEquals(app.getColor(R.color.list_mag_text_yellow), magColor(2));

        // The refresh time stored after the first fetch must come back as the next request's
        // startTime, so only newer quakes are asked for.
        long refresh = (Long) PropertyStore.getInstance(app).getProperty("ceic_refresh_time");
        // Lets the wall clock move past the stored refresh time before CC7, dated now, is added.
        Thread.sleep(5);
        server.addQuake(quake("CC7", "CEIC", 0, "3.8", "四川成都市青白江区", "M"));
        pull(list().listView);
        waitForFetches(2);
        assertEquals(String.valueOf(refresh), server.received("requestMonitorDataAction").get(1).getString("startTime"));
        assertEquals("更新了1条地震信息", ShadowToast.getTextOfLatestToast());
        // The newest quake goes to the top and is labelled "刚刚".
        assertEquals("3.8 四川成都市青白江区 刚刚", rows().get(0));
        assertEquals(7, new EarthquakeDao(app).queryEarthquakes(1, "CEIC").size());
    }

    @Test
    public void sortButtonsReorderRowsAndRestyle() {
        start();
        // With the default show settings the five rows are in time order, by minutes ago 90, 300,
        // 2880, 14400, 28800. CC4 (40 days) and the USGS quake are absent.
        assertEquals(List.of("4.6", "2.5", "6.1", "5.0", "4.0"), mags());
        list().sortByMagButton.performClick();
        // Sorting by magnitude is descending, and the active button takes the pressed colour.
        assertEquals(List.of("6.1", "5.0", "4.6", "4.0", "2.5"), mags());
        assertEquals(app.getColor(R.color.top_text_pressed), list().sortByMagButton.getCurrentTextColor());
        assertEquals(app.getColor(R.color.top_text_normal), list().sortByTimeButton.getCurrentTextColor());
        list().sortByTimeButton.performClick();
        assertEquals(List.of("4.6", "2.5", "6.1", "5.0", "4.0"), mags());
        assertEquals(app.getColor(R.color.top_text_pressed), list().sortByTimeButton.getCurrentTextColor());
        assertEquals(app.getColor(R.color.top_text_normal), list().sortByMagButton.getCurrentTextColor());
    }

    @Test
    public void refreshByDoubleTapNotWithNoNetworkAndEndsAfter20sWithoutAnswer() throws Exception {
        start();
        main.listTab.performClick();
        // 600 ms of simulated time between the first two taps is too slow for a double tap, so no
        // fetch follows.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.listTab.performClick();        // 相隔 600 ms: 不算双击
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("requestMonitorDataAction").size());
        main.listTab.performClick();        // 紧接着再点: 双击, 重新拉取
        waitForFetches(2);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, a pull shows the toast and collapses the header at once without
        // sending a request; the saved network is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(list().listView);
        assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
        assertFalse(list().listView.refreshing);
        assertEquals(0, list().listView.headerView.getVisibleHeight());
        shadowOf(cm).setActiveNetworkInfo(network);

        // 服务器只回了状态行, 之后每秒一行头部, 一直不给结果
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = silent.accept()) {
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes());
                while (!silent.isClosed()) {
                    socket.getOutputStream().write("X-Wait: 1\r\n".getBytes());
                    Thread.sleep(1000);
                }
            } catch (Exception ignored) {
            }
        }).start();
        // Requests now go to the silent socket instead of the QuakeServer.
        System.setProperty("quake.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            pull(list().listView);
            assertTrue(list().listView.refreshing);
            assertTrue(list().progressDialog.isShowing());
            // After 19 s of real time the refresh must still be running. waitFor then allows up to
            // 10 more seconds for the dialog to be cleared, which brackets the 20 s limit in the
            // test name.
            Thread.sleep(19000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list().listView.refreshing);
            waitFor(() -> list().progressDialog == null);
            assertFalse(list().listView.refreshing);
        } finally {
            // Closing the socket ends the writer loop through isClosed() and breaks its blocked
            // write.
            silent.close();
        }
    }

    @Test
    public void emptyViewShowsWhenNothingToShow() {
        // showmagrank 5 with showdate 1 leaves no CEIC quake: the only ones under a day old are
        // CC1 (4.6) and CC5 (2.5).
        start("showmagrank", 5, "showdate", 1);
        assertEquals(View.VISIBLE, list().emptyView.getVisibility());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void pickingUsgsStoresItReloadsAndReturnsToList() throws Exception {
        start();
        main.moreTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.meFragment.getView().findViewById(R.id.rl_data_source).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The data source picker is expected under request code 1000.
        assertEquals(1000, pick.requestCode);
        DataSourceActivity sources = Robolectric.buildActivity(DataSourceActivity.class, pick.intent).setup().get();
        sources.findViewById(R.id.rbtn_usgs).performClick();
        // Tapping USGS both stores datasource 1 and finishes the picker, before main sees any
        // result.
        assertTrue(sources.isFinishing());
        assertEquals(1, PropertyStore.getInstance(app).getProperty("datasource"));
        // The result arrives with null data; main must read the new source from the store, refetch
        // with startTime "0" and switch back to the list tab.
        shadowOf(main).receiveResult(pick.intent, shadowOf(sources).getResultCode(), null);
        waitForFetches(2);
        JSONObject request = server.received("requestMonitorDataAction").get(1);
        assertEquals("USGS", request.getString("dataSource"));
        assertEquals("0", request.getString("startTime"));
        assertSame(main.homeFragment, main.currentFragment);
        assertEquals(app.getColor(R.color.list_text_pressed), main.listLabel.getCurrentTextColor());
        assertEquals(List.of("5.9 四川雅安市芦山县 2小时前"), rows());
    }

    @Test
    public void oldAutomaticReportsDeletedAtStartAndOnTimer() throws Exception {
        server.addQuake(quake("CC8", "CEIC", 20, "2.0", "四川凉山州西昌市", "A"));
        start();
        assertTrue(storedIds().containsAll(List.of("CC5", "CC8")));
        // 再次打开: 上次清理已是 11 分钟前, 启动时就删去一小时前的自动速报(唐山), 20 分钟前的留着
        SharedPreferences cleaned = app.getSharedPreferences("DeleteExpiredTime", 0);
        cleaned.edit().putLong("lastTime", System.currentTimeMillis() - 11 * 60000L).commit();
        // Built without an intent, as a second launch of the main screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> ids = storedIds();
        assertFalse(ids.contains("CC5"));
        assertTrue(ids.containsAll(List.of("CC1", "CC4", "CC8")));

        // 推送又存下一条两小时前的自动速报; 上次清理是 9 分 59.5 秒前, 半秒后定时清理
        Earthquake pushed = new Earthquake();
        pushed.id = "CC9";
        // Two hours old and written straight through the DAO, so no fetch is involved.
        pushed.time = System.currentTimeMillis() - 120 * 60000L;
        pushed.province = "A";
        pushed.serial = "CEIC";
        new EarthquakeDao(app).replaceEarthquake(pushed);
        // 599500 ms is 9 min 59.5 s, under the 10 minutes the first relaunch already passed. The
        // new main screen should therefore clean on its timer about 0.5 s later and then write a
        // fresh lastTime.
        cleaned.edit().putLong("lastTime", System.currentTimeMillis() - 599500L).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !storedIds().contains("CC9"));
        assertTrue(storedIds().contains("CC8"));
        assertTrue(cleaned.getLong("lastTime", 0) > System.currentTimeMillis() - 10000);
    }

    /** 主界面关掉时 onDestroy 取消定时清理, 之后不再删 */
    @Test
    public void cleanupTimerStopsWhenMainIsClosed() {
        start();
        // 595000 ms leaves 5 s before the next timed cleanup is due.
        app.getSharedPreferences("DeleteExpiredTime", 0).edit().putLong("lastTime", System.currentTimeMillis() - 595000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        LockSupport.parkNanos(5_500_000_000L);     // 定时在 5 秒时到期
        // CC5 (300 minutes, type A) still being stored after 5.5 s of real time shows that no
        // cleanup ran.
        assertTrue(storedIds().contains("CC5"));
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (Earthquake e : new EarthquakeDao(app).queryEarthquakes(1, "CEIC")) {
            ids.add(e.id);
        }
        return ids;
    }

    @Test
    public void returningFromSettingsRedrawsWithNewShowSettings() {
        start();
        // The default settings show five rows, as in sortButtonsReorderRowsAndRestyle.
        assertEquals(5, rows().size());
        main.moreTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.meFragment.getView().findViewById(R.id.rl_setting).performClick();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.rl_show_date).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings.get()).getNextStartedActivityForResult();
        SelectValueActivity picker = Robolectric.buildActivity(SelectValueActivity.class, pick.intent).setup().get();
        picker.listView.performItemClick(null, 2, 2);     // 7天
        shadowOf(settings.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(7, PropertyStore.getInstance(app).getProperty("showdate"));
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        main.listTab.performClick();
        // A 7-day window keeps CC1 (90 min), CC5 (300 min) and CC2 (2 days) and drops CC3 at 10
        // days.
        assertEquals(List.of("4.6", "2.5", "6.1"), mags());
    }

    /** 推送存下的地震, 之后拉取又带回来: 列表照样合并显示, 通知线程不因主键冲突而死 */
    @Test
    public void fetchBringingBackAPushedQuakeStillMerges() throws Exception {
        start("3rd_getui", 1);
        // The pushed payload carries an absolute time and a numeric depth instead of minutesAgo,
        // plus an empty url.
        JSONObject pushed = quake("CC7", "CEIC", 0, "4.2", "四川成都市青白江区", "M").put("time", System.currentTimeMillis())
                .put("url", "").put("depth", 10.0);
        pushed.remove("minutesAgo");
        assertTrue(PushManager.getInstance().sendPayload(app, pushed.toString().getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> storedIds().contains("CC7"));
        // The same quake is then served by the fetch, so it arrives a second time under the same
        // id.
        server.addQuake(pushed);
        pull(list().listView);
        waitForFetches(2);
        assertEquals("更新了1条地震信息", ShadowToast.getTextOfLatestToast());
        assertEquals("4.2 四川成都市青白江区 刚刚", rows().get(0));
        // Six CEIC quakes plus CC7 makes 7; the repeat is not stored twice.
        assertEquals(7, storedIds().size());
    }

    private List<String> mags() {
        List<String> mags = new ArrayList<>();
        for (String row : rows()) {
            // The magnitude is the first space-separated field of each row.
            mags.add(row.split(" ")[0]);
        }
        return mags;
    }
}

/*
 * Sends push broadcasts to the receiver in the service package, naming its class on each intent so
 * the other receiver listening for the same action does not take them. The server starts with an
 * empty quake list and the notifier thread runs as when the app is open. The tests check that
 * pushed quakes are filtered by the saved minimum magnitude and maximum distance before a
 * notification is posted, that the list screen still shows the quakes, that a client id with no
 * known position sets a default one and leads to a bind, and that an update result toasts.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;

import com.sydavex.app.activity.EarthquakeInfoListActivity;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import com.sydavex.app.service.EarthquakeService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/**
 * service/EarthquakePayloadReceiver (issue 15), sent the Getui broadcast. It shares the action
 * with receiver/EarthquakePayloadReceiver, so the broadcasts here name it.
 */
@RunWith(RobolectricTestRunner.class)
public class OldServicePayloadJobsTest {
    Application app;
    QuakeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.resetStores();
        AppState.currentPosition = null;
        EarthquakeService.handler = null;
        // An empty quake list, so the list screen holds only pushed quakes.
        server = TestHost.startServer(new JSONArray());
        // 应用已在运行 (SplashActivity 启动了通知线程)
        TestHost.startNotifier(app);
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
    }

    void getui(Intent extras) {
        app.sendBroadcast(extras.setAction("com.igexin.sdk.action.QuakeAlertPushApp")
                .setClass(app, EarthquakePayloadReceiver.class));
        // Idles the main looper so receiver work posted there is done before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void quake(String eqid, double mag, double lat, double lng, String name) throws Exception {
        getui(new Intent().putExtra("action", 10001).putExtra("payload", new JSONObject().put("eqid", eqid)
                .put("time", System.currentTimeMillis()).put("loc_province", "测试").put("loc_name", name)
                .put("latitude", lat).put("longitude", lng).put("mag", mag).put("depth", 10)
                .put("url", "http://quake.example/" + eqid).put("eq_type", "CC").toString().getBytes()));
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Earthquake quake = (Earthquake) list.getItemAtPosition(i);
            // Null items are skipped so only rows that hold a quake give titles.
            if (quake != null) names.add(quake.title);
        }
        return names;
    }

    @Test
    public void quakeNotifiedByMagnitudeAndDistanceAndListUpdated() throws Exception {
        PropertyStore.getInstance(app).putProperty("magsetup", 4);       // 旧设置页保存的最小震级
        PropertyStore.getInstance(app).putProperty("distancesetup", 500); // 和最大距离(千米)
        // The client id message also sets the default position that the distance filter measures
        // from.
        getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-s"));   // 没有位置: 北京市中心
        EarthquakeInfoListActivity screen = Robolectric.buildActivity(EarthquakeInfoListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.earthquake_info_list);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // With a minimum of 4 and a maximum of 500 km: far is 6.0 but about 1500 km away and weak
        // is close but only 3.5, so neither posts a notification.
        quake("far", 6.0, 30.65, 104.06, "成都");        // 1500 km
        quake("weak", 3.5, 40.0, 116.3, "北京海淀");
        assertEquals(0, shadowOf(nm).size());
        // 4.6 at about 38 km passes both limits, giving exactly one notification; the list still
        // holds the far quake too.
        quake("near", 4.6, 40.22, 116.23, "北京昌平");    // 38 km
        assertEquals(1, shadowOf(nm).size());
        assertEquals("测试发生4.6级地震", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        assertTrue(rows(list).toString(), rows(list).containsAll(java.util.Arrays.asList("成都", "北京昌平")));
    }

    @Test
    public void clientIdIsBoundFromBeijingWhenNoPosition() throws Exception {
        getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-s"));
        // The position is kept in millionths of a degree, so 39907500 means 39.9075.
        assertEquals(39907500, AppState.currentPosition.getLatitudeE6());
        waitFor(() -> server.received("bindUserAction").toString().contains("cid-s"));
        Intent started;
        // Skips started services of other classes, stopping at the first EarthquakeService intent
        // or the end of the queue.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !EarthquakeService.class.getName().equals(started.getComponent().getClassName())) { }
        assertEquals("bindcid", started.getStringExtra("action"));
        Robolectric.buildService(EarthquakeService.class, started).create().startCommand(0, 1);
        waitFor(() -> server.received("bind").toString().contains("cid-s"));
    }

    @Test
    public void updateResultShowsToast() {
        getui(new Intent().putExtra("action", 10003).putExtra("result", 0));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}

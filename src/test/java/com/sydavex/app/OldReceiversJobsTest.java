/*
 * Sends broadcasts to the older push and power receivers the way the push SDK or the system would,
 * then checks the effects: notifications, stored quakes, the bound client id, toasts and started
 * services. setUp clears the static position and service handler, then starts the local
 * QuakeServer and the notifier thread, since the receivers pass work to that thread and to
 * EarthquakeService. nextService idles the main looper and then drains started-service intents
 * until one targets EarthquakeService, skipping any others in the queue.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.database.EarthquakeDao;
import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;

import com.sydavex.app.activity.SplashActivity;
import com.sydavex.app.service.EarthquakeService;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/** Older push and power receivers (issue 15), each sent its broadcast as Getui or Android would. */
@RunWith(RobolectricTestRunner.class)
public class OldReceiversJobsTest {
    /**
     * The action the push SDK broadcasts with; each test picks the message kind through the
     * integer action extra: 10001 for a payload, 10002 for a client id and 10003 for an update
     * result.
     */
    static final String GETUI = "com.igexin.sdk.action.QuakeAlertPushApp";
    Application app;
    QuakeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.resetStores();
        // With no current position and no service handler, each test starts with no known location
        // and no running service.
        AppState.currentPosition = null;
        EarthquakeService.handler = null;
        server = TestHost.startServer("stubs/server/quakes.json");
        // 应用已在运行 (SplashActivity 启动了通知线程)
        TestHost.startNotifier(app);
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
    }

    Intent nextService() {
        // Idles first so receivers that start services on the main looper have done so.
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedService call removes one intent, and null means the queue is empty,
        // so the loop always stops.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(EarthquakeService.class.getName())) return i;
        }
        return null;
    }

    static byte[] quake(String eqid, double mag, double lat, double lng, String province, String name) throws Exception {
        // The quake is sent as the bytes of a JSON object, the payload form the receiver reads.
        return new JSONObject().put("eqid", eqid).put("time", System.currentTimeMillis()).put("loc_province", province)
                .put("loc_name", name).put("latitude", lat).put("longitude", lng).put("mag", mag).put("depth", 10)
                .put("url", "http://quake.example/" + eqid).put("eq_type", "CC").toString().getBytes();
    }

    @Test
    public void payloadReceiverQuakeIsNotifiedAndStored() throws Exception {
        // 其他类型的消息被丢弃，之后的推送照常
        app.sendBroadcast(new Intent(GETUI).putExtra("action", 10001).putExtra("payload",
                new JSONObject(new String(quake("eq0", 5.5, 40.22, 116.23, "北京", "北京市昌平区"))).put("message_type", "other").toString().getBytes()));
        app.sendBroadcast(new Intent(GETUI).putExtra("action", 10001)
                .putExtra("payload", quake("eq1", 5.5, 40.22, 116.23, "北京", "北京市昌平区")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentTitle().toString().contains("北京"));
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);   // 默认设置: 震动提醒
        // The stored quake comes back with its latitude in the intensity field, as the 40.22
        // assertion shows.
        List<Earthquake> stored = new EarthquakeDao(app).queryEarthquakes(1, "CEIC");
        assertEquals(1, stored.size());
        assertEquals("eq1", stored.get(0).id);
        assertEquals(40.22, stored.get(0).intensity, 1e-4);
        assertEquals("北京市昌平区", stored.get(0).title);
    }

    @Test
    public void payloadReceiverClientIdIsStoredAndBound() throws Exception {
        app.sendBroadcast(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-old"));
        waitFor(() -> !server.received("bindUserAction").isEmpty());
        assertEquals("cid-old", PropertyStore.getInstance(app).getProperty("cid"));
        assertEquals("cid-old", server.received("bindUserAction").get(0).getString("cid"));
        Intent[] bind = new Intent[1];
        waitFor(() -> (bind[0] = nextService()) != null);
        assertEquals("bindcid", bind[0].getStringExtra("action"));
        // Robolectric records started services without running them, so the service is built by
        // hand from the bindcid intent to make it send its own bind request.
        Robolectric.buildService(EarthquakeService.class, bind[0]).create().startCommand(0, 1);
        waitFor(() -> !server.received("bind").isEmpty());
        assertEquals("cid-old", server.received("bind").get(0).getString("cid"));
    }

    @Test
    public void updateResultShowsToastOnlyWhenLatest() {
        // A result of 1 shows no toast; only a result of 0 shows the up-to-date toast.
        app.sendBroadcast(new Intent(GETUI).putExtra("action", 10003).putExtra("result", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(GETUI).putExtra("action", 10003).putExtra("result", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryReceiverStartsServiceOnPowerChanges() {
        // Each power change starts EarthquakeService with its own action string.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("powerConnected", nextService().getStringExtra("action"));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals("powerDisconnected", nextService().getStringExtra("action"));
    }

    @Test
    public void autoStartOnBootOpensSplash() {
        // Boot must open SplashActivity with FLAG_ACTIVITY_NEW_TASK, as any activity started from
        // a receiver needs, and start no EarthquakeService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(nextService());
    }
}

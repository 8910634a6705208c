/*
 * Drives EarthquakeService as Android would: broadcasts reach its receivers on the main looper,
 * the start intents they queue go to one service controller, and sensor readings are pushed
 * through the shadow sensor manager. The tests check four things. Charging switches the
 * accelerometer and orientation listeners and a wake lock on and off. Only a strong rise in
 * acceleration, on a phone lying level long enough, is uploaded, at most once per 15 s. Bind
 * requests and the user id reach the server.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.database.PropertyStore;
import app.earthquake.model.AppConfig;

import com.sydavex.app.service.EarthquakeService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import server.QuakeServer;

/**
 * EarthquakeService (issue 11): charger, shake upload, bind and user id, through the Android host.
 * The service package is instrumented so that its System.currentTimeMillis() follows the host's
 * SystemClock, which idling the main looper advances (it starts near 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sydavex.app.service")
public class ShakeServiceJobsTest {
    Application app;
    QuakeServer server;
    /**
     * Shadow of the sensor manager: it records which listener is registered on which sensor and
     * delivers the events the test builds.
     */
    ShadowSensorManager sensors;
    Sensor accel, orient;
    ServiceController<EarthquakeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static singletons, the service's handler and the uid outlive a single test, so they are
        // cleared before any service is created.
        TestHost.resetStores();
        EarthquakeService.handler = null;
        AppConfig.uid = null;
        server = TestHost.startServer("stubs/server/quakes.json");
        // SDK 35 without privileges: no IMEI, the ANDROID_ID instead
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // 如同 SplashActivity 启动通知线程
        TestHost.startNotifier(app);
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
    }

    /** Broadcast as Android does, then run the service commands it started, as the system would. */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        runStarted();
    }

    /**
     * Idling first lets receivers run and queue their startService calls. The loop then drains
     * every queued start, skips those not aimed at EarthquakeService, and builds the controller on
     * the first one if start() has not.
     */
    void runStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(EarthquakeService.class.getName())) {
                if (service == null) service = Robolectric.buildService(EarthquakeService.class, i).create();
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    void start() {
        // create() runs onCreate; runStarted then hands any start queued meanwhile to this same
        // controller instead of building a second one.
        service = Robolectric.buildService(EarthquakeService.class).create();
        runStarted();
    }

    boolean sensing() {
        // True only when both sensors carry the service's listener and the newest wake lock is
        // still held.
        return sensors.hasListener(EarthquakeService.sensorListener, accel)
                && sensors.hasListener(EarthquakeService.sensorListener, orient)
                && ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    void accel(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    void orient(float pitch, float roll) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orient)
                .setValues(new float[] {0, pitch, roll}).setTimestamp(System.nanoTime()).build());
    }

    /** Plugged in, the phone lies at (pitch, roll) for 16 s, at rest (z = g). */
    void lieCharging(float pitch, float roll) {
        start();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The rest reading: 9.75 on z is the baseline a later jolt is measured against.
        accel(0, 0, 9.75f);
        orient(pitch, roll);
        // The pose is reported again 16 s after the first report, so it has been held long enough;
        // weakJoltOrJoltBeforeLevelFor10sUploadsNothing shows that 9 s is not.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        orient(pitch, roll);
    }

    /** Binds a cid and waits for it at the server: the service thread has handled all before it. */
    void bind(String cid) throws Exception {
        service.withIntent(new Intent(app, EarthquakeService.class).putExtra("action", "bindcid")
                .putExtra("cid", cid)).startCommand(0, 2);
        waitFor(() -> server.received("bind").size() > 0
                && server.received("bind").get(server.received("bind").size() - 1).getString("cid").equals(cid));
    }

    @Test
    public void chargerOnTurnsSensorsOnAndOffAgain() {
        start();
        assertFalse(sensors.hasListener(EarthquakeService.sensorListener));
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(sensing());
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(sensors.hasListener(EarthquakeService.sensorListener));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 充电时服务被销毁: 传感器也随之注销
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // destroy() runs while still charging, so the listeners must go on destroy without any
        // disconnect broadcast.
        service.destroy();
        assertFalse(sensors.hasListener(EarthquakeService.sensorListener));
    }

    @Test
    public void chargerAlreadyPluggedAtStartAndThenUnplugged() {
        // A sticky ACTION_BATTERY_CHANGED with EXTRA_PLUGGED set to USB means the charger is in
        // before the service starts. No POWER_CONNECTED follows, so sensing here comes from that
        // plug state alone.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        start();
        assertTrue(sensing());
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(sensors.hasListener(EarthquakeService.sensorListener));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void levelPhoneJoltedUploadsReadings() throws Exception {
        lieCharging(2, -3);
        // Against the rest reading (0, 0, 9.75), this jolt differs by 0.5, -0.25 and 4.5. The
        // upload carries 0.5, 0.25 and 4.5, so y is sent as a size without its sign.
        accel(0.5f, -0.25f, 14.25f);
        waitFor(() -> server.received("upload").size() == 1);
        JSONObject up = server.received("upload").get(0);
        assertEquals("/api.do", up.getString("path"));
        assertEquals(0.5, up.getJSONObject("x").getDouble("mag"), 1e-6);
        assertEquals(0.25, up.getJSONObject("y").getDouble("mag"), 1e-6);
        assertEquals(4.5, up.getJSONObject("z").getDouble("mag"), 1e-6);
        assertEquals("mobile", up.getString("type"));
    }

    @Test
    public void tiltedPhoneJoltedUploadsNothing() throws Exception {
        // A pitch of 35 counts as tilted, while 2 and -3 in the test above count as level.
        lieCharging(35, 0);
        accel(0, 0, 15f);
        // The bind works as a barrier: once it reaches the server, an upload queued before it
        // would already have arrived, so zero uploads is a real result.
        bind("after-jolt");
        assertEquals(0, server.received("upload").size());
    }

    @Test
    public void twoJoltsWithin15sUploadOnce() throws Exception {
        lieCharging(0, 0);
        accel(0, 0, 14.25f);
        // Back to rest between jolts, so each 14.25 follows a 9.75 reading; the second jolt, 5 s
        // after the first, is dropped.
        accel(0, 0, 9.75f);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        accel(0, 0, 14.25f);
        bind("after-second");
        assertEquals(1, server.received("upload").size());
        // 15 s after the first, a jolt is sent again
        accel(0, 0, 9.75f);
        // 5 s plus 11 s puts this jolt 16 s after the first, past the 15 s window, so it is
        // uploaded.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        accel(0, 0, 14.25f);
        waitFor(() -> server.received("upload").size() == 2);
    }

    @Test
    public void weakJoltOrJoltBeforeLevelFor10sUploadsNothing() throws Exception {
        start();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        accel(0, 0, 9.75f);
        orient(0, 0);
        // Level for only 9 s when the strong jolt arrives, so nothing is sent.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        orient(0, 0);
        accel(0, 0, 14.25f);
        accel(0, 0, 9.75f);
        // Another 8 s makes the pose 17 s old, level long enough. The rise is now only 12.25 -
        // 9.75 = 2.5, too small where 4.5 was enough.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        orient(0, 0);
        accel(0, 0, 12.25f);
        bind("after-weak");
        assertEquals(0, server.received("upload").size());
    }

    @Test
    public void bindcidRightAfterStartPostsBind() throws Exception {
        // The bind intent is the very first start command, delivered without runStarted, so a bind
        // must be handled even before any other work.
        service = Robolectric.buildService(EarthquakeService.class, new Intent(app, EarthquakeService.class)
                .putExtra("action", "bindcid").putExtra("cid", "cid-7")).create().startCommand(0, 1);
        waitFor(() -> server.received("bind").size() == 1);
        assertEquals("cid-7", server.received("bind").get(0).getString("cid"));
        assertEquals("/api.do", server.received("bind").get(0).getString("path"));
    }

    @Test
    public void userIdIsMadeOnceAndKeptAcrossStarts() throws Exception {
        start();
        waitFor(() -> PropertyStore.getInstance(app).getProperty("uid") != null);
        String uid = (String) PropertyStore.getInstance(app).getProperty("uid");
        // The middle part is the ANDROID_ID set in setUp, because reading the phone state is
        // denied there.
        assertTrue(uid, uid.matches("A-9774d56d682e549c-\\d+"));
        service.destroy();
        // Clearing the in-memory uid leaves only the stored one, so the second start must read it
        // back rather than make a new one.
        AppConfig.uid = null;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        start();
        waitFor(() -> AppConfig.uid != null);
        assertEquals(uid, AppConfig.uid);
        assertEquals(uid, PropertyStore.getInstance(app).getProperty("uid"));
        bind("cid-9");
        // The bind sends the same uid, so the kept id is also the one the server receives.
        assertEquals(uid, server.received("bind").get(0).getString("uid"));
    }
}

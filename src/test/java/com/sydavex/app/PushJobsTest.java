/*
 * Runs the push path from end to end: SplashActivity is built with the privacy prompt already
 * passed so it starts the notifier thread, and each test then registers the push client, delivers
 * payloads through PushManager.sendPayload, and checks notifications, stored quakes, notices and
 * dialogs. push moves the main looper clock one second before each payload and idles after it, so
 * messages arrive in order at distinct times. Helpers find notifications by exact title, list
 * stored ids newest first, and treat a notification as loud when it has a sound and the default
 * vibration. The server starts with no quakes, so every stored quake comes from a push.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import app.database.EarthquakeDao;
import app.database.NoticeDao;
import app.database.PropertyStore;
import app.earthquake.model.Announcement;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;

import com.igexin.sdk.PushManager;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.NoticeActivity;
import com.sydavex.app.activity.NoticeDetailActivity;
import com.sydavex.app.activity.SplashActivity;
import com.sydavex.app.service.EarthquakeService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.QuakeServer;

/** 推送：个推 cid、推送的地震、震感提示、公告、无效消息（用户位置为默认的北京 39.92, 116.46） */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    Application app;
    QuakeServer server;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStores();
        // The static notification ids are cleared so each test starts with none recorded.
        EarthquakeNotifier.notifyIds.clear();
        AppState.appContext = null;
        MainActivity.instance = null;
        EarthDetailActivity.instance = null;
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = TestHost.startServer(new JSONArray());
        // 打开应用：启动页启动通知线程
        app.getSharedPreferences("earthquake_sp", Context.MODE_PRIVATE).edit().putBoolean("needprivacy", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Setup waits until the app reports itself initialized, so pushes never arrive before the
        // notifier thread is ready.
        waitFor(() -> AppState.initialized.get());
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
    }

    interface Probe<T> { T get() throws Exception; }

    /** 时钟每次走一秒，直到 probe 有结果 */
    <T> T waitClock(Probe<T> probe) throws Exception {
        // Up to 600 rounds, each moving the main looper one second and sleeping 20 ms for
        // background threads, which covers ten minutes of app time; the test fails if the probe
        // still gives null.
        for (int i = 0; i < 600 && probe.get() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertNotNull(probe.get());
        return probe.get();
    }

    /** 已同意推送的用户：注册个推，等 cid 绑定完 */
    void initPush() throws Exception {
        // Registers with the push SDK; the app then binds the client id with the server, and the
        // wait holds until that request arrives.
        PushManager.getInstance().initialize(app);
        waitFor(() -> !server.received("bindUserAction").isEmpty());
    }

    JSONObject quake(String id, String province, String name, double lat, double lon, double mag) throws Exception {
        return new JSONObject().put("eqid", id).put("time", System.currentTimeMillis()).put("loc_province", province)
                .put("loc_name", name).put("latitude", lat).put("longitude", lon).put("mag", mag).put("depth", 10)
                .put("url", "http://news.example/" + id).put("eq_type", "M");
    }

    /** 个推服务器下发透传消息（每条隔一秒） */
    void push(Object payload) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // sendPayload must return true; the payload is sent as UTF-8 bytes of the object's text.
        assertTrue(PushManager.getInstance().sendPayload(app, payload.toString().getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf(nm).getAllNotifications();
    }

    Notification waitNotification(String title) throws Exception {
        waitFor(() -> find(title) != null);
        return find(title);
    }

    Notification find(String title) {
        for (Notification n : notifications()) {
            // Titles must match exactly, so a prefix or different magnitude never counts.
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        // Ids come out newest first, as in the custom push test where CC6, pushed after CC5, is
        // listed first.
        for (Earthquake e : new EarthquakeDao(app).queryEarthquakes(1, "CEIC")) ids.add(e.id);
        return ids;
    }

    boolean loud(Notification n) {
        return n.sound != null && (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
    }

    Dialog shownDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void clientIdIsStoredBoundAndBindServiceStarted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Accepting push in any dialog that has the next button; the bind service only starts
            // after the server has answered, so the wait checks both.
            if (d.findViewById(R.id.bt_next) != null) d.findViewById(R.id.bt_next).performClick(); // 同意开启推送
        }
        // 绑定服务在服务器应答之后才启动
        waitFor(() -> !server.received("bindUserAction").isEmpty() && shadowOf(app).peekNextStartedService() != null);
        String cid = PushManager.getInstance().getClientid(main);
        assertEquals(32, cid.length());
        assertEquals(cid, PropertyStore.getInstance(app).getProperty("cid"));
        JSONObject bind = server.received("bindUserAction").get(0);
        assertEquals(cid, bind.getString("cid"));
        // Latitude and longitude are sent as text of the default position.
        assertEquals("39.92", bind.getString("latitude"));
        assertEquals("116.46", bind.getString("longitude"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EarthquakeService.class.getName(), started.getComponent().getClassName());
        assertEquals("bindcid", started.getStringExtra("action"));
        assertEquals(cid, started.getStringExtra("cid"));
    }

    @Test
    public void nearStrongQuakeIsStoredListedAndAlertsInsistently() throws Exception {
        // Setting 3rd_getui to 1 lets MainActivity register the push client without any dialog
        // being tapped, as the bindUserAction wait shows.
        PropertyStore.getInstance(app).putProperty("3rd_getui", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !server.received("bindUserAction").isEmpty());
        push(quake("CC1", "河北", "河北唐山市古冶区", 39.63, 118.18, 5.5));

        Notification n = waitNotification("河北发生5.5级地震");
        assertTrue(loud(n));
        // A 5.5 quake about 150 km away must be loud and insistent and open the detail screen for
        // CC1.
        assertNotEquals(0, n.flags & Notification.FLAG_INSISTENT);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EarthDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CC1", ((Earthquake) open.getSerializableExtra("earthquake_info")).id);

        List<Earthquake> stored = new EarthquakeDao(app).queryEarthquakes(1, "CEIC");
        assertEquals(1, stored.size());
        assertEquals("CEIC", stored.get(0).serial);
        // The stored quake keeps latitude in intensity, longitude in depth and the depth as text
        // in source.
        assertEquals(39.63f, stored.get(0).intensity, 1e-4);
        assertEquals(118.18f, stored.get(0).depth, 1e-4);
        assertEquals("10.0", stored.get(0).source);
        waitFor(() -> main.homeFragment.adapter.getCount() == 1);
        assertEquals("CC1", ((Earthquake) main.homeFragment.adapter.getItem(0)).id);

        // 再来一条：先到的通知仍打开先到的地震
        push(quake("CC1B", "河北", "河北唐山市丰南区", 39.57, 118.08, 5.8));
        waitNotification("河北发生5.8级地震");
        assertEquals("CC1", ((Earthquake) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("earthquake_info")).id);
    }

    @Test
    public void farWeakQuakeGetsSilentNotification() throws Exception {
        initPush();
        push(quake("CC2", "云南", "云南大理州漾濞县", 25.67, 99.87, 3.5));
        Notification n = waitNotification("云南发生3.5级地震");
        // A far 3.5 quake gets only lights, no sound and no insistent flag, and is still stored.
        assertNull(n.sound);
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertEquals("[CC2]", storedIds().toString());

        push(quake("CC2B", "云南", "云南大理州宾川县", 25.83, 100.57, 3.6));
        waitNotification("云南发生3.6级地震");
        assertEquals("CC2", ((Earthquake) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("earthquake_info")).id);
    }

    @Test
    public void foreignQuakeIsDropped() throws Exception {
        initPush();
        // A quake in a foreign province is neither notified nor stored; the later Yunnan quake
        // shows the pipeline kept running.
        push(quake("CC3", "缅甸", "缅甸北部", 25.9, 98.2, 6.5));
        push(quake("CC4", "云南", "云南大理州漾濞县", 25.67, 99.87, 3.5));
        waitNotification("云南发生3.5级地震");
        assertEquals(1, notifications().size());
        assertEquals("[CC4]", storedIds().toString());
    }

    @Test
    public void caredForCityAndRemoteProvinceRules() throws Exception {
        initPush();
        PropertyStore.getInstance(app).putProperty("carecity", "大理");
        // With Dali as the cared-for city a 3.2 quake there is loud; the two following quakes
        // check the remote-province and other-province rules.
        push(quake("CC20", "云南", "云南大理州漾濞县", 25.67, 99.87, 3.2));    // 关心城市：3 级即提醒
        assertTrue(loud(waitNotification("云南发生3.2级地震")));
        push(quake("CC21", "新疆", "新疆喀什地区伽师县", 39.83, 77.21, 5.2)); // 边远省份：1000 km 外 5 级只静默通知
        assertFalse(loud(waitNotification("新疆发生5.2级地震")));
        push(quake("CC22", "四川", "四川甘孜州泸定县", 29.59, 102.08, 5.2));  // 其他省份：5 级即提醒
        assertTrue(loud(waitNotification("四川发生5.2级地震")));
    }

    @Test
    public void customPushUsesOwnMagnitudeAndDistance() throws Exception {
        initPush();
        PropertyStore store = PropertyStore.getInstance(app);
        // Custom push replaces the default rules with magnitude 4 and 700 km: CC5 is close but too
        // weak and only stored, CC6 at 627 km and 4.2 is loud but not insistent.
        store.putProperty("custompush", 1);
        store.putProperty("pmagrank", 4);
        store.putProperty("pushdis", 700);
        push(quake("CC5", "河北", "河北唐山市古冶区", 39.63, 118.18, 3.5)); // 150 km 但不到 4 级
        push(quake("CC6", "河南", "河南郑州市", 34.75, 113.62, 4.2));       // 627 km, 4.2 级
        Notification n = waitNotification("河南发生4.2级地震");
        assertTrue(loud(n));
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertEquals(1, notifications().size());
        assertEquals("[CC6, CC5]", storedIds().toString());
    }

    @Test
    public void alertFollowsSoundVibrateSettingsAndRingerMode() throws Exception {
        initPush();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With sound off a strong quake still vibrates and stays insistent; with the ringer
        // silent, even sound on leaves only lights.
        PropertyStore.getInstance(app).putProperty("sound", 0);
        push(quake("CC7", "河北", "河北唐山市古冶区", 39.63, 118.18, 5.5));
        Notification n = waitNotification("河北发生5.5级地震");
        assertNull(n.sound);
        assertNotEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNotEquals(0, n.flags & Notification.FLAG_INSISTENT);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        PropertyStore.getInstance(app).putProperty("sound", 1);
        push(quake("CC8", "河北", "河北唐山市丰南区", 39.6, 118.1, 4.8));
        n = waitNotification("河北发生4.8级地震");
        assertNull(n.sound);
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
    }

    @Test
    public void trembleSchedulesFeltPromptOnceADayWithinBands() throws Exception {
        initPush();
        // Tremble messages schedule a felt prompt: the first at 15 km is outside the distance band
        // and CC11 is a second one on the same day, so only CC10 prompts.
        push(quake("CC9", "北京", "北京朝阳区", 40.0, 116.6, 4.5).put("message_type", "tremble"));  // 15 km：不在距离段内
        // Taken just before CC10 is pushed, on the same clock the notification's when uses.
        long sent = SystemClock.uptimeMillis(); // 通知的 when 也走这个时钟
        push(quake("CC10", "河北", "河北唐山市古冶区", 39.63, 118.18, 4.5).put("message_type", "tremble"));
        push(quake("CC11", "河北", "河北唐山市丰南区", 39.6, 118.1, 4.6).put("message_type", "tremble")); // 同一天第二次
        Notification n = waitClock(() -> find("您感受到了吗"));
        assertTrue(n.when - sent >= 30000); // 100~200 km、4 级以上：30 秒后提示
        assertEquals("河北唐山市古冶区刚刚发生4.5级地震,您是否感受到晃动?", n.extras.getString(Notification.EXTRA_TEXT));
        // After another minute an ordinary quake arrives; only two notifications exist and only
        // CC4 is stored, so tremble quakes are never stored.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        push(quake("CC4", "云南", "云南大理州漾濞县", 25.67, 99.87, 3.5));
        waitNotification("云南发生3.5级地震");
        assertEquals(2, notifications().size());
        assertEquals("[CC4]", storedIds().toString());

        // Opening the prompt's intent shows the tremble dialog naming the place and magnitude.
        Robolectric.buildActivity(EarthDetailActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        Dialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertEquals("河北唐山市古冶区 发生4.5级地震",
                ((TextView) dialog.findViewById(R.id.tv_tremble_notice_location)).getText().toString());
    }

    @Test
    public void trembleWithDetailScreenInFrontOpensDialogThere() throws Exception {
        initPush();
        Earthquake shown = new Earthquake();
        shown.id = "CC12";
        shown.title = "河北唐山市古冶区";
        shown.region = "河北";
        shown.time = System.currentTimeMillis();
        // Fields follow the stored form, with latitude in intensity and longitude in depth.
        shown.intensity = 39.63f;
        shown.depth = 118.18f;
        shown.source = "10";
        shown.province = "M";
        Robolectric.buildActivity(EarthDetailActivity.class,
                new Intent(app, EarthDetailActivity.class).putExtra("earthquake_info", shown)).setup();
        push(quake("CC13", "河北", "河北唐山市丰南区", 39.6, 118.1, 4.6).put("message_type", "tremble"));
        // With the detail screen in front, a tremble opens the dialog there and posts no
        // notification.
        Dialog dialog = waitClock(() -> shownDialog() != null && shownDialog().isShowing() ? shownDialog() : null);
        assertEquals("河北唐山市丰南区 发生4.6级地震",
                ((TextView) dialog.findViewById(R.id.tv_tremble_notice_location)).getText().toString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushedNoticeIsStoredNotifiedAndShown() throws Exception {
        initPush();
        // A notice payload must be stored, notified with its content as text and listed with its
        // from value as the source.
        push(new JSONObject().put("action", "notice").put("title", "系统升级").put("content", "今晚 22 点升级服务器")
                .put("createtime", "1767225600000").put("from", "运维组"));
        Notification n = waitNotification("系统升级");
        assertEquals("今晚 22 点升级服务器", n.extras.getString(Notification.EXTRA_TEXT));
        List<Announcement> stored = new NoticeDao(app).loadNotices();
        assertEquals(1, stored.size());

        NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class, shadowOf(n.contentIntent).getSavedIntent())
                .setup().get();
        android.view.View item = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("系统升级", ((TextView) item.findViewById(R.id.post_item_title)).getText().toString());
        assertEquals("今晚 22 点升级服务器", ((TextView) item.findViewById(R.id.post_item_content)).getText().toString());
        assertEquals("来自:运维组", ((TextView) item.findViewById(R.id.post_item_from)).getText().toString());

        // The list opened from the notification starts the detail screen by itself, and both must
        // show the same time text.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, detailIntent).setup().get();
        assertEquals("系统升级", detail.titleView.getText().toString());
        assertEquals("今晚 22 点升级服务器", detail.contentView.getText().toString());
        assertEquals("来自:运维组", detail.fromView.getText().toString());
        assertEquals(((TextView) item.findViewById(R.id.post_item_time)).getText().toString(), detail.timeView.getText().toString());
    }

    @Test
    public void otherKindsAndMalformedPayloadsAreDropped() throws Exception {
        initPush();
        // Each of these is dropped: another message type, a quake with missing fields and a text
        // magnitude, text that is not JSON, a notice without title or content, and plain text; the
        // valid quake after them must be the only notification and the only stored row.
        push(quake("CC14", "河北", "河北唐山市古冶区", 39.63, 118.18, 5.5).put("message_type", "other"));
        push("{\"eqid\":\"CC15\",\"mag\":\"5.5\"}");
        push("eqid=CC16 not json");
        push("{\"action\":\"notice\",\"createtime\":\"1767225600000\"}");
        push("nothing for this app");
        push(quake("CC17", "云南", "云南大理州漾濞县", 25.67, 99.87, 3.5));
        waitNotification("云南发生3.5级地震");
        assertEquals(1, notifications().size());
        assertEquals("[CC17]", storedIds().toString());
        assertTrue(new NoticeDao(app).loadNotices().isEmpty());
    }
}

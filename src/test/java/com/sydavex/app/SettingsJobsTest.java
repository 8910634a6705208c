/*
 * Robolectric tests for the settings screen reached from the main screen's More tab, its value
 * pickers, the do-not-disturb screen and reset to defaults. setUp resets stores, starts the stub
 * QuakeServer and the notifier, walks More then Settings on a fresh MainActivity, and opens
 * SettingActivity from the captured intent. In the picker flow, picker() taps a row and builds the
 * started SelectValueActivity, choose() clicks an item, and back() passes the result to the
 * settings screen. The last started-for-result request is held in request, so each back() must
 * follow the picker() it pairs with. Assertions compare on-screen labels and visibility with
 * values in PropertyStore.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;

import com.sydavex.app.activity.DisturbModeActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.SelectValueActivity;
import com.sydavex.app.activity.SettingActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/** Issue 9: More → 设置 (SettingActivity, SelectValueActivity, DisturbModeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    Application app;
    PropertyStore store;
    QuakeServer server;
    /**
     * ctl and s are replaced each time open() rebuilds the settings screen.
     */
    ActivityController<SettingActivity> ctl;
    SettingActivity s;
    Intent settingIntent;
    /**
     * Written by picker() and read by back().
     */
    IntentForResult request;

    /**
     * ON, OFF and KEYS are parallel: index k pairs one switch's two views with its stored key, so
     * their orders must match.
     */
    static final int[] ON = {R.id.custom_on, R.id.sound_on, R.id.shaking_on, R.id.getui_on, R.id.magn_on};
    static final int[] OFF = {R.id.custom_off, R.id.sound_off, R.id.shaking_off, R.id.getui_off, R.id.magn_off};
    static final String[] KEYS = {"custompush", "sound", "vibrate", "3rd_getui", "mark"};

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.resetStores();
        MainActivity.instance = null;
        DisturbModeActivity.instance = null;
        AppState.appContext = app;
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);   // 触屏操作
        server = TestHost.startServer("stubs/server/quakes.json");
        // 如启动页: 通知线程写入新用户的默认设置
        TestHost.startNotifier(app);
        store = PropertyStore.getInstance(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_more).performClick();
        idle();
        main.findViewById(R.id.rl_setting).performClick();
        // The intent is read from the application's started activities and reused by open() to
        // rebuild the screen later.
        settingIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        open();
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
        // Assumes setUp got far enough to start the notifier.
        EarthquakeNotifier.getInstance().messageTarget.getLooper().quit();
    }

    void open() {
        ctl = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup();
        s = ctl.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row and opens the picker it starts. */
    SelectValueActivity picker(int row) {
        s.findViewById(row).performClick();
        request = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(SelectValueActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectValueActivity.class, request.intent).setup().get();
    }

    /** Hands the finished picker's result back to the settings screen. */
    void back(SelectValueActivity p) {
        assertTrue(p.isFinishing());
        shadowOf(s).receiveResult(request.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    void choose(SelectValueActivity p, int position) {
        // performItemClick returns false if no item click listener handled the click, which fails
        // the assert.
        assertTrue(shadowOf(p.listView).performItemClick(position));
        back(p);
    }

    List<String> items(SelectValueActivity p) {
        // Copies the adapter's items so a picker's list can be compared with a string-array
        // resource.
        String[] shown = new String[p.listView.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (String) p.listView.getAdapter().getItem(i);
        return Arrays.asList(shown);
    }

    @Test
    public void switchesToggleStoreAndComeBack() {
        // The custom push block starts hidden.
        assertFalse(shown(R.id.custom_setting_layout));
        boolean[] on = new boolean[5];
        // Whichever view of a switch is visible gets clicked, which flips it, so the loop works
        // from any starting state. The stored property is 1 for on and 0 for off.
        for (int k = 0; k < 5; k++) {
            boolean was = shown(ON[k]);
            assertNotEquals(was, shown(OFF[k]));
            s.findViewById(was ? ON[k] : OFF[k]).performClick();
            on[k] = !was;
            assertEquals(on[k], shown(ON[k]));
            assertEquals(!on[k], shown(OFF[k]));
            assertEquals(on[k] ? 1 : 0, store.getProperty(KEYS[k]));
        }
        assertTrue(shown(R.id.custom_setting_layout));
        // Turning custom push on reveals its block along with the magnitude and distance rows.
        assertTrue(shown(R.id.magnitude_Relative) && shown(R.id.distance_Relative));
        ctl.pause().stop().destroy();
        open();
        // A fresh SettingActivity must rebuild every switch from the stored values.
        for (int k = 0; k < 5; k++) assertEquals(KEYS[k], on[k], shown(ON[k]));
        assertTrue(shown(R.id.custom_setting_layout));
        s.findViewById(R.id.custom_on).performClick();
        assertFalse(shown(R.id.custom_setting_layout));
        assertEquals(0, store.getProperty("custompush"));
    }

    @Test
    public void pickersReturnTheirChoiceAndStoreTheMappedValue() {
        // Custom push starts off, so clicking its visible off view turns it on and makes the
        // magnitude and distance rows clickable.
        s.findViewById(R.id.custom_off).performClick();
        int[] rows = {R.id.magnitude_Relative, R.id.distance_Relative, R.id.rl_show_magn, R.id.rl_show_number, R.id.rl_show_date};
        int[] arrays = {R.array.mag_rank, R.array.push_distance, R.array.show_mag, R.array.show_number, R.array.show_date};
        int[] labels = {R.id.magnitude_num_textView, R.id.distance_num_textView, R.id.tv_show_magn_count,
                R.id.tv_show_number_count, R.id.tv_show_date_count};
        String[] keys = {"pmagrank", "pushdis", "showmagrank", "shownum", "showdate"};
        // pick and stored map list positions to stored values: mag_rank 2 gives 4, push_distance 0
        // gives Integer.MAX_VALUE, show_mag 1 gives 3, show_number 3 gives 150 and show_date 2
        // gives 7.
        int[] pick = {2, 0, 1, 3, 2};
        Object[] stored = {4, Integer.MAX_VALUE, 3, 150, 7};
        for (int k = 0; k < 5; k++) {
            SelectValueActivity p = picker(rows[k]);
            // Each row starts its picker with its index in rows as the request code.
            assertEquals(k, request.requestCode);
            List<String> list = Arrays.asList(s.getResources().getStringArray(arrays[k]));
            assertEquals(list, items(p));
            // 返回键不改变任何值
            String before = text(labels[k]);
            Object old = store.getProperty(keys[k]);
            p.onBackPressed();
            back(p);
            assertEquals(before, text(labels[k]));
            assertEquals(old, store.getProperty(keys[k]));

            choose(picker(rows[k]), pick[k]);
            assertEquals(list.get(pick[k]), text(labels[k]));
            assertEquals(keys[k], stored[k], store.getProperty(keys[k]));
        }
    }

    @Test
    public void caredForPlaceComesFromProvinceThenCity() {
        // No place is set at first.
        assertEquals("无", text(R.id.tv_province_concerned));
        SelectValueActivity p = picker(R.id.rl_concerning);
        List<String> provinces = Arrays.asList(s.getResources().getStringArray(R.array.province_array));
        assertEquals(provinces, items(p));
        // A municipality such as 上海 is returned straight from the province list.
        choose(p, provinces.indexOf("上海"));     // 直辖市直接返回
        assertEquals("上海", text(R.id.tv_province_concerned));
        assertEquals("上海", store.getProperty("carecity"));

        p = picker(R.id.rl_concerning);
        // A province with cities stays in the same activity and swaps its list and title.
        shadowOf(p.listView).performItemClick(provinces.indexOf("四川"));
        assertFalse(p.isFinishing());
        assertEquals("选择城市", ((TextView) p.findViewById(R.id.toolbar_title_textView)).getText().toString());
        assertEquals(Arrays.asList("成都市", "绵阳市", "雅安市", "阿坝藏族羌族自治州", "甘孜藏族自治州", "凉山彝族自治州"), items(p));
        p.onBackPressed();                        // 返回省份列表
        assertFalse(p.isFinishing());
        assertEquals(provinces, items(p));
        shadowOf(p.listView).performItemClick(provinces.indexOf("四川"));
        choose(p, 0);
        // The label joins province and city and drops the trailing 市, so 四川 with 成都市 becomes "四川
        // 成都".
        assertEquals("四川 成都", text(R.id.tv_province_concerned));
        assertEquals("四川 成都", store.getProperty("carecity"));
    }

    DisturbModeActivity disturb() {
        s.findViewById(R.id.rl_disturb_model).performClick();
        // Started with a plain start, not for result; pausing ctl mimics the settings screen going
        // to the background.
        Intent i = shadowOf(s).getNextStartedActivity();
        ctl.pause();
        return Robolectric.buildActivity(DisturbModeActivity.class, i).setup().get();
    }

    void setTime(DisturbModeActivity d, int row, int h, int m) {
        d.findViewById(row).performClick();
        // The row opens a TimePickerDialog, which must be the latest dialog.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.updateTime(h, m);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Back on the do-not-disturb screen; returns to the settings screen once it has closed. */
    void leave(DisturbModeActivity d) throws Exception {
        d.onBackPressed();
        // Back triggers the upload, and the screen finishes only after it, so the test waits
        // rather than checking at once.
        waitFor(() -> d.isFinishing());
        // Resuming makes the settings screen re-read the stored do-not-disturb status.
        ctl.resume();
    }

    @Test
    public void disturbModeOnWithTimesThenOffIsSavedAfterServerOk() throws Exception {
        assertEquals("关", text(R.id.tv_disturb_switch_status));
        DisturbModeActivity d = disturb();
        assertTrue(d.offLayout.isShown() && !d.timeSettingLayout.isShown());
        d.offLayout.performClick();
        assertTrue(d.onLayout.isShown() && d.timeSettingLayout.isShown());
        // Default quiet hours run from 23:00 to 08:00.
        assertEquals("晚上11:00", d.startTimeText.getText().toString());
        assertEquals("早上08:00", d.endTimeText.getText().toString());
        setTime(d, R.id.disturb_start_time_layout, 22, 30);
        setTime(d, R.id.disturb_end_time_layout, 7, 5);
        assertEquals("晚上10:30", d.startTimeText.getText().toString());
        assertEquals("早上07:05", d.endTimeText.getText().toString());
        leave(d);
        JSONObject sent = server.received("uploadDisturbInfoAction").get(0);
        assertEquals("1", sent.getString("disturbFlag"));
        // Times are sent as HHmm-HHmm, so 22:30 to 07:05 becomes "2230-0705".
        assertEquals("2230-0705", sent.getString("disturbTimeRange"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Values are stored as strings, and only after the server answered; the failure test
        // checks the other case.
        assertEquals("1", store.getProperty("disturb_flag"));
        assertEquals("2230-0705", store.getProperty("disturb_time_range"));
        assertEquals("开", text(R.id.tv_disturb_switch_status));

        d = disturb();
        assertEquals("晚上10:30", d.startTimeText.getText().toString());
        d.onLayout.performClick();
        assertFalse(d.timeSettingLayout.isShown());
        leave(d);
        sent = server.received("uploadDisturbInfoAction").get(1);
        assertEquals("0", sent.getString("disturbFlag"));
        // Turning the mode off sends flag "0" but keeps the earlier range.
        assertEquals("2230-0705", sent.getString("disturbTimeRange"));
        assertEquals("0", store.getProperty("disturb_flag"));
        assertEquals("关", text(R.id.tv_disturb_switch_status));
    }

    @Test
    public void disturbModeUnchangedSendsNothingAndFailureStoresNothing() throws Exception {
        leave(disturb());
        // Leaving with nothing changed sends no upload.
        assertTrue(server.received("uploadDisturbInfoAction").isEmpty());
        // Nothing listens on port 1, so the upload fails.
        System.setProperty("quake.server", "http://127.0.0.1:1");   // 服务器连不上
        DisturbModeActivity d = disturb();
        d.offLayout.performClick();
        leave(d);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // On failure nothing is stored and the toast reports it.
        assertNull(store.getProperty("disturb_flag"));
        assertNull(store.getProperty("disturb_time_range"));
        assertEquals("关", text(R.id.tv_disturb_switch_status));
    }

    String screen() {
        // Joins the six value labels and five visibility flags with '|', so one string comparison
        // covers the whole screen.
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.magnitude_num_textView, R.id.distance_num_textView, R.id.tv_province_concerned,
                R.id.tv_show_magn_count, R.id.tv_show_number_count, R.id.tv_show_date_count}) b.append(text(id)).append('|');
        for (int id : new int[]{R.id.custom_on, R.id.custom_setting_layout, R.id.sound_on, R.id.shaking_on, R.id.magn_on})
            b.append(shown(id)).append('|');
        return b.toString();
    }

    AlertDialog askReset() {
        s.findViewById(R.id.tv_setting_reset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The reset row must first show a confirm dialog with this text.
        assertEquals("是否恢复默认设置？", ((TextView) dialog.findViewById(R.id.dialog_content_text)).getText().toString());
        return dialog;
    }

    @Test
    public void resetAsksThenRestoresDefaultsOrKeepsAll() {
        String defaults = screen();
        // Indexes 0, 1, 2 and 4 are custom, sound, vibrate and mark; index 3, push, is left alone
        // because screen() does not show it.
        for (int k : new int[]{0, 1, 2, 4}) s.findViewById(shown(ON[k]) ? ON[k] : OFF[k]).performClick();
        choose(picker(R.id.rl_show_date), 0);
        choose(picker(R.id.distance_Relative), 3);
        choose(picker(R.id.rl_concerning), 0);
        String changed = screen();
        assertNotEquals(defaults, changed);

        AlertDialog dialog = askReset();
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(changed, screen());
        // Cancel keeps every change; show_date position 0 was stored as 1.
        assertEquals(1, store.getProperty("showdate"));

        dialog = askReset();
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(defaults, screen());
        // OK restores defaults, including showdate 30, pushdis 300 and an empty carecity.
        assertEquals(Arrays.asList(30, 300, ""), Arrays.asList(store.getProperty("showdate"),
                store.getProperty("pushdis"), store.getProperty("carecity")));
    }
}

/*
 * Drives the More tab and the felt report of MainActivity under Robolectric against a local
 * QuakeServer, covering the notice list, the about and privacy pages, and the report upload. setUp
 * resets the shared stores and static state, starts the server and the notifier thread, and only
 * then builds MainActivity, so each test starts from that one activity with its back end already
 * running. fromMore and report turn a tap into the next started Intent, and start checks that
 * intent's target class before building the screen from it. tearDown stops the server and quits
 * the notifier's looper so the next test can start a fresh one.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.NoticeDao;
import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;
import app.util.AppUtils;

import com.sydavex.app.activity.FeedbackActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.NoticeActivity;
import com.sydavex.app.activity.NoticeDetailActivity;
import com.sydavex.app.activity.PrivacyActivity;
import com.sydavex.app.activity.SettingAboutActivity;
import com.sydavex.app.activity.UploadActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/** Issue 10: notices, about, privacy pages (More tab) and the felt report (list tab). */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    Application app;
    PropertyStore store;
    QuakeServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.resetStores();
        // The static MainActivity reference is cleared so nothing built by an earlier test is
        // reached through it.
        MainActivity.instance = null;
        // Points the shared static context at this test's Application before any app code runs.
        AppState.appContext = app;
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        server = TestHost.startServer("stubs/server/quakes.json");
        TestHost.startNotifier(app);
        store = PropertyStore.getInstance(app);
        // Built last, after the stores, server and notifier exist, because the screen may read
        // them while it is set up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
        // Quits the looper behind the notifier's messageTarget handler, ending the thread started
        // in setUp so threads do not pile up across tests.
        EarthquakeNotifier.getInstance().messageTarget.getLooper().quit();
    }

    void idle() {
        // Runs every task already queued on the paused main looper, such as posted list updates,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view on the More tab and returns the screen it asks for. */
    Intent fromMore(int id) {
        // The More tab is opened first so the requested row can be tapped; getNextStartedActivity
        // removes the intent from the queue, so each call returns only what this tap started.
        main.findViewById(R.id.rl_more).performClick();
        idle();
        main.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent i, Class<T> type) {
        // Fails with the expected and actual class names when the tap opened a different screen,
        // before anything is built from the intent.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void addNotice(String title, String content, long time, String source) {
        ContentValues cv = new ContentValues();   // 列的对应关系与 NoticeDao 读取的一致
        cv.put("action", "notice");
        cv.put("title", title);
        cv.put("content", content);
        // createtime is stored as the decimal text of epoch milliseconds; the list test compares
        // the shown time with AppUtils.formatTime of the same long.
        cv.put("createtime", String.valueOf(time));
        cv.put("source", source);
        // Writes straight into the notice_info table, so an already open NoticeActivity only shows
        // the row after it next reloads.
        new NoticeDao(app).database.insert("notice_info", null, cv);
    }

    int noticeRows() {
        return new NoticeDao(app).loadNotices().size();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    void longPress(ListView list, int row) {
        View v = list.getChildAt(row);
        // Targets the row's centre: a row of width 400 at top 100 with height 80 gives x = 200 and
        // y = 140.
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper clock 1000 ms while the finger is down lets the platform's
        // long-press timeout fire before the up event ends the gesture.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void noticesListNewestFirstOpenAndDeleteOnLongPress() {
        // The same intent is used twice: first with an empty table, which must show the empty view
        // and its text, then after two rows are inserted.
        Intent i = fromMore(R.id.rl_notice);
        NoticeActivity empty = start(i, NoticeActivity.class);
        assertTrue(empty.emptyView.isShown());
        assertEquals("暂无公告", empty.emptyView.getText().toString());

        // The older notice has an empty source; the list shows it with the default source text, as
        // the assertions on the second row check.
        addNotice("旧公告", "旧内容", 1700000000000L, "");
        // One hour (3 600 000 ms) later than the first, so it must be the top row of the
        // newest-first list.
        addNotice("新公告", "新内容", 1700003600000L, "四川省地震局");
        NoticeActivity a = start(i, NoticeActivity.class);
        idle();
        assertFalse(a.emptyView.isShown());
        ListView list = a.listView;
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("新公告", text(first, R.id.post_item_title));
        assertEquals(AppUtils.formatTime(1700003600000L), text(first, R.id.post_item_time));
        assertEquals("新内容", text(first, R.id.post_item_content));
        assertEquals("来自:四川省地震局", text(first, R.id.post_item_from));
        assertEquals("旧公告", text(list.getChildAt(1), R.id.post_item_title));
        assertEquals("来自:中国地震台网", text(list.getChildAt(1), R.id.post_item_from));

        // An item click must open the detail screen with the same title, content and source text
        // as the row.
        shadowOf(list).performItemClick(0);
        NoticeDetailActivity d = start(shadowOf(a).getNextStartedActivity(), NoticeDetailActivity.class);
        assertEquals("新公告", text(d, R.id.toolbar_title_textView));
        assertEquals("新内容", text(d, R.id.tv_notice_content));
        assertEquals("来自:四川省地震局", text(d, R.id.tv_notice_from));

        // A long press must show the delete dialog and not the detail screen; cancelling closes
        // the dialog and keeps both rows in the table.
        longPress(list, 1);
        assertNull("长按不打开详情", shadowOf(a).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除公告？", text(ask.getWindow().getDecorView(), R.id.dialog_content_text));
        ask.findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, noticeRows());

        // Confirming deletes from both the table and the list; removing the last row brings the
        // empty view back.
        longPress(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertEquals(1, noticeRows());
        assertEquals(1, list.getChildCount());
        assertEquals("新公告", text(list.getChildAt(0), R.id.post_item_title));
        longPress(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(0, noticeRows());
        assertTrue(a.emptyView.isShown());

        // 删光后新的 intent 带来新公告：列表重新显示；别处又删掉它，再来 intent：列表不再留着它
        addNotice("又一条", "内容", 1700007200000L, "");
        // onNewIntent is called directly to make the open screen reload: a notice added after
        // everything was deleted appears, and a table emptied elsewhere leaves no rows.
        a.onNewIntent(new Intent());
        idle();
        assertEquals("又一条", text(list.getChildAt(0), R.id.post_item_title));
        new NoticeDao(app).database.delete("notice_info", null, null);
        a.onNewIntent(new Intent());
        idle();
        assertEquals(0, list.getChildCount());
    }

    Intent chosenLink(Activity a, int id) {
        // Links open through a chooser that wraps an ACTION_VIEW intent; the helper checks both
        // actions and returns the inner intent so callers only compare its URL.
        a.findViewById(id).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void aboutShowsVersionLinksFeedbackAndChecking() {
        SettingAboutActivity a = start(fromMore(R.id.rl_about), SettingAboutActivity.class);
        // The version text is also the update-check button, tapped at the end, which must toast
        // that a check is running.
        assertEquals("2.4.2.0", text(a, R.id.tv_ceic_version_checking));
        assertEquals("http://www.ceic.ac.cn", chosenLink(a, R.id.tv_ceic_href).getDataString());
        assertEquals("http://www.getui.com", chosenLink(a, R.id.tv_getui_href).getDataString());
        a.findViewById(R.id.tv_ceic_feedback).performClick();
        start(shadowOf(a).getNextStartedActivity(), FeedbackActivity.class);
        a.findViewById(R.id.tv_ceic_version_checking).performClick();
        assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinksOpenTheirPageAndBackCloses() {
        String[] urls = {"https://m.quakeapp.example/ewq/privacy", "https://m.quakeapp.example/ewq/thirdparties"};
        int[] links = {R.id.tv_to_privacy, R.id.tv_to_thirdparties};
        // Both links open PrivacyActivity; each pass checks the URL loaded into its WebView and
        // that the back button finishes the screen.
        for (int k = 0; k < 2; k++) {
            PrivacyActivity p = start(fromMore(links[k]), PrivacyActivity.class);
            assertEquals(urls[k], shadowOf((WebView) p.findViewById(R.id.web_view)).getLastLoadedUrl());
            p.findViewById(R.id.ibtn_back).performClick();
            assertTrue(p.isFinishing());
        }
    }

    UploadActivity report() {
        // The report button is on the main screen, and the helper returns the UploadActivity built
        // from the intent it starts.
        main.findViewById(R.id.iv_upload).performClick();
        return start(shadowOf(app).getNextStartedActivity(), UploadActivity.class);
    }

    @Test
    public void feltReportIsSentWithLevelFeelNoteAndPosition() throws Exception {
        // The client id and saved position are seeded before the screen opens; the upload must
        // carry them unchanged.
        store.putProperty("cid", "0123456789abcdef0123456789abcdef");
        store.putProperty("locationlat", 30.65);
        store.putProperty("locationlon", 104.06);
        UploadActivity u = report();
        String[] labels = {"无感", "轻微有感", "明显有感", "强烈有感"};
        int[] progress = {10, 30, 80, 50};
        for (int p : progress) {
            u.feelSeekBar.setProgress(p);
            // Progress maps to a level by bands with limits 20, 45 and 70: 10 gives 0, 30 gives 1,
            // 80 gives 3 and 50 gives 2, and the last value leaves level 2 for the upload.
            int level = p < 20 ? 0 : p < 45 ? 1 : p < 70 ? 2 : 3;
            assertEquals(level, u.level);
            assertEquals(labels[level], text(u, R.id.feel_change_textView));
        }
        TextView[] boxes = {u.customCheckBox1, u.customCheckBox2, u.customCheckBox3};
        // Each tap toggles the box's left drawable between checkDrawable and uncheckDrawable; all
        // three are checked, then the second is cleared, leaving the first and third.
        for (TextView b : boxes) {
            b.performClick();
            assertSame(u.checkDrawable, b.getCompoundDrawables()[0]);
        }
        boxes[1].performClick();
        assertSame(u.uncheckDrawable, boxes[1].getCompoundDrawables()[0]);
        StringBuilder note = new StringBuilder();
        // Builds a 250-character note from a repeating a to z; the server must get only its first
        // 200 characters.
        for (int i = 0; i < 250; i++) note.append((char) ('a' + i % 26));
        ((TextView) u.findViewById(R.id.upload_editText)).setText(note);
        u.commitButton.performClick();
        // The send runs off the main thread, so waitFor polls until the screen finishes after a
        // successful upload.
        waitFor(() -> u.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.received("uploadMagnitude").get(0);
        assertEquals(2, sent.getInt("level"));
        // feel is 5 with the first and third boxes checked.
        assertEquals(5, sent.getInt("feel"));
        assertEquals(note.substring(0, 200), sent.getString("recommand"));
        assertEquals("0123456789abcdef0123456789abcdef", sent.getString("cid"));
        assertEquals(30.65, sent.getDouble("latitude"), 1e-9);
        assertEquals(104.06, sent.getDouble("longitude"), 1e-9);
    }

    @Test
    public void feltReportOfflineSendsNothingAndServerFailureKeepsTheScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline: it toasts at once and
        // must send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        UploadActivity u = report();
        u.commitButton.performClick();
        assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
        // Sleeps and idles so that any send started in the background would have reached the
        // server before its log is checked.
        Thread.sleep(300);
        idle();
        assertTrue(server.received("uploadMagnitude").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 1 on the loopback address refuses connections, so the send fails and the screen
        // must stay open after the failure toast.
        System.setProperty("quake.server", "http://127.0.0.1:1");   // 服务器连不上
        u.commitButton.performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(u.isFinishing());
    }
}

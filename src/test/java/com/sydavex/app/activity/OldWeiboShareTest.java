/*
 * Robolectric tests for WeiboShareActivity. The screen builds its share text from an Earthquake
 * passed as an intent extra and posts it to Sina through StatusesApi or to Tencent through
 * WeiboAPI. The tests read the static StatusesApi.updates and WeiboAPI.posts lists, clearing them
 * in @Before. The default time zone is pinned to Asia/Shanghai before each test and restored after
 * it, so fixed epoch times print as fixed local times.
 */
package com.sydavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.model.Earthquake;

import com.sydavex.app.R;
import com.sydavex.app.TestHost;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.api.StatusesApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OldWeiboShareTest {
    Application app;
    PropertyStore store;
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshState() {
        TestHost.resetStores();
        app = RuntimeEnvironment.getApplication();
        store = PropertyStore.getInstance(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        StatusesApi.updates.clear();
        WeiboAPI.posts.clear();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The depth string goes into source and the type letter into province. Intensity 31.02 and
     * depth 103.37 are expected in the text as latitude 31.0 and longitude 103.4, rounded to one
     * decimal.
     */
    static Earthquake quake(String type, String depthMetres, long time) {
        Earthquake e = new Earthquake();
        e.magnitude = 5.5f;
        e.title = "四川汶川";
        e.intensity = 31.02f;
        e.depth = 103.37f;
        e.source = depthMetres;
        e.province = type;
        e.time = time;
        return e;
    }

    /**
     * Epoch milliseconds for 06:28 UTC, expected as 14点28分 in UTC+8.
     */
    static final long MAY12_1428 = 1210573680000L;

    WeiboShareActivity share(Earthquake e) {
        Intent i = new Intent(app, WeiboShareActivity.class).putExtra("earthquake_info", e);
        return Robolectric.buildActivity(WeiboShareActivity.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareTextTakesTheFormatOfTheQuake() {
        String place = "在四川汶川（纬度31.0度，经度103.4度）";
        // "M" gives the formal wording with depth: source "10000" (metres) prints as 10千米.
        assertEquals("中国地震台网正式测定：05月12日14点28分" + place + "发生5.5级地震，震源深度10千米。",
                text(share(quake("M", "10000", MAY12_1428)), R.id.report_msg));
        // "A" gives the automatic wording with 左右 and no depth line; source "300000" adds 深源.
        assertEquals("中国地震台网自动测定：05月12日14点28分" + place + "发生5.5级左右地震。",
                text(share(quake("A", "10000", MAY12_1428)), R.id.report_msg));
        assertEquals("中国地震台网自动测定：05月12日14点28分" + place + "发生5.5级左右深源地震。",
                text(share(quake("A", "300000", MAY12_1428)), R.id.report_msg));
    }

    @Test
    public void quakeJustAfterMidnightPrintsHourZero() {
        // Subtracting 14 h 13 min (51180000 ms) gives 00:15 local time, which must print with a
        // two-digit zero hour.
        long may12_0015 = MAY12_1428 - (14 * 60 + 13) * 60000L;
        assertTrue(text(share(quake("A", "10000", may12_0015)), R.id.report_msg).contains("05月12日00点15分"));
    }

    @Test
    public void sinaButtonBindsFirstThenSendsAndToastsTheAnswer() {
        WeiboShareActivity a = share(quake("M", "10000", MAY12_1428));
        // With no Sina account stored, sharing first opens BindAccountActivity for a result, and
        // nothing is posted yet.
        a.findViewById(R.id.share_to_weibo).performClick();
        Intent bind = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(StatusesApi.updates.isEmpty());

        store.putProperty("sina_account", "{\"nick\":\"小明\"}".getBytes());
        store.putProperty("sinatoken", "tok");
        // The account and token are stored before the result arrives, so the share that follows
        // the OK result can use them.
        shadowOf(a).receiveResult(bind, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok", StatusesApi.updates.get(0)[0]);
        assertEquals(text(a, R.id.report_msg), StatusesApi.updates.get(0)[1]);
        // Element 0 is the token, element 1 the shown text, and element 2 the quake's intensity
        // 31.02 as a string.
        assertEquals("31.02", StatusesApi.updates.get(0)[2]);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Without a token, a second click still adds an update (size 2), but the toast must report
        // failure.
        store.removeProperty("sinatoken");
        a.findViewById(R.id.share_to_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, StatusesApi.updates.size());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tencentButtonAuthorisesFirstThenPosts() {
        WeiboShareActivity a = share(quake("M", "10000", MAY12_1428));
        a.findViewById(R.id.share_to_tencent).performClick();
        // The first Tencent click waits for authorisation and posts nothing until the redirect
        // arrives.
        assertTrue(WeiboAPI.posts.isEmpty());
        OAuthV2AuthorizeWebView.pending.redirect("http://localhost/#access_token=qq&expires_in=3600&name=tx");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("qq", WeiboAPI.posts.get(0)[0]);
        assertEquals(text(a, R.id.report_msg), WeiboAPI.posts.get(0)[1]);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // With pending cleared, a second click must post straight away with the saved account and
        // must open no new authorisation.
        OAuthV2AuthorizeWebView.pending = null;
        a.findViewById(R.id.share_to_tencent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(OAuthV2AuthorizeWebView.pending);
        assertEquals(2, WeiboAPI.posts.size());
    }

}

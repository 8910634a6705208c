/*
 * Robolectric tests for the Sina share screen and the account binding screen. b.d.b.a.h.j.f.sent
 * keeps each message the share client sends, as {appKey, text}, and WXAPIFactory.sent keeps WeChat
 * requests. Both are static lists that outlive a test, so they are cleared first. Client responses
 * reach ShareActivity as new intents carrying f.RESP_ERRCODE, which f.c turns into an error code
 * for the screen.
 */
package com.sydavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.database.PropertyStore;

import com.sydavex.app.R;
import com.sydavex.app.TestHost;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldShareScreensTest {
    Application app;
    PropertyStore store;

    @Before
    public void freshState() {
        TestHost.resetStores();
        app = RuntimeEnvironment.getApplication();
        store = PropertyStore.getInstance(app);
        // Cleared so that index 0 is the first message of the current test.
        b.d.b.a.h.j.f.sent.clear();
        WXAPIFactory.sent.clear();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareActivityRegistersSendsHandlesResponseAndCancels() {
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity a = c.get();
        // f.e() sets registered only when the app key is not null, so this also proves that a key
        // was passed.
        assertTrue(ShareActivity.getShareClient(a).registered);
        assertEquals("2045436852", ShareActivity.getShareClient(a).appKey);
        a.findViewById(R.id.btn_share_send_sina).performClick();
        // f.a stores {appKey, text}, so element 1 is the sent text, expected to be the app name.
        assertEquals(a.getString(R.string.app_name), b.d.b.a.h.j.f.sent.get(0)[1]);
        // newIntent delivers the intent to the running activity: error code 0 must toast success
        // and 1 must toast failure.
        c.newIntent(new Intent().putExtra(b.d.b.a.h.j.f.RESP_ERRCODE, 0));
        assertEquals(a.getString(R.string.shareSucceedMsg), ShadowToast.getTextOfLatestToast());
        c.newIntent(new Intent().putExtra(b.d.b.a.h.j.f.RESP_ERRCODE, 1));
        assertEquals(a.getString(R.string.shareFailMsg), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_share_cance_sina).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bindAccountShowsUnbindsAndBindsSinaAndWeixin() {
        // A stored name and token make the screen start out bound, with its button reading unbind.
        store.putProperty("sinaname", "老王");
        store.putProperty("sinatoken", "old");
        BindAccountActivity a = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        assertEquals("老王", text(a, R.id.tv_sina_name));
        assertEquals("解除绑定", text(a, R.id.btn_sina));

        a.findViewById(R.id.btn_sina).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否解除绑定？", ((TextView) dialog.getWindow().findViewById(R.id.dialog_content_text)).getText().toString());
        // Confirming the dialog sets sinaname to the empty string but removes sinatoken
        // altogether, as the two checks below expect.
        dialog.getWindow().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals("", store.getProperty("sinaname"));
        assertNull(store.getProperty("sinatoken"));
        assertEquals("", text(a, R.id.tv_sina_name));
        assertEquals("绑定", text(a, R.id.btn_sina));

        // Now unbound, the same button starts an authorisation for a result, carrying the app key.
        a.findViewById(R.id.btn_sina).performClick();
        Intent auth = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("2045436852", auth.getStringExtra("appKey"));
        Intent answer = new Intent().putExtra("access_token", "t1").putExtra("uid", "42").putExtra("userName", "小明");
        // Feeds back an OK result with token, uid and user name; the looper is idled next so that
        // posted handling finishes before the checks.
        shadowOf(a).receiveResult(auth, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", text(a, R.id.tv_sina_name));
        assertEquals("小明", store.getProperty("sinaname"));
        assertEquals("t1", store.getProperty("sinatoken"));
        // Besides the name and the token, a successful bind also writes sina_account.
        assertNotNull(store.getProperty("sina_account"));

        a.findViewById(R.id.btn_weixin).performClick();
        // The WeChat button must send a SendAuth request with the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sent.get(0)).scope);
    }
}

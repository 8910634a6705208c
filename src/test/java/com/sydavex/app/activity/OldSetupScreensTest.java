/*
 * Robolectric tests for the setup screen and its picker screens. Each test clears the stores,
 * seeds PropertyStore keys, builds an activity and clicks its views. It then checks the shown
 * texts, the drawable colours, the stored values and the started intents. Whether a toggle is on
 * is judged by comparing an ImageView's GradientDrawable fill colour with the colour of the
 * button_on drawable. The Tencent login is finished by handing a redirect address to
 * OAuthV2AuthorizeWebView.pending.
 */
package com.sydavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;


import app.database.PropertyStore;

import com.igexin.getuiext.service.GetuiExtService;
import com.sydavex.app.R;
import com.sydavex.app.TestHost;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;
import com.tencent.weibo.sdk.android.component.OAuthV2AuthorizeWebView;
import com.tencent.weibo.sdk.android.model.AccountModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldSetupScreensTest {
    Application app;
    PropertyStore store;

    @Before
    public void freshStore() {
        // Runs before getInstance so the store the test takes is the one left by the reset; the
        // defaults test further down expects nothing stored.
        TestHost.resetStores();
        app = RuntimeEnvironment.getApplication();
        store = PropertyStore.getInstance(app);
    }

    SetupActivity startSetup() {
        // setup() takes the activity through create, start and resume, so onCreate has read the
        // store before the test looks at any view.
        return Robolectric.buildActivity(SetupActivity.class, new Intent(app, SetupActivity.class)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the solid fill of the view's drawable through getColor().getDefaultColor(); the casts
     * throw if the view is not an ImageView holding a GradientDrawable.
     */
    static int color(Activity a, int id) {
        return ((GradientDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    /**
     * Reference colour for a switched-on toggle, read from the button_on resource rather than
     * written as a number.
     */
    static int onColor(Activity a) {
        return ((GradientDrawable) a.getDrawable(R.drawable.button_on)).getColor().getDefaultColor();
    }

    @Test
    public void setupShowsStoredValuesAndAccounts() {
        store.putProperty("shownumber", 50);
        store.putProperty("magnumber", 4);
        store.putProperty("magsetup", 5);
        store.putProperty("distancesetup", 3000);
        // shakestyle 0 is stored and soundstyle is left unset, so one toggle is expected off and
        // the other on.
        store.putProperty("shakestyle", 0);
        // The Sina account is stored as the bytes of a JSON object, and the screen is expected to
        // show its nick field.
        store.putProperty("sina_account", "{\"nick\":\"小明\"}".getBytes());
        // The expiry passed is the current time plus 60000 ms.
        SharePersistent.getInstance().saveAccount(app,
                new AccountModel("tok", System.currentTimeMillis() + 60000, "老王"));
        SetupActivity a = startSetup();
        assertEquals("50", text(a, R.id.show_num));
        assertEquals("4", text(a, R.id.show_mag_num));
        assertEquals("5", text(a, R.id.mag_show_num));
        assertEquals("3000", text(a, R.id.distance_show_num));
        // Stored 0 means off, so the shake button must not carry the on colour; the sound button,
        // with nothing stored, must.
        assertTrue(color(a, R.id.btn_shake) != onColor(a));
        assertEquals(onColor(a), color(a, R.id.btn_sound));
        assertEquals("小明", text(a, R.id.sina_user_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unbind_sina_weibo).getVisibility());
        assertEquals("老王", text(a, R.id.tencent_user_name));
        // With a Tencent account saved, the bind row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.bind_tencent_weibo).getVisibility());
    }

    @Test
    public void toggleButtonsSwitchBackOnSecondTap() {
        SetupActivity a = startSetup();
        // The store is fresh, so shake starts on: the first tap stores 0 and the second stores 1
        // and repaints the button in the on colour.
        a.findViewById(R.id.btn_shake).performClick();
        assertEquals(0, store.getProperty("shakestyle"));
        a.findViewById(R.id.btn_shake).performClick();
        assertEquals(1, store.getProperty("shakestyle"));
        assertEquals(onColor(a), color(a, R.id.btn_shake));
        // Sound behaves the same way from its unset default: 1 → 0 → 1.
        a.findViewById(R.id.btn_sound).performClick();
        assertEquals(0, store.getProperty("soundstyle"));
        assertTrue(color(a, R.id.btn_sound) != onColor(a));
        a.findViewById(R.id.btn_sound).performClick();
        assertEquals(1, store.getProperty("soundstyle"));
    }

    @Test
    public void rowsOpenTheirScreensAndUpdateAsksGetuiExt() {
        SetupActivity a = startSetup();
        // rows[i] is clicked and must start screens[i], so the two arrays must stay the same
        // length and order.
        int[] rows = { R.id.linearlayout_show_number, R.id.linearlayout_show_mag, R.id.linearlayout_mag_show_num,
                R.id.linearlayout_distance_show_num, R.id.linearlayout_version, R.id.btn_sina_bind };
        Class<?>[] screens = { NumberSetupActivity.class, MagSetupActivity.class, MagShowSetupActivity.class,
                DistanceShowSetupActivity.class, VersionActivity.class, BindAccountActivity.class };
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The update row starts a service, not an activity, so it is read from the started-service
        // queue.
        a.findViewById(R.id.linearlayout_update).performClick();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(GetuiExtService.class.getName(), check.getComponent().getClassName());
        assertEquals("update", check.getStringExtra("action"));
        assertEquals(app.getPackageName(), check.getStringExtra("pkgName"));
        // manual defaults to false here, so the check only passes if the screen sets the extra to
        // true.
        assertTrue(check.getBooleanExtra("manual", false));
    }

    @Test
    public void accountsBindAndLogOut() {
        store.putProperty("sina_account", "{\"nick\":\"小明\"}".getBytes());
        SetupActivity a = startSetup();
        // Logging out of Sina removes the sina_account key entirely and shows the bind row again.
        a.findViewById(R.id.btn_sina_logout).performClick();
        assertNull(store.getProperty("sina_account"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bind_sina_weibo).getVisibility());

        a.findViewById(R.id.btn_tencent_bind).performClick();
        // Finishes the Tencent login by handing the waiting authorise view a redirect whose
        // fragment carries the token, its lifetime and the name "tx".
        OAuthV2AuthorizeWebView.pending.redirect("http://localhost/#access_token=abc&expires_in=3600&name=tx");
        assertEquals("tx", text(a, R.id.tencent_user_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unbind_tencent_weibo).getVisibility());
        a.findViewById(R.id.btn_tencent_logout).performClick();
        // After the Tencent logout a saved account is still returned, but its access token is the
        // empty string.
        assertEquals("", SharePersistent.getInstance().getAccount(app).getAccessToken());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bind_tencent_weibo).getVisibility());
    }

    @Test
    public void pickersCheckStoredValueStoreTappedAndClose() {
        // Each row holds the activity, the store key, the seeded value, the radio expected to be
        // checked, the radio to tap, and the value expected after the tap. For example, magnumber
        // 5 must check mag_button4, and tapping mag_button1 must store 2.
        Object[][] cases = {
                { MagSetupActivity.class, "magnumber", 5, R.id.mag_button4, R.id.mag_button1, 2 },
                { MagShowSetupActivity.class, "magsetup", 7, R.id.mag_button6, R.id.mag_button3, 4 },
                { NumberSetupActivity.class, "shownumber", 20, R.id.num_button2, R.id.num_button5, 200 },
                { DistanceShowSetupActivity.class, "distancesetup", 5000, R.id.distance_button5, R.id.distance_button1, 1000 } };
        for (Object[] c : cases) {
            // Seeded before the activity is built, so onCreate sees it when it picks the checked
            // button.
            store.putProperty((String) c[1], c[2]);
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
            assertTrue(c[1] + " checked", ((RadioButton) a.findViewById((Integer) c[3])).isChecked());
            a.findViewById((Integer) c[4]).performClick();
            assertEquals(c[5], store.getProperty((String) c[1]));
            // A tap both stores the value and closes the picker.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void pickersWithNothingStoredCheckTheDefaultsSetupShows() {
        SetupActivity s = startSetup();
        // With an empty store the setup screen shows 100 and 2000. The pickers must check the
        // buttons that stand for those same values: num_button4 (between 20 on button2 and 200 on
        // button5) and distance_button2 (between 1000 on button1 and 5000 on button5).
        assertEquals("100", text(s, R.id.show_num));
        assertEquals("2000", text(s, R.id.distance_show_num));
        Activity n = Robolectric.buildActivity(NumberSetupActivity.class).setup().get();
        assertTrue(((RadioButton) n.findViewById(R.id.num_button4)).isChecked());
        Activity d = Robolectric.buildActivity(DistanceShowSetupActivity.class).setup().get();
        assertTrue(((RadioButton) d.findViewById(R.id.distance_button2)).isChecked());
    }

    @Test
    public void versionShowsNameAndGetuiLink() {
        VersionActivity a = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // Runs the tasks queued on the main looper so that views filled by posted work are set
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.4.2.0", text(a, R.id.version_number));
        TextView link = a.findViewById(R.id.getui_url);
        assertEquals("个推开放平台", link.getText().toString());
        // The link text must be a Spanned holding a URLSpan; spans[0] throws if there is no span.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://www.igetui.com/", spans[0].getURL());
    }
}

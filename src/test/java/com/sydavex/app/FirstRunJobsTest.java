/*
 * Drives SplashActivity under Robolectric through the first-run consent dialogs and checks what
 * each button leaves behind. It checks three things: the "needprivacy" flag in the "earthquake_sp"
 * preferences, the EarthquakeNotifier looper thread, and the delayed start of MainActivity. Every
 * test begins from reset stores and a null AppState.appContext. The after hook quits the
 * notifier's looper only once AppState.initialized is set or five seconds pass. Helpers launch the
 * splash, press a button in the newest dialog and drain the main looper, and read the flag. The
 * link test follows each clickable span into PrivacyActivity and checks the asset its WebView
 * loads.
 */
package com.sydavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;

import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.PrivacyActivity;
import com.sydavex.app.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7, job 1: the privacy dialogs of the first run, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Both resets run before every test so consent and static state left by an earlier test
        // cannot change which dialog the splash shows.
        TestHost.resetStores();
        AppState.appContext = null;
    }

    @After
    public void stopNotifierThread() {
        EarthquakeNotifier notifier = EarthquakeNotifier.instance;
        // The reject-only path leaves looperThread null (see the second test), so there is nothing
        // to stop then.
        if (notifier != null && notifier.looperThread != null) {
            // Spins with Thread.yield for at most 5000 ms so the notifier can finish initialising.
            // If messageTarget is still null after the wait, the looper is left running.
            long end = System.currentTimeMillis() + 5000;
            while (!AppState.initialized.get() && System.currentTimeMillis() < end) Thread.yield();
            if (notifier.messageTarget != null) notifier.messageTarget.getLooper().quit();
        }
    }

    private SplashActivity launch() {
        // setup() runs create, start and resume, so the consent dialog is already showing when
        // this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Dialog click(int id) {
        // Always the newest dialog, so after a reject this is the second dialog, not the first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Draining the main looper lets the dismiss, any follow-up dialog and posted work happen
        // before the caller asserts. The dialog returned is the one clicked, not any dialog it
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private boolean needPrivacy() {
        SharedPreferences sp = app.getSharedPreferences("earthquake_sp", 0);
        // Defaults to true, so a freshly reset store counts as consent still needed.
        return sp.getBoolean("needprivacy", true);
    }

    /** MainActivity opens a second after the choice, not before, and the splash closes. */
    private void assertOpensMainAfterASecond(SplashActivity splash) {
        // At 900 ms nothing has started yet. One more 100 ms reaches the one-second mark, where
        // exactly this intent must appear. getNextStartedActivity consumes it, so a later call
        // sees only newer starts.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeStoresConsentStartsNotifierOnceAndNextStartGoesStraightOn() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot skip the choice.
        assertFalse(shadowOf(dialog).isCancelable());
        Dialog shown = click(R.id.bt_consume);
        assertFalse(shown.isShowing());
        assertFalse(needPrivacy());
        Thread notifierThread = EarthquakeNotifier.getInstance().looperThread;
        assertTrue(notifierThread.isAlive());
        assertOpensMainAfterASecond(splash);

        SplashActivity again = launch();
        // A second launch with stored consent opens no new dialog: the newest dialog is still the
        // one from the first run.
        assertSame(shown, ShadowDialog.getLatestDialog());
        // The same thread object proves the notifier was not started a second time.
        assertSame(notifierThread, EarthquakeNotifier.getInstance().looperThread);
        assertOpensMainAfterASecond(again);
    }

    @Test
    public void rejectShowsSecondDialogWhoseButtonsLeaveOrAgree() {
        SplashActivity first = launch();
        Dialog privacy = click(R.id.bt_reject);
        // The first reject shows a second dialog but leaves the flag true.
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(privacy.isShowing());
        assertTrue(again.isShowing());
        assertTrue(needPrivacy());
        // Rejecting in the second dialog finishes the splash, starts no notifier, and starts
        // nothing even after two seconds.
        click(R.id.bt_reject);
        assertFalse(again.isShowing());
        assertTrue(first.isFinishing());
        assertNull(EarthquakeNotifier.getInstance().looperThread);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        // 下次启动仍然询问；这次在第二个对话框中同意
        SplashActivity second = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.bt_reject);
        click(R.id.bt_consume);
        assertFalse(needPrivacy());
        assertNotNull(EarthquakeNotifier.getInstance().looperThread);
        assertOpensMainAfterASecond(second);
    }

    @Test
    public void eachLinkOpensItsPageFromTheAssets() throws Exception {
        launch();
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans, matched by index to titles and pages below.
        assertEquals(2, links.length);
        String[] titles = {"《地震速报隐私政策》", "《第三方sdk目录及共享信息清单》"};
        String[] pages = {"privacy.html", "thirdparties.html"};
        for (int i = 0; i < 2; i++) {
            // 链接正好覆盖书名号括起的标题
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            // Built from the captured intent, so whatever extras the span put in reach
            // PrivacyActivity.
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.web_view);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // read() returns -1 for an empty stream and open throws for a missing asset, so this
            // requires the page to exist with content.
            assertTrue(app.getAssets().open(pages[i]).read() > 0);
        }
    }
}

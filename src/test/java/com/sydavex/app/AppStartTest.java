/*
 * Starts the stub quake server from a JSON fixture around each test. The test then drives the
 * activity named by the launch intent, collects the visible texts of the splash window and the
 * privacy dialog, and composites both windows into one PNG with a dimmed backdrop.
 */
package com.sydavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavex.app.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.QuakeServer;

/**
 * The app's start, as Android does it: the launcher intent opens SplashActivity and the main
 * looper runs past the splash delay; the texts on the screen are printed and the screen is saved
 * as target/start-screen.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private QuakeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestHost.startServer("stubs/server/quakes.json");
    }

    @After
    public void stopServer() {
        TestHost.stopServer(server);
    }

    @Test
    public void firstStartShowsSplashWithPrivacyDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the merged manifest, so this assertion fails if another
        // activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The activity class is loaded by the name in the intent, so the test starts what the
        // launcher would, not a hard-coded class.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(splash.getWindow().getDecorView(), texts);
        collectTexts(dialog.getWindow().getDecorView(), texts);
        System.out.println("Screen texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The policy title is matched inside the joined texts because it may sit within a longer
        // sentence, while the agree button must be a TextView whose whole text is 同意.
        assertTrue(String.join("\n", texts).contains("《地震速报隐私政策》"));
        assertTrue(texts.contains("同意"));

        View screen = splash.getWindow().getDecorView();
        View popup = dialog.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // measured and laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Alpha 0x80 is 128 of 255, a roughly half-transparent black over the screen that stands
        // in for the dialog's dim.
        canvas.drawARGB(0x80, 0, 0, 0);
        // Centres the dialog: with a 1080-pixel-wide screen and a 900-pixel-wide dialog, the
        // canvas shifts right by 90.
        canvas.translate((screen.getWidth() - popup.getWidth()) / 2f, (screen.getHeight() - popup.getHeight()) / 2f);
        popup.draw(canvas);
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped along with its whole subtree; texts are
        // gathered depth first in child order, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

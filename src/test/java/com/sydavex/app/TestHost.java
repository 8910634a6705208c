package com.sydavex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.database.DatabaseHolder;
import app.database.EarthquakeStore;
import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;
import app.notify.LooperThread;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.QuakeServer;

/**
 * What every job test does as the host: clears the app's singletons (they outlive the application
 * Robolectric makes for each test), starts the notifier thread and the server stand-in on a free loopback port and points
 * the app at it, and waits for the app's threads while the main looper runs.
 */
public final class TestHost {

    public static void resetStores() {
        EarthquakeNotifier.instance = null;
        PropertyStore.instance = null;
        DatabaseHolder.instance = null;
        EarthquakeStore.instance = null;
        AppState.initialized.set(false);
    }

    public static QuakeServer startServer(String quakeFile) throws Exception {
        QuakeServer server = new QuakeServer(quakeFile);
        server.start(0);
        System.setProperty("quake.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static QuakeServer startServer(JSONArray quakes) throws Exception {
        File file = File.createTempFile("quakes", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), quakes.toString().getBytes("UTF-8"));
        return startServer(file.getPath());
    }

    public static void stopServer(QuakeServer server) {
        System.clearProperty("quake.server");
        server.stop();
    }

    /** Starts the notifier thread as SplashActivity does and waits until it takes messages. */
    public static void startNotifier(Context context) throws Exception {
        AppState.appContext = context;
        (EarthquakeNotifier.getInstance().looperThread = new LooperThread()).start();
        waitFor(() -> AppState.initialized.get());
    }

    /** Runs the main looper until done holds, for 20 s of real time at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }
}

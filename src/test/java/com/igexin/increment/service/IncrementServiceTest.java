/*
 * Runs IncrementService under Robolectric against a loopback HTTP update server. Each test
 * broadcasts a push intent, lets pushAndRunService start the service that the broadcast triggers,
 * then polls with waitFor until the outcome shows up in the server's recorded requests, in
 * broadcasts or in notifications. The server answers update checks by version code, so the
 * payload's code selects no update, a full update or a diff update. It also serves the APK bytes
 * that the install check compares.
 */
package com.igexin.increment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydavex.app.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class IncrementServiceTest {
    /**
     * Body served at /app.apk; the last test compares the installed file with it byte for byte,
     * which shows that the full package URL was the one fetched.
     */
    static final byte[] APK = "new apk bytes".getBytes();
    static final String ACTION = "com.igexin.sdk.action.QuakeAlertPushApp";

    Application app;
    HttpServer server;
    ServiceController<IncrementService> service;
    String base;
    /**
     * Filled on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>();

    /** The update server on loopback: version code 2 is the newest; it serves the APK too. */
    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api.htm", ex -> {
            try {
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                JSONObject res = new JSONObject().put("result", 0);
                // Only update requests with a version code below 2 get result 1. Code "1" is
                // offered a full update and code "0" a diff update, while "2" and other actions
                // such as bindApp get result 0.
                if ("update".equals(req.optString("action")) && Integer.parseInt(req.getString("versionCode")) < 2) {
                    // fullsize 2097152 is 2 × 1024 × 1024 bytes, which the notification renders as
                    // 2.00M; diffsize 524288 is half of one such megabyte.
                    res.put("result", 1).put("name", "地震预警").put("logo", "").put("versionName", "2.0")
                            .put("fullsize", 2097152).put("diffsize", 524288)
                            .put("updateType", "0".equals(req.getString("versionCode")) ? "diff" : "full")
                            .put("diffFileurl", base + "/app.patch").put("fullFileurl", base + "/app.apk");
                }
                // The request is recorded only after its response is written, so a wait on posts
                // also means the reply has gone out; a body that fails to parse is answered with
                // 500 and never recorded.
                send(ex, res.toString().getBytes("UTF-8"));
                posts.add(req);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
        });
        server.createContext("/app.apk", ex -> send(ex, APK));
        server.start();
        // Published as a system property for each test; stopServer clears it and stops the server
        // without delay.
        System.setProperty("increment.server", base + "/api.htm");
    }

    static void send(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        System.clearProperty("increment.server");
        server.stop(0);
    }

    /**
     * Polls done every 20 ms for up to 30 seconds, idling the main looper each round so work
     * posted there can run; fails the test on timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Broadcasts as the push SDK does; runs the IncrementService that PayloadReceiver starts. */
    private Intent pushAndRunService(Intent broadcast) {
        // Robolectric records started services instead of running them, so the IncrementService
        // intent is picked from the queue and driven by hand.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // the old payload receiver hears the same action and may start its own service first
        while (started != null && !IncrementService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // 服务只建一次, 以后的启动都到它
        service = service == null ? Robolectric.buildService(IncrementService.class, started).create() : service.withIntent(started);
        service.startCommand(0, 1);
        return started;
    }

    /**
     * Builds the payload broadcast: action 10001, the app's package name, and an update request
     * JSON carrying the given version code, passed as bytes.
     */
    private Intent payload(String versionCode) throws Exception {
        String json = new JSONObject().put("action", "update").put("pkgname", "com.sydavex.app")
                .put("versionCode", versionCode).toString();
        return new Intent("com.igexin.increment.payload").putExtra("action", 10001)
                .putExtra("packagename", "com.sydavex.app").putExtra("payload", json.getBytes());
    }

    @Test
    public void clientIdIsBoundAtUpdateServer() throws Exception {
        // Action 10002 carries a client id; the first post the server sees must be bindApp with
        // that cid and with an appid equal to the broadcast action's last segment.
        pushAndRunService(new Intent(ACTION).putExtra("action", 10002).putExtra("clientid", "cid42"));
        waitFor(() -> !posts.isEmpty());
        JSONObject bind = posts.get(0);
        assertEquals("bindApp", bind.getString("action"));
        assertEquals("cid42", bind.getString("cid"));
        assertEquals("QuakeAlertPushApp", bind.getString("appid"));
    }

    @Test
    public void upToDateCheckBroadcastsResult10003() throws Exception {
        // Version "2" is current, so the service should broadcast action 10003 with result 0 and
        // post no notification.
        pushAndRunService(payload("2"));
        waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                // The first 10003 broadcast decides the outcome: if its result is not 0, the wait
                // keeps failing until it times out.
                if (ACTION.equals(i.getAction()) && i.getIntExtra("action", 0) == 10003) {
                    return i.getIntExtra("result", -1) == 0;
                }
            }
            return false;
        });
        assertEquals("2", posts.get(0).getString("versionCode"));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void newerVersionIsNotifiedDownloadedAndInstalled() throws Exception {
        // Version "1" gets a full update offer, shown as one notification whose custom view is
        // inflated so its fields can be read.
        pushAndRunService(payload("1"));
        waitFor(() -> shadowOf(notificationManager()).size() == 1);
        Notification n = shadowOf(notificationManager()).getAllNotifications().get(0);
        View view = n.contentView.apply(app, null);
        assertEquals("地震预警", text(view, R.id.notification_name));
        assertEquals("V2.0", text(view, R.id.notification_version));
        assertEquals("2.00M", text(view, R.id.notification_fullsize));
        assertEquals("全新升级", text(view, R.id.notification_update_text));
        // 安装前又来一个省流量更新: 点第一个通知仍装第一个 (全新) 更新
        pushAndRunService(payload("0"));
        // Waiting for size 2 shows that the diff offer got its own notification rather than
        // replacing the first.
        waitFor(() -> shadowOf(notificationManager()).size() == 2);

        // 点击通知: 下载, 下载完安装
        n.contentIntent.send();
        // Sending the first notification's intent should start DownloadService, which is then
        // created and run by hand as well.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.igexin.download.DownloadService", download.getComponent().getClassName());
        Robolectric.buildService(com.igexin.download.DownloadService.class, download).create().startCommand(0, 1);
        // Waits until any activity start is queued, then expects it to be the package installer
        // view intent for the downloaded file.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file behind the intent's path must hold the /app.apk body, not a patch.
        assertEquals(new String(APK), new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Exercises MainActivity after privacy consent is stored. It covers the push consent dialog, the
 * third-party switch screen, location fetching and its permission flow, network recovery and the
 * double-back exit. setUp starts a QuakeServer on quakes.json and runs SplashActivity for one
 * second to capture the intent it starts. It then waits for AppState.initialized before taking the
 * PropertyStore, and openMain reuses that intent. The HostGeocoder shadow makes every Geocoder
 * return the static list that setDevicePosition fills, alongside a last-known GPS fix. Each test
 * presets "3rd_getui" and "3rd_amap" to choose which consent branch MainActivity takes.
 */
package com.sydavex.app;

import static com.sydavex.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;

import com.igexin.sdk.PushManager;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.SplashActivity;
import com.sydavex.app.activity.ThirdListActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.QuakeServer;

/** Issue 7, jobs 2-7: consents, switches, location, permission, network and exit on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenJobsTest.HostGeocoder.class)
public class MainScreenJobsTest {
    /** The host's geocoder: every Geocoder answers with the address a test sets. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Null until setDevicePosition fills it; reset in setUp so an address from an earlier test
         * cannot leak in.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults; whatever list a test stored is returned as
            // is.
            return addresses;
        }
    }

    /**
     * Both location permissions. LOCATION[0] alone drives the rationale flag in the refusal test.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;
    private QuakeServer server;
    private PropertyStore store;
    private Intent mainIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.resetStores();
        MainActivity.instance = null;
        AppState.appContext = null;
        HostGeocoder.addresses = null;
        server = TestHost.startServer("stubs/server/quakes.json");
        // 已同意隐私协议：启动页直接进入主界面
        app.getSharedPreferences("earthquake_sp", 0).edit().putBoolean("needprivacy", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash starts MainActivity one second after going on, so 1000 ms is enough to
        // capture the intent.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        mainIntent = shadowOf(app).getNextStartedActivity();
        // Blocks until the notifier thread finishes initialising, so later property reads see
        // initialised state.
        waitFor(() -> AppState.initialized.get());
        store = PropertyStore.getInstance(app);
    }

    @After
    public void tearDown() {
        TestHost.stopServer(server);
        // Quits the notifier's looper so its thread does not outlive the test.
        EarthquakeNotifier.getInstance().messageTarget.getLooper().quit();
    }

    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Drains dialogs and posted work from create and resume before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The latest dialog on screen holding a view with this id, or null. */
    private Dialog dialogWith(int id) {
        // getShownDialogs can include dismissed dialogs, so it scans newest first and keeps only
        // dialogs still showing. Several dialogs share bt_next and bt_reject, so the id alone
        // identifies the dialog only among those on screen.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setDevicePosition() {
        // A GPS fix at 30.65, 104.06 stamped with the current time. The geocoder answer describes
        // the same place, with district "锦江区".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.65);
        fix.setLongitude(104.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("四川省");
        address.setLocality("成都市");
        address.setSubLocality("锦江区");
        address.setThoroughfare("红星路");
        address.setAddressLine(0, "四川省成都市锦江区红星路");
        HostGeocoder.addresses = Collections.singletonList(address);
    }

    private void assertLocated(MainActivity main) throws Exception {
        // Location is resolved off the main thread, so it waits for the district before checking
        // the other stored fields and the district text view.
        waitFor(() -> "锦江区".equals(store.getProperty("district")));
        assertEquals(30.65, (Double) store.getProperty("locationlat"), 1e-6);
        assertEquals(104.06, (Double) store.getProperty("locationlon"), 1e-6);
        assertEquals("四川省成都市锦江区红星路", store.getProperty("address"));
        assertEquals("四川省", store.getProperty("province"));
        assertEquals("成都市", store.getProperty("city"));
        assertEquals("锦江区", ((TextView) main.findViewById(R.id.tv_district)).getText().toString());
    }

    @Test
    public void pushDialogNextStoresChoiceAndInitialisesGetui() throws Exception {
        openMain();
        Dialog dialog = dialogWith(R.id.bt_next);
        click(dialog.findViewById(R.id.bt_next));
        assertFalse(dialog.isShowing());
        // Pressing next in the push dialog stores 1 under "3rd_getui". The push client id is then
        // written to "cid" asynchronously, hence waitFor.
        assertEquals(1, store.getProperty("3rd_getui"));
        String cid = PushManager.getInstance().getClientid(app);
        assertNotNull(cid);
        waitFor(() -> cid.equals(store.getProperty("cid")));
    }

    @Test
    public void pushDialogRejectStoresRefusalAndStoredConsentStartsPushWithoutDialog() throws Exception {
        MainActivity main = openMain();
        click(dialogWith(R.id.bt_reject).findViewById(R.id.bt_reject));
        // Rejecting stores 0 and starts no push client, so the client id stays null.
        assertEquals(0, store.getProperty("3rd_getui"));
        assertNull(PushManager.getInstance().getClientid(app));
        assertNull(dialogWith(R.id.bt_next));
        main.finish();

        // With consent already stored as 1, a fresh MainActivity shows no push dialog yet still
        // starts push and stores the client id.
        store.putProperty("3rd_getui", 1);
        openMain();
        assertNull(dialogWith(R.id.bt_next));
        String cid = PushManager.getInstance().getClientid(app);
        assertNotNull(cid);
        waitFor(() -> cid.equals(store.getProperty("cid")));
    }

    @Test
    public void thirdPartySwitchesShowAndStoreTheirState() {
        store.putProperty("3rd_getui", 1);
        store.putProperty("3rd_amap", 0);
        MainActivity main = openMain();
        click(main.findViewById(R.id.rl_more));
        click(main.findViewById(R.id.rl_3rd));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdListActivity.class.getName(), intent.getComponent().getClassName());
        ThirdListActivity third = Robolectric.buildActivity(ThirdListActivity.class, intent).setup().get();
        // Each switch is a pair of views: the "on" view is visible when its property is 1, the
        // "off" view when it is 0.
        assertEquals(View.VISIBLE, third.findViewById(R.id.getui_on).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.getui_off).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.amap_on).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.amap_off).getVisibility());

        // Tapping the visible view flips the stored value and swaps which view of the pair shows:
        // getui 1 to 0, amap 0 to 1.
        click(third.findViewById(R.id.getui_on));
        click(third.findViewById(R.id.amap_off));
        assertEquals(0, store.getProperty("3rd_getui"));
        assertEquals(1, store.getProperty("3rd_amap"));
        assertEquals(View.VISIBLE, third.findViewById(R.id.getui_off).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.amap_on).getVisibility());
    }

    @Test
    public void locationRequestStoresTheFixAndShowsTheDistrict() throws Exception {
        store.putProperty("3rd_getui", 0);
        store.putProperty("3rd_amap", 1);
        // Permission granted and amap consent 1, so opening the main screen alone is enough to
        // locate.
        shadowOf(app).grantPermissions(LOCATION);
        setDevicePosition();
        assertLocated(openMain());
    }

    @Test
    public void initLocationBroadcastStartsLocating() throws Exception {
        // 高德未授权时主界面不定位
        store.putProperty("3rd_getui", 0);
        store.putProperty("3rd_amap", 0);
        shadowOf(app).grantPermissions(LOCATION);
        setDevicePosition();
        MainActivity main = openMain();
        // Sleeping and draining gives any background location work a chance to run, so the null
        // district shows no locating happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getProperty("district"));

        store.putProperty("3rd_amap", 1);
        // 详情页获得定位权限后发出的广播
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.sydavex.app.activity.MainActivity.initLocation"));
        assertLocated(main);
    }

    @Test
    public void grantWithLocationOffTurnsAmapOnLocatesAndOpensMap() throws Exception {
        store.putProperty("3rd_getui", 0);
        // 定位服务关闭、未授权：列表一打开就申请定位权限
        LocationManager lm = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
        // Both providers off and no permission yet: opening the main screen requests permission
        // with request code 1 and leaves "3rd_amap" unset.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = openMain();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(store.getProperty("3rd_amap"));

        // 用户打开定位并授权
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(LOCATION);
        setDevicePosition();
        // The grant is simulated by calling the callback directly with the same request code 1.
        // That stores amap consent, locates, and lets the map tab open EarthMapFragment.
        main.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, store.getProperty("3rd_amap"));
        assertLocated(main);
        click(main.findViewById(R.id.rl_map));
        assertTrue(main.currentFragment instanceof app.earthquake.map.EarthMapFragment);
    }

    @Test
    public void permissionRefusedForGoodShowsDialogLeadingToAppSettings() {
        store.putProperty("3rd_getui", 0);
        MainActivity main = openMain();
        click(main.findViewById(R.id.rl_map));
        // With no amap consent the map tab only toasts and requests permission with request code
        // 1.
        assertEquals("未授权初始化高德地图SDK", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Cleared so the later check sees only the settings intent.
        shadowOf(app).clearNextStartedActivities();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // 仍可再次询问时不弹设置对话框
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        main.onRequestPermissionsResult(1, LOCATION, refused);
        // While the system would still show a rationale, a refusal opens no dialog.
        assertNull(dialogWith(R.id.bt_next));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        // Once the rationale is off the refusal counts as permanent and a dialog appears.
        // Rejecting there just closes it and starts nothing.
        main.onRequestPermissionsResult(1, LOCATION, refused);
        Dialog dialog = dialogWith(R.id.bt_reject);
        click(dialog.findViewById(R.id.bt_reject));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.onRequestPermissionsResult(1, LOCATION, refused);
        dialog = dialogWith(R.id.bt_next);
        // Pressing next opens the app's details settings page for this package. The refusal leaves
        // "3rd_amap" at 0.
        click(dialog.findViewById(R.id.bt_next));
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.sydavex.app", settings.getDataString());
        assertEquals(0, store.getProperty("3rd_amap"));
    }

    @Test
    public void networkComingBackReloadsTheList() throws Exception {
        store.putProperty("3rd_getui", 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // With no active network the main screen toasts and sends no request to the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = openMain();
        assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("requestMonitorDataAction").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connectivity changes arrive as a global broadcast. A reload fills the list beyond two
        // rows and sends exactly one request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> main.homeFragment.listView.getAdapter().getCount() > 2);
        assertEquals(1, server.received("requestMonitorDataAction").size());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsCloses() throws Exception {
        store.putProperty("3rd_getui", 0);
        // No network, so no list fetch runs while the back presses are timed.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = openMain();
        // Resets toast counts so only the back-press toasts are counted.
        ShadowToast.reset();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 1600 ms is past the 1.5 s window, so the second press counts as a first press again and
        // shows a second toast.
        Thread.sleep(1600);
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Captured before the exit because PropertyStore.instance is cleared by it.
        SQLiteDatabase database = store.database;
        // Pressed within the window: the activity finishes, the database closes, the store
        // singleton is dropped and the process is killed.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertFalse(database.isOpen());
        assertNull(PropertyStore.instance);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

/*
 * Groups stateless static helpers used across screens. Network and location checks query system
 * services and treat a missing service as off. requestPermission and allGranted are the two halves
 * of the runtime location request: the first asks with request code 1, and the second judges the
 * results that come back. The other helpers format times and distances, map the ringer mode to an
 * alert code, match a care region against a place name, and write booleans to the shared
 * earthquake_sp preferences.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.sydavex.app.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的通用工具：网络、时间格式、提示、定位与权限、提醒方式、配置存储。
 */
public class AppUtils {

    /**
     * 定位所需的权限，申请结果以请求码 1 回到 Activity.onRequestPermissionsResult
     */
    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null, and the device is then reported as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active; isConnected excludes a network
        // that is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(long time) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between callers.
        // The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Copies latitude and longitude from the search library's point type into the map library's
     * type.
     */
    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 距离（米）转为文字：不足 1000 米显示米，否则显示一位小数的公里，如 1500 为 "1.5公里"
     */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // Float division formatted to one decimal: 2345 gives "2.3公里" and 999 stays "999米".
        // Negative values also take the metre branch.
        return String.format(Locale.CHINA, "%.1f公里", meters / 1000f);
    }

    /**
     * 系统定位服务（GPS 或网络定位）是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider is enough; a device with only network location switched on counts as
        // enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 检查定位权限。已授权时返回 true，showSetting 为 true 且定位服务未打开时转到系统定位设置；
     * 未授权时 request 为 true 则以请求码 1 申请权限，返回 false。type 0 为定位权限。
     */
    public static boolean requestPermission(Activity activity, int type, boolean request, boolean showSetting) {
        // Fine and coarse access must both be granted; if either is missing, the whole check
        // fails.
        boolean granted = true;
        for (String permission : LOCATION_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            // A request is made only on API 23 and above. Its result arrives later in
            // onRequestPermissionsResult, so false is returned even after asking.
            if (request && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(LOCATION_PERMISSIONS, 1);
            }
            return false;
        }
        // Reached only when both permissions are granted. The settings screen is opened, but true
        // is still returned, so the caller does not wait for the user.
        if (showSetting && !isLocationEnabled(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return true;
    }

    /**
     * 申请的权限是否全部授予，空结果（申请被打断）为 false
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按手机的铃声模式决定提醒方式：1 响铃，2 静音，3 振动
     */
    public static int getAlertMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no AudioManager, the phone is treated as in normal mode, which gives 1.
        int ringerMode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            return 1;
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return 2;
        }
        // Vibrate mode, like any other ringer value, gives 3.
        return 3;
    }

    /**
     * 地震地点是否在关心地区内。关心地区为 "省" 或 "省 市"，各部分都出现在地点名称中才算；未设置为 false。
     */
    public static boolean isInCareCity(String careCity, String title) {
        if (careCity == null || title == null || careCity.trim().length() == 0) {
            return false;
        }
        // Parts are split on whitespace runs and matched as substrings in any order. For example,
        // "广东 深圳" matches "广东深圳市南山区" but not "广东广州".
        for (String part : careCity.trim().split("\\s+")) {
            if (!title.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 写入 earthquake_sp 配置
     */
    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background. The
        // application context is used, so no activity is needed.
        MyApplication.context.getSharedPreferences("earthquake_sp", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean(key, value).apply();
    }
}

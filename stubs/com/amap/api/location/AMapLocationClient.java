/*
 * Stand-in for the AMap location SDK's AMapLocationClient. startLocation takes the newest last
 * known fix of Android's LocationManager (GPS, network and passive providers) and the address
 * parts from Android's Geocoder, and hands the AMapLocation to the listener on the main looper:
 * error code 0 when located, 12 without location permission, 13 when no provider knows a position.
 * Unless once-location is set it locates again every interval until onDestroy.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    /**
     * These flags are only stored and never read here, whereas the real client will not locate
     * until privacy has been shown and agreed.
     */
    public static boolean privacyContained;
    public static boolean privacyShown;
    public static boolean privacyAgreed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void onDestroy() {
        handler.removeCallbacks(locate);
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        // Only cached last-known fixes are read and no new fix is requested, so the result can be
        // old; the real client locates afresh.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // 设备没有该定位源
            }
        }
        if (best == null) {
            AMapLocation failed = new AMapLocation("");
            failed.errorCode = denied ? 12 : 13;
            failed.errorInfo = denied ? "缺少定位权限" : "定位失败，无法获取位置";
            return failed;
        }
        // Coordinates stay as Android reports them (WGS-84); the real client gives GCJ-02
        // coordinates in mainland China.
        AMapLocation location = new AMapLocation(best);
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                location.province = text(a.getAdminArea());
                location.city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                location.district = text(a.getSubLocality());
                location.street = text(a.getThoroughfare());
                location.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0))
                        : location.province + location.city + location.district + location.street;
            }
        } catch (Exception e) {
            // 逆地理编码失败时只给出坐标
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}

/*
 * Process-wide static state: an init flag, the context used for PropertyStore lookups and handler
 * setup, and the device position.
 */
package app.earthquake.model;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppState {
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Context appContext;
    // 设备位置（旧版推送接收器）：微度坐标和经纬度
    public static GeoPoint currentPosition;
    public static float longitude;
    public static float latitude;

}

package app.earthquake.model;

import com.amap.api.maps.model.LatLng;

public class AppConfig {

    static {
        new LatLng(48.632907528, 90.8710931255);
        new LatLng(48.632907528, 115.14453062);
    }

    /**
     * Process-wide mutable settings shared by every screen.
     */
    public static boolean hasLocation = false;

    /**
     * Metres: 10 * 1000 is ten kilometres.
     */
    public static int searchRadius = 10 * 1000;

    public static int maxItems = 50;

    public static int mapZoom = 7;

    public static String sortMode;

    public static float shakeThreshold = 3.f;

    public static String districtFilter = "";

    public static int maxNoteLength = 200;

    public static boolean offline = false;

    /**
     * User id "A-<phone id>-<millis>", kept in PropertyStore under "uid".
     */
    public static String uid;

    /**
     * Old settings screen: style types and default styles (0 stores a style switched off), the
     * version name shown, and the request code for binding before a share.
     */
    public static final int SHAKE_TYPE = 1;
    public static final int SOUND_TYPE = 2;
    public static final int DEFAULT_SHAKE_STYLE = 1;
    public static final int DEFAULT_SOUND_STYLE = 1;
    public static final String VERSION_NAME = "2.4.2.0";
    public static final int SHARE_REQUEST_CODE = 1;
}

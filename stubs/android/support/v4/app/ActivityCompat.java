/*
 * Stand-in for the Android support library's ActivityCompat: shouldShowRequestPermissionRationale
 * handed on to the framework Activity (same as its shrunk name a.b.c.a.a_2.c).
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return a.b.c.a.a_2.c(activity, permission);
    }
}

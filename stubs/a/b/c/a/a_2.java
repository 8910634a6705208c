/*
 * Stand-in for the Android support library's ActivityCompat (shrunk name a.b.c.a.a_2): c() is
 * shouldShowRequestPermissionRationale, handed on to the framework Activity.
 */
package a.b.c.a;

import android.app.Activity;
import android.os.Build;

public class a_2 {

    /** shouldShowRequestPermissionRationale(activity, permission) */
    public static boolean c(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}

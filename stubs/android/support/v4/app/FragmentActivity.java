/*
 * Stand-in for the Android support library's FragmentActivity. Fragments here are the framework's
 * android.app.Fragment: getSupportFragmentManager() hands out the activity's framework
 * FragmentManager under the support library's type.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;

    /** One manager for the life of the activity. */
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}

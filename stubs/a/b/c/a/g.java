/*
 * Stand-in for the Android support library's FragmentActivity under its shrunk name a.b.c.a.g.
 * Fragments here are the framework's android.app.Fragment; e() hands out the activity's
 * framework FragmentManager wrapped as the support library's manager type.
 */
package a.b.c.a;

import android.app.Activity;

public class g extends Activity {

    private l fragmentManager;

    /** getSupportFragmentManager(): one manager for the life of the activity. */
    public k e() {
        if (fragmentManager == null) {
            fragmentManager = new l(getFragmentManager());
        }
        return fragmentManager;
    }
}

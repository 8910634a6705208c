/*
 * Stand-in for the Android support library's FragmentManagerImpl (shrunk name a.b.c.a.l): it
 * hands its work on to the activity's framework android.app.FragmentManager.
 */
package a.b.c.a;

import android.app.FragmentManager;

public class l extends k {

    final FragmentManager manager;

    l(FragmentManager manager) {
        this.manager = manager;
    }
}

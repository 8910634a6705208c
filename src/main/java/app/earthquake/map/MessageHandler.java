/*
 * Passes fetched earthquake lists from the Handler to EarthquakeListFragment.showEarthquakes.
 */
package app.earthquake.map;

import android.os.Handler;
import android.os.Message;

import app.earthquake.model.Earthquake;

import java.util.List;

public class MessageHandler implements Handler.Callback {

    public final EarthquakeListFragment fragment;

    public MessageHandler(EarthquakeListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean handleMessage(Message message) {
        // Only what 1 with an obj is handled, and obj must be a List of Earthquake.
        if (message.what == 1 && message.obj != null) {
            System.out.println("ListActivityu");
            List<Earthquake> result = (List<Earthquake>) message.obj;

            fragment.showEarthquakes(result);
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}

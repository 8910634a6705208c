/*
 * Handles messages for EarthMapFragment's handler. A what of 1 carries a new quake list; when it
 * is non-null, the map is cleared, the markers are rebuilt and the camera is refitted.
 */
package app.earthquake.map;

import android.os.Handler;
import android.os.Message;

import app.earthquake.model.Earthquake;

import java.util.List;

public class MapDataHandler implements Handler.Callback {
    public final EarthMapFragment fragment;

    public MapDataHandler(EarthMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.earthquakes = (List<Earthquake>) msg.obj;
            if (fragment.earthquakes != null) {
                fragment.aMap.clear();
                fragment.markerOptions_location = null;
                fragment.refreshMarkers();
                fragment.zoomToChinaBounds();
            }
        }
        // Returning false lets the Handler's own handleMessage run afterwards as well.
        return false;
    }
}

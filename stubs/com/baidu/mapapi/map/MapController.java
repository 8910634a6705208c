/*
 * Stand-in for the Baidu map SDK 2.x MapController: moves its MapView's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.refresh();
    }

    /** Without an animated renderer the map moves at once. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public float setZoom(float level) {
        // Baidu 2.x maps span zoom levels 3 to 19.
        mapView.zoom = Math.max(3, Math.min(19, level));
        mapView.refresh();
        return mapView.zoom;
    }
}

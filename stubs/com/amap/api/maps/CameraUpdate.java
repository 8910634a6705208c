/*
 * Stand-in for the AMap SDK's CameraUpdate: a camera move, turned into a CameraPosition for the
 * map's size. Bounds are fitted in Web-Mercator pixels (256 px world at zoom 0).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing);
        }
        double x1 = mercatorX(bounds.southwest.longitude), x2 = mercatorX(bounds.northeast.longitude);
        double y1 = mercatorY(bounds.northeast.latitude), y2 = mercatorY(bounds.southwest.latitude);
        LatLng centre = new LatLng(latitudeOf((y1 + y2) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double z = Math.min(log2(w / (256 * (x2 - x1))), log2(h / (256 * (y2 - y1))));
        return new CameraPosition(centre, clampZoom((float) z), current.tilt, current.bearing);
    }

    static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** Longitude as a share 0..1 of the world's width. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share 0..1 of the world's height, north at 0. */
    static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}

/*
 * Stand-in for the AMap 3D map SDK's MapView: a plain FrameLayout that owns an AMap and draws it
 * flatly (Web-Mercator projection): a background by map type, heat-map points, circles and marker
 * icons. onMapLoaded is posted once the view is first laid out.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.WeightedLatLng;

public class MapView extends FrameLayout {
    static final float DOT_RADIUS = 8;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loadPosted;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera")) {
            double[] c = savedInstanceState.getDoubleArray("amap_camera");
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
        }
    }

    /**
     * Empty here; the real MapView pauses and resumes its rendering in these.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only stops a pending onMapLoaded; the map keeps its objects and the view keeps drawing,
     * whereas the real onDestroy releases the map.
     */
    public void onDestroy() {
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray("amap_camera", new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loadPosted) {
            loadPosted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        map.onLaidOut();
                    }
                }
            });
        }
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom);
    }

    /** Screen x, y of a point for the current camera. */
    float[] toScreen(LatLng p) {
        LatLng c = map.getCameraPosition().target;
        double ws = worldSize();
        return new float[]{
                (float) ((CameraUpdate.mercatorX(p.longitude) - CameraUpdate.mercatorX(c.longitude)) * ws + mapWidth() / 2.0),
                (float) ((CameraUpdate.mercatorY(p.latitude) - CameraUpdate.mercatorY(c.latitude)) * ws + mapHeight() / 2.0)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only satellite changes anything, and every type gets a flat background with no tiles,
        // roads or labels, unlike the real map.
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_SATELLITE ? 0xFF31452F : 0xFFF2EFE9);
        paint.setStyle(Paint.Style.FILL);
        for (TileOverlay overlay : map.tileOverlays) {
            HeatmapTileProvider provider = overlay.getTileProvider();
            if (provider == null) {
                continue;
            }
            double max = 0;
            for (WeightedLatLng w : provider.getData()) {
                max = Math.max(max, w.intensity);
            }
            // Each point is a flat 12-pixel dot in its gradient colour, with no blur or summing of
            // nearby weights as the real heat map draws.
            for (WeightedLatLng w : provider.getData()) {
                float[] p = toScreen(w.latLng);
                paint.setColor(heatColor(provider.getGradient(), max > 0 ? w.intensity / max : 0));
                canvas.drawCircle(p[0], p[1], 12, paint);
            }
        }
        for (Circle circle : map.circles) {
            float[] p = toScreen(circle.getCenter());
            double metresPerPixel = Math.cos(Math.toRadians(circle.getCenter().latitude)) * 2 * Math.PI * 6378137 / worldSize();
            float r = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(p[0], p[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(p[0], p[1], r, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1] - DOT_RADIUS, DOT_RADIUS, paint);
            }
        }
    }

    /** The gradient colour for a weight share 0..1: the last colour whose start point it reached. */
    private static int heatColor(Gradient gradient, double share) {
        if (gradient == null) {
            return Color.RED;
        }
        int color = gradient.getColors()[0];
        for (int i = 0; i < gradient.getColors().length; i++) {
            if (share >= gradient.getStartPoints()[i]) {
                color = gradient.getColors()[i];
            }
        }
        return color;
    }
}

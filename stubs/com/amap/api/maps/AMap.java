/*
 * Stand-in for the AMap 3D map SDK's AMap: the map object behind a MapView. It keeps the markers,
 * circles, tile overlays, camera position, map type and UI settings, and calls the listeners the
 * app sets. Camera moves take effect at once (no animation). A run reads the public lists and
 * taps with performMarkerClick / performMapClick; the shown info window (getInfoWindowView) is a
 * child of the MapView and a click on it calls the info-window listener.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** What the map holds now, in the order added; clear() empties them. */
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Circle> circles = new ArrayList<Circle>();
    public final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    // 默认显示北京
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private int markerCount;
    private boolean loaded;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /** Adds a marker copied from the options; null options add nothing and give null. */
    public Marker addMarker(MarkerOptions options) {
        if (options == null) {
            return null;
        }
        Marker marker = new Marker(this, "Marker" + (++markerCount), options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /** Adds the markers in order; with moveToCenter the camera then fits them all. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MarkerOptions o : options) {
            Marker marker = addMarker(o);
            if (marker != null) {
                added.add(marker);
                bounds.include(marker.getPosition());
            }
        }
        if (moveToCenter && !added.isEmpty()) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        }
        return added;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        mapView.invalidate();
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /** Removes every marker, circle and overlay, and the info window. */
    public void clear() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        circles.clear();
        tileOverlays.clear();
        mapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, mapView.mapWidth(), mapView.mapHeight());
        placeInfoWindow();
        mapView.invalidate();
        // Both callbacks fire at once, synchronously, for every move including the restore in
        // MapView.onCreate; the real map calls onCameraChange repeatedly while moving and
        // onCameraChangeFinish when it settles.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Draws the map view into a bitmap and hands it over on the main looper (status 1: drawn). */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(mapView.mapWidth(), mapView.mapHeight(), Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    /** A tap on the marker: the click listener, then the info window unless the listener took it. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on the map away from the markers. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Called by Marker.showInfoWindow: the adapter's view (or a title/snippet box) over the marker. */
    public void showInfoWindow(final Marker marker) {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            // A getInfoContents view is shown by itself here; the real map wraps it in its default
            // info-window frame.
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            LinearLayout box = new LinearLayout(mapView.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            box.setPadding(12, 8, 12, 8);
            TextView title = new TextView(mapView.getContext());
            title.setTextColor(Color.BLACK);
            title.setText(marker.getTitle());
            box.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(mapView.getContext());
                snippet.setTextColor(Color.DKGRAY);
                snippet.setText(marker.getSnippet());
                box.addView(snippet);
            }
            view = box;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindowView = view;
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker && infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    private void placeInfoWindow() {
        if (infoWindowView == null) {
            return;
        }
        infoWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float[] p = mapView.toScreen(infoWindowMarker.getPosition());
        Bitmap icon = infoWindowMarker.getIcon() == null ? null : infoWindowMarker.getIcon().getBitmap();
        infoWindowView.setTranslationX(p[0] - infoWindowView.getMeasuredWidth() / 2f);
        infoWindowView.setTranslationY(p[1] - (icon == null ? MapView.DOT_RADIUS : icon.getHeight()) - infoWindowView.getMeasuredHeight());
    }

    /** Called once after the MapView is first laid out. */
    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}

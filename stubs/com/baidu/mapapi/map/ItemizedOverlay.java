/*
 * Stand-in for the Baidu map SDK 2.x ItemizedOverlay: a list of OverlayItems on one MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    protected final MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.mapView = mapView;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public ArrayList<OverlayItem> getAllItem() {
        return items;
    }
}

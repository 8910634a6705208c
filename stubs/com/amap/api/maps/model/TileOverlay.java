/*
 * Stand-in for the AMap SDK's TileOverlay: an overlay added to the map, keeping its tile provider.
 */
package com.amap.api.maps.model;

public final class TileOverlay {
    private final HeatmapTileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }

    public HeatmapTileProvider getTileProvider() {
        return tileProvider;
    }
}

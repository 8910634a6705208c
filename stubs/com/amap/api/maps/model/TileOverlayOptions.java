/*
 * Stand-in for the AMap SDK's TileOverlayOptions: the tile provider (here a heat map) of an overlay.
 */
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private HeatmapTileProvider tileProvider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public HeatmapTileProvider getTileProvider() {
        return tileProvider;
    }
}

/*
 * Stand-in for the AMap search SDK's PoiItem: one place found by a POI search (snippet = address).
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String typeDes;
    private final int distance;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet, String typeDes, int distance) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.distance = distance;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Metres from the search bound's centre, -1 without a bound. */
    public int getDistance() {
        return distance;
    }
}

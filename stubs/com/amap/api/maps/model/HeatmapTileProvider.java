/*
 * Stand-in for the AMap SDK's HeatmapTileProvider: holds the weighted points and gradient of a
 * heat map; the MapView draws them as coloured dots.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HeatmapTileProvider {
    private final List<WeightedLatLng> data;
    private final Gradient gradient;

    HeatmapTileProvider(List<WeightedLatLng> data, Gradient gradient) {
        this.data = Collections.unmodifiableList(data);
        this.gradient = gradient;
    }

    public List<WeightedLatLng> getData() {
        return data;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public static class Builder {
        private List<WeightedLatLng> data = new ArrayList<WeightedLatLng>();
        private Gradient gradient;

        public Builder weightedData(Collection<WeightedLatLng> data) {
            this.data = new ArrayList<WeightedLatLng>(data);
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        /**
         * Here unset data builds an empty provider and an unset gradient stays null; the AMap
         * builder throws without data and uses a default gradient.
         */
        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(new ArrayList<WeightedLatLng>(data), gradient);
        }
    }
}

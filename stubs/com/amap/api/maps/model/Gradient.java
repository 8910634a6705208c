/*
 * Stand-in for the AMap SDK's Gradient: heat-map colours and where (0..1) each one starts.
 */
package com.amap.api.maps.model;

public class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getStartPoints() {
        return startPoints;
    }
}

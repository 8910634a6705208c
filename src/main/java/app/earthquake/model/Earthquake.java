/*
 * Serializable earthquake record, so it can travel as an Intent extra. time is epoch milliseconds,
 * since callers subtract it from System.currentTimeMillis.
 */
package app.earthquake.model;

import java.io.Serializable;

public class Earthquake implements Serializable {
    public float magnitude;
    public String title;
    public float intensity;
    public String source;
    public float depth;
    public String serial;
    public String detailUrl;
    public long time;
    public String region;
    public String province;
    public String city;
    public String county;
    public String id;

    public float getIntensity() {
        return intensity;
    }

    public float getDepth() {
        return depth;
    }

    public long getTime() {
        return time;
    }
}

/*
 * Plain place record with float coordinates, address, detail and name, with getters for the
 * coordinates, address and detail.
 */
package app.earthquake.model;

public class Place {

    public float latitude;
    public float longitude;
    public String address;
    public String detail;
    public String id;
    public String name;
    public String city;

    public String getAddress() {
        return address;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public String getDetail() {
        return detail;
    }
}

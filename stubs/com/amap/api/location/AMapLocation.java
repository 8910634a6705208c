/*
 * Stand-in for the AMap location SDK's AMapLocation: an android Location with the address parts
 * and an error code (0 = located; AMapLocationClient names the others).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String address = "";
    int errorCode;
    String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * Serializable province, city and district triple.
 */
package app.earthquake.model;

import java.io.Serializable;

public class Region implements Serializable {

    public String province;
    public String city;
    public String district;
}

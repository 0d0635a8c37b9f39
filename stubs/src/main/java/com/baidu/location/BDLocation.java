// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
// One location result. LocationClient fills it from an android.location.Location (and Geocoder for
// the address part); tests may build one directly with the setters.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    /** No usable provider or no location permission. */
    public static final int TypeCriteriaException = 62;
    /** Network problem. */
    public static final int TypeNetWorkException = 63;
    /** Server-side (here: platform) failure. */
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private float radius;
    private String coorType;
    private int locType;
    private String time;
    private String province;
    private String city;
    private String district;
    private String addrStr;
    private Address address;
    private String locTypeDescription;

    public BDLocation() {
        time = formatTime(System.currentTimeMillis());
    }

    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }

    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }

    public String getLocTypeDescription() { return locTypeDescription; }
    public void setLocTypeDescription(String d) { locTypeDescription = d; }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }

    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }

    /** Null unless an address was resolved. */
    public Address getAddress() { return address; }

    /** Also copies province, city, district and the full address string from the given address. */
    public void setAddress(Address address) {
        this.address = address;
        if (address != null) {
            province = address.province;
            city = address.city;
            district = address.district;
            addrStr = address.address;
        }
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", lat=" + latitude + ", lng=" + longitude + ", radius=" + radius
                + ", coorType=" + coorType + ", time=" + time + ", addr=" + addrStr + "}";
    }
}

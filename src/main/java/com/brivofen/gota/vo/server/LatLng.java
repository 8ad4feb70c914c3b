package com.brivofen.gota.vo.server;

/**
 * Where the army stands on the world map, in degrees.
 */
public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng() {

    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

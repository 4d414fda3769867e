package com.novoda.oyster.provider;

import android.location.Location;

/**
 * A place to top up a card, with its distance from the location last given to createDistance.
 */
public class TopUpPoint {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private float distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Stores the distance in metres between this point and the location.
     */
    public void createDistance(Location location) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        distance = results[0];
    }

    public float getDistance() {
        return distance;
    }

}

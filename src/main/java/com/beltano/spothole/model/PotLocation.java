package com.beltano.spothole.model;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One pothole or route point as the API sends it: GeoJSON-style coordinates, longitude first.
 */
public class PotLocation {

    /**
     * [longitude, latitude]. An entry whose list falls short makes getLatLng and getLocation
     * throw an IndexOutOfBoundsException.
     */
    private List<Double> coordinates = new ArrayList<>();

    public PotLocation() { }

    public PotLocation(Location location) {
        coordinates = Arrays.asList(location.getLongitude(), location.getLatitude());
    }

    public LatLng getLatLng() {
        return new LatLng(coordinates.get(1), coordinates.get(0));
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(coordinates.get(1));
        location.setLongitude(coordinates.get(0));
        return location;
    }

    /**
     * "latitude,longitude", the userlocation query of listLocationsByRadius.
     */
    @Override
    public String toString() {
        return coordinates.get(1) + "," + coordinates.get(0);
    }
}

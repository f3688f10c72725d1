/*
 * Shares location and pothole state between the location callback, the HTTP tasks and
 * TrackerService through static fields; writers replace lists by assignment, so a reader keeps the
 * list object it already fetched.
 */
package com.beltano.spothole.global;

import android.location.Location;

import com.beltano.spothole.model.PotLocation;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocationSingleton {

    private LocationSingleton(){ }

    /**
     * Lazily creates one instance, but every field is static, so the instance carries no state.
     */
    public static LocationSingleton getInstance() {
        if (locationSingleton == null) {
            locationSingleton = new LocationSingleton();
        }
        return locationSingleton;
    }
    private static LocationSingleton locationSingleton = null;

    public static Location userCurrentLocation;
    /**
     * Copy of the user's coordinates taken when the radius fetch was sent; TrackerService measures
     * from it to decide on a new fetch.
     */
    public static Location locationOnLastRadiusPull;
    public static Location previousLocation;
    public static Location getPotholeLocation() {
        return potholeLocation;
    }

    public static void setPotholeLocation(Location potholeLocation) {
        LocationSingleton.potholeLocation = potholeLocation;
    }

    public static Location potholeLocation;
    public static Location originLocation;

    /**
     * Each writer assigns a new list here rather than adding to the current one.
     */
    public static List<PotLocation> potLocaData = new ArrayList<>();
    public static List<PotLocation> spotterRoute = new ArrayList<>();

    public static List<PotLocation> getPotLocaData() {
        return potLocaData;
    }

    public static void setPotLocaData(List<PotLocation> potLocaData) {
        LocationSingleton.potLocaData = potLocaData;
    }

    /**
     * Route points; TrackerService counts a pothole only if one of these lies within 0.05 km of
     * it.
     */
    public static List<Point> coordinates;

    //TODO: finish set an possibly save list to db or something else in case of app quite and restart
    public static LinkedList<Location> potholes = new LinkedList<>();

}

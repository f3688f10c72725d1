/*
 * Holds one static helper that measures the distance between two Android Locations, taking the
 * Earth as a perfect sphere of radius 6371 km.
 */
package com.beltano.spothole.helper;

import android.location.Location;

public class LocationHelper {

    private static final double EARTH_RADIUS_KM = 6371d;

    /**
     * Great-circle (haversine) distance between two locations, in kilometres.
     */
    public static double getDistanceFromLatLonInKm(Location from, Location to) {
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2(√a, √(1−a)) is half the central angle. For one degree of latitude this gives
        // 6371·π/180 ≈ 111.195 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

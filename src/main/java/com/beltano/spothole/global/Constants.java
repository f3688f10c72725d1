/*
 * Holds the shared settings for the pothole services and the tracker.
 */
package com.beltano.spothole.global;

public class Constants {
    /**
     * Both base URLs read the same system property, so setting it gives them one value.
     */
    public static final String BASE_URL = System.getProperty("spothole.api.url", "https://potholes-api.example/");
    public static final String BASE_URL_RADIUS = System.getProperty("spothole.api.url", "https://radius.potholes-api.example/");
    public static final double RADIUS = 10.0d;
    /**
     * Compared with kilometre distances by TrackerService: moving more than 5 km from the last
     * radius pull triggers a new fetch.
     */
    public static final double DISTANCE_FROM_LAST_PULL_LIMIT = 5.0d;
    public static final String TABLE_NAME = "pothole";
}

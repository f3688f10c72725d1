package com.beltano.spothole;

import android.location.Location;
import android.os.AsyncTask;

import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.service.TrackerService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts each test from the app's first state, against the API stand-in, and lets no request or
 * timer of one test reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * PotholesApiTest expects four of the data file's five potholes to lie within 10 km of this
     * start point.
     */
    static final double START_LATITUDE = 52.0;
    static final double START_LONGITUDE = 4.3;

    /**
     * Stays null unless startAndFetch or a test starts the service.
     */
    ServiceController<TrackerService> trackerService;

    @Before
    public void startFresh() throws Exception {
        // Starts the server only on the first call in the JVM, so every test shares one server and
        // one URL.
        Launcher.startApiServer();
        LocationSingleton.userCurrentLocation = null;
        LocationSingleton.locationOnLastRadiusPull = null;
        LocationSingleton.previousLocation = null;
        LocationSingleton.potholeLocation = null;
        LocationSingleton.originLocation = null;
        LocationSingleton.coordinates = null;
        // These are reset to new empty lists rather than null, because the code and the tests call
        // isEmpty, size and stream on them.
        LocationSingleton.potLocaData = new ArrayList<>();
        LocationSingleton.spotterRoute = new ArrayList<>();
        LocationSingleton.potholes = new LinkedList<>();
    }

    @After
    public void settle() throws Exception {
        if (trackerService != null) {
            trackerService.destroy();
        }
        // Gives up after 5000 ms without failing the test.
        Launcher.idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 5000);
    }

    /** The app started at the start point, with TrackerService's first fetch answered. */
    MainActivity startAndFetch() throws InterruptedException {
        MainActivity activity = Launcher.startApp();
        // The fix is sent before the service starts so that its first radius request has a
        // location; PotholesApiTest shows that, without one, the request is refused.
        Launcher.sendFix(START_LATITUDE, START_LONGITUDE);
        trackerService = Launcher.startTrackerService();
        // idleUntil's false after 5 s is ignored here, so a failed fetch shows up as empty lists
        // in the test's own assertions.
        Launcher.idleUntil(() -> !LocationSingleton.potLocaData.isEmpty() && !LocationSingleton.spotterRoute.isEmpty(), 5000);
        return activity;
    }

    /**
     * Turns each item into its toString text, so PotLocation and LatLng lists compare as "lat,lon"
     * strings.
     */
    static List<String> asText(List<?> items) {
        return items.stream().map(String::valueOf).collect(Collectors.toList());
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}

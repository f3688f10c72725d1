package com.beltano.spothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltano.spothole.global.LocationSingleton;
import com.mapbox.geojson.Point;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

import org.junit.Test;

public class TrackerServiceTest extends AppTestBase {

    @Test
    public void announcesTheNearestPotholeOnTheRoute() throws Exception {
        startAndFetch();

        // 1.3 km on: the pothole 264 m away lies off the route; the one 334 m ahead lies on it.
        Launcher.sendFix(52.012, START_LONGITUDE);

        assertTrue(Launcher.idleUntil(() -> !Launcher.spokenTexts().isEmpty(), 7000));
        assertEquals(Collections.singletonList("Pothole in 334 m"), Launcher.spokenTexts());
    }

    @Test
    public void fetchesAgainAfterMovingMoreThanFiveKilometres() throws Exception {
        startAndFetch();

        Launcher.sendFix(52.06, START_LONGITUDE);

        // All five potholes lie within 10 km of the new position.
        assertTrue(Launcher.idleUntil(() -> LocationSingleton.potLocaData.size() == 5, 7000));
        assertEquals(52.06, LocationSingleton.locationOnLastRadiusPull.getLatitude(), 0);
    }

    @Test
    public void dropsEveryPotholeCloserThanThirtyMetres() throws Exception {
        startAndFetch();
        LocationSingleton.potholes = new LinkedList<>(Arrays.asList(location(52.000225, START_LONGITUDE), location(51.999775, START_LONGITUDE)));
        LocationSingleton.coordinates = Collections.singletonList(Point.fromLngLat(START_LONGITUDE, START_LATITUDE));
        LocationSingleton.previousLocation = location(52.02, START_LONGITUDE);

        // Speech goes out on another thread once the voice server's lookup fails, so it may come after the drop.
        assertTrue(Launcher.idleUntil(() -> LocationSingleton.potholes.isEmpty() && !Launcher.spokenTexts().isEmpty(), 7000));
        assertTrue(LocationSingleton.potholes.isEmpty());
        assertEquals(Collections.singletonList("Pothole in 25 m"), Launcher.spokenTexts());
    }
}

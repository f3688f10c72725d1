package com.beltano.spothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.service.TrackerService;
import com.mapbox.geojson.Point;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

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
    public void tracksTheLatestAnnouncementThread() throws Exception {
        startAndFetch();
        Field threadList = TrackerService.class.getDeclaredField("threadList");
        threadList.setAccessible(true);
        Launcher.sendFix(52.012, START_LONGITUDE);
        assertTrue(Launcher.idleUntil(() -> Launcher.spokenTexts().size() == 1, 7000));
        List<?> tracked = new ArrayList<>((List<?>) threadList.get(null));

        // 389 m on, past the 334 m announced: a second announcement, whose thread the guard must see.
        Launcher.sendFix(52.0155, START_LONGITUDE);

        assertTrue(Launcher.idleUntil(() -> Launcher.spokenTexts().size() == 2, 7000));
        assertEquals("Pothole in 56 m", Launcher.spokenTexts().get(1));
        assertFalse(tracked.containsAll((List<?>) threadList.get(null)));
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

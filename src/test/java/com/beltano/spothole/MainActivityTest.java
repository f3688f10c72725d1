/*
 * Checks MainActivity under Robolectric against the map stubs. Tests that need pothole or route
 * data set LocationSingleton before Launcher.startApp. Robolectric's startService only records the
 * intent, so no TrackerService runs to overwrite that data. Map work is posted to the main looper,
 * so each test idles it, directly or through Launcher, before asserting.
 */
package com.beltano.spothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.model.PotLocation;
import com.beltano.spothole.service.TrackerService;
import com.google.gson.Gson;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase {

    /**
     * Gson fills each PotLocation's coordinates from the "coordinates" array. The single-quoted
     * JSON the tests use parses because Gson's fromJson reads leniently.
     */
    private static List<PotLocation> potLocations(String json) {
        return Arrays.asList(new Gson().fromJson(json, PotLocation[].class));
    }

    @Test
    public void opensTheMapAndStartsTrackerService() {
        MainActivity activity = Launcher.startApp();

        assertTrue(activity.findViewById(R.id.mapView) instanceof MapView);
        assertTrue(activity.findViewById(R.id.mapView).isShown());
        assertNotNull(activity.mapboxMap);
        assertEquals(activity.getString(R.string.mapbox_access_token), Mapbox.getAccessToken());
        // getNextStartedService gives the intent that startService recorded without running the
        // service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void asksForTheLocationPermissionAndFollowsOnceGranted() {
        // Builds the activity without Launcher.startApp, so the permission is not granted and the
        // map callback has to ask for it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map callback is posted to the main looper; the permission request happens only when
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Grants first, as the system does before it delivers the result to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This fix arrives only if the updates started from the permission result are listening.
        Launcher.sendFix(52.01, 4.31);

        assertEquals(52.01, LocationSingleton.userCurrentLocation.getLatitude(), 0);
    }

    @Test
    public void storesEachFixAndShowsItOnTheMap() {
        MainActivity activity = Launcher.startApp();
        // startApp already idled the looper, so location updates are running when this fix comes.
        Launcher.sendFix(52.01, 4.31);

        for (android.location.Location stored : Arrays.asList(LocationSingleton.userCurrentLocation,
                LocationSingleton.getPotholeLocation(), LocationSingleton.originLocation,
                activity.mapboxMap.getLocationComponent().getLastKnownLocation())) {
            assertEquals(52.01, stored.getLatitude(), 0);
            assertEquals(4.31, stored.getLongitude(), 0);
        }

        // onFailure logs the exception's message under the "LocationChangeActivity" tag. get(0)
        // assumes nothing earlier in this test logged under that tag.
        new MainActivityLocationCallback(activity).onFailure(new Exception("no GPS"));
        assertEquals("no GPS", ShadowLog.getLogsForTag("LocationChangeActivity").get(0).msg);
    }

    @Test
    public void marksEachFetchedPotholeOnceAndStartsTheRoute() {
        // The third entry holds a longitude only; the assertions below expect it to get no marker
        // and no place in potholes.
        LocationSingleton.potLocaData = potLocations(
                "[{'coordinates':[4.3,52.015]},{'coordinates':[4.3003,52.021]},{'coordinates':[4.3]}]");
        LocationSingleton.spotterRoute = potLocations("[{'coordinates':[4.3,52.0]},{'coordinates':[4.3,52.003]}]");
        MainActivity activity = Launcher.startApp();
        // The second fix lies 0.001° north, about 111 m. The expected two markers show that it
        // does not add the potholes' markers again.
        Launcher.sendFix(START_LATITUDE, START_LONGITUDE);
        Launcher.sendFix(52.001, START_LONGITUDE);

        List<Marker> markers = activity.mapboxMap.getMarkers();
        // Markers print as "lat,lon" through the stub LatLng, in the order of potLocaData.
        assertEquals(Arrays.asList("52.015,4.3", "52.021,4.3003"),
                asText(markers.stream().map(Marker::getPosition).collect(Collectors.toList())));
        assertEquals(2, LocationSingleton.potholes.size());
        assertEquals(52.021, LocationSingleton.potholes.get(1).getLatitude(), 0);
        // Matches what play builds from spotterRoute: [4.3, 52.0] becomes Point(4.3, 52.0).
        assertEquals(Arrays.asList(Point.fromLngLat(4.3, 52.0), Point.fromLngLat(4.3, 52.003)), LocationSingleton.coordinates);
    }

    @Test
    public void uploadedRouteBringsBackThePotholesAlongIt() throws Exception {
        LocationSingleton.spotterRoute = potLocations("[{'coordinates':[4.3,52.015]},{'coordinates':[4.3,52.006]}]");
        MainActivity activity = Launcher.startApp();

        // play needs only spotterRoute, not a fix.
        activity.play();

        Launcher.idleUntil(() -> !LocationSingleton.potLocaData.isEmpty(), 5000);
        // 52.021,4.3003 is left out because it lies about 670 m past 52.015 and farther from
        // 52.006.
        assertEquals(Arrays.asList("52.015,4.3", "52.006,4.2999"), asText(LocationSingleton.potLocaData));
    }
}

/*
 * Shows the map screen and feeds it location fixes. Once getMapAsync answers, it starts
 * high-accuracy location updates if fine location is already granted; otherwise it asks for the
 * permission and starts the updates from the answer. TrackerService is started from onCreate
 * whether or not the permission is held. mapboxMap stays null until the map callback runs on the
 * main looper, so anything reading it must wait for that looper. play turns
 * LocationSingleton.spotterRoute into LocationSingleton.coordinates and uploads them.
 */
package com.beltano.spothole;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.model.PotLocation;
import com.beltano.spothole.service.HTTPRequestTaskPostAPI;
import com.beltano.spothole.service.TrackerService;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.stream.Collectors;

import timber.log.Timber;

/**
 * The map screen: shows the map, sends location fixes to MainActivityLocationCallback and starts
 * TrackerService.
 */
public class MainActivity extends Activity {

    private static final int LOCATION_PERMISSION_REQUEST = 1;

    MapboxMap mapboxMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tree is planted only when none exists, so recreating the activity does not log each
        // line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Mapbox must be initialised before setContentView inflates the MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_main);
        MapView mapView = findViewById(R.id.mapView);
        mapView.getMapAsync(map -> {
            mapboxMap = map;
            // Both paths to startLocationUpdates run after mapboxMap is set here, so fixes never
            // arrive before the map exists.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        });
        startService(new Intent(this, TrackerService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which is what a cancelled request gives, or a denial starts
        // nothing, and the permission is not asked for again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Callers reach this only once ACCESS_FINE_LOCATION is granted, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Asks for a fix about every 1000 ms at high accuracy.
        LocationEngineRequest request = new LocationEngineRequest.Builder(1000L)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build();
        // Passing the main looper makes the callback run on the UI thread, where it may touch the
        // map.
        LocationEngineProvider.getBestLocationEngine(this)
                .requestLocationUpdates(request, new MainActivityLocationCallback(this), getMainLooper());
    }

    /**
     * Starts the route: the fetched spotter route becomes the route points, and uploading them
     * brings back the potholes along it.
     */
    void play() {
        // Each PotLocation's [longitude, latitude] becomes Point.fromLngLat in the same order, so
        // [4.3, 52.0] gives Point(4.3, 52.0). An empty spotterRoute gives an empty list, which
        // replaces whatever coordinates held.
        LocationSingleton.coordinates = LocationSingleton.spotterRoute.stream()
                .map(PotLocation::getLocation)
                .map(location -> Point.fromLngLat(location.getLongitude(), location.getLatitude()))
                .collect(Collectors.toList());
        new HTTPRequestTaskPostAPI(this).startUploadRoute(LocationSingleton.coordinates);
    }
}

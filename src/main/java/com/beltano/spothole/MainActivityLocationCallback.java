/*
 * Receives location fixes from the Mapbox location engine, publishes each fix into
 * LocationSingleton, and, while the main screen is alive, drops map markers for freshly fetched
 * potholes and moves the map's location puck. Markers for a batch in potLocaData are added once:
 * each marked pothole goes into LocationSingleton.potholes, which stays non-empty until a new
 * radius fetch replaces it.
 */
package com.beltano.spothole;

import android.location.Location;

import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.helper.LocationHelper;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.Objects;

import timber.log.Timber;

public class MainActivityLocationCallback implements LocationEngineCallback<LocationEngineResult> {

    /**
     * Held weakly so the engine callback does not keep the activity alive; once the activity is
     * collected, get() returns null and the map steps are skipped.
     */
    private final WeakReference<MainActivity> activityWeakReference;

    Location previousLocation = null;

    MainActivityLocationCallback(MainActivity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // Both fields are overwritten even with a null fix, before the null check below.
        LocationSingleton.userCurrentLocation = result.getLastLocation();
        LocationSingleton.setPotholeLocation(LocationSingleton.userCurrentLocation);


        if (LocationSingleton.userCurrentLocation == null)
            return;

        // A fix less than 0.02 km (20 m) from previousLocation ends the call here.
        if (previousLocation != null && LocationHelper.getDistanceFromLatLonInKm(previousLocation, LocationSingleton.userCurrentLocation)  < 0.02d)
            return;

        MainActivity activity = activityWeakReference.get();
        if (activity != null && LocationSingleton.potholes.isEmpty() && !LocationSingleton.potLocaData.isEmpty()) {
            activity.play();
            LocationSingleton.potLocaData.forEach(pot -> {
                // An IndexOutOfBoundsException skips just that pothole; if getLocation throws, its
                // marker stays on the map without a matching entry in potholes.
                try {
                    activity.mapboxMap.addMarker((new MarkerOptions()).position(pot.getLatLng())); //TODO: why do we have to add markers that are out of the route coordinates? and why are there so many duplicates?
                    LocationSingleton.potholes.add(pot.getLocation());
                } catch(IndexOutOfBoundsException ignored) {}
            });
        }
        if (activity != null) {
            if (LocationSingleton.userCurrentLocation == null)
                return;


            // Pass the new location to the Maps SDK's LocationComponent
            LocationSingleton.originLocation = LocationSingleton.userCurrentLocation;
            if (activity.mapboxMap != null && result.getLastLocation() != null) {
                activity.mapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Objects.toString turns a null message into the text "null" so the log call always gets a
        // string.
        Timber.tag("LocationChangeActivity").d(Objects.toString(exception.getLocalizedMessage()));
    }
}

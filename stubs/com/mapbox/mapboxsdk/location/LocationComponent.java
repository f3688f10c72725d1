// Stand-in for the Mapbox Maps SDK's LocationComponent: shows nothing, keeps the last location forced on it.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

public class LocationComponent {

    private Location lastKnownLocation;

    public void forceLocationUpdate(Location location) {
        lastKnownLocation = location;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}

// Stand-in for the Mapbox Maps SDK's MapboxMap: draws nothing, keeps the markers it was given.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

    private final List<Marker> markers = new ArrayList<>();
    private final LocationComponent locationComponent = new LocationComponent();

    MapboxMap() { }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(markerOptions.getPosition());
        markers.add(marker);
        return marker;
    }

    /**
     * The stub has no removeMarker, unlike the SDK, so this list only grows.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }
}

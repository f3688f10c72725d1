package com.beltano.spothole;

import static org.junit.Assert.assertEquals;

import com.beltano.spothole.helper.LocationHelper;

import org.junit.Test;

public class LocationHelperTest extends AppTestBase {

    @Test
    public void measuresGreatCircleDistanceInKilometres() {
        // One degree of latitude on a 6371 km sphere is 111.195 km.
        assertEquals(111.195, LocationHelper.getDistanceFromLatLonInKm(location(52, 4.3), location(53, 4.3)), 0.001);
        // Paris to London.
        assertEquals(343.5, LocationHelper.getDistanceFromLatLonInKm(location(48.8566, 2.3522), location(51.5074, -0.1278)), 0.5);
    }
}

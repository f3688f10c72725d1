package com.beltano.spothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltano.spothole.global.Constants;
import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.model.PotLocation;
import com.beltano.spothole.service.LocAPIService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PotholesApiTest extends AppTestBase {

    @Test
    public void fetchesThePotholesWithinTenKilometres() throws Exception {
        // Stale state, 111 km south of the start, which the fetch must clear: potholes has to end
        // empty.
        LocationSingleton.potholes.add(location(51.0, 4.0));
        LocationSingleton.coordinates = new ArrayList<>();

        startAndFetch();

        // The data file's fifth pothole lies 11 km away.
        assertEquals(Arrays.asList("52.015,4.3", "52.021,4.3003", "52.0135,4.303", "52.006,4.2999"),
                asText(LocationSingleton.potLocaData));
        assertTrue(LocationSingleton.potholes.isEmpty());
        // The fetch records the fix it was made from.
        assertEquals(START_LATITUDE, LocationSingleton.locationOnLastRadiusPull.getLatitude(), 0);
        assertEquals(START_LONGITUDE, LocationSingleton.locationOnLastRadiusPull.getLongitude(), 0);
    }

    @Test
    public void fetchesTheSpotterRoute() throws Exception {
        startAndFetch();

        // The data file's route has 11 points; index 10, the last, prints latitude first through
        // PotLocation.toString.
        assertEquals(11, LocationSingleton.spotterRoute.size());
        assertEquals("52.03,4.3", LocationSingleton.spotterRoute.get(10).toString());
    }

    @Test
    public void listsEveryPothole() {
        LocAPIService service = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(LocAPIService.class);

        // blockingGet waits on the calling thread for the single response.
        PotLocation[] potholes = service.listLocations().blockingGet();

        // The fifth pothole is the one the radius test leaves out: 0.1° north of the start, about
        // 11.1 km, beyond 10 km.
        assertEquals("52.1,4.3", potholes[4].toString());
        assertEquals(5, potholes.length);
    }

    @Test
    public void withNoLocationYetFetchesAgainFiveSecondsLater() throws Exception {
        // No fix is sent before the service starts, so its first radius request has no location.
        Launcher.startApp();
        trackerService = Launcher.startTrackerService();
        // The spotter route follows the refused radius request.
        Launcher.idleUntil(() -> !LocationSingleton.spotterRoute.isEmpty(), 5000);
        assertTrue(LocationSingleton.potLocaData.isEmpty());
        assertNull(LocationSingleton.locationOnLastRadiusPull);

        Launcher.sendFix(START_LATITUDE, START_LONGITUDE);

        // 7000 ms leaves room for one 5 s timer tick plus the request after the fix.
        assertTrue(Launcher.idleUntil(() -> LocationSingleton.potLocaData.size() == 4, 7000));
        assertEquals(START_LATITUDE, LocationSingleton.locationOnLastRadiusPull.getLatitude(), 0);
    }
}

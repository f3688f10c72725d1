package com.beltano.spothole;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.beltano.spothole.service.TrackerService;
import com.mapbox.mapboxsdk.annotations.Marker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import potholesapi.PotholesApiServer;

/**
 * The start: runs the app under Robolectric, doing the host's part and no more.
 * mvn test -Dtest=Launcher [-Dtrack=stubs/track.txt] [-Ddata=stubs/potholes.json]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the API stand-in once per JVM and points the app at it (Constants reads this property). */
    static void startApiServer() throws IOException {
        if (System.getProperty("spothole.api.url") == null) {
            PotholesApiServer server = new PotholesApiServer(Paths.get(System.getProperty("data", "stubs/potholes.json")));
            System.setProperty("spothole.api.url", server.url());
        }
    }

    /** Grants the location permission, makes US English speech available and starts MainActivity. */
    static MainActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Creates the service the activity asked Android to start, and reports its speech engine ready. */
    static ServiceController<TrackerService> startTrackerService() {
        ServiceController<TrackerService> service = Robolectric.buildService(TrackerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    /** A fix one second after the last, as a GPS that reports once a second gives it. */
    static void sendFix(double latitude, double longitude) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper, its clock keeping pace with real time, until done answers true or timeoutMillis pass; answers done's last word. */
    static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    static List<String> spokenTexts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void run() throws Exception {
        startApiServer();
        MainActivity activity = startApp();
        startTrackerService();
        int markersShown = 0;
        int announced = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("track", "stubs/track.txt")))) {
            String[] latLon = line.split(",");
            sendFix(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
            System.out.println("fix " + line);
            // Long enough for one tick of TrackerService's 5 s timer.
            idleUntil(() -> false, TrackerService.notify + 500);
            List<Marker> markers = activity.mapboxMap.getMarkers();
            for (; markersShown < markers.size(); markersShown++) {
                System.out.println("  marker at " + markers.get(markersShown).getPosition());
            }
            List<String> spoken = spokenTexts();
            for (; announced < spoken.size(); announced++) {
                System.out.println("  spoken: " + spoken.get(announced));
            }
        }
    }
}

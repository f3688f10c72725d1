/*
 * Background service that every 5 seconds checks how far the user has moved and speaks the
 * distance in metres to the nearest known pothole within 1 km that lies near the route. onCreate
 * starts the timer, onStartCommand starts a pothole fetch and builds the speech player, and each
 * tick runs on the main thread and hands the distance work to a single worker thread. Pothole,
 * route and location data come from LocationSingleton; the announced distance becomes the movement
 * threshold for the next regular pass.
 */
package com.beltano.spothole.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.beltano.spothole.global.Constants;
import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.helper.LocationHelper;
import com.beltano.spothole.model.PotLocation;
import com.beltano.spothole.model.PotholeDistLoc;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.services.android.navigation.ui.v5.voice.NavigationSpeechPlayer;
import com.mapbox.services.android.navigation.ui.v5.voice.SpeechAnnouncement;
import com.mapbox.services.android.navigation.ui.v5.voice.SpeechPlayerProvider;
import com.mapbox.services.android.navigation.ui.v5.voice.VoiceInstructionLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import okhttp3.Cache;

public class TrackerService extends Service {



    private static final String TAG = "TrackerService";

    private Handler mHandler = new Handler(); // posts timer work to the thread that created the service
    private Timer mTimer = null; // timer handling

    public static final int notify = 5000;  //interval in milliseconds between two timer runs

    Messenger messenger;

    /**
     * Static; set by onStartCommand and released in onDestroy.
     */
    static NavigationSpeechPlayer speechPlayer;
    static List<PotholeDistLoc> potholesSortedOnCurrRoute = new ArrayList<>();
    /**
     * A TreeSet keeps distances in metres ascending and without duplicates, so first() is the
     * nearest pothole.
     */
    final SortedSet<Integer> setDistancesToPotholes = new TreeSet<>();
    static List<Thread> threadList = new ArrayList<>();
    /**
     * Static flag: the pass for a user who has not passed the threshold runs at most once per
     * process.
     */
    static boolean ran  = false;
    HashSet<Location> potholesToRemove = new HashSet<>();

    /**
     * Metres the user must move from previousLocation before the next regular pass; starts at 50
     * and then takes the last announced distance.
     */
    private static int lastDistanceCheck = 50;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            messenger = intent.getParcelableExtra("messenger");
        }

        fetchPotholeLocations();
        initializeSpeechPlayer();
        updateSpotterRoute();

        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }



    @Override
    public void onCreate() {
        if (mTimer != null) // Cancel if already existed
            mTimer.cancel();
        else
            mTimer = new Timer();   //recreate new
        // First run immediately, then every 5000 ms.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);   //Schedule task
    }

    private void updateSpotterRoute() { //TODO: initiate new feed of data from spotter feed when there is a new spotter route
        Thread t = new Thread(() -> {

        });
        t.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();    //For Cancel Timer
        speechPlayer.onDestroy();
    }

    class TimeDisplay extends TimerTask {

        @Override
        public void run() {
            mHandler.post(() -> {
                try {
                    // The first tick with a known location seeds previousLocation with a copy, so
                    // the distance below starts at 0.
                    if (LocationSingleton.previousLocation == null) {
                        if (LocationSingleton.userCurrentLocation == null)
                            return;

                        LocationSingleton.previousLocation = new Location(LocationSingleton.userCurrentLocation);

                    }

                    double distFromPreviousLocation = LocationHelper.getDistanceFromLatLonInKm(LocationSingleton.previousLocation, LocationSingleton.userCurrentLocation);

                    // Kilometres to whole metres, e.g. 0.0374 km rounds to 37 m.
                    int distFromprev = (int) Math.round(distFromPreviousLocation * 1000);

                    // Movement up to the threshold ends the tick; only the first such tick with
                    // potholes and route points computes an announcement.
                    if (distFromprev <= lastDistanceCheck) {

                        if (!ran && !LocationSingleton.potholes.isEmpty() && !LocationSingleton.coordinates.isEmpty()) {
                            computeAnnouncement();
                            ran = true;
                        }

                        return;

                    }

                    computeAnnouncement();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

    }

    private void initializeSpeechPlayer() {
        String english = Locale.US.getLanguage();
        String accessToken = Mapbox.getAccessToken();
        SpeechPlayerProvider speechPlayerProvider = new SpeechPlayerProvider(getApplication(), english, true, new VoiceInstructionLoader(getApplicationContext(), accessToken, new Cache(getCacheDir(), 1000L)));
        speechPlayer = new NavigationSpeechPlayer(speechPlayerProvider);
    }

    /**
     * Builds a worker that filters potholes against the route and announces the nearest; at most
     * one worker runs, tracked in slot 0 of threadList, and a tick whose earlier worker is still
     * alive does nothing.
     */
    private void computeAnnouncement() {
        Thread thread = new Thread() {
            Location coordLoc = new Location("");

            @Override
            public void run() {
                if (LocationSingleton.coordinates != null) {

                    // Moving more than 5 km from the last radius pull starts a new fetch before
                    // this pass.
                    if (LocationHelper.getDistanceFromLatLonInKm(LocationSingleton.locationOnLastRadiusPull, LocationSingleton.userCurrentLocation) > Constants.DISTANCE_FROM_LAST_PULL_LIMIT) // keep pulling locations for radius
                    {
                        fetchPotholeLocations();
                    }

                    Location coordLoc = new Location("");
                    // Fresh set each pass, so only potholes marked in this pass are removed.
                    potholesToRemove = new HashSet<>();
                    LocationSingleton.potholes.forEach(pot -> {
                        double dist = LocationHelper.getDistanceFromLatLonInKm(pot, LocationSingleton.userCurrentLocation);
                        // Keeps potholes between 20 m and 1 km away; e.g. one 350 m away counts if
                        // some route point lies within 50 m of it.
                        if (dist > 0.02d && dist < 1) {
                            if (dist < 1) {

                                // anyMatch reuses one Location for every route point and stops at
                                // the first within 0.05 km.
                                boolean result = LocationSingleton.coordinates.stream().anyMatch(coord -> {
                                    coordLoc.setLatitude(coord.latitude());
                                    coordLoc.setLongitude(coord.longitude());
                                    return LocationHelper.getDistanceFromLatLonInKm(coordLoc, pot) <= 0.05d;
                                });

                                if (result) {
                                    int distMetres = ((int) Math.round(dist * 1000));
                                    setDistancesToPotholes.add(distMetres);

                                    // Potholes between 20 m and 30 m away are included in this
                                    // announcement and then marked for removal.
                                    if (dist < 0.03d) {
                                        potholesToRemove.add(pot);
                                    }
                                }
                            }
                        }
                    });

                    // Runs on this worker thread, not the main thread.
                    announcePothole();
                }
            }

            private void createSortedListOfPotholes(Location pot, double dist){
                boolean result = LocationSingleton.coordinates.stream().anyMatch(coord -> {
                    coordLoc.setLatitude(coord.latitude());
                    coordLoc.setLongitude(coord.longitude());
                    return LocationHelper.getDistanceFromLatLonInKm(coordLoc, pot) <= 0.05d;
                });

                if (result) {
                    potholesSortedOnCurrRoute.add(new PotholeDistLoc(dist, pot));
                }
            }

        };


        if (!LocationSingleton.potholes.isEmpty()) {
            if (threadList.isEmpty()) {
                threadList.add(thread);
                thread.start();
            } else if (threadList.stream().anyMatch(Thread::isAlive)) {
                    return;
            } else if (!LocationSingleton.potholes.isEmpty() && !threadList.isEmpty()){
                try {
                    // join returns at once because this new thread has not started; it then takes
                    // the slot of the finished worker.
                    thread.join();
                    threadList.set(0, thread);
                    thread.start();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private void announcePothole() {
        // Moves the reference point to the current position, so the next threshold is measured
        // from here.
        if (LocationSingleton.previousLocation == null) {
            LocationSingleton.previousLocation = new Location(LocationSingleton.userCurrentLocation);
        } else {
            LocationSingleton.previousLocation.setLatitude(LocationSingleton.userCurrentLocation.getLatitude());
            LocationSingleton.previousLocation.setLongitude(LocationSingleton.userCurrentLocation.getLongitude());
        }

        if (!setDistancesToPotholes.isEmpty()) {

            // The nearest distance is both spoken and made the threshold: with {120, 340} the user
            // hears 120 m and must move more than 120 m before the next regular pass.
            lastDistanceCheck = setDistancesToPotholes.first();
            speechPlayer.play(SpeechAnnouncement.builder().announcement("Pothole in "+ lastDistanceCheck + " m").build());

            removePastPotholes();
            // Cleared so the next pass starts from an empty set.
            setDistancesToPotholes.clear();
        }
    }

    /**
     * Empties potLocaData before the request so MainActivityLocationCallback adds no markers from
     * the old list until the new one arrives.
     */
    private void fetchPotholeLocations() {

        // TODO: do check 1. internet, 2. GPS on 3.
        LocationSingleton.potLocaData = new LinkedList<>();
        // A new task each time, because an AsyncTask runs only once.
        HTTPRequestTaskAPI httpRequestTaskAPI = new HTTPRequestTaskAPI(this);
        PotLocation potholeData = new PotLocation();
        httpRequestTaskAPI.startLoadData(potholeData);

    }

    private void removePastPotholes() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Removes each location marked in the last pass from the shared potholes list, on
                // its own thread.
                potholesToRemove.forEach(potrm -> {
                    LocationSingleton.potholes.remove(potrm);
                });
            }
        };

        thread.start();
    }

}

/*
 * Loads, on a background thread, the potholes within a radius of the user's location and the
 * spotter route, and stores both in LocationSingleton. doInBackground ignores its argument and
 * calls apiCall, which takes the location from LocationSingleton and sends the radius request
 * first and the spotter request second. A new radius result resets LocationSingleton.potholes,
 * which lets MainActivityLocationCallback add markers for the new batch.
 */
package com.beltano.spothole.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.beltano.spothole.global.Constants;
import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.model.PotLocation;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class HTTPRequestTaskAPI  extends AsyncTask<PotLocation, Void, Void> {

    final Context context;

    public HTTPRequestTaskAPI(Context _context) {
        context = _context;
    }

    /**
     * Runs on the shared thread pool instead of the serial default; an AsyncTask can run only
     * once, so each load needs a new instance.
     */
    public void startLoadData(PotLocation potholeData) {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, potholeData);
    }

    @Override
    protected Void doInBackground(PotLocation... potholeData) {
        // Logs failures raised synchronously by apiCall, such as the null check on the Retrofit
        // instance.
        try {
            apiCall();
        } catch (Exception e) {
            Timber.tag("location api call error ").e(Objects.toString(e.getMessage()));
        }

        return null;
    }

    private  static void apiCall() {
        Retrofit retrofitRadius = null;

        //LOCATIONS REQUEST

        try {
            // Connect and read each wait up to 150 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(150l, TimeUnit.SECONDS).readTimeout(150l, TimeUnit.SECONDS).build();

            retrofitRadius = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL_RADIUS)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } catch(Exception ignored) { }

        String userLocation = null;
        // With no location known, a one-shot retry of apiCall is scheduled 5000 ms later on a
        // Timer thread, and this call goes on with userLocation null; Retrofit leaves null query
        // values out of the URL.
        if (LocationSingleton.userCurrentLocation == null && LocationSingleton.getPotholeLocation() == null) { //TODO: method keep calling itself NOT working need workaround
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    apiCall();
                }
            }, 5000L);
        } else {
            // Falls back to the location last stored through setPotholeLocation by
            // MainActivityLocationCallback.
            if (LocationSingleton.userCurrentLocation == null) {
                LocationSingleton.userCurrentLocation = LocationSingleton.getPotholeLocation();
            }

            // Coordinates are copied into a new Location so later updates to userCurrentLocation
            // do not move the pull point TrackerService measures from.
            LocationSingleton.locationOnLastRadiusPull = new Location("");
            LocationSingleton.locationOnLastRadiusPull.setLatitude(LocationSingleton.userCurrentLocation.getLatitude());
            LocationSingleton.locationOnLastRadiusPull.setLongitude(LocationSingleton.userCurrentLocation.getLongitude());
            userLocation = new PotLocation(LocationSingleton.userCurrentLocation).toString();
        }

        LocAPIService service = Objects.requireNonNull(retrofitRadius).create(LocAPIService.class);

        Single<ArrayList<PotLocation>> potHoleLocList = service.listLocationsByRadius(Constants.RADIUS, userLocation);
        // RxJava2CallAdapterFactory.create() makes synchronous calls, so the request runs on this
        // thread as soon as it is subscribed; errors are dropped and leave the earlier data in
        // place.
        potHoleLocList.subscribe(new SingleObserver<ArrayList<PotLocation>>(){
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onSuccess(ArrayList<PotLocation> response) {
                LocationSingleton.potholes = new LinkedList<>();
                LocationSingleton.potLocaData = response;
            }

            @Override
            public void onError(Throwable e) {}
        });

        //SPOTTER ROUTE

        Retrofit retrofitSpotter = null;
        try {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(150l, TimeUnit.SECONDS).readTimeout(150l, TimeUnit.SECONDS).build();

            retrofitSpotter = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } catch (Exception ignored) {}

        // If the second builder failed, the spotter request goes through the radius service and
        // its base URL.
        LocAPIService spotterService = retrofitSpotter != null ? retrofitSpotter.create(LocAPIService.class) : service;
        Single<PotLocation[]> spotterRouteList = spotterService.listSpotterRoute();

        spotterRouteList.subscribe(new SingleObserver<PotLocation[]>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onSuccess(PotLocation[] potLocations) {
                // Arrays.asList gives a fixed-size list backed by the response array.
                LocationSingleton.spotterRoute = Arrays.asList(potLocations);
            }

            @Override
            public void onError(Throwable e) { }
        });

    }

}

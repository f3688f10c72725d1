/*
 * Uploads a list of route points as JSON and stores the potholes the server returns in
 * LocationSingleton.potLocaData. The constructor builds the static Retrofit instance that the
 * static apiCall uses, so a task must be constructed before it uploads, and each new instance
 * replaces the one shared by all.
 */
package com.beltano.spothole.service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.beltano.spothole.global.Constants;
import com.beltano.spothole.global.LocationSingleton;
import com.beltano.spothole.model.PotLocation;
import com.mapbox.geojson.Point;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class HTTPRequestTaskPostAPI  extends AsyncTask<List<Point>, Void, Void> {

    final Context context;
    /**
     * If building fails, the field keeps its earlier value or stays null, and retrofit.create then
     * throws inside doInBackground, where the error is logged.
     */
    static Retrofit retrofit = null;

    public HTTPRequestTaskPostAPI(Context context) {
        this.context = context;

        //LOCATION API REQ

        try {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(150l, TimeUnit.SECONDS).readTimeout(150l, TimeUnit.SECONDS).build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();


        }

        catch(Exception ignored){

        }
    }

    public void  startUploadRoute(List<Point> routeCoordinates) {
        // An AsyncTask runs only once, so each upload needs a new instance.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeCoordinates);
    }
    @Override
    protected Void doInBackground(List<Point>... routeCoordinates) {
        try {
            // Only the first argument list is uploaded.
            apiCall(routeCoordinates[0]);
        } catch (Exception e) {
            Timber.tag("Upload route locations api error ").e(Objects.toString(e.getMessage()));
        }


        return null;

    }


    private  static void apiCall(List<Point> routeCoordinates) {
        LocAPIService service = retrofit.create(LocAPIService.class);

        Gson gson = new Gson();
        String json = gson.toJson(routeCoordinates);

        Single<PotLocation[]> potHoleLocList = service.uploadRoute(json);

        potHoleLocList.subscribe(new SingleObserver<PotLocation[]>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(PotLocation[]  response) {
                // LocationSingleton.potholes is not reset here, so MainActivityLocationCallback
                // adds markers for this list only while potholes is empty.
                LocationSingleton.potLocaData = Arrays.asList(response);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

}

/*
 * Declares the Retrofit endpoints, each returning an RxJava Single, with the GET requests carrying
 * an x-api-key header.
 */
package com.beltano.spothole.service;

import com.beltano.spothole.model.PotLocation;

import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LocAPIService {

    @GET("prod/location")
    @Headers({"x-api-key:<API_KEY>"})
     Single<PotLocation[]> listLocations();

    /**
     * The leading slash resolves this path from the host root, dropping any path in the base URL.
     */
    @GET("/Prod/potholes")
    @Headers({"x-api-key:<RADIUS_API_KEY>"})
     Single<ArrayList<PotLocation>> listLocationsByRadius(@Query("radius") double radius, @Query("userlocation") String userLocation);

    @GET("prod/spotter")
     @Headers({"x-api-key:<API_KEY>"})
     Single<PotLocation[]> listSpotterRoute();

    /**
     * Sent without an x-api-key header.
     */
    @POST("prod/route" )
    Single<PotLocation[]> uploadRoute(@Body String routeJson);

}

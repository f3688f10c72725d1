// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on the JVM): keeps the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;
    private static String accessToken;

    private Mapbox() { }

    public static synchronized Mapbox getInstance(Context context, String token) {
        if (instance == null) {
            instance = new Mapbox();
        }
        accessToken = token;
        return instance;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}

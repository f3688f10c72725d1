// Stand-in for the potholes API server that Constants.BASE_URL and BASE_URL_RADIUS name: serves the four
// LocAPIService endpoints on loopback, computing every answer from a data file (stubs/potholes.json).
package potholesapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class PotholesApiServer {

    private static final double EARTH_RADIUS_KM = 6371d;
    private static final double ROUTE_DISTANCE_KM = 0.05d;

    /** Each element is a PotLocation as JSON: {"coordinates": [longitude, latitude]}. */
    private final JsonArray potholes;
    private final JsonArray spotterRoute;
    private final HttpServer server;

    public PotholesApiServer(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        potholes = data.getAsJsonArray("potholes");
        spotterRoute = data.getAsJsonArray("spotter");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Prod/potholes", this::potholesByRadius);
        server.createContext("/prod/route", this::potholesAlongRoute);
        server.createContext("/prod/spotter", exchange -> answer(exchange, 200, spotterRoute));
        server.createContext("/prod/location", exchange -> answer(exchange, 200, potholes));
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** radius in km; userlocation as "latitude,longitude". */
    private void potholesByRadius(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String userLocation = query.get("userlocation");
        if (userLocation == null) {
            answer(exchange, 400, new JsonArray());
            return;
        }
        String[] latLon = userLocation.split(",");
        double lat = Double.parseDouble(latLon[0]);
        double lon = Double.parseDouble(latLon[1]);
        double radius = Double.parseDouble(query.get("radius"));
        JsonArray near = new JsonArray();
        for (JsonElement pothole : potholes) {
            if (distanceKm(pothole, lat, lon) <= radius) {
                near.add(pothole);
            }
        }
        answer(exchange, 200, near);
    }

    /** The body is a JSON string holding the route's GeoJSON points. */
    private void potholesAlongRoute(HttpExchange exchange) throws IOException {
        String routeJson = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), String.class);
        JsonArray route = JsonParser.parseString(routeJson).getAsJsonArray();
        JsonArray alongRoute = new JsonArray();
        for (JsonElement pothole : potholes) {
            for (JsonElement point : route) {
                JsonArray coordinates = point.getAsJsonObject().getAsJsonArray("coordinates");
                if (distanceKm(pothole, coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble()) <= ROUTE_DISTANCE_KM) {
                    alongRoute.add(pothole);
                    break;
                }
            }
        }
        answer(exchange, 200, alongRoute);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Haversine distance from a pothole to a point, in km. */
    private static double distanceKm(JsonElement pothole, double lat, double lon) {
        JsonArray coordinates = pothole.getAsJsonObject().getAsJsonArray("coordinates");
        double potLat = Math.toRadians(coordinates.get(1).getAsDouble());
        double dLat = potLat - Math.toRadians(lat);
        double dLon = Math.toRadians(coordinates.get(0).getAsDouble() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(potLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return EARTH_RADIUS_KM * 2 * Math.asin(Math.sqrt(a));
    }

    private static void answer(HttpExchange exchange, int status, JsonArray body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

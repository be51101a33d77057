/*
 * Part of the stand-in for the app's backend server (see StandInServer): the Google web APIs the app calls by URL (place autocomplete, geocode, directions, distance matrix), answered from the places it knows.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GoogleRoutes {

    private GoogleRoutes() {
    }

    static void register(StandInServer server) {
        // This matches only by substring against the known places and never checks the key
        // parameter, unlike Google's Place Autocomplete, which searches its own place data and
        // answers REQUEST_DENIED without a valid key.
        server.on("/maps/api/place/autocomplete/json", r -> {
            String input = r.param("input") == null ? "" : r.param("input").trim().toLowerCase(Locale.US);
            JsonArray predictions = new JsonArray();
            for (JsonObject place : places(server)) {
                if (!input.isEmpty() && (place.get("name").getAsString().toLowerCase(Locale.US).contains(input)
                        || place.get("address").getAsString().toLowerCase(Locale.US).contains(input))) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", place.get("address").getAsString());
                    prediction.addProperty("place_id", place.get("placeId").getAsString());
                    predictions.add(prediction);
                }
            }
            JsonObject reply = status(predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            reply.add("predictions", predictions);
            return reply;
        });
        // Only place_id and latlng are handled here, so a request with neither, or with just an
        // address, gives ZERO_RESULTS. Google's Geocoding API geocodes the address, or answers
        // INVALID_REQUEST when the query is missing. A reverse lookup here gives a single result.
        server.on("/maps/api/geocode/json", r -> {
            JsonArray results = new JsonArray();
            String placeId = r.param("place_id");
            if (placeId != null) {
                for (JsonObject place : places(server)) {
                    if (place.get("placeId").getAsString().equals(placeId)) {
                        results.add(result(place.get("address").getAsString(), place.get("lat").getAsDouble(),
                                place.get("lng").getAsDouble()));
                    }
                }
            } else {
                double[] at = point(r.param("latlng"));
                if (at != null) {
                    results.add(result(addressAt(server, at[0], at[1]), at[0], at[1]));
                }
            }
            JsonObject reply = status(results.size() > 0 ? "OK" : "ZERO_RESULTS");
            reply.add("results", results);
            return reply;
        });
        // Only one lat,lng origin and one destination are taken, so a pipe-separated list or an
        // address gives INVALID_REQUEST. The reply also lacks origin_addresses and
        // destination_addresses, unlike Google's Distance Matrix API.
        server.on("/maps/api/distancematrix/json", r -> {
            double[] from = point(r.param("origins"));
            double[] to = point(r.param("destinations"));
            if (from == null || to == null) {
                return status("INVALID_REQUEST");
            }
            double km = StandInServer.km(from[0], from[1], to[0], to[1]);
            JsonObject element = status("OK");
            element.add("distance", value(Math.round(km * 1000), String.format(Locale.US, "%.1f km", km)));
            long seconds = Math.round(StandInServer.minutes(km) * 60);
            element.add("duration", value(seconds, (seconds / 60) + " mins"));
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            JsonArray rows = new JsonArray();
            rows.add(row);
            JsonObject reply = status("OK");
            reply.add("rows", rows);
            return reply;
        });
        // The route is one straight leg with one step, not a road route as Google's Directions API
        // gives, and the leg has no start_address or end_address.
        server.on("/maps/api/directions/json", r -> {
            double[] from = point(r.param("origin"));
            double[] to = point(r.param("destination"));
            if (from == null || to == null) {
                return status("INVALID_REQUEST");
            }
            double km = StandInServer.km(from[0], from[1], to[0], to[1]);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(from, to));
            JsonObject step = new JsonObject();
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", value(Math.round(km * 1000), String.format(Locale.US, "%.1f km", km)));
            leg.add("duration", value(Math.round(StandInServer.minutes(km) * 60), (long) StandInServer.minutes(km) + " mins"));
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject reply = status("OK");
            reply.add("routes", routes);
            return reply;
        });
    }

    /** The places of standin-data.json and those the users saved as favourites. */
    static List<JsonObject> places(StandInServer server) {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement place : server.data.getAsJsonArray("places")) {
            places.add(place.getAsJsonObject());
        }
        for (JsonObject user : server.users) {
            if (user.has("favouriteLocations")) {
                for (JsonElement saved : user.getAsJsonArray("favouriteLocations")) {
                    JsonObject fav = saved.getAsJsonObject();
                    JsonObject place = new JsonObject();
                    place.addProperty("placeId", "fav" + fav.get("favouriteLocationsId").getAsString());
                    place.addProperty("name", fav.get("favouriteNickname").getAsString());
                    place.addProperty("address", fav.get("favouriteAddress").getAsString());
                    place.addProperty("lat", fav.get("favouriteLatitude").getAsDouble());
                    place.addProperty("lng", fav.get("favouriteLongitude").getAsDouble());
                    places.add(place);
                }
            }
        }
        return places;
    }

    /** The address of the known place at that point, or a description near the nearest one. */
    static String addressAt(StandInServer server, double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject place : places(server)) {
            double d = StandInServer.km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null) {
            return String.format(Locale.US, "%.5f, %.5f", lat, lng);
        }
        return best < 0.2 ? nearest.get("address").getAsString()
                : String.format(Locale.US, "%.1f km from %s", best, nearest.get("address").getAsString());
    }

    private static double[] point(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject result(String address, double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", address);
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject value(long value, String text) {
        JsonObject v = new JsonObject();
        v.addProperty("value", value);
        v.addProperty("text", text);
        return v;
    }

    /** Google's encoded polyline of the straight line between the two points. */
    private static String encode(double[] from, double[] to) {
        StringBuilder out = new StringBuilder();
        long lat = Math.round(from[0] * 1e5);
        long lng = Math.round(from[1] * 1e5);
        encode(lat, out);
        encode(lng, out);
        encode(Math.round(to[0] * 1e5) - lat, out);
        encode(Math.round(to[1] * 1e5) - lng, out);
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}

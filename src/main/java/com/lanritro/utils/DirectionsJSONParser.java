/*
 * Reads the nested routes, legs and steps of a Directions reply and concatenates each step's
 * decoded polyline into one flat path per route. The routes are returned in reply order. Any
 * JSONException ends parsing and is logged, and the routes completed before it are still returned.
 */
package com.lanritro.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Directions API reply into one list of points per route; each point is a map with the
 * keys "lat" and "lng" (decimal strings), decoded from the steps' encoded polylines.
 */
public class DirectionsJSONParser {

    /**
     * A route is added only after all its legs and steps parse, so a bad step drops that route and
     * every route after it, while earlier routes are kept. A reply without "routes" gives an empty
     * list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject directionsJson) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jsonRoutes = directionsJson.getJSONArray("routes");
            for (int i = 0; i < jsonRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        String polyline = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        path.addAll(decodePolyline(polyline));
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            Logger.debug("Directions not parsed: " + e.getMessage());
        }
        return routes;
    }

    /**
     * Google's encoded polyline format: zig-zag varints of 5-bit chunks, offset by 63, holding
     * deltas of coordinates times 1e5.
     */
    private List<HashMap<String, String>> decodePolyline(String encoded) {
        List<HashMap<String, String>> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each step's polyline is decoded on its own, with lat and lng starting at 0, because its
        // first point is absolute and the later ones are deltas. The method expects a complete
        // encoding: a truncated string makes charAt throw StringIndexOutOfBoundsException, which
        // the JSONException catch in parse does not handle.
        while (index < encoded.length()) {
            int[] coordinate = new int[2];
            for (int c = 0; c < 2; c++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    // Each character carries 5 data bits plus a continuation bit (0x20); for
                    // example, chunk 0x25 adds 5 to the value and signals that another chunk
                    // follows.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes the zig-zag sign encoding: result 4 gives +2, and result 3 gives ~1,
                // which is -2.
                coordinate[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += coordinate[0];
            lng += coordinate[1];
            HashMap<String, String> point = new HashMap<>();
            // Coordinates are whole numbers scaled by 1e5, so a running lat of 3850000 becomes
            // "38.5".
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            points.add(point);
        }
        return points;
    }
}

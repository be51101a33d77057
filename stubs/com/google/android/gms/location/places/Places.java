// Stand-in for Google Play services' com.google.android.gms.location.places.Places (not served). Google's
// servers are the app's Google web-API host (AbstractApiModel's setting): a place is looked up there by its id
// through the geocode API.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.lanritro.networking.AbstractApiModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Places {
    public static final Api<Object> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        // The client is never read here, whereas the Play services method sends its request
        // through that GoogleApiClient.
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            return new PendingResult<>(new Callable<PlaceBuffer>() {
                @Override
                public PlaceBuffer call() {
                    List<Place> places = new ArrayList<>();
                    try {
                        for (String placeId : placeIds) {
                            Place place = lookUp(placeId);
                            if (place == null) {
                                return new PlaceBuffer(new Status(Status.ERROR), new ArrayList<Place>());
                            }
                            places.add(place);
                        }
                        return new PlaceBuffer(new Status(Status.SUCCESS), places);
                    } catch (IOException | JSONException e) {
                        return new PlaceBuffer(new Status(Status.NETWORK_ERROR), new ArrayList<Place>());
                    }
                }
            });
        }
    };

    private Places() {
    }

    private static Place lookUp(String placeId) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AbstractApiModel.MAP_GEOCODE_PLACEID_API_URL
                + URLEncoder.encode(placeId, "UTF-8")).openConnection();
        try (InputStream in = connection.getInputStream()) {
            JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("results");
            if (results == null || results.length() == 0) {
                return null;
            }
            JSONObject result = results.getJSONObject(0);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            return new FoundPlace(new LatLng(location.getDouble("lat"), location.getDouble("lng")),
                    result.optString("formatted_address"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Only the location and the address are kept, whereas a Play services Place also gives its id,
     * name, phone number and more.
     */
    private static final class FoundPlace implements Place {
        private final LatLng latLng;
        private final String address;

        FoundPlace(LatLng latLng, String address) {
            this.latLng = latLng;
            this.address = address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface GeoDataApi {
    /**
     * Only getPlaceById is declared here; Play services' GeoDataApi also offers
     * getAutocompletePredictions and other calls.
     */
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}

/*
 * PlaceFilter receives each typed text on the filter's worker thread, moves to the UI thread and
 * calls searchPlaces. searchPlaces cancels any running request and starts a new one. The reply
 * goes to PlaceApiResult, which parses it and replaces the adapter's items with PlacePrediction
 * wrappers. ArrayAdapter then tells the dropdown to redraw. The filter itself publishes nothing,
 * so the list changes only when a reply arrives.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.text.style.CharacterStyle;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lanritro.model.GooglePlaceModel;
import com.lanritro.model.GooglePredictionModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;

import java.util.ArrayList;

/**
 * Suggestions for an AutoCompleteTextView. They come from the place autocomplete web API that
 * SelectDestinationActivity also uses; the Places client, bounds and filter are accepted for the
 * callers' sake but not needed for that. Each typed text starts a request, and the dropdown is
 * refilled when the reply arrives.
 */
public class AddressAutoCompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private Activity activity;
    private ResponseParser responseParser;
    /**
     * The request in flight for the latest text; it is replaced on every search.
     */
    private ApiCallAsyncTask placeApiCallAsyncTask;

    public AddressAutoCompleteAdapter(Activity activity, GoogleApiClient googleApiClient, LatLngBounds bounds, Object autocompleteFilter) {
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<AutocompletePrediction>());
        this.activity = activity;
        responseParser = new ResponseParser(activity);
        // Error dialogs are turned off, so failed lookups while typing stay silent.
        responseParser.setToShowErrorDialog(false);
    }

    @Override
    public Filter getFilter() {
        // Returns a new stateless filter on every call.
        return new PlaceFilter();
    }

    private void searchPlaces(String text) {
        if (placeApiCallAsyncTask != null) {
            // cancel(true) interrupts the request for older text before the new one starts.
            placeApiCallAsyncTask.cancel(true);
        }
        placeApiCallAsyncTask = AsyncTaskForRequest.getGooglePlaceApiTask(activity, text, new PlaceApiResult());
        placeApiCallAsyncTask.execute(placeApiCallAsyncTask);
    }

    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null && constraint.toString().trim().length() > 0) {
                final String text = constraint.toString().trim();
                // performFiltering runs off the main thread, and AsyncTask.execute has to be
                // called on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchPlaces(text);
                    }
                });
            }
            // Always returns empty results. Blank or whitespace-only text starts no request and
            // leaves the current suggestions in place.
            return new FilterResults();
        }

        /**
         * Left empty because PlaceApiResult fills the list directly.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }

    private class PlaceApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // A null reply or an HTML page keeps the previous suggestions unchanged.
            if (json == null || json.contains("<!DOCTYPE html>")) {
                return;
            }
            GooglePredictionModel predictionModel = responseParser.getGooglePredictionModel(json);
            // The list is cleared before the null checks, so a parsed reply with no predictions
            // empties the dropdown.
            clear();
            if (predictionModel != null && predictionModel.getPredictions() != null) {
                for (GooglePlaceModel placeModel : predictionModel.getPredictions()) {
                    add(new PlacePrediction(placeModel));
                }
            }
        }
    }

    /**
     * Wraps a web API place in the Places prediction type that the adapter's generic type needs.
     */
    private static class PlacePrediction implements AutocompletePrediction {

        private GooglePlaceModel placeModel;

        PlacePrediction(GooglePlaceModel placeModel) {
            this.placeModel = placeModel;
        }

        @Override
        public String getPlaceId() {
            return placeModel.getPlace_id();
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            // matchStyle is ignored, so no matched text is highlighted.
            return placeModel.getDescription();
        }

        @Override
        public String toString() {
            // Both the dropdown row text and the text put into the field on selection come from
            // toString, so both show the description.
            return placeModel.getDescription();
        }
    }
}

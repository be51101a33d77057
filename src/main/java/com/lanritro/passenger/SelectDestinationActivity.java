/*
 * Lets the passenger pick a pickup or destination point and returns it to the caller as an address
 * with latitude and longitude. The IS_DESTINATION extra decides which side of each past trip is
 * used. On start, the passenger's past trips load from the backend into the list. Typing filters
 * that list by prefix, or asks a Google places search for predictions when nothing matches or no
 * past trips exist. A tap on a past trip returns at once, a tap on a prediction first fetches the
 * place's coordinates through the GoogleApiClient, and the Map button hands off to a map picker
 * whose result is passed straight back.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.lanritro.R;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.adapter.DestinationListAdapter;
import com.lanritro.adapter.GooglePlaceListAdapter;
import com.lanritro.model.GooglePlaceModel;
import com.lanritro.model.GooglePredictionModel;
import com.lanritro.model.PreviousDestinationList;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SelectDestinationActivity extends AbstractFragmentActivity implements AppConstants {
    /**
     * True when choosing a destination and false for a pickup; it is set from the intent extra,
     * defaults to true, and is echoed into every result so the caller knows which point came back.
     */
    private boolean isDestination;
    private Activity activity;
    private AutoCompleteTextView txtDestination;
    private ListView lvLocations;
    private ImageButton ibtnClear;
    private AddressAutoCompleteAdapter mAdapter;
    /**
     * The last Google places request started; it is kept so that emptying the field can cancel a
     * request still in flight.
     */
    private ApiCallAsyncTask apiCallGooglePlacesAsyncTask;
    /**
     * Predictions from the latest Google places response; onListItemClick indexes it by row
     * position while isGoogleAdpater is true.
     */
    private ArrayList<GooglePlaceModel> googlePlaceModels;
    /**
     * The full, unfiltered past-trip list from the backend; the text watcher filters copies of it
     * and never changes it.
     */
    private ArrayList<PreviousDestinationList> previousDestinationLists;
    private Button btnMap;
    private String carTypeId;
    private double currentLatitude, currentLongitude;
    /**
     * Built with only the Places geo data API; it connects in onStart and disconnects in onStop,
     * so place lookups succeed only while the activity is started.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Tells onListItemClick which adapter the list holds: true once GoogleApiResult shows
     * predictions, false after any setAdapter call.
     */
    private boolean isGoogleAdpater=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);
        activity = this;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .build();
        // initUi must run first, because the listener setup and getIntentData both use the views
        // it looks up; getIntentData then starts the past-trip request whose reply fills
        // lvLocations.
        initUi();
        setStatusBar();
        loadPlacesAutoCompleteData();
        getIntentData();


    }

    private void getIntentData() {
        // A missing IS_DESTINATION counts as a destination; CAR_TYPE_ID may be null and is only
        // passed back in results.
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
        carTypeId = getIntent().getStringExtra("CAR_TYPE_ID");
        if (isDestination) {
            txtHeader.setText(R.string.select_dest);
            txtDestination.setHint(activity.getString(R.string.select_dest_loc));
            previousDestinationApiCall();
        } else {
            txtHeader.setText(R.string.select_pickup_location);
            txtDestination.setHint(activity.getString(R.string.select_pickup_loc));
            previousSourceApiCall();
        }
    }

    private void initUi() {
        super.initUI();
        // txtNotificationCount comes from the base class and may be absent from this layout, hence
        // the null check.
        if (txtNotificationCount != null)
            txtNotificationCount.setVisibility(View.GONE);

        txtDestination = (AutoCompleteTextView) findViewById(R.id.txt_destination);
        lvLocations = (ListView) findViewById(R.id.lv_locations);
        ibtnClear = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        btnMap = (Button) findViewById(R.id.btn_map);
        btnMap.setTypeface(null, Typeface.BOLD);
        setListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }


    @Override
    public void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void setListener() {
        txtDestination.setOnClickListener(new AutocompleteTextviewOnClicklistener());
        ibtnClear.setOnClickListener(new ClearTextFieldOnClickListener());
        btnMap.setOnClickListener(new onMapClick());
        lvLocations.setOnItemClickListener(new onListItemClick());
    }

    private void loadPlacesAutoCompleteData() {
        txtDestination.setOnItemClickListener(new AutoCompleteTextCLickListener());
        txtDestination.setOnEditorActionListener(new AddressEditorActionListener());
        txtDestination.addTextChangedListener(new AddressTextWatcher());

    }

    /**
     * Puts the chosen address in the field and drops focus; it is skipped while the widget is
     * itself replacing text from a dropdown pick, so that completion is not overwritten.
     */
    private void setAutoTextAndClearFocus(String address) {
        if (!txtDestination.isPerformingCompletion()) {
            txtDestination.setText(address);
            txtDestination.clearFocus();
            txtDestination.setCursorVisible(false);      //Hide cursor
        }
    }

    private void previousDestinationApiCall() {
        // Both past-trip requests share PreviousLocationsApiResult; each row holds source and
        // destination fields, and isDestination picks which one is shown and matched.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousDestinationApiTask(activity, new PreviousLocationsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void previousSourceApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousSourceApiTask(activity, new PreviousLocationsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void googleApiCall(String search) {
        // Each call starts a new task and replaces the stored reference without cancelling earlier
        // tasks, so their results can still arrive.
        apiCallGooglePlacesAsyncTask = AsyncTaskForRequest.getGooglePlaceApiTask(activity, search, new GoogleApiResult());
        apiCallGooglePlacesAsyncTask.execute(apiCallGooglePlacesAsyncTask);
    }

    private class GoogleApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // Replies that arrive after the field has been emptied are dropped, so a late search
            // result cannot replace the restored past-trip list; a null parse result leaves the
            // current list as it is.
            if (txtDestination != null && txtDestination.getText().toString().length() > 0) {
                GooglePredictionModel tempModels= responseParser.getGooglePredictionModel(json);
                if (tempModels != null) {
                    isGoogleAdpater=true;
                    googlePlaceModels = new ArrayList<GooglePlaceModel>();
                    googlePlaceModels.addAll(tempModels.getPredictions());
                    setGoogleAdapter(googlePlaceModels);
                }
            }
        }
    }

    private class PreviousLocationsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // An empty or unparseable reply leaves previousDestinationLists null, and the text
            // watcher then sends every change to the Google search.
            ArrayList<PreviousDestinationList> tempModels = responseParser.getDestinationList(json);
            if (tempModels != null && !tempModels.isEmpty()) {
                previousDestinationLists = new ArrayList<PreviousDestinationList>();
                previousDestinationLists.addAll(tempModels);
                setAdapter(previousDestinationLists);
            }
        }
    }

    private void setGoogleAdapter(ArrayList<GooglePlaceModel> tempModels) {
        GooglePlaceListAdapter destinationListAdapter = new GooglePlaceListAdapter(activity, tempModels);
        lvLocations.setAdapter(destinationListAdapter);
    }

    /**
     * Used for both the full past-trip list and filtered copies; clearing isGoogleAdpater here
     * keeps row clicks reading past-trip rows.
     */
    private void setAdapter(ArrayList<PreviousDestinationList> tempModels) {
        isGoogleAdpater=false;
        DestinationListAdapter destinationListAdapter = new DestinationListAdapter(activity, tempModels);
        lvLocations.setAdapter(destinationListAdapter);
        destinationListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used by onMapClick; the map picker's address and coordinates
        // are copied into this screen's own result, with 0 for a missing coordinate.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==1234){
                Intent intent = new Intent();
                intent.putExtra("IS_DESTINATION", isDestination);
                intent.putExtra("CAR_TYPE_ID", carTypeId);
                intent.putExtra("ADDRESS", data.getStringExtra("ADDRESS"));
                intent.putExtra("latitude", data.getDoubleExtra("latitude",0));
                intent.putExtra("longitude", data.getDoubleExtra("longitude",0));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text runs AddressTextWatcher, which restores the full past-trip list
            // or, when there is none, clears the list and starts a Google search.
            txtDestination.setText("");
            txtDestination.clearFocus();
            txtDestination.requestFocus();
            txtDestination.setCursorVisible(true);
            hideKeyboard(txtDestination);
        }
    }

    private class onMapClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The map picker's answer comes back in onActivityResult under request code 1234.
            Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);
            intent.putExtra("IS_DESTINATION", isDestination);
            activity.startActivityForResult(intent, 1234);
        }
    }

    private class AddressTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The text is trimmed first, so input of only spaces is treated as empty.
            String txt=charSequence.toString().trim();
            int txtlength=txt.length();
            // Three cases: past trips exist and the text is non-empty, so filter them; past trips
            // exist and the text is empty, so restore them; no past trips exist, so search Google
            // for any text.
            if (previousDestinationLists != null && previousDestinationLists.size() > 0) {
                if(txtlength>0){
                    ArrayList<PreviousDestinationList> listClone = new ArrayList<>();
                    for (PreviousDestinationList previousDestinationList : previousDestinationLists) {
                        if (isDestination) {
                            // Case-insensitive prefix match: Pattern.quote makes characters such
                            // as "." or "(" in the typed text literal, and ".*" lets the rest of
                            // the address follow. For example, "ma" matches "Main Street" and
                            // "MALL Road" but not "Old Main Street".
                            if (previousDestinationList.getDestinationAddress().matches("(?i)(" + Pattern.quote(txt) + ").*")) {
                                listClone.add(previousDestinationList);
                            }
                        } else {
                            if (previousDestinationList.getSourceAddress().matches("(?i)(" + Pattern.quote(txt) + ").*")) {
                                listClone.add(previousDestinationList);
                            }
                        }
                    }
                    // Google is queried only when no past trip starts with the typed text.
                    if (listClone.size() > 0)
                        setAdapter(listClone);
                    else {
                        googleApiCall(txt);
                    }
                }else {
                    if(apiCallGooglePlacesAsyncTask!=null)
                        apiCallGooglePlacesAsyncTask.cancel(true);
                    // setAdapter resets isGoogleAdpater, so row clicks read the past-trip list
                    // shown.
                    setAdapter(previousDestinationLists);
                }

            } else {
                // The list is emptied before the search so that stale rows cannot be tapped while
                // it runs.
                lvLocations.setAdapter(null);
                googleApiCall(txt);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // List item click for previous locations and Google place results
    private class onListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            hideKeyboard(txtDestination);
            // Google rows are resolved to coordinates asynchronously through getPlaceDetails,
            // while past-trip rows return at once.
            if(isGoogleAdpater){
                getPlaceDetails(googlePlaceModels.get(position).getPlace_id());
            }else {
                // The row is read from the list shown, which may be the filtered copy.
                PreviousDestinationList tapped = (PreviousDestinationList) adapterView.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("IS_DESTINATION", isDestination);
                intent.putExtra("CAR_TYPE_ID", carTypeId);
                if (isDestination) {
                    intent.putExtra("ADDRESS", tapped.getDestinationAddress());
                    intent.putExtra("latitude", tapped.getDestinationLatitude());
                    intent.putExtra("longitude", tapped.getDestinationLongitude());

                } else {
                    intent.putExtra("ADDRESS", tapped.getSourceAddress());
                    intent.putExtra("latitude", tapped.getSourceLatitude());
                    intent.putExtra("longitude", tapped.getSourceLongitude());
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    /**
     * Looks up the coordinates and address for a prediction's place id and returns them as the
     * result; if the client is not connected or the lookup fails, nothing is returned and the
     * screen stays open.
     */
    private void getPlaceDetails(String placeId) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
                    .setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(PlaceBuffer places) {
                            if (places.getStatus().isSuccess()) {
                                // The first place in the buffer is used, and its data is copied
                                // out before release() at the end of the callback.
                                final Place myPlace = places.get(0);
                                LatLng queriedLocation = myPlace.getLatLng();
                                Log.v("Latitude is", "" + queriedLocation.latitude);
                                Log.v("Longitude is", "" + queriedLocation.longitude);
                                Intent intent = new Intent();
                                intent.putExtra("IS_DESTINATION", isDestination);
                                intent.putExtra("CAR_TYPE_ID", carTypeId);
                                intent.putExtra("ADDRESS", myPlace.getAddress());
                                intent.putExtra("latitude", queriedLocation.latitude);
                                intent.putExtra("longitude", queriedLocation.longitude);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            // Reached on success and on failure alike, so the buffer is always
                            // released.
                            places.release();
                        }
                    });
        }
    }

    // Google places listeners  ===========================================================================================//
    private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            Logger.info("Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
            Logger.info("Called getPlaceById to get Place details for " + placeId);
            txtDestination.clearFocus();
            hideKeyboard(txtDestination);
        }
    }

    private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failure is logged, the buffer released and the screen left open; on success the
            // first place's address and coordinates fill the field, are stored in currentLatitude
            // and currentLongitude, and are returned.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Logger.error("Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            Logger.info("Place details received: " + place.getAddress().toString());
            final LatLng mLatLng = place.getLatLng();
            currentLatitude = mLatLng.latitude;
            currentLongitude = mLatLng.longitude;

            setAutoTextAndClearFocus(place.getAddress().toString());
            Intent intent = new Intent();
            intent.putExtra("IS_DESTINATION", isDestination);
            intent.putExtra("ADDRESS", place.getAddress().toString());
            intent.putExtra("latitude", currentLatitude);
            intent.putExtra("longitude", currentLongitude);

            setResult(Activity.RESULT_OK, intent);
            places.release();
            finish();
        }
    }

    private class AddressEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txtDestination.clearFocus();
                    hideKeyboard(txtDestination);
                    return true;
                }
            return false;
        }
    }

    private class AutocompleteTextviewOnClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Selecting all lets the next keystroke replace the whole address instead of adding to
            // it.
            if (txtDestination.getText().length() > 0)
                txtDestination.selectAll();
        }
    }
}

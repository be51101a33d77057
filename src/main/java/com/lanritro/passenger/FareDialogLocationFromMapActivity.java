/*
 * Lets the passenger choose a pickup or destination point by dragging the map under a fixed pin,
 * typing into a Places autocomplete field, tapping the my-location button or picking a saved
 * favourite, then returns that point to the caller. Intent extras choose the mode and starting
 * coordinates; once the map is ready, GoogleMapSetup sets up the mode's texts and icons, moves the
 * camera and wires the listeners and autocomplete. Every path writes the same shared fields: the
 * coordinates under the pin, the coordinates to return, and the address text. The select button
 * sends the point to a server check, and sendResult runs only after an answer that carries no
 * message. Location permission is checked on resume, and setLocationPermission repeats the map
 * setup once when permission arrives after the map is ready.
 */
package com.lanritro.passenger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.googleplacemodels.PredictionModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.LocationInputModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/* Class Logic:
   Set Source and Destination
*/
public class FareDialogLocationFromMapActivity extends AbstractFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Null until onMapReady stores it; setListeners and the camera helpers dereference it, so they
     * only run from the map-ready path or from setLocationPermission, which returns early while
     * this is null.
     */
    private GoogleMap pickLocationMap;
    /**
     * Address returned as "ADDRESS"; an empty string means nothing is chosen yet, and the select
     * button then shows a dialog instead of validating. Written by reverse geocoding, place
     * details, the background Geocoder thread and favourites.
     */
    private String selectedPlace = "";
    private String place_id = "";
    private Button btnLocation;
    private ImageButton ibtnClearTextField;
    /**
     * Boxed so null can mean "unknown"; 0.0 is also treated as unknown by most checks. current* is
     * the point under the pin and the reference for the 200 m camera test, while
     * latitude/longitude are the coordinates put into the result and are filled from current* by
     * sendResult when latitude is still null.
     */
    private Double currentLatitude, currentLongitude, latitude, longitude;
    private FareDialogLocationFromMapActivity activity;
    private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch;
    /**
     * isAddressLoaded gates callReverseGeoLocationApi: true at start and after the my-location
     * button, false once an autocomplete place is chosen so reverse geocoding cannot replace that
     * address. firstTime stays true until setMarkerAtLocation runs with the pin view present, and
     * switches the camera listener from its start-up rule to its distance rule.
     */
    private boolean isAddressLoaded = false, firstTime = true;
    /**
     * Counts camera change events; only the value 2 is acted on, and only while firstTime is still
     * true.
     */
    private int cameraChangedCount = 0;

    private ImageView imgUserMapIcon, imgLocationIcon;
    private AutoCompleteTextView txtAddLocation;
    private ArrayList<PredictionModel> predictionList;
    private GoogleApiClient mGoogleApiClient;
    private String placeToSearch;
    private AddressAutoCompleteAdapter mAdapter;
    /**
     * isDestination defaults to true when the extra is missing and selects titles, icons and which
     * server check runs. isFromFareCalculator is only copied into preferences on permission grant
     * or when the settings dialog is accepted.
     */
    private boolean isFromFareCalculator, isDestination;
    /**
     * The pickup already chosen by the caller: the start point of the destination check and the
     * reference for the same-point test in validatePickUp. Missing extras leave 0.0 and null.
     */
    private double pickUpLatitude, pickUpLongitude;
    /**
     * locationJson keeps the raw JSON of the last favourite returned by the list screen.
     */
    private String pickUpPlace, locationJson = "";
    private PermissionUtil permissionUtil;
    /**
     * Set while the settings-permission dialog is up so onResume does not fire another permission
     * request over it.
     */
    private boolean isDialogShowing = false;
    boolean isFromFavorite = false;

    private PermissionDialog permissionDialog;

    /**
     * Request code passed to permissionUtil and matched in onRequestPermissionsResult; it is also
     * the key given to getPermissionName to get the permission string.
     */
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing coordinate extras default to 0.0, which the later checks treat as "no location".
        // The Places client is built here but connected in onStart; the map itself arrives later
        // through the callback registered in initUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
        activity = this;
        permissionUtil = new PermissionUtil();
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
        isFromFareCalculator = getIntent().getBooleanExtra("IS_FROM_FARE_CALCULATOR", false);
        currentLatitude = getIntent().getDoubleExtra("latitude", 0.0);
        currentLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0.0);
        pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0.0);
        pickUpPlace = getIntent().getStringExtra("pickup_place");

        // Lets the first reverse geocode, triggered from map setup, go through.
        isAddressLoaded = true;
        mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Places.GEO_DATA_API).build();
        initUI();
        setHeaderTypeface();
        setStatusBar();
    }

    /**
     * Called when the Activity is made visible.
     * A connection to Play Services is initiated as
     * soon as the activity is visible.
     */
    @Override
    public void onStart() {
        // The autocomplete adapter and getPlaceById both use this client, so it is connected
        // whenever the screen is visible.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Called when the Activity is no longer visible.
     */
    @Override
    public void onStop() {
        // Disconnect before super.onStop so the client is released while the activity is still in
        // a stopped-but-valid state.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }


    @Override
    public void initUI() {
        // Binds views and registers GoogleMapSetup with getMapAsync; listeners and autocomplete
        // are not attached here but only once the map is ready, because they need the map. The
        // favourites button is hidden even though setListeners later gives it a click handler.
        super.initUI();
        ibtnLocation.setVisibility(View.GONE);
        btnLocation = (Button) findViewById(R.id.btn_booknow);
        ibtnLeft.setImageResource(R.drawable.selector_back);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination)).getMapAsync(new GoogleMapSetup());

        txtAddLocation = (AutoCompleteTextView) findViewById(R.id.txt_add_destination);
        ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        imgUserMapIcon = (ImageView) findViewById(R.id.img_user_map_icon);
        imgLocationIcon = (ImageView) findViewById(R.id.img_location_icon);

        txtNotificationCount.setVisibility(View.GONE);
        btnLocation.setTypeface(null, Typeface.BOLD);

    }

    /**
     * Picks the point to show in order: the map's own my-location fix, then the stored current
     * coordinates, then a GPSTracker fix, else a toast. Example: with no map fix and
     * currentLatitude 0.0 from a missing extra, the GPSTracker fix is used. Any exception while
     * reading the map fix is only printed, and the stored values are used.
     */
    private void setGoogleMapLocation() {
        try {
            if (pickLocationMap != null && pickLocationMap.getMyLocation() != null) {
                currentLatitude = pickLocationMap.getMyLocation().getLatitude();
                currentLongitude = pickLocationMap.getMyLocation().getLongitude();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (currentLatitude != null && currentLongitude != null && currentLatitude != 0.0 && currentLongitude != 0.0) {
            setMarkerAtLocation(currentLatitude, currentLongitude);
            callReverseGeoLocationApi(currentLatitude, currentLongitude);
        } else {
            // Reached when the stored point is null or 0.0 in either coordinate.
            Location location = new GPSTracker(activity).getLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                try {
                    {
                        // Writes both pairs so the GPS point becomes both the pin reference and
                        // the value sendResult returns.
                        currentLatitude = latitude = lat;
                        currentLongitude = longitude = lng;
                        setMarkerAtLocation(lat, lng);
                        callReverseGeoLocationApi(lat, lng);
                    }
                } catch (Exception ex) {

                }

            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Needs pickLocationMap, so it is called only after the map is ready. It is called again from
     * setLocationPermission; these set*Listener calls replace the earlier listeners rather than
     * adding more.
     */
    private void setListeners() {
        pickLocationMap.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
        pickLocationMap.setOnCameraChangeListener(new CameraChangedListener());
        btnLocation.setOnClickListener(new BookACarOnClickListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        ibtnLeft.setOnClickListener(new BackButtonOnClickListener());
        ibtnLocation.setOnClickListener(new favLocationIconClick());
    }

    /**
     * Forward geocodes place_id through the app's request task; GeoCodeApiCallResult moves the
     * camera to the answer.
     */
    private void callGeoLocationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getGeoCodeFromMapApi(activity, place_id, new GeoCodeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Places no map marker: it clears map overlays and animates the camera to the point at zoom
     * 13, north up, so the fixed pin image over the map marks it. It also shows the pin and sets
     * firstTime false, which moves the camera listener into distance mode. The animation itself
     * raises camera change events.
     */
    private void setMarkerAtLocation(Double lat, Double lng) {
        LatLng location = new LatLng(lat, lng);
        if (lat != null && lng != null) {
            if (pickLocationMap != null) {
                pickLocationMap.clear();
            }
            hideKeyboard(txtAddLocation);
            if (imgUserMapIcon != null) {
                firstTime = false;
                imgUserMapIcon.setVisibility(View.VISIBLE);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(13).bearing(0).build();
            pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Skipped when an autocomplete place is locked in (isAddressLoaded false) or either coordinate
     * is null or 0.0. The progress bar is hidden since this also runs from map moves; the answer
     * fills the address field.
     */
    private void callReverseGeoLocationApi(Double lat, Double lng) {
        if (isAddressLoaded && lat != null && lng != null && lat != 0.0 && lng != 0.0) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                    .getReverseGeoCodeFromMapApi(activity, lat, lng, new ReverseGeoCodeApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }


    /**
     * Overriding onBackPressed method of Activity class
     */
    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        finish();
        hideKeyboard(txtAddLocation);
    }

    /**
     * CustomAsyncTask delegate call result of getGeoCodeFromMapApi
     */
    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Takes the coordinates of the first geocode result as the result coordinates and centres
         * the camera there; a null parse result changes nothing.
         */
        @Override
        public void apiCallResult(String result) {
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel != null) {
                latitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLat();
                longitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLng();
                setMarkerAtLocation(latitude, longitude);
            }
        }
    }

    /**
     * CustomAsyncTask delegate call result of getReverseGeoCodeFromMapApi
     */
    private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // Three outcomes: unparseable answer shows the unknown-location text; an empty result
            // list shows the same text; otherwise the first formatted address becomes both
            // selectedPlace and the field text.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel == null) {
                setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
            } else {
                // Seeds selectedPlace with whatever the field holds, so with an empty result list
                // the previous text stays selected while the field shows the unknown-location
                // text. Example: field "Main Road", empty list, then selectedPlace is "Main Road".
                selectedPlace = txtAddLocation.getText().toString();
                if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                    selectedPlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
                    setAutoTextAndClearFocus(selectedPlace);
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Puts mode, address and coordinates into the result Intent and finishes. In pickup mode the
     * address and coordinates are also stored in preferences as strings, skipping an empty address
     * and 0.0 coordinates; for example a latitude of 12.97 is stored as "12.97".
     */
    private void sendResult() {
        // Only latitude is tested; when it is null both result coordinates are taken from the
        // current pair.
        if (latitude == null) {
            latitude = currentLatitude;
            longitude = currentLongitude;
        }
        Intent i = new Intent();
        i.putExtra("IS_DESTINATION", isDestination);
        i.putExtra("ADDRESS", selectedPlace);
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        setResult(RESULT_OK, i);
        //Saving Pickup to shared preferences
        if (!isDestination && !TextUtils.isEmpty(selectedPlace))
            appPreferenceManager.setPickUpAddress(selectedPlace);
        if (!isDestination && latitude != null && latitude != 0.0)
            appPreferenceManager.setPickUpLatitudeFareCalculator(latitude + "");
        if (!isDestination && longitude != null && longitude != 0.0)
            appPreferenceManager.setPickUpLongitudeFareCalculator(longitude + "");
        finish();
    }

    /*
     Show Dialog
    **/
    private void showDialog(String msg, String title, boolean isCancelable) {
        // Informational only: the OK button's delegate does nothing. Cancelability is applied
        // after show.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, title,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }


    /**
     * Empty callback, so closing the info dialog triggers no further action.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

        }

    }


    /**
     * Runs on the background thread started by the camera listener, using the platform Geocoder in
     * US locale for one result. Address lines are joined with ", ": lines "12 Road" and "City"
     * (max index 1) give "12 Road, City". No result or an IOException returns the unknown-location
     * text; a result with no lines (max index -1) returns ""; other Throwables are swallowed and
     * return whatever had been built.
     */
    private String getGeoAddress(double lat, double lng) {
        String addressString = activity.getResources().getString(R.string.unknown_location);
        if (activity != null) {
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            try {
                List<Address> list = geocoder.getFromLocation(lat, lng, 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    // joining all address lines of the first result
                    if (address != null) {
                        // Reset so the loop builds the string from scratch.
                        addressString = "";
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressString = addressString + address.getAddressLine(i);
                            if (i < address.getMaxAddressLineIndex()) {
                                addressString = addressString + ", ";
                            }
                        }
                    } else {
                        addressString = activity.getResources().getString(R.string.unknown_location);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                addressString = activity.getResources().getString(R.string.unknown_location);
            } catch (Throwable e) {

            }
        }
        return addressString;
    }

    /**
     * Empties the field for typing and restores the cursor hidden by setAutoTextAndClearFocus.
     * selectedPlace is left as it was, so the select button still proceeds with the previous
     * address.
     */
    private class ClearTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            txtAddLocation.setText("");
            txtAddLocation.requestFocus();
            txtAddLocation.setCursorVisible(true);
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Class for address edit text on editor action for done button
     **/
    private class AddressEditorActionListener implements TextView.OnEditorActionListener {

        /**
         * Only the Done action is consumed; returning false for any other action leaves it to the
         * default handling.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                txtAddLocation.clearFocus();
                hideKeyboard(txtAddLocation);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Class for Autocomplete textview item click listener
     **/
    private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {

        /**
         * Looks up the tapped prediction's place id and asks the Places Geo Data API for its
         * details; UpdatedPlaceDetailsCallBack applies them later. The keyboard is hidden right
         * away, before the answer arrives.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            Logger.info("Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional details about the place.
            */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
            Logger.info("Called getPlaceById to get Place details for " + placeId);
            txtAddLocation.clearFocus();
            hideKeyboard(txtAddLocation);
        }
    }

    /**
     * Callback for results from a Places Geo Data API query that shows the first place result in the details view on screen.
     */

    private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {

        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Logger.error("Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            Logger.info("Place details received: " + place.getAddress().toString());
            LatLng mLatLng = place.getLatLng();
            // Setting current* to the place before the camera moves keeps the camera listener's
            // distance near zero, so the background Geocoder does not overwrite the chosen
            // address.
            currentLatitude = latitude = mLatLng.latitude;
            currentLongitude = longitude = mLatLng.longitude;
            setMarkerAtLocation(latitude, longitude);
            setAutoTextAndClearFocus(place.getAddress().toString());
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
            selectedPlace = place.getAddress().toString();
            // Blocks later reverse geocoding from replacing this address until the my-location
            // button sets the flag again.
            isAddressLoaded = false;
            // The buffer is released last because the Place taken from it is used above.
            places.release();
        }
    }

    /**
     * Nested class for go to current location button
     **/
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {
        @Override
        public boolean onMyLocationButtonClick() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    return true;
                } else {
                    isAddressLoaded = true;
                    setGoogleMapLocation();
                    return false;
                }
            } else {
                isAddressLoaded = true;
                setGoogleMapLocation();
                return false;
            }
        }
    }

    /**
     * Get on camera position while moving the map
     **/
    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // add target marker at the location
            cameraChangedCount++;
            if (cameraChangedCount == 2 && firstTime) {
                LatLng target = pickLocationMap.getCameraPosition().target;
                // setMarkerAtLocation sets firstTime false here, so this start-up branch runs at
                // most once.
                setMarkerAtLocation(target.latitude, target.longitude);
                callReverseGeoLocationApi(target.latitude, target.longitude);
            }

            if (currentLatitude != null && currentLongitude != null && !firstTime) {
                LatLng target = pickLocationMap.getCameraPosition().target;
                Location currentLoc = new Location("locationA");
                currentLoc.setLatitude(currentLatitude);
                currentLoc.setLongitude(currentLongitude);
                Location nextLoc = new Location("locationB");
                nextLoc.setLatitude(target.latitude);
                nextLoc.setLongitude(target.longitude);
                float distanceInMeter = currentLoc.distanceTo(nextLoc);
                if (distanceInMeter > 200) {
                    currentLatitude = latitude = target.latitude;
                    currentLongitude = longitude = target.longitude;
                    try {
                        // Geocoder.getFromLocation blocks, so it runs on a new thread; the text
                        // view may only be touched on the UI thread, hence the runOnUiThread hop.
                        Thread locationAddressThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                selectedPlace = getGeoAddress(latitude, longitude);
                                Log.i("qwert","passed to geo address"+String.valueOf(latitude)+" "+String.valueOf(longitude));
                                if(activity!=null)
                                {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (txtAddLocation != null) {
                                                setAutoTextAndClearFocus(selectedPlace);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        locationAddressThread.start();
                    } catch (Exception ex) {

                    }
                }

            }
        }
    }

    /**
     * Nested class for back button on click listener.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {

        /**
         * Same as the system back press: finishes with no result set.
         */
        @Override
        public void onClick(View v) {
            finish();
            hideKeyboard(txtAddLocation);
        }
    }

    private class favLocationIconClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request code 1121 is matched in onActivityResult, which reads the chosen favourite
            // from the returned Intent.
            Intent intent = new Intent(activity, LocationListActivity.class);
            activity.startActivityForResult(intent, 1121);
        }

    }


    /**
     * Nested class for button on click listener to set pick up and destination.
     */
    private class BookACarOnClickListener implements View.OnClickListener {

        /**
         * Refuses to continue with an empty address. Destination mode first runs validatePickUp,
         * then asks the server with the pickup as source and the current point as destination;
         * pickup mode sends the current point as source. Only the server answer can call
         * sendResult.
         */
        @Override
        public void onClick(View v) {
            if (selectedPlace.equalsIgnoreCase("")) {
                if (isDestination)
                    showDialog(activity.getResources().getString(R.string.please_select_destination_location), "", false);
                else
                    showDialog(activity.getResources().getString(R.string.please_select_pickup_location), "", false);
            } else {
                // Only destinations are checked against the pickup; both are then validated by
                // the server, whose answer sends the result.
                if (!isDestination || validatePickUp()) {
                    LocationInputModel locationInputModel = new LocationInputModel();
                    if (isDestination) {
                        locationInputModel.setsLatitude(pickUpLatitude);
                        locationInputModel.setsLongitude(pickUpLongitude);
                        locationInputModel.setdLatitude(currentLatitude);
                        locationInputModel.setdLongitude(currentLongitude);
                        callValidateDestinationLocationApi(locationInputModel);
                    } else {
                        // The GPS fallback runs only when both coordinates are null; one null
                        // value is passed on unchanged.
                        if (currentLatitude == null && currentLongitude == null) {
                            Location location = new GPSTracker(activity).getLocation();
                            if (location != null) {
                                currentLatitude = location.getLatitude();
                                currentLongitude = location.getLongitude();
                            }
                        }
                        locationInputModel.setsLatitude(currentLatitude);
                        locationInputModel.setsLongitude(currentLongitude);
                        callValidatePickupLocationApi(locationInputModel);
                    }
                }
            }
        }
    }

    /**
     * Rejects a destination equal to the pickup, with a cancelable dialog. Coordinates are
     * compared exactly after unboxing, so a point a metre away passes that test; the address test
     * then catches equal text, e.g. pickUpPlace "Airport" and selectedPlace "Airport".
     */
    private boolean validatePickUp() {
        boolean isValid = true;
        if ((pickUpLatitude == currentLatitude && pickUpLongitude == currentLongitude) || (pickUpPlace != null && pickUpPlace.equals(selectedPlace))) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sends the source point to the server pickup check; ValidatePickupLocationApiCallResult
     * decides whether the result is returned.
     */
    private void callValidatePickupLocationApi(LocationInputModel locationInputModel) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .validatePickupApiTask(activity, locationInputModel, new ValidatePickupLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Sends source and destination to the server destination check; the answer goes to
     * ValidateDestinationLocationApiCallResult.
     */
    private void callValidateDestinationLocationApi(LocationInputModel locationInputModel) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .validateDestinationApiTask(activity, locationInputModel,
                        new ValidateDestinationLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * CustomAsyncTask delegate call result of ValidatePickupLocation
     */
    private class ValidatePickupLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * An HTML page in the answer is treated as a failed call and shows a generic toast. A
         * non-empty message means the point is refused: the message is shown and the screen stays.
         * No message, or an answer that parses to null, lets sendResult return the point.
         */
        @Override
        public void apiCallResult(String result) {
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                responseParser.setToShowErrorDialog(true);
                if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase(""))
                    displayToastMessage(locationServiceModel.getMessage());
                else {
                    sendResult();
                    hideKeyboard(txtAddLocation);
                }
            }

        }
    }

    /**
     * CustomAsyncTask delegate call result of ValidateDestinationLocation
     */
    private class ValidateDestinationLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A null answer is ignored: no toast and no result; otherwise the same rules as the
            // pickup check apply.
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase(""))
                        displayToastMessage(locationServiceModel.getMessage());
                    else {
                        sendResult();
                        hideKeyboard(txtAddLocation);
                    }
                }
            }
        }
    }

    /**
     * Moves the camera to the given location
     */
    private void focusToCurrentLocation(Double latitude, Double longitude) {
        LatLng location = new LatLng(latitude, longitude);
        if (latitude != null && longitude != null) {
            if (pickLocationMap != null) {
                pickLocationMap.clear();
            }
            hideKeyboard(txtAddLocation);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(13).bearing(0).build();
            pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private class GoogleMapSetup implements OnMapReadyCallback {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            pickLocationMap = googleMap;
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                } else
                    pickLocationMap.setMyLocationEnabled(true);
            } else {
                pickLocationMap.setMyLocationEnabled(true);
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination);
            View mapView = mapFragment.getView();
            alignMyLocation(mapView);
            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
                imgUserMapIcon.setVisibility(View.GONE);
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);

                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0.0 && currentLongitude != 0.0)
                    focusToCurrentLocation(currentLatitude, currentLongitude);
                else
                    focusToCurrentLocation(pickUpLatitude, pickUpLongitude);
                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(false);
                txtAddLocation.setText("");
            } else {
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);

                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0.0 && currentLongitude != 0.0)
                    setMarkerAtLocation(currentLatitude, currentLongitude);

                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Runs before the override below, so the first pickup address comes from the
                // intent's coordinates, not the app-wide ones.
                callReverseGeoLocationApi(currentLatitude, currentLongitude);
            }
            // Without a pickup_latitude extra, in either mode, the app-wide passenger coordinates
            // replace current* and the camera moves there when they are usable.
            if (!getIntent().hasExtra("pickup_latitude")) {
                currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
                currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0.0 && currentLongitude != 0.0)
                    setMarkerAtLocation(currentLatitude, currentLongitude);
            }

            setListeners();
            loadPlacesAutoCompleteData();
        }
    }

    /**
     * Wires the autocomplete field to the Places client. setThreshold(0) is applied as 1, so
     * suggestions start from the first character. addTextChangedListener adds rather than
     * replaces, so each call adds another (empty) watcher.
     */
    private void loadPlacesAutoCompleteData() {
        txtAddLocation.setOnItemClickListener(new AutoCompleteTextCLickListener());
        txtAddLocation.setOnEditorActionListener(new AddressEditorActionListener());
        txtAddLocation.addTextChangedListener(new AddressTextWatcher());
        if (activity != null) {
            mAdapter = new AddressAutoCompleteAdapter(activity, mGoogleApiClient, null, null);
            txtAddLocation.setAdapter(mAdapter);
            txtAddLocation.setThreshold(0);
        }
    }

    /**
     * While the view is itself inserting a chosen suggestion, the call leaves the text alone;
     * otherwise it sets the text, drops focus and hides the cursor so the field reads as a
     * resolved address.
     */
    private void setAutoTextAndClearFocus(String address) {
        if (!txtAddLocation.isPerformingCompletion()) {
            txtAddLocation.setText(address);
            txtAddLocation.clearFocus();
            txtAddLocation.setCursorVisible(false);
        }
    }

    /**
     * Every callback is empty, so typing has no effect beyond the adapter's own filtering.
     */
    private class AddressTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // unused
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // unused
        }
    }

    //Google issue for align gps button
    private void alignMyLocation(View mapView) {
        //Aligning my location ic
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));

            // The button is moved to the top of its RelativeLayout with margins in pixels: top is
            // the address field height plus 120, right and bottom 30. Example: field height 100
            // gives a top margin of 220.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // place it at the top, below the address field
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddLocation) + 120, 30, 30);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard(txtAddLocation);
        switch (requestCode) {
            case 1121: {
                if (resultCode == RESULT_OK) {
                    favLocationProcessing(data);
                }
            }
            break;
        }
    }

    /**
     * Needs the "LocationJson" extra, parsed with Gson into a favourite. Address, both coordinate
     * pairs and the camera are all set from it. Since current* already equals the favourite before
     * the camera moves, the camera listener's distance stays near zero and keeps the favourite's
     * address.
     */
    private void favLocationProcessing(Intent data) {
        if (activity != null && data.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = data.getStringExtra("LocationJson");
            FavouriteLocationModel addLocationModel = new Gson().fromJson(locationJson, FavouriteLocationModel.class);
            txtAddLocation.setText(addLocationModel.getFavouriteAddress());
            selectedPlace = addLocationModel.getFavouriteAddress();
            currentLatitude = latitude = addLocationModel.getFavouriteLatitude();
            currentLongitude = longitude = addLocationModel.getFavouriteLongitude();

            setMarkerAtLocation(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());

        }
    }


    /**
     * Method to handle runtime permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant runs setLocationPermission. On denial, if a rationale may be shown the permission
        // is requested again at once; if not, the dialog leading to app settings is shown. An
        // empty grantResults array is ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setLocationPermission();

                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(permissions[0])) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        } else if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            //Show Information about why you need the permission
                            showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                        }
                    }
                }
            }
            break;

        }
    }

    private void showPermissionDialog(String msg) {
        // A new dialog is built on each call; isDialogShowing then holds off the request in
        // onResume.
        permissionDialog = new PermissionDialog(activity, msg, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            isDialogShowing = true;
        }


    }

    /*
    Go to Device Settings of the App for after Denial of Permission
    */
    private void goToSettings() {
        // Opens this app's details screen in system settings; the flags keep it out of the back
        // stack and recents, so returning resumes this activity, whose onResume re-checks
        // permission.
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(myAppSettings);
    }

    private class AllowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Acts only on a visible dialog: stores the fare-calculator flag, clears
            // isDialogShowing and opens settings.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                if (isFromFareCalculator)
                    appPreferenceManager.setIsFromFareCalculatorPermission(true);
                else appPreferenceManager.setIsFromFareCalculatorPermission(false);

                isDialogShowing = false;
                goToSettings();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Refusing the settings route stores false and closes this activity along with those
            // below it in the task that share its affinity.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                appPreferenceManager.setIsFromFareCalculatorPermission(false);
                finishAffinity();
            }
        }
    }

    @Override
    protected void onResume() {
        // The permission check runs before super.onResume, and again on each return from the
        // permission prompt or settings screen.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {

                // The permission is requested only when no rationale is due and no dialog is
                // showing; a lasting denial then leads to the settings dialog, so resuming does not
                // stack dialogs.
                if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
                    if (!isDialogShowing)
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                }

            } else {
                // Safe to call repeatedly; setLocationPermission does nothing while the map is
                // missing or the my-location layer is already on.
                setLocationPermission();
            }
        } else {
            setLocationPermission();
        }
        super.onResume();
    }

    /**
     * Does nothing until the map is ready; it repeats the mode setup from onMapReady once, when
     * permission is granted after the map is ready.
     */
    private void setLocationPermission() {
        // The preference flag is written on each call, even when the early return below follows.
        if (pickLocationMap != null) {
            if (isFromFareCalculator)
                appPreferenceManager.setIsFromFareCalculatorPermission(true);
            else appPreferenceManager.setIsFromFareCalculatorPermission(false);

            // The enabled my-location layer marks setup as done: onMapReady turned it on when
            // permission was already held, so the setup below repeats only when onMapReady had to
            // ask for permission.
            if (pickLocationMap.isMyLocationEnabled()) return;
            pickLocationMap.setMyLocationEnabled(true);
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination));
            View mapView = mapFragment.getView();
            //Aligning GPS Icon
            alignMyLocation(mapView);

            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
                imgUserMapIcon.setVisibility(View.GONE);
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);

                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0.0 && currentLongitude != 0.0)
                    focusToCurrentLocation(currentLatitude, currentLongitude);
                else
                    focusToCurrentLocation(pickUpLatitude, pickUpLongitude);
                txtAddLocation.setText("");
            } else {
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);

                // Unlike onMapReady, pickup mode here moves the camera and reverse geocodes
                // unconditionally, falling back to a GPSTracker fix only when both coordinates are
                // null.
                if (currentLatitude == null && currentLongitude == null) {
                    Location location = new GPSTracker(activity).getLocation();
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }
                }
                setMarkerAtLocation(currentLatitude, currentLongitude);
                callReverseGeoLocationApi(currentLatitude, currentLongitude);
            }
            // Same app-wide override as in onMapReady, with the same both-null GPS fallback before
            // the camera move.
            if (!getIntent().hasExtra("pickup_latitude")) {
                currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
                currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
                if (currentLatitude == null && currentLongitude == null) {
                    Location location = new GPSTracker(activity).getLocation();
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }
                }
                setMarkerAtLocation(currentLatitude, currentLongitude);
            }

            // Re-attaching replaces the map and button listeners; the autocomplete setup adds
            // another text watcher and a new adapter.
            setListeners();
            loadPlacesAutoCompleteData();
        }
    }
}

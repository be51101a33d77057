package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterfaceBoth;
import com.lanritro.dialogs.EmergencyCallDialog;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.ContactModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectDestinationActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
@SuppressWarnings("deprecation")
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback{

    private AutoCompleteTextView txtAddPickup, txtAddDestination;
    private TextView txtPickupHighlight, txtDestinationHighlight, txtInfoWindow, txtVehicle1, txtVehicle2, txtVehicle3, txtVehicle4, txtVehicle5;

    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4;
    private ImageView imgPassengerIcon;
    private Button btnRideNow;
    private CardView cvLayoutPickup, cvLayoutDestination;

    private String pickupPlace;
    private Double pickupLatitude;
    private Double pickupLongitude;
    private Double currentLatitude, currentLongitude;
    private Double newLatitude, currentLatForDestScreen;
    private Double newLongitude, currentLngForDestScreen;

    private String destinationPlace;
    private Double destinationLatitude;
    private Double destinationLongitude;

    private String carId;

    private PassengerMenuActivity activity;

    private double driverLat, driverLng;

    private GoogleMap mapBookCar;

    private Handler mSeacrhNearByCarsHandler;

    private Marker pickupActiveTripMarker, destinationMarker;
    private Polyline livePolyline;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private List<List<HashMap<String, String>>> polylineResult;
    private boolean isTripAcceptedPathDrawn = false;
    private boolean isTripWaitingPathDrawn = false;
    private String locationJson = "";

    private boolean isGooglePlaceWidget = false;
    boolean isFromFavorite = false;
    boolean isFromLocationSelection = false;
    boolean isDestination = false;


    private Bundle setBundleData() {
        Bundle bundle = null;

        // The bundle is built only when a pickup position is known and its text is neither empty
        // nor the unknown-location label. Otherwise a toast is shown and null is returned, so
        // callers must check for null before navigating.
        if (pickupLatitude != null && pickupLongitude != null
                && !pickupPlace.equalsIgnoreCase("")
                && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
            // While the pickup text still shows the searching label, the coordinates may be stale.
            // The method then returns null after a toast instead of booking from an unfinished
            // lookup.
            if (pickupPlace.equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
                displayToastMessage(activity.getString(R.string.wait_fetching_location));
                return bundle;
            }

            // The destination text is re-read from the field here, so whatever the user typed last
            // is what gets sent.
            destinationPlace = txtAddDestination.getText().toString().trim();

            // A destination at exactly 0.0 latitude or longitude is treated as unset, matching the
            // 0.0 defaults used when a screen result lacks coordinates.
            if ((destinationLatitude != null) && (destinationLongitude != null)
                    && ((destinationLatitude != 0.0) && (destinationLongitude != 0.0))
                    && (!destinationPlace.equalsIgnoreCase(""))
                    && (!destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {


                // The first selected vehicle button wins. If none is selected, carId keeps its
                // earlier value, which may be one set by a location screen result.
                if (ibtnVehicle1.isSelected()) {
                    carId = "1";
                } else if (ibtnVehicle2.isSelected()) {
                    carId = "2";
                } else if (ibtnVehicle3.isSelected()) {
                    carId = "3";
                } else if (ibtnVehicle4.isSelected()) {
                    carId = "4";
                } else if (ibtnVehicle4.isSelected()) {
                    carId = "5";
                }


                bundle = new Bundle();
                bundle.putString("pickUpPlace", pickupPlace);


                // Coordinates are sent as strings built by concatenation. A null Double would
                // therefore arrive as the text "null", which the guards above prevent for pickup
                // and destination.
                bundle.putString("pickUpLatitude", pickupLatitude + "");
                bundle.putString("pickUpLongitude", pickupLongitude + "");

                // The current-position values come from fields separate from pickup, so they can
                // differ from the chosen pickup point.
                bundle.putString("currentLatitude", currentLatForDestScreen + "");
                bundle.putString("currentLongitude", currentLngForDestScreen + "");

                bundle.putString("carId", carId);

                bundle.putDouble("driverLocationLat", driverLat);
                bundle.putDouble("driverLocationLng", driverLng);

                bundle.putString("destinationPlace", destinationPlace);

                bundle.putString("destinationLatitude", destinationLatitude + "");
                bundle.putString("destinationLongitude", destinationLongitude + "");

                // The favourite-location JSON is added only when one was chosen, so the receiver
                // must treat "PickupLocationJson" as optional.
                if (locationJson != null && locationJson.length() > 0) {
                    bundle.putString("PickupLocationJson", locationJson);
                }
            } else {
                displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
            }
        } else {
            displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
        }

        return bundle;
    }

    // Exactly one vehicle label ends up selected for carId "1" to "5". Any other value leaves the
    // labels unchanged, and a null carId throws on trim().
    public void setVehicleCarText() {
        if (carId.trim().equalsIgnoreCase("1")) {
            txtVehicle1.setSelected(true);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("2")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(true);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("3")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(true);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("4")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(true);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("5")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(true);
        }
    }


    private void sendSMS(String contactId) {
        // The task is passed to its own execute call as the parameter. The result is delivered
        // through SendSMSApiCallResult.
        ApiCallAsyncTask apiCallAsyncTask =
                AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void showEmergencyContactDialog(ArrayList<ContactModel> contactNumberList) {
        // The delegate ignores every callback, so the dialog's actions have no effect on this
        // fragment.
        final EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog(activity, new EmergencyDialogDelegate(), contactNumberList);
        emergencyCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emergencyCallDialog.show();
    }

    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {

        @Override
        public void setCommunication(String data, String actionType) {
        }
    }


    // Both enabled and clickable are cleared so the ride button ignores taps until something
    // re-enables it.
    public void disableRideNow() {

        Logger.debug("Disabling ride buttons");
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
    }

    //draws the live google route path
    private void startTripAcceptRouteDrawProcess(LatLng origin, LatLng dest) {
        // The route is downloaded only once per trip phase. Later calls just redraw from the
        // cached polylineResult, which saves repeated Directions requests. Call
        // resetLiveDrawPathFlags to force a fresh download.
        if (!isTripAcceptedPathDrawn) {
            isTripAcceptedPathDrawn = true;
            if (livePolyline != null) {
                livePolyline.remove();
            }

            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }

    }

    // Same once-per-phase rule as the accepted route, except the whole map is cleared first, so
    // every marker must be re-added afterwards.
    private void startTripWaitingRouteDrawProcess(LatLng origin, LatLng dest) {
        if (!isTripWaitingPathDrawn) {
            isTripWaitingPathDrawn = true;

            // clear() already drops all map overlays. The livePolyline.remove() below is then a
            // no-op on an already removed line.
            mapBookCar.clear();
            if (livePolyline != null) {
                livePolyline.remove();
            }

            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }

    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Any failure yields an empty string rather than an exception, so the parser must cope
         * with empty input.
         */
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs as a second task so that it stays off the UI thread. The parser always
            // starts, even when the download returned "".
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    // Builds a Directions request such as
    // origin=12.5,77.1&destination=12.6,77.2&sensor=false&key=... with JSON output. Coordinates
    // use Double's default toString.
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + AbstractApiModel.getPlaceApiKey();

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // The response is read with the platform default charset, and lines are joined without
            // separators. This is harmless for JSON.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            // Newlines are dropped by readLine, so the result is one continuous string.
            StringBuffer sb = new StringBuffer();

            String line = "";
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            // on failure the data read so far (empty) is returned
        }finally{
            // The stream and connection are released even after a failure. Only the close() here
            // can still throw an IOException out of this method.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Clearing both flags makes the next draw call fetch a fresh route instead of reusing the
    // cached one.
    private void resetLiveDrawPathFlags() {
        isTripAcceptedPathDrawn = false;
        isTripWaitingPathDrawn = false;
    }


    // Draws every cached route, but only the last route's options are added to the map, because
    // lineOptions is overwritten on each pass. Nothing is drawn without a status model or parsed
    // route.
    private void drawOngoingTripPath() {
        // Traversing through all the routes
        if (bookingStatusResponseModel != null) {
            PolylineOptions lineOptions = null;
            if (polylineResult != null && !polylineResult.isEmpty()) {

                for (int i = 0; i < polylineResult.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = polylineResult.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point map must hold numeric "lat" and "lng" strings. A missing key
                        // makes parseDouble throw.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                        // this will change based on the active trip status
                        if (pickupActiveTripMarker != null) {
                            pickupActiveTripMarker.remove();
                        }
                        // The end point of a route gets the marker. It gets the destination pin
                        // when the status is "started" or "arrived & waiting", with the pickup pin
                        // re-added from the model. Otherwise it gets the user pin.
                        if (j == (path.size() - 1)) {
                            // Status matching ignores case, and a null status throws here.
                            if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")
                                    || bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                                mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)));
                                // The destination pin is not kept in a field, so only a map clear
                                // removes it.
                                setPickupMarker();
                            } else {
                                pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
                            }
                        }
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(10);

                    // Without an attached activity, the line keeps the default colour rather than
                    // the theme colour.
                    if (getActivity() != null) {
                        lineOptions.color(getActivity().getResources().getColor(R.color.app_theme_color));
                    }

                }
            }

            // Drawing the polyline in the Google Map
            if (lineOptions != null) {
                livePolyline = mapBookCar.addPolyline(lineOptions);
            }
        }
    }

    private void setPickupMarker() {
        if (bookingStatusResponseModel != null) {
            // The pickup marker uses the model's s-coordinates, not the route points.
            LatLng pickUpLocation = new LatLng(bookingStatusResponseModel.getSlatitude(),bookingStatusResponseModel.getSlongitude());
            pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(pickUpLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        }
    }


    // to remove near by cars handler callbacks
    private void removeNearByCarsHandler() {
        // Pending nearby-car searches are cancelled. Calling this when nothing is scheduled is
        // harmless.
        if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        }
    }


    //to align my Location Button
    private void alignMyLocation(View mapView) {
        // The view lookups use fixed ids. When the first one is absent, the button keeps its
        // default position.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it at the top, below the destination field
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            // The top margin places the button 155 px below the destination field's height. For
            // example, a 60 px field gives a margin of 215.
            layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddDestination) + 155, 30, 30);
        }
    }

    private void favLocationProcessing(Intent data) {
        // Only results carrying "LocationJson" are handled. The JSON is kept so that setBundleData
        // can forward it with the booking.
        if (activity != null && data.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = data.getStringExtra("LocationJson");

            FavouriteLocationModel addLocationModel = new Gson().fromJson(locationJson, FavouriteLocationModel.class);
            pickupPlace = addLocationModel.getFavouriteAddress();
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);

            // The favourite's coordinates become the pickup, current and new positions at once, so
            // later camera or idle handling starts from the favourite.
            newLatitude = currentLatitude = pickupLatitude = addLocationModel.getFavouriteLatitude();
            newLongitude = currentLongitude = pickupLongitude = addLocationModel.getFavouriteLongitude();
            setCurrentLocationMarker(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
            // Nearby cars are searched with the existing destination and carId, which may still be
            // null.
            showNearbyCars(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude(), destinationLatitude, destinationLongitude, carId);
        }
    }

    // To Show Pickup Destination View
    private void showPickupDestinationView(boolean show) {
        // The pickup and destination cards are mutually exclusive. The hidden card's text shows in
        // the highlight label of the visible one.
        if (show) {
            isDestination = true;
            cvLayoutDestination.setVisibility(View.VISIBLE);
            txtPickupHighlight.setVisibility(View.VISIBLE);
            cvLayoutDestination.bringToFront();
            cvLayoutPickup.setVisibility(View.GONE);
            txtDestinationHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(destinationPlace)) {
                txtAddDestination.setText(destinationPlace);
                txtDestinationHighlight.setText(destinationPlace);
                // The cursor is moved to the start and hidden so that long addresses show their
                // beginning without opening the keyboard.
                txtAddDestination.setSelection(0);
                txtAddDestination.clearFocus();
                txtAddDestination.setCursorVisible(false);
            }
            // The my-location button is only available while editing the pickup.
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } else {
            isDestination = false;
            cvLayoutPickup.setVisibility(View.VISIBLE);
            txtDestinationHighlight.setVisibility(View.VISIBLE);
            cvLayoutPickup.bringToFront();
            cvLayoutDestination.setVisibility(View.GONE);
            txtPickupHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pickupPlace)) {
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
                txtAddPickup.setText(pickupPlace);
                txtPickupHighlight.setText(pickupPlace);
                txtAddPickup.setSelection(0);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
        }
    }


    //To Navigate To select Location Screen
    private void navigateToSelectLocation(boolean isPickup) {
        // Request codes 4420 for pickup and 4421 for destination let the activity route each
        // result to setPickupData or setDestinationData.
        if (isPickup) {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.VISIBLE);
            txtInfoWindow.setVisibility(View.VISIBLE);

            // Any destination marker is dropped while the pickup is chosen again.
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
            Intent intent = new Intent(activity, SelectDestinationActivity.class);
            intent.putExtra("IS_DESTINATION", false);
            intent.putExtra("CAR_TYPE_ID", carId);
            activity.startActivityForResult(intent, 4420);
        } else {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.GONE);
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
            Intent intent = new Intent(activity, SelectDestinationActivity.class);
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("CAR_TYPE_ID", carId);
            activity.startActivityForResult(intent, 4421);
        }
    }

    // setting pickup value returned from the select destination screen
    private void setPickupData(Intent pickupData) {
        if (pickupData != null) {
            // Missing coordinates default to 0.0, which the check below treats as no result.
            double latitude = pickupData.getDoubleExtra("latitude", 0.0);
            double longitude = pickupData.getDoubleExtra("longitude", 0.0);
            String address = pickupData.getStringExtra("ADDRESS");
            String carTypeId = pickupData.getStringExtra("CAR_TYPE_ID");
            // A car type chosen on the selection screen replaces the current one. Empty or missing
            // values keep it.
            if (!TextUtils.isEmpty(carTypeId))
                carId = carTypeId;
            // mapBookCar is used here without a null check, so the map must be ready before a
            // pickup result arrives.
            if (isDestination) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
            // The place is applied only when an address and non-zero coordinates came back. The
            // flag marks that it came from the place search rather than from map dragging.
            if (!TextUtils.isEmpty(address) && latitude != 0.0 && longitude != 0.0) {
                isGooglePlaceWidget = true;
                setLocationDetails(true, latitude, longitude, address);
            }
        }
    }

    // setting destination value returned from the select destination screen
    private void setDestinationData(Intent destinationData) {
        if (destinationData != null) {
            double latitude = destinationData.getDoubleExtra("latitude", 0.0);
            double longitude = destinationData.getDoubleExtra("longitude", 0.0);
            String address = destinationData.getStringExtra("ADDRESS");
            String carTypeId = destinationData.getStringExtra("CAR_TYPE_ID");
            if (!TextUtils.isEmpty(carTypeId))
                carId = carTypeId;
            // The my-location button stays off after choosing a destination, because the
            // destination card is the one shown.
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
            if (!TextUtils.isEmpty(address) && latitude != 0.0 && longitude != 0.0) {
                isGooglePlaceWidget = true;
                setLocationDetails(false, latitude, longitude, address);
            }
        }
    }

}

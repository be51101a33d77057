package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.NearbyCarResponseModel;
import com.lanritro.model.NearbyCarsModel;
import com.lanritro.model.RideShareFareReponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.operator.OperatorConfirmBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.Logger;
import java.util.ArrayList;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
@SuppressWarnings("ResourceType")
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    private PassengerMenuActivity activity;
    private ArrayList<Marker> carMarkerList;
    private double driverLat;
    private double driverLng;
    private CardView cvLayoutPickup;
    private Double destinationLatitude, destinationLongitude;
    private Double pickupLatitude, pickupLongitude;
    private String destinationPlace;
    private String pickupPlace;
    private boolean isSearching = true;
    private RelativeLayout rltLayoutShareRides, rltLayoutTaxi;
    private TextView txtInfoWindow;
    private TextView txtNoServiceAvailable;
    private ImageView imgPassengerIcon;
    private String carId;
    private boolean canContinueSearching = false;
    private Double currentLatitude, currentLongitude;
    private AutoCompleteTextView txtAddDestination;
    private AutoCompleteTextView txtAddPickup;
    private TextView txtPickupHighlight;
    private TextView txtDestinationHighlight;
    private PermissionUtil permissionUtil;
    private boolean isAddressLoaded = false;
    // The default map zoom. The my-location button raises it to 18.
    private float zoomLevel = 16;
    public ImageButton ibtnVehicle1, ibtnVehicle2;
    public ImageButton ibtnVehicle3, ibtnVehicle4, ibtnVehicle5;
    private String locationJson = "";
    // Defaults to one seat, which selects the single-seat fare.
    private int noOfSelectedSeats = 1;
    boolean isFromFavorite = false, isFromLocationSelection = false, isDestination = false;
    private Button btnRideNow;
    private boolean isCurrentBooking;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private String shareRideSingleFare;
    private String shareRideDoubleFare;
    private String userRole;
    private Double newLatitude;
    private Double newLongitude;
    private Double currentLatForDestScreen;
    private Double currentLngForDestScreen;

    private void updateLocation() {
        // This is called before the permission check, so it runs even without location permission.
        sendLocationUpdatesToServer();
        // Below API 23, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) == PackageManager.PERMISSION_GRANTED) {
            GPSTracker gpsTracker = new GPSTracker(activity);
            Location myLocation = gpsTracker.getLocation();
            double latitude = 0;
            double longitude = 0;
            if (myLocation != null) {
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();
            } else if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;
            }
            // Zero marks "no position found". A fix with either coordinate exactly zero is not
            // sent.
            if (latitude != 0 && longitude != 0) {
                final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.updateLocationAPIAsyncTask(activity, new UpdateLocationApiCallResult(), latitude + "", longitude + "");
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps it from firing after the fragment is gone.
        super.onDestroy();
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
    }

    /*
     * resetting pickup and destination views to their initial state
     */
    public void resetAllViews() {
        isDestination = false;
        showPickupDestinationView(false);
        // The pickup text is restored only when a pickup place is known.
        if (txtAddPickup != null && pickupPlace != null) {
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            cvLayoutPickup.bringToFront();
        }
        if (txtAddDestination != null && txtDestinationHighlight != null) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationPlace = "";
            // The destination is reset to 0.0 rather than null. The next-button check treats zero
            // as "not selected".
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    /*
     * disabling ride now button
     */
    private void disableRideNowButton() {
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
        // The disabled look comes from 0.3 alpha plus the pressed-state colour.
        btnRideNow.setAlpha(0.3f);
        btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
    }

    /*
     *---------------------------------------------------------------------------------------------------------------
     * API DELEGATES
     * --------------------------------------------------------------------------------------------------------------
     */
    /*
     * Api delgate for get nearbyCars api
     */
    private class GetNearbyRideShareCarsApiResultDelegate implements ApiCallAsyncTaskDelegate {
        /**
         * The car type this nearby-car request was made for.
         */
        private String carTypeId;

        private GetNearbyRideShareCarsApiResultDelegate(String carTypeId) {
            this.carTypeId = carTypeId;
        }

        @Override
        public void apiCallResult(String result) {
            // An HTML page in place of JSON is taken as a server error. This match is
            // case-sensitive, while the update-location delegate lowercases the response first.
            String source = "<!DOCTYPE html><html><head>";
            if (result.contains(source)) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else if (isCurrentBooking) {
                txtInfoWindow.setVisibility(View.GONE);
                return;
            } else {
                Logger.debug("Nearby Cars--->" + result);
                // Parse errors from this call are not shown as a dialog. The missing-service
                // message below is shown instead.
                responseParser.setToShowErrorDialog(false);
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                // A non-empty message means no service here, so all booking controls, the info
                // window and the passenger icon are hidden.
                if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                    txtNoServiceAvailable.setText(locationServiceModel.getMessage());
                    txtNoServiceAvailable.setVisibility(View.VISIBLE);
                    rltLayoutTaxi.setVisibility(View.GONE);
                    rltLayoutShareRides.setVisibility(View.GONE);
                    txtInfoWindow.setVisibility(View.GONE);
                    imgPassengerIcon.setVisibility(View.GONE);
                } else {
                    rltLayoutTaxi.setVisibility(View.VISIBLE);
                    txtNoServiceAvailable.setVisibility(View.GONE);
                    // The info window and passenger icon stay hidden while the destination view is
                    // active.
                    if (!isDestination) {
                        txtInfoWindow.setVisibility(View.VISIBLE);
                        imgPassengerIcon.setVisibility(View.VISIBLE);
                    }
                    NearbyCarResponseModel nearbyCarResponseModel = responseParser.getNearbyCarsResponseModel(result);
                    ArrayList<NearbyCarsModel> nearbyCarsArrayList = null;
                    if (nearbyCarResponseModel != null) {
                        nearbyCarsArrayList = nearbyCarResponseModel.getDriverList();
                    }
                    if (nearbyCarResponseModel != null && nearbyCarsArrayList != null && !nearbyCarsArrayList.isEmpty()) {
                        if (nearbyCarResponseModel != null) {
                            // Fares are replaced only when the response carries fare details.
                            // Otherwise the previous fares stay in use for the next screen.
                            if (nearbyCarResponseModel.getRideShareFareDetails() != null) {
                                RideShareFareReponseModel rideShareFareReponseModel = nearbyCarResponseModel.getRideShareFareDetails();
                                shareRideSingleFare = CommonUtils.formatFigureToTwoPlaces(rideShareFareReponseModel.getOneSeatFare()) + "";
                                shareRideDoubleFare = CommonUtils.formatFigureToTwoPlaces(rideShareFareReponseModel.getTwoSeatFare()) + "";
                                // Refreshes the seat selection so the new fares are shown.
                                manageShareRidesSeatSelection(false, true);
                            }
                        }

                        rltLayoutShareRides.setVisibility(View.VISIBLE);
                        manageRideNowAndRideLater(true, true);
                        // The first driver in the list supplies the driver location passed to the
                        // booking screen. If parsing fails, the previous values are kept.
                        try {
                            driverLat = Double.valueOf(nearbyCarsArrayList.get(0).getLatitude());
                            driverLng = Double.valueOf(nearbyCarsArrayList.get(0).getLongitude());
                        } catch (Exception e) {

                        }
                        // Old pins are removed before redrawing so markers do not pile up across
                        // refreshes. The list must already exist, because add is called on it
                        // below.
                        if (carMarkerList != null) {
                            clearCarPins();
                        }
                        for (NearbyCarsModel carModel : nearbyCarsArrayList) {
                            Logger.debug("Nearby cars list Latitude" + carModel.getLatitude());
                            // Unlike the first driver above, these parses are not guarded. A
                            // malformed coordinate throws here.
                            Double latitude = Double.parseDouble(carModel.getLatitude());
                            Double longitude = Double.parseDouble(carModel.getLongitude());
                            carMarkerList.add(addNearbyCabMapPins(latitude, longitude, carModel.getCarTypeId()));
                        }
                        // A position chosen by moving the map takes precedence over the GPS
                        // position.
                        if (newLatitude != null) {
                            setCurrentLocationMarker(newLatitude, newLongitude);
                        } else {
                            setCurrentLocationMarker(currentLatitude, currentLongitude);
                        }

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : carMarkerList) {
                            builder.include(marker.getPosition());
                        }
                        // The arrival time is measured to the last marker added, which is the last
                        // driver in the response.
                        if (!carMarkerList.isEmpty()) {
                            String reachingTime = calculateReachingTime(newLatitude, newLongitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().latitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().longitude);
                            txtInfoWindow.setText(reachingTime);
                        }
                    } else {
                        // With no cars, searching stops and both ride buttons are disabled. The
                        // share-ride panel is hidden.
                        isSearching = false;
                        manageRideNowAndRideLater(false, false);
                        if (carMarkerList != null && !carMarkerList.isEmpty()) {
                            carMarkerList.clear();
                        }
                        txtInfoWindow.setText(activity.getResources().getString(R.string.no_car));
                        rltLayoutShareRides.setVisibility(View.GONE);
                    }

                }
            }
        }

    }

    /*
     * Api delgate for update location
     */
    private class UpdateLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            String source = "<!doctype html>";
            if (result.toLowerCase().contains(source)) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                Logger.debug(result);
            }
        }
    }
    /*
     *---------------------------------------------------------------------------------------------------------------
     * API DELEGATES END
     * --------------------------------------------------------------------------------------------------------------
     */

    /*
     * Share Rides next button listener
     */
    private class ShareRideNextButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // At least one seat must be chosen before continuing.
            if (noOfSelectedSeats > 0) {
                hideKeyboard(txtAddPickup);
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                // The pickup needs coordinates and a name that is neither empty nor the "unknown
                // location" label.
                if (pickupLongitude != null && pickupLatitude != null && !pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                    // The destination is checked the same way, and zero coordinates also count as
                    // unset.
                    if (destinationLatitude != null && destinationLongitude != null && destinationLatitude != 0 && destinationLongitude != 0 && !destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                        // The pickup and destination are compared by name, ignoring case, not by
                        // coordinates.
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            // The first selected vehicle button wins. If none is selected, carId
                            // keeps its earlier value.
                            if (ibtnVehicle1.isSelected()) {
                                carId = "1";
                            } else if (ibtnVehicle2.isSelected()) {
                                carId = "2";
                            } else if (ibtnVehicle3.isSelected()) {
                                carId = "3";
                            } else if (ibtnVehicle4.isSelected()) {
                                carId = "4";
                            } else if (ibtnVehicle5.isSelected()) {
                                carId = "5";
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("pickUpPlace", pickupPlace);
                            bundle.putString("destinationPlace", destinationPlace);
                            bundle.putString("pickUpLatitude", pickupLatitude + "");
                            bundle.putString("pickUpLongitude", pickupLongitude + "");
                            // String concatenation turns a null coordinate into the text "null".
                            bundle.putString("currentLatitude", currentLatForDestScreen + "");
                            bundle.putString("currentLongitude", currentLngForDestScreen + "");
                            bundle.putString("carId", carId);
                            bundle.putDouble("driverLocationLat", driverLat);
                            bundle.putDouble("driverLocationLng", driverLng);
                            bundle.putString("noOfSeats", noOfSelectedSeats + "");
                            bundle.putString("destinationLatitude", destinationLatitude + "");
                            bundle.putString("destinationLongitude", destinationLongitude + "");
                            // Any seat count other than one uses the two-seat fare.
                            if (noOfSelectedSeats == 1) {
                                bundle.putString("shareRideFare", "" + shareRideSingleFare);
                            } else {
                                bundle.putString("shareRideFare", "" + shareRideDoubleFare);
                            }
                            // The pickup JSON is added only when it is non-empty, so the key is
                            // absent otherwise.
                            if (locationJson != null && locationJson.length() > 0) {
                                bundle.putString("PickupLocationJson", locationJson);
                            }
                            // Clears the favourite and location-selection flags before leaving
                            // this screen.
                            isFromFavorite = false;
                            isFromLocationSelection = false;
                            // Operators and business owners go to the operator confirmation
                            // screen. Both paths use the same request code, so results are handled
                            // alike.
                            if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
                                Intent confirmBooking = new Intent(activity, OperatorConfirmBookingActivity.class);
                                confirmBooking.putExtras(bundle);
                                activity.startActivityForResult(confirmBooking, 4328);
                            } else {
                                Intent confirmBooking = new Intent(activity, ConfirmRideShareBookingActivity.class);
                                confirmBooking.putExtras(bundle);
                                activity.startActivityForResult(confirmBooking, 4328);
                            }
                            // The tour id is cleared both in memory and in stored preferences, so
                            // a new booking starts without one.
                            ApplicationController.CURRENT_TOUR_ID = "";
                            appPreferenceManager.setTourId("");
                            // reset the share ride view shortly after the booking screen opens
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs one second later, after the booking screen has opened.
                                    rltLayoutShareRides.setVisibility(View.GONE);
                                    // A programmatic click restores the first vehicle as the
                                    // selection.
                                    ibtnVehicle1.performClick();
                                }
                            }, 1000);
                        }
                    } else
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                } else
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
            }
            else {
                displayToastMessage(activity.getString(R.string.msg_warning_seat_select));
            }
        }
    }

    /*
     * Share Ride Seat 1 button click listener
     */
    private class ShareRideOneSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            manageShareRidesSeatSelection(true, false);
        }
    }

    /*
     * Share Ride Seat 2 button click listener
     */
    private class ShareRideTwoSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            manageShareRidesSeatSelection(false, false);
        }
    }

    /*
     * Share Ride screen close button click listener
     */
    private class CloseShareRidesClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Selecting the first vehicle before hiding the panel leaves the default vehicle
            // chosen.
            ibtnVehicle1.performClick();
            rltLayoutShareRides.setVisibility(View.GONE);
        }
    }

    /*
     * Pick hint click listener
     */
    private class SelectPickupListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            navigateToSelectLocation(true);
        }
    }

    /*
     * Destination hint click listener
     */
    private class SelectDestinationListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            navigateToSelectLocation(false);
        }
    }

    // Leaves destination mode before picking a pickup.
    private class PickupHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showPickupDestinationView(false);
            navigateToSelectLocation(true);
        }
    }

    // Enters destination mode before picking a destination.
    private class DestinationHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showPickupDestinationView(true);
            navigateToSelectLocation(false);
        }
    }

    /*
     *Current location button click listener
     */
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {

        @Override
        public boolean onMyLocationButtonClick() {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    // Only requests permission here. The map is not moved on this click.
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {
                    // Zooms closer than the default of 16 and resumes searching at the new
                    // position.
                    zoomLevel = 18;
                    isAddressLoaded = true;
                    canContinueSearching = true;
                    setGoogleMapLocation();
                }
            } else {
                zoomLevel = 18;
                isAddressLoaded = true;
                canContinueSearching = true;
                setGoogleMapLocation();
            }
            // Returning false lets the map also perform its default move to the user's location.
            return false;
        }
    }
}

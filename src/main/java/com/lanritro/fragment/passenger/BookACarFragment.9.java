package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.DriverOnRouteNotificationDialog;
import com.lanritro.dialogs.NoCarNotificationDialog;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.googleplacemodels.ResultGeoCodeModel;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.operator.OperatorConfirmBookingActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.Logger;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
@SuppressWarnings({ "deprecation", "unused" })
public class BookACarFragment extends AbstractFragment implements
    AppConstants, OnMapReadyCallback {

    private PassengerMenuActivity activity;

    private RelativeLayout rltLayoutCarDetails;
    public ProgressDialog requestingProgressDialog;
    private NoCarNotificationDialog noCarNotificationDialog;
    private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;

    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4,
	    ibtnVehicle5;

    private String  carId;
    private String userRole;
    private String destinationPlace, pickupPlace;

    private AutoCompleteTextView txtAddPickup, txtAddDestination;
    private TextView txtPickupHighlight, txtDestinationHighlight;

    private Double pickupLatitude, pickupLongitude, destinationLatitude,
	    destinationLongitude, newLatitude, newLongitude, currentLatitude,
	    currentLongitude, currentLatForDestScreen, currentLngForDestScreen;

    private double driverLat, driverLng;

    private boolean isCurrentBooking;

    private boolean isIgnore;

    private boolean isPlaceSearch;

    private boolean flagWaiting = false;

    private boolean isAddressLoaded = false;
    private String locationJson = "";
    boolean isFromFavorite = false;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private PointF start;
    private Marker passengerMarker;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;

    private Handler mTripExpireHandler;

    /**
     * Broadcast receiver for getting status when request is send
     */
    private class RequestSuccessBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    rltLayoutCarDetails.setVisibility(View.GONE);
	    // The duration is large enough that the timer never reaches onFinish in practice; it only
	    // serves to fire onTick every 10 seconds, each tick polling the booking status until the
	    // timer is cancelled.
	    requestProgressCountDownTimer = new RequestProgressCountDownTimer(
		    999999999999999999L, 10000);
	    requestProgressCountDownTimer.start();

	    requestingProgressDialog = new ProgressDialog(activity);
	    requestingProgressDialog.setMessage(getActivity().getResources()
		    .getString(R.string._requesting));
	    requestingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The requesting dialog cannot be dismissed by the user; it is closed only from code, for
	    // example when the status API reports a business error.
	    requestingProgressDialog.setCancelable(false);
	    requestingProgressDialog.setCanceledOnTouchOutside(false);
	    requestingProgressDialog.show();
	    // The trip expiry check runs 190 seconds after the request is sent, independently of the
	    // status polling timer.
	    mTripExpireHandler.postDelayed(tripExpireRunnable, 190000);
	}
    }

    // Listener for dragging the pickup point marker on the map

    private class PickUpPointMarkerDragListener implements
	    GoogleMap.OnMarkerDragListener {

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	    // A dragged marker defines the new pickup point; its address is cleared and reloaded by
	    // reverse geocoding, and nearby cars are fetched for the new position.
	    isAddressLoaded = true;
	    passengerMarker = marker;
	    LatLng latLng = marker.getPosition();
	    newLatitude = latLng.latitude;
	    newLongitude = latLng.longitude;
	    txtAddPickup.setText("");
	    clearCarPins();
	    setCurrentLocationMarker(newLatitude, newLongitude);
	    callReverseGeoLocationApi(newLatitude, newLongitude);
	    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
		    destinationLongitude, carId);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	    txtAddPickup.setText("");
	}
    }

    /**
     * Location broadcast receiver which gives the user current location on map
     * and fills the address primary text view on book a carFragment initially
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    if (!isCurrentBooking) {

		// While a place search is active and no pickup point has been picked by dragging or
		// geocoding, only the current coordinates are stored, so the map marker and the pickup
		// address typed by the user are left untouched.
		if (isPlaceSearch && newLatitude == null && newLongitude == null) {
		    currentLatitude = Double.valueOf(intent
			    .getStringExtra("latitude"));
		    currentLongitude = Double.valueOf(intent
			    .getStringExtra("longitude"));
		} else {
		    // The destination screen receives the last known current position; it is copied only
		    // when both coordinates exist, so earlier values survive a null reading.
		    if (currentLatitude != null && currentLongitude != null) {
			currentLatForDestScreen = currentLatitude;
			currentLngForDestScreen = currentLongitude;
		    }

		    setCurrentLocationMarker(currentLatitude, currentLongitude);
		    callReverseGeoLocationApi(currentLatitude, currentLongitude);
		}
	    }

	}
    }

    /**
     * Async Listener for reverse geo code location response
     */
    private class ReverseGeoCodeApiCallResult implements
	    ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {
	    GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
	    // Set before parsing the result so that later text changes caused by filling the pickup
	    // field can be told apart from user typing.
	    isIgnore = true;

	    if (geoCodeModel != null) {
		// Falls back to whatever is already typed if the response has no results; a failed lookup
		// still shows the unknown location text.
		pickupPlace = txtAddPickup.getText().toString();
		if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
		  
		     pickupPlace = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList()
			     .get(0)).getFormattedAddress();
		    setAutoTextAndClearFocus(pickupPlace);
		} else {
		    setAutoTextAndClearFocus(getActivity().getResources()
			    .getString(R.string.unknown_location));
		}
	    } else {
		setAutoTextAndClearFocus(getActivity().getResources().getString(
			R.string.unknown_location));
	    }
	}

    }

    /**
     * Geo code api call result async listener
     */
    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {
	    GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
	    if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
		    && geoCodeModel.getResultGeoCodeList().size() > 0) {
		newLatitude = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList().get(0))
			.getGeoMetryModel().getLocationModel().getLat();
		newLongitude = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList().get(0))
			.getGeoMetryModel().getLocationModel().getLng();
		// Nearby cars are queried only when both coordinates came back non-null from the first
		// geocode result.
		if (newLongitude != null && newLatitude != null) {
		    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
			    destinationLongitude, carId);
		}
	    }
	}

    }

    /**
     * Broadcast receiver for the socket connection status; stops the driver
     * location api timer when connected and starts it when disconnected
     */
    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    boolean socketStatus = intent.getBooleanExtra(
		    "SOCKET_BROADCAST_STATUS", false);
	    // While the socket is connected the driver location polling timer is not needed; it
	    // restarts on disconnect only if the menu activity asks for it.
	    if (socketStatus) {

		if (driverLocationApiCountDownTimer != null) {
		    driverLocationApiCountDownTimer.cancel(); // background timer -->> driver location api timer
		}
	    } else {
		if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
		    startDriverLocationApiCountDownTimer();
		}
	    }
	}
    }

    /**
     * Clear Text Field On Click Listener
     */

    private class ClearTextFieldOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    txtAddPickup.setText("");
	    txtPickupHighlight.setText("");
	    pickupPlace = "";

	    hideKeyboard(txtAddPickup);
	}
    }

    /**
     * Clear Destination Text Field On Click Listener
     */

    private class ClearDestTextFieldOnClickListener implements
	    View.OnClickListener {

	@Override
	public void onClick(View v) {
	    txtAddDestination.setText("");
	    txtDestinationHighlight.setText("");

	    // Zero is used as the "no destination" marker; the ride now check rejects a destination
	    // whose latitude or longitude is 0.
	    destinationLatitude = 0.0;
	    destinationLongitude = 0.0;

	    hideKeyboard(txtAddDestination);
	}
    }

    private class RideNowButtonOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    // Any exception raised while building the booking request is swallowed and the click does
	    // nothing.
	    try {
		pickupPlace = txtAddPickup.getText().toString().trim();
		destinationPlace = txtAddDestination.getText().toString()
			.trim();

		// Pickup must have coordinates and a non-empty address other than the unknown location
		// text before the destination is checked.
		if (pickupLatitude != null && pickupLongitude != null
			&& !pickupPlace.equalsIgnoreCase("")
			&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
		    /**
		     * code to all the check for the destination text box
		     */
		    if (destinationLatitude != null && destinationLongitude != null
			    && destinationLatitude != 0 && destinationLongitude != 0
			    && !destinationPlace.equalsIgnoreCase("")
			    && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
			// The comparison is by address text ignoring case, not by coordinates, so two
			// different points with the same address are rejected too.
			if (pickupPlace.equalsIgnoreCase(destinationPlace)) {

			    displayToastMessage(getActivity().getString(
				    R.string.same_source_destination));
			} else {
			    // If no vehicle button is selected, carId keeps its previous value.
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

			    Intent intent;

			    Bundle bundle = new Bundle();
			    bundle.putString("pickUpPlace", pickupPlace);
			    Logger.debug("Latitude"+String.valueOf(newLatitude));
			    // Coordinates are passed as strings; a null current position becomes the text
			    // "null" in the bundle.
			    bundle.putString("pickUpLatitude", pickupLatitude + "");
			    bundle.putString("pickUpLongitude", pickupLongitude
				    + "");
			    bundle.putString("currentLatitude",
				    currentLatForDestScreen + "");
			    bundle.putString("currentLongitude",
				    currentLngForDestScreen + "");
			    bundle.putString("carId", carId);
			    bundle.putDouble("driverLocationLat", driverLat);
			    bundle.putDouble("driverLocationLng", driverLng);
			    bundle.putString("destinationPlace", destinationPlace);
			    bundle.putString("destinationLatitude",
				    destinationLatitude + "");
			    bundle.putString("destinationLongitude",
				    destinationLongitude + "");
			    // The pickup location JSON is added only when it is non-empty, so the receiving
			    // screen must handle its absence.
			    if (locationJson != null && locationJson.length() > 0) {
				bundle.putString("PickupLocationJson",
					locationJson);
			    }
			    isFromFavorite = false;

			    // The operator screen opens for the operator role or for the business owner role;
			    // any other role, including an empty one, opens the passenger confirm screen.
			    if ((!TextUtils.isEmpty(userRole) && userRole
				    .equalsIgnoreCase("operator"))
				    || userRole.equalsIgnoreCase("business owner")) {
				intent = new Intent(activity,
					OperatorConfirmBookingActivity.class);
				intent.putExtras(bundle);
				// Both screens use the same request code, so the result handler cannot tell them
				// apart by code.
				activity.startActivityForResult(intent,
					4328);
			    } else {
				intent = new Intent(activity,
					ConfirmBookingActivity.class);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent,
					4328);
			    }

			    // The stored tour id is cleared in memory and in preferences once a new booking
			    // screen is started.
			    ApplicationController.CURRENT_TOUR_ID = "";
			    appPreferenceManager.setTourId("");
			}
		    } else {
			displayToastMessage(getActivity().getString(
				R.string.please_select_destination_location));
		    }
		} else {
		    displayToastMessage(getActivity().getString(
			    R.string.please_select_pickup_location));
		}

	    } catch (Exception e) {

	    }
	}
    }

    private class StatusApiCallResult implements ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {

	    // Errors from the status poll are handled here, so the parser is told not to show its own
	    // error dialog.
	    responseParser.setToShowErrorDialog(false);

	    BookingStatusResponseModel bookingStatusResponseTemp = responseParser
		    .getBookingStatusResponse(result);

	    if (bookingStatusResponseTemp == null) {
		MessageModel errorModel = responseParser.getErrorModel(result);
		// Only a business error with status 400 is treated as "no car found"; other errors are
		// ignored and polling continues.
		if (errorModel != null
			&& errorModel.getType().equals("ERROR-BUSSINESS")
			&& errorModel.getStatusCode() == 400) {

		    if (requestingProgressDialog != null) {
			requestingProgressDialog.dismiss();
		    }

		    AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
		    // Any earlier no car dialog is closed first so that only one is shown at a time.
		    if (noCarNotificationDialog != null)
			noCarNotificationDialog.cancel();

		    visibleBookingView();
		    setPassengerMarker();
		    resetAllViews();

		    noCarNotificationDialog = new NoCarNotificationDialog(
			    activity);
		    noCarNotificationDialog
			    .requestWindowFeature(Window.FEATURE_NO_TITLE);
		    noCarNotificationDialog.show();
		    // Polling stops once the no car dialog is shown.
		    cancelRequestProgressTimer();
		}
	    } else {
		if (bookingStatusResponseTemp.getStatus() != null) {
		    if (bookingStatusResponseTemp.getStatus()
			    .equalsIgnoreCase("accepted")) {
			// Accepted stops polling, keeps the response for the driver details dialog and centres
			// the camera on the pickup point when it is non-zero.
			flagWaiting = true;
			bookingStatusResponseModel = bookingStatusResponseTemp;

			Logger.debug("Driver Dtails: "
				+ new Gson()
					.toJson(bookingStatusResponseModel));

			cancelRequestProgressTimer();
			if (driverOnRouteNotificationDialog != null)
			    driverOnRouteNotificationDialog.cancel();
			resetLiveDrawPathFlags();
			// A pickup coordinate of 0 is treated as unset and the camera is not moved.
			if (pickupLatitude != null && pickupLatitude != 0
				&& pickupLongitude != 0) {
			    animateCameraOnMarker(new LatLng(
				    pickupLatitude, pickupLongitude));
			}
			driverOnRouteNotificationDialog = new DriverOnRouteNotificationDialog(
				activity, bookingStatusResponseModel);
			driverOnRouteNotificationDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
			driverOnRouteNotificationDialog.show();
		    } else if (bookingStatusResponseTemp.getStatus()
			    .equalsIgnoreCase("pending")) {
			// A pending status also stops polling and shows the no car dialog, resetting the
			// booking views.
			cancelRequestProgressTimer();

			// display map pins and no car available
			// alert
			if (noCarNotificationDialog != null)
			    noCarNotificationDialog.cancel();
			visibleBookingView();
			setPassengerMarker();
			resetAllViews();
			noCarNotificationDialog = new NoCarNotificationDialog(
				activity);
			noCarNotificationDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
			noCarNotificationDialog.show();
		    }

		}
		// After any non-null status response the location marker and nearby cars are refreshed,
		// preferring the current position over the dragged or geocoded one.
		if (currentLatitude != null && currentLongitude != null) {
		    setCurrentLocationMarker(currentLatitude, currentLongitude);
		    showNearbyCars(currentLatitude, currentLongitude,
			    destinationLatitude, destinationLongitude, carId);
		} else if (newLatitude != null && newLongitude != null) {
		    setCurrentLocationMarker(newLatitude, newLongitude);
		    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
			    destinationLongitude, carId);
		}
	    }

	}
    }

    private class RequestProgressCountDownTimer extends CountDownTimer {

	public RequestProgressCountDownTimer(long millisInFuture,
		long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onTick(long millisUntilFinished) {
	    // Each tick polls the status API; polling ends only when the timer is cancelled.
	    callRequestStatusApi(false);
	}
    }

}

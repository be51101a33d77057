package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.ImageUtils;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements AppConstants,OnMapReadyCallback {

    private boolean isCurrentBooking;
    public ProgressDialog requestingProgressDialog;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;

    private BookingStatusResponseModel bookingStatusResponseModel;
    private Marker destinationMarker;

    private Handler mSeacrhNearByCarsHandler;


    private ApiCallAsyncTask requestStatusApiCallAsyncTask;


    private TextView txtETA;
    private TextView txtETAHead;

    private TextView txtCarDetails;
    private TextView txtDriverName;
    private SimpleDraweeView imgDriver;
    private ImageView imgPassengerIcon;
    private TextView txtInfoWindow;
    private TextView txtSurgePrice;
    private RelativeLayout rltLayoutCarDetails;


    private Button btnCallDriver;
    private Button btnCancelTrip;

    private Handler ETAHandler;
    private double driverLat;
    private double driverLng;

    private GoogleMap mapBookCar;

    private PassengerMenuActivity activity;

    private TextView txtDestinationHighlight;
    public ImageButton ibtnVehicle1;

    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    private String userRole;
    private AutoCompleteTextView txtAddDestination;
    private TextView txtPickupHighlight;

    private AutoCompleteTextView txtAddPickup;


    private String carId;
    private Double currentLatitude, currentLongitude;
    private Double newLatitude, newLongitude;
    private Double pickupLatitude, pickupLongitude;
    private String pickupPlace, destinationPlace;

    private boolean canContinueSearching = false;
    private boolean isAddressLoaded = false;
    private boolean firstTime = true;
    boolean isFromFavorite = false;
    boolean isDestination = false;
    private Double destinationLatitude, destinationLongitude;
    private PointF start;


    public class TwoButtonDialog implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            if (action.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);

            }
        }
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {

        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // The view is reset only when the server reports a type of SUCCESS. Any other reply,
            // or one that cannot be parsed, leaves the booking screen as it was.
            if (messageModel != null && (messageModel != null && messageModel.getType() != null)) {

                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {

                    visibleBookingView();
                    // The credit balance is reloaded after cancellation because the cancel can
                    // change the passenger's balance.
                    creditApiCall();

                    resetAllViews();
                    setPassengerMarker();
                    showDialog(activity.getResources().getString(R.string.trip_cancelled), "", true);

                }
            }



        }

    }



    public void callRequestStatusApi(boolean isFromSocket) {
        // Only a socket-triggered refresh cancels an in-flight status request. Other callers can
        // leave an earlier task running, and the field then points to the newest task.
        if (isFromSocket && requestStatusApiCallAsyncTask != null) {
            requestStatusApiCallAsyncTask.cancel(true);
        }
        // Error toasts are suppressed before the status request starts, so background polling
        // failures stay silent.
        responseParser.setToNoShowErrorToast(true);

        requestStatusApiCallAsyncTask = AsyncTaskForRequest.getRequestStatusApiCallAsyncTask(activity, new StatusApiCallResult());
        requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
    }

    public void cancelRequestingDialogAndApi() {
        new AlertDialogMessage();
        cancelRequestProgressTimer();
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
        if (!txtAddPickup.isShown()) {
            visibleBookingView();
        }
    }

    private void cancelRequestProgressTimer() {
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        if (requestingProgressDialog != null) {
            requestingProgressDialog.dismiss();
        }
    }


    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter("com.lanritro.driver.PassengerCurrentBookingBrodcast");
        // The receiver is registered on the application context, so it outlives this fragment. It
        // must be unregistered with the same context, as the method below does; unregistering
        // before registering throws.
        getActivity().getApplicationContext().registerReceiver(passengerCurrentBookingStatusBroadcastReceiver, passengerCurrentBookingStatusIntentFilter);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        getActivity().getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
    }

    public void setPassengerMarker() {
        try {
            if (activity != null) {

                // A marker refresh always resets the selected car type to "1".
                carId = "" + 1;
                GPSTracker gpsTracker = new GPSTracker(activity);
                // This falls back in order: a fresh GPS fix first, then the last current
                // coordinates, then the last new coordinates. When all three are missing, the
                // marker and the address stay unchanged.
                Location location = gpsTracker.getLocation();
                if (location != null) {
                    isAddressLoaded = true;
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    newLatitude = currentLatitude;
                    newLongitude = currentLongitude;

                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                    // performClick re-selects the first vehicle button, which drives the same path
                    // as a user tap on it.
                    ibtnVehicle1.performClick();

                } else if (currentLatitude != null && currentLongitude != null) {
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                    ibtnVehicle1.performClick();
                } else if (newLatitude != null && newLongitude != null) {
                    callReverseGeoLocationApi(newLatitude, newLongitude);
                    ibtnVehicle1.performClick();
                }

            }
        } catch (Exception e) {

        }
    }


    private void TripCancelApi(String tourId) {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(tourId, getActivity(), new CancelTripApiCallResult());
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);

    }


    private void showDialog(String messgage, String action, boolean isCancel) {
        // Only one info or message dialog is shown at a time; any earlier one is dismissed first.
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), messgage, action, new DialogDelegate());
        commonInfoDialog.show();
        // setCancelable is called after show(), and it still takes effect on the open dialog.
        commonInfoDialog.setCancelable(isCancel);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }

        if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
            commonMessageDialog.dismiss();
        }
    }

    private void showTwoButtonDialog(String messgage, String action, boolean isCancel) {
        dismissEarlierDialog();
        commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), messgage, action, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(isCancel);
    }

    private void setCarDetailLayout() {
        try {
            String carDetailsData = appPreferenceManager.getCarDetailsData();
            if (carDetailsData != null && carDetailsData.length() > 0) {
                // The cached car details JSON replaces the model only when it is non-empty.
                // Otherwise the model from the previous call is reused.
                bookingStatusResponseModel = new Gson().fromJson(carDetailsData, BookingStatusResponseModel.class);
            }
            // Driver details appear only for a booked car: a car colour of "-1" or a status of
            // pending or assigned hides the panel. Null fields are not guarded here, so a
            // NullPointerException is swallowed by the catch below and the layout is left
            // half-updated.
            if (bookingStatusResponseModel != null && !bookingStatusResponseModel.getCarColor().equalsIgnoreCase("-1")
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("pending")
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("assigned")) {
                rltLayoutCarDetails.setVisibility(View.VISIBLE);
                txtDriverName.setText(bookingStatusResponseModel.getFirstName());
                if (bookingStatusResponseModel.getModelName() != null) {
                    txtCarDetails.setText(bookingStatusResponseModel.getModelName() + ", "
                            + bookingStatusResponseModel.getCarColor() + ", "
                            + bookingStatusResponseModel.getCarPlateNo());
                }
                loadDriverImage(bookingStatusResponseModel.getdPhotoUrl());
                if (bookingStatusResponseModel.isSurgePriceApplied() && bookingStatusResponseModel.getSurgePrice() != null) {
                    txtSurgePrice.setVisibility(View.VISIBLE);
                    txtSurgePrice.setText(String.format(activity.getString(R.string.msg_surge_applied), "" + bookingStatusResponseModel.getSurgePrice()));
                } else {
                    txtSurgePrice.setVisibility(View.GONE);
                }
                // Driver can only be called or the trip cancelled while the driver is on the way or waiting
                if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")
                        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                    btnCallDriver.setVisibility(View.GONE);
                    btnCancelTrip.setVisibility(View.GONE);
                }
                // Any earlier ETA polling is stopped before deciding again, so at most one
                // DriverETARunnable stays queued.
                ETAHandler.removeCallbacks(DriverETARunnable);
                if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")) {
                    // A route is requested only when neither the pickup coordinates nor the driver
                    // coordinates are exactly 0.0, which stands for "no position yet".
                    if (bookingStatusResponseModel.getSlatitude() != 0.0 && bookingStatusResponseModel.getSlongitude() != 0.0
                            && driverLng != 0.0 && driverLat != 0.0) {
                        calculateRoute(bookingStatusResponseModel.getSlatitude(), bookingStatusResponseModel.getSlongitude(), driverLat, driverLng);
                    }
                } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                    txtETA.setText(getString(R.string.car_arrived_waiting));
                    txtETAHead.setVisibility(View.GONE);
                } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")) {
                    txtETA.setText(getString(R.string.msg_trip_started));
                    txtETAHead.setVisibility(View.GONE);
                } else {
                    txtETA.setVisibility(View.GONE);
                    txtETAHead.setVisibility(View.GONE);
                    ETAHandler.removeCallbacks(DriverETARunnable);
                }
            } else {
                txtETA.setText("");
                txtETAHead.setVisibility(View.VISIBLE);
                txtETA.setVisibility(View.VISIBLE);
                rltLayoutCarDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    private void loadDriverImage(String imageUrl) {
        // The relative photo path is joined to the server base. An empty path uses the bundled
        // driver placeholder instead.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    private void TripExpireApi(String tripId) {
        ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest.getExpireTripPassengerApiTask(tripId, getActivity(), new ExpireTripApiCallResult());
        expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
    }

    // Restarts the nearby cars search, running it again after 30 seconds
    private void resetSearchHandler() {
        // removeCallbacks before postDelayed keeps only one pending search, so repeated resets
        // cannot stack several searches.
        if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
            mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable, 30000L);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideKeyboard(rltLayoutCarDetails);
        if (resultCode == Activity.RESULT_OK) {
            // Request codes 4328, 1121, 4420 and 4421 must match the codes used when the matching
            // activities were started. Results that are not RESULT_OK are ignored entirely.
            if (requestCode == 4328) {
                // After booking, the booking view is shown again only for the operator and
                // business owner roles.
                if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
                    visibleBookingView();
                }

            } else if (requestCode == 1121) {
                favLocationProcessing(data);
            } else if (requestCode == 4420) {
                setPickupData(data);
            } else if (requestCode == 4421) {
                setDestinationData(data);
            }
        }
    }



    private void handlePickupCameraChange() {
        if (currentLatitude != null && currentLongitude != null) {
            LatLng center = mapBookCar.getCameraPosition().target;
            Location current_location = new Location("locationA");
            current_location.setLatitude(currentLatitude);
            current_location.setLongitude(currentLongitude);
            Location new_location = new Location("locationB");

            new_location.setLatitude(center.latitude);
            new_location.setLongitude(center.longitude);
            double distance = current_location.distanceTo(new_location);
            // Only a camera move of more than 200 metres from the last known point counts as a new
            // pickup. Smaller drags keep the old pickup, the old nearby cars and the old address,
            // so small map jitter does not trigger a search or a geocoder call.
            if (distance > 200) {
                canContinueSearching = true;
                // Both current and new coordinates move to the camera centre, so the next drag is
                // measured from here and not from the GPS fix.
                currentLatitude = newLatitude = center.latitude;
                currentLongitude = newLongitude = center.longitude;
                showNearbyCars(newLatitude, newLongitude, destinationLatitude, destinationLongitude, carId);
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Geocoder lookups run off the UI thread because getFromLocation
                            // blocks. The result is posted back with runOnUiThread and dropped
                            // when the fragment is no longer attached to an activity.
                            pickupPlace = getGeoAddress(newLatitude, newLongitude);
                            Log.i("qwert", "passed to geo address" + String.valueOf(newLatitude) + " " + String.valueOf(newLongitude));
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first address found after a camera change is not
                                        // written into the pickup field; only later moves update
                                        // the text. firstTime is cleared either way.
                                        if (!firstTime && txtAddPickup != null)
                                            setAutoTextAndClearFocus(pickupPlace);
                                        firstTime = false;
                                    }
                                });
                        }
                    }).start();
                } catch (Exception e) {

                }

            }
        }
    }

    private void handleDestinationCameraChange() {
        if (currentLatitude != null && currentLongitude != null) {
            LatLng center = mapBookCar.getCameraPosition().target;
            Location location_previous = new Location("locationA");
            // destinationLatitude and destinationLongitude are boxed Doubles, so comparing them
            // with 0 unboxes them; this line needs both already set, or it throws before any
            // distance is measured.
            if (destinationLatitude != 0 && destinationLongitude != 0) {
                location_previous.setLatitude(destinationLatitude);
                location_previous.setLongitude(destinationLongitude);
            } else {
                location_previous.setLatitude(currentLatitude);
                location_previous.setLongitude(currentLongitude);
            }
            Location location_new = new Location("locationB");
            // The destination is overwritten before the distance check, so after any drag it
            // follows the camera even when the address is not looked up again.
            destinationLatitude = center.latitude;
            destinationLongitude = center.longitude;
            location_new.setLatitude(destinationLatitude);
            location_new.setLongitude(destinationLongitude);
            double distance = location_previous.distanceTo(location_new);
            // A destination drag of 50 metres or less is ignored, which is stricter than the
            // 200-metre pickup threshold. The destination fields are still updated to the centre
            // before this check, so several short drags add up against the newest point, not the
            // first one.
            if (distance > 50) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            destinationPlace = getGeoAddress(destinationLatitude, destinationLongitude);
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAutoTextAndClearFocus(destinationPlace);
                                    }
                                });
                        }
                    }).start();
                } catch (Exception e) {

                }
            }

        }
    }

    private String getGeoAddress(double latitude, double longitude) {
        // The default is "unknown location". It is replaced by the joined address lines only when
        // the geocoder returns at least one address. An empty result keeps the default.
        String placeAddress = activity.getResources().getString(R.string.unknown_location);
        if (getActivity() != null) {
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // IOException, which covers network or geocoder failure, falls back to the
                // unknown-location text. Any other Throwable is swallowed and whatever
                // placeAddress held at that point is returned.
                try {

                    List<Address> addresses = geoCoder.getFromLocation
                            (latitude,
                                    longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);

                        if (address != null) {
                            placeAddress = "";
                            // getMaxAddressLineIndex is inclusive, so the loop uses <= and puts ",
                            // " only between lines. For example, lines "A" and "B" give "A, B".
                            // When the value is -1, no lines are added and the result is an empty
                            // string.
                            for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                                placeAddress += address.getAddressLine(index);
                                if (index < address.getMaxAddressLineIndex()) {
                                    placeAddress += ", ";
                                }
                            }
                        } else {
                            placeAddress = activity.getResources().getString(R.string.unknown_location);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    placeAddress = activity.getResources().getString(R.string.unknown_location);
                }
            } catch (Throwable e) {

            }
        }
        return placeAddress;
    }


    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                // The balance is stored already formatted to two decimal places; the raw JSON is
                // kept alongside it.
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                if (activity instanceof PassengerMenuActivity) {
                    activity.updateCredit();
                }
            }
        }
    }

    private void creditApiCall() {

        responseParser.setToNoShowErrorToast(true);
        ApiCallAsyncTask passengerCreditApiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
        passengerCreditApiCallAsyncTask.execute(passengerCreditApiCallAsyncTask);
    }


    private void setAutoTextAndClearFocus(String address) {

            // Nothing is updated while a booking is in progress. A location that came from a
            // favourite skips exactly one camera-driven address update, and the flag is then
            // cleared.
            if (!isCurrentBooking) {
                if (!isFromFavorite) {
                    if (isDestination) {
                        txtAddDestination.setText(address);
                        txtDestinationHighlight.setText(address);
                        txtInfoWindow.setVisibility(View.GONE);
                        imgPassengerIcon.setVisibility(View.GONE);
                        txtAddDestination.clearFocus();
                        txtAddDestination.setCursorVisible(false);
                        setDestinationMarker(destinationLatitude, destinationLongitude);
                    } else {
                        // The pickup coordinates are committed only here, together with the shown
                        // address, so they always match the text in the pickup field.
                        pickupLatitude = newLatitude;
                        pickupLongitude = newLongitude;
                        txtAddPickup.setText(address);
                        txtPickupHighlight.setText(address);
                        txtInfoWindow.setVisibility(View.VISIBLE);
                        imgPassengerIcon.setVisibility(View.VISIBLE);
                        // Picking a new pickup removes the old destination marker from the map.
                        if (destinationMarker != null) {
                            destinationMarker.remove();
                        }

                    }
                } else {
                    isFromFavorite = false;
                }
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
        }

    }

}

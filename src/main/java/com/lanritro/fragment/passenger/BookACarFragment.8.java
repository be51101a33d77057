package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.delegate.CommunicationInterfaceBoth;
import com.lanritro.dialogs.NoCarNotificationDialog;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.model.ExpireResponseModel;
import com.lanritro.model.MessageModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.models.ElementModel;
import com.lanritro.models.RowsModel;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DirectionsJSONParser;
import com.lanritro.utils.Logger;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {
    private Double pickupLatitude;
    private Double pickupLongitude;
    private Double destinationLatitude;
    private Double destinationLongitude;
    private String pickupPlace;
    private String destinationPlace;
    public String tourId;
    private Button btnCancelTrip, btnCallDriver;
    private List<List<HashMap<String, String>>> polylineResult;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private TextView txtETA;
    private float zoomLevel = 16.0F;
    private boolean isCurrentBooking;
    private boolean isGooglePlaceWidget = false;
    private PermissionUtil permissionUtil;
    boolean isDestination = false;
    private AutoCompleteTextView txtAddPickup, txtAddDestination;
    private boolean flagWaiting = false;
    private NoCarNotificationDialog noCarNotificationDialog;
    private PassengerMenuActivity activity;

    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // The result may be null when parsing failed; drawOngoingTripPath receives it through
            // this field.
            polylineResult = result;
            // Draw the parsed route
            drawOngoingTripPath();
        }
    }

    /** A class to download route data from the given URL */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // On download failure an empty string is returned, which the parser then fails on,
            // yielding a null route list.
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // parsing the data in non-ui thread
            ParserTask parserTask = new ParserTask();

            parserTask.execute(result);
        }
    }

    /**
     * This class implements the emergency dialog Communication Interface.
     */
    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(String message, String actionType) {
        }
    }

    /**
     * Emergency contacts result for sending SMS
     */
    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String jsonResponse) {
            if (jsonResponse != null) {
                // An HTML page in place of JSON is treated as a server error and is not handed to
                // Gson.
                if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();
                    EmergencyModel emergencyModel = gson.fromJson(jsonResponse, EmergencyModel.class);
                    if (emergencyModel.getmContactModel().size() > 0) {
                        // On API 23 and above the permission is requested first, and the contact
                        // dialog is not shown in this pass; below that, the permission is granted
                        // at install time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && ContextCompat.checkSelfPermission(activity,
                                permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);
                        } else {
                            showEmergencyContactDialog(emergencyModel.getmContactModel());
                        }
                    } else if (activity instanceof PassengerMenuActivity) {
                        displayLongToastMessage(activity.getResources().getString(R.string.add_contact_send_sms));
                        activity.loadEmergencyFragment();
                    }
                }
            }
        }
    }

    private class EmergencyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendSMS("");
        }
    }

    /**
     * Call for Cancel trip Result
     */
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String jsonResponse) {
            MessageModel model = responseParser.getSuccessModel(jsonResponse);
            // The right-hand clause can only be true when the left one is, so this reduces to a
            // null check on the model.
            if (model != null || (model != null && model.getType() != null)) {
                if (model.getType() != null) {
                    if (model.getType().equalsIgnoreCase("SUCCESS")) {
                        // On a SUCCESS cancel the booking view comes back, the credit is
                        // refreshed, the views are reset and the passenger marker is placed before
                        // the confirmation dialog is shown.
                        visibleBookingView();
                        creditApiCall();
                        resetAllViews();
                        setPassengerMarker();
                        showDialog(activity.getResources().getString(R.string.trip_cancelled), "", true);
                    }
                }
            }
        }

    }

    /**
     * Passenger Credit call
     */
    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            Gson gson = new Gson();
            CreditModel creditModel = gson.fromJson(result, CreditModel.class);

            if (creditModel != null) {
                // The raw response is stored as well as the balance formatted to two decimal
                // places.
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));

                if (activity instanceof PassengerMenuActivity) {
                    activity.updateCredit();
                }
            }
        }
    }

    /**
     * Trip Expire response
     */
    private class ExpireTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String jsonResponse) {
            ExpireResponseModel messageModel = responseParser.getExpireResponseModel(jsonResponse);
            if (messageModel != null) {
                // Status "201" means no car took the request: any earlier no-car dialog is
                // dismissed so only one is on screen, the booking view is restored and a new
                // dialog is shown. Any other code moves on to tracking the driver.
                if (messageModel.getStatusCode() != null && messageModel.getStatusCode().equalsIgnoreCase("201")) {

                    if (noCarNotificationDialog != null) {
                        noCarNotificationDialog.cancel();
                    }
                    visibleBookingView();
                    setPassengerMarker();
                    resetAllViews();
                    noCarNotificationDialog = new NoCarNotificationDialog(activity);
                    noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noCarNotificationDialog.show();
                } else {
                    callDriverLocationApi();
                }
                // The tour id is cleared in memory and in preferences on every parsed expiry
                // response, whichever branch ran, before the pending request dialog and polling
                // are stopped.
                ApplicationController.CURRENT_TOUR_ID = "";
                appPreferenceManager.setTourId("");
                cancelRequestingDialogAndApi();
            }
        }
    }

    /**
     * Route duration result, shown as ETA text.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String jsonResponse) {
            Gson gson = new Gson();
            Logger.debug("jsonresponse" + jsonResponse);
            // Any parse failure, null status or empty rows/elements list lands in the empty catch,
            // leaving the ETA text unchanged.
            try {
                DistanceResponseModel responseModel = gson.fromJson(jsonResponse, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    double durationInMinute = 0.0;
                    RowsModel firstRow = responseModel.getRows().get(0);
                    ElementModel firstElement = firstRow.getElements().get(0);
                    if (firstElement.getStatus() != null
                            && !firstElement.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < firstRow.getElements().size(); i++) {
                            // Only the last element's duration survives the loop, so with several
                            // elements the ETA reflects the final one, not a sum or minimum. Value
                            // is in seconds; 450 s gives 7.5, shown as "7".
                            durationInMinute = firstRow.getElements().get(i).getDuration().getValue() / 60.0;
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                                Toast.LENGTH_LONG).show();
                    }
                    // Durations under one minute, including the 0.0 default when the element
                    // status was ZERO_RESULTS, are shown as one minute rather than zero.
                    if (durationInMinute >= 1.0) {
                        // Inside this branch the value is at least 1.0, so this holds only for
                        // exactly 1.0 and picks the singular unit; 1.9 is cut to "1" but takes the
                        // plural unit.
                        if (durationInMinute <= 1.0) {
                            txtETA.setText((int) durationInMinute + " " + getString(R.string.min) + " "
                                    + getString(R.string.away));
                        } else {
                            txtETA.setText((int) durationInMinute + " " + getString(R.string.mins) + " "
                                    + getString(R.string.away));
                        }
                    } else {
                        txtETA.setText(getString(R.string.one) + " " + getString(R.string.min) + " "
                                + getString(R.string.away));
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Receives current booking updates and refreshes the booking details.
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The broadcast carries the booking JSON under this key; both the driver location
                // and the booking status are parsed from the same string.
                String currentBookingJson = intent
                        .getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
                DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);
                BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(currentBookingJson);
                // Only non-null fields overwrite the held booking model, so a partial update keeps
                // earlier car and driver details.
                if (bookingStatusResponseTemp.getCarPlateNo() != null) {
                    bookingStatusResponseModel.setCarPlateNo(bookingStatusResponseTemp.getCarPlateNo());
                }
                if (bookingStatusResponseTemp.getModelName() != null) {
                    bookingStatusResponseModel.setModelName(bookingStatusResponseTemp.getModelName());
                }
                if (bookingStatusResponseTemp.getCarYear() != null) {
                    bookingStatusResponseModel.setCarYear(bookingStatusResponseTemp.getCarYear());
                }
                if (bookingStatusResponseTemp.getCarTypeId() != null) {
                    bookingStatusResponseModel.setCarTypeId(bookingStatusResponseTemp.getCarTypeId());
                }
                if (bookingStatusResponseTemp.getCarColor() != null) {
                    bookingStatusResponseModel.setCarColor(bookingStatusResponseTemp.getCarColor());
                }
                if (bookingStatusResponseTemp.getDriverNumber() != null) {
                    bookingStatusResponseModel.setDriverNumber(bookingStatusResponseTemp.getDriverNumber());
                }
                if (bookingStatusResponseTemp.getRating() != null) {
                    bookingStatusResponseModel.setRating(bookingStatusResponseTemp.getRating());
                }
                if (driverLocationModel != null) {
                    if (driverLocationModel.getStatus() != null) {
                        String status = driverLocationModel.getStatus();
                        // Requests that are still pending or new are passed on as a trip status
                        // response with false as the second argument.
                        if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("new")) {
                            handleTripStatusResponse(currentBookingJson, false);
                        }

                        // Cancel and call buttons stay as they are only while the driver has
                        // accepted or is waiting; every other status hides them.
                        if (status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("arrived & waiting")) {
                        } else {
                            btnCancelTrip.setVisibility(View.GONE);
                            btnCallDriver.setVisibility(View.GONE);
                        }

                        // flagWaiting makes the arrival dialog show once per wait: it is cleared
                        // here, and the live path drawing flags are reset.
                        if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase("arrived & waiting") && flagWaiting) {
                            ApplicationController.IS_JOB_WAITING = true;
                            flagWaiting = false;
                            resetLiveDrawPathFlags();
                            showDialog(String.format(activity.getResources().getString(R.string.arrived_waiting_msg), appPreferenceManager.getFirstName()), "", true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * This class implements Dialog Communication Interface to set value.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String caseNumber) {
        }
    }
    /**
     * This class implements Two Buttons Dialog Communication Interface to set value.
     */
    public class TwoButtonDialog implements CommunicationInterface {
        @Override
        public void setCommunication(String caseNumber) {
            // Only the "call_cancel_trip" case is acted on, sending a cancel for the current
            // tourId; other cases are ignored.
            if (caseNumber.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);
            }
        }
    }

    private class RideLaterButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                // Pickup needs coordinates and a non-empty place name that is not the
                // unknown-location text; destination also rejects 0.0 coordinates.
                if (pickupLatitude != null
                        && pickupLongitude != null
                        && !pickupPlace.equalsIgnoreCase("")
                        && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                    if (destinationLatitude != null
                            && destinationLongitude != null
                            && destinationLatitude != 0.0
                            && destinationLongitude != 0.0 && !destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                        // Source and destination are compared by name, ignoring case, not by
                        // coordinates.
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            Bundle data = setBundleData();
                            if (data != null) {
                                Intent timeIntent = new Intent(activity, ConfirmLaterBookingActivity.class);
                                timeIntent.putExtras(data);
                                // Request code 8080 is what the activity's result handling must
                                // match for the later booking screen.
                                activity.startActivityForResult(timeIntent, 8080);
                            }
                            // The tour id is cleared even when setBundleData returns null and no
                            // screen is started.
                            ApplicationController.CURRENT_TOUR_ID = "";
                            appPreferenceManager.setTourId("");
                        }
                    } else {
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                    }
                } else {
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
                }
            } catch (Exception e) {

            }
        }
    }

    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            zoomLevel = cameraPosition.zoom;

            // Camera moves update the chosen address only while no place widget is open and no
            // booking is current; the zoom level is always recorded.
            if (!isGooglePlaceWidget) {
                if (!isCurrentBooking) {
                    // isDestination selects which of the two addresses follows the map centre.
                    if (isDestination) {
                        handleDestinationCameraChange();
                    } else {
                        handlePickupCameraChange();
                    }
                }
            }
        }
    }

    /**
     * Polls the request status on every tick.
     */
    private class RequestProgressCountDownTimer extends CountDownTimer {
        public RequestProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callRequestStatusApi(false);
        }

        @Override
        public void onFinish() {
        }
    }
}

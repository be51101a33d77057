/*
 * Runs the driver's current-job card, duty toggle and map, moving one tour through its statuses by
 * server calls. On resume it shows a tour the caller handed in through tourDetailModel with
 * isFromNewJob, or else fetches the current job. showJob decides from the tour's status which
 * action buttons are visible, and it redraws the map. A confirmed action runs an API task, and on
 * success that task's callback fetches the current job again, so the card follows the server's
 * status. Ending a trip opens a cash-collection or invoice screen and then clears the tour.
 * tourDetailModel is shared by the dialogs, the API callbacks and the broadcast receiver.
 */
package com.lanritro.fragment.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.driver.CashCollectActivity;
import com.lanritro.driver.JobHistoryInvoiceActivity;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.EndTripInputModel;
import com.lanritro.model.EndTripModel;
import com.lanritro.model.EndTripProcessModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;

/**
 * The driver's main screen (menu 0): duty toggle, map and the current job card, which walks the
 * job through accept / arrived & waiting / start / end, with reject, cancel and no-show.
 * New jobs arrive from DriverMenuActivity (tourDetailModel + isFromNewJob) or the socket broadcast.
 */
public class CurrentJobsFragment extends AbstractFragment implements OnMapReadyCallback {
    /**
     * These request codes do two jobs: PermissionUtil uses them to look up the permission name,
     * and they are the request code when that permission is asked for.
     */
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    /**
     * These action keys go into CommonMessageDialog and come back to
     * DialogCommunicationDelegate.setCommunication only after the user confirms, where they are
     * matched case-insensitively.
     */
    private static final String TRIP_ACCEPT = "TRIP_ACCEPT";
    private static final String TRIP_REFUSE = "TRIP_REFUSE";
    private static final String TRIP_WAITING = "TRIP_WAITING";
    private static final String TRIP_START = "TRIP_START";
    private static final String TRIP_END = "TRIP_END";
    private static final String TRIP_CANCEL = "TRIP_CANCEL";

    /**
     * The caller sets these public fields before onResume. showNewJob clears isFromNewJob, so a
     * handed-in job is shown only once. mapCurrentBooking stays null until onMapReady.
     */
    public TourDetailModel tourDetailModel;
    public boolean isFromNewJob;
    public GoogleMap mapCurrentBooking;

    private Activity activity;
    private PermissionUtil permissionUtil = new PermissionUtil();
    private ToggleButton tbDutyStatus;
    private LinearLayout lnrJob;
    private TextView txtMessage, txtPassengerName, txtTripId, txtPickup, txtDestination, txtStatus;
    private Button btnAccept, btnReject, btnArrived, btnStart, btnNoShow, btnEnd, btnCancel, btnCall;
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so each registration
     * has exactly one matching unregistration.
     */
    private BroadcastReceiver jobBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_current_jobs, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_current_job));
        tbDutyStatus = (ToggleButton) view.findViewById(R.id.tb_duty_status);
        lnrJob = (LinearLayout) view.findViewById(R.id.lnr_job);
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name);
        txtTripId = (TextView) view.findViewById(R.id.txt_trip_id);
        txtPickup = (TextView) view.findViewById(R.id.txt_pickup);
        txtDestination = (TextView) view.findViewById(R.id.txt_destination);
        txtStatus = (TextView) view.findViewById(R.id.txt_status);
        // Each of these buttons only opens a yes/no dialog. The server call happens later, in
        // DialogCommunicationDelegate, after the user picks yes.
        btnAccept = setAction(view, R.id.btn_accept_trip, R.string.accept_trip_msg, TRIP_ACCEPT);
        btnReject = setAction(view, R.id.btn_reject_trip, R.string.reject_trip_msg, TRIP_REFUSE);
        btnArrived = setAction(view, R.id.btn_arrived_waiting, R.string.trip_waiting_msg, TRIP_WAITING);
        btnStart = setAction(view, R.id.btn_start_trip, R.string.trip_start_msg, TRIP_START);
        btnEnd = setAction(view, R.id.btn_end_trip, R.string.end_trip_msg, TRIP_END);
        btnCancel = setAction(view, R.id.btn_cancel_trip, R.string.cancel_trip_msg, TRIP_CANCEL);
        btnNoShow = (Button) view.findViewById(R.id.btn_no_show);
        // No-show skips the confirm dialog. showJob shows this button only for the status "arrived
        // & waiting", and that needs a non-null tour, so a tour is there when it is tapped.
        btnNoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTourAction(AsyncTaskForRequest.getpassengerUnavailableApiTask(tourDetailModel.getTourId(), activity, new TourActionApiCallResult()));
            }
        });
        btnCall = (Button) view.findViewById(R.id.btn_call_passenger);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPassengerNumber();
            }
        });
        // The stored state is applied before the listener is attached, so setting the initial
        // value sends no request.
        tbDutyStatus.setChecked(appPreferenceManager.getDriverOnDutyStatus());
        tbDutyStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When DutyStatusApiCallResult reverts the toggle after a failure, isChecked
                // equals the stored state again, so this guard stops a second request and a loop.
                if (isChecked != appPreferenceManager.getDriverOnDutyStatus()) {
                    // The result callback receives the requested value and stores it only if the
                    // server confirms the change.
                    ApiCallAsyncTask task = AsyncTaskForRequest.getDriverDutyStatusAysncTask(activity, isChecked, new DutyStatusApiCallResult(isChecked));
                    task.execute(task);
                }
            }
        });
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(this);
        return view;
    }

    /**
     * The button is returned so that showJob can later set its visibility.
     */
    private Button setAction(View view, int id, final int messageId, final String action) {
        Button button = (Button) view.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonMessageDialog(activity, getString(R.string.no), getString(R.string.yes), getString(messageId), action, new DialogCommunicationDelegate()).show();
            }
        });
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the application context with
        // AppConstants.BROADCAST_PERMISSION, so only senders that hold that permission reach it.
        // It listens for both the new-job and the cancel-job actions.
        jobBroadcastReceiver = new JobBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.lanritro.driver.NewJobBroadCast");
        filter.addAction(AppConstants.CANCEL_JOB_BROADCAST);
        activity.getApplicationContext().registerReceiver(jobBroadcastReceiver, filter, AppConstants.BROADCAST_PERMISSION, null);
        // A handed-in new job is shown at once without a fetch. In every other case the server is
        // asked for the current job.
        if (isFromNewJob && tourDetailModel != null) {
            showNewJob();
        } else {
            callCurrentJobApi();
        }
    }

    @Override
    public void onPause() {
        // This matches the registration in onResume, and it also silences any new-job alert that
        // is still playing.
        activity.getApplicationContext().unregisterReceiver(jobBroadcastReceiver);
        CommonUtils.getInstance().stopMediaPlayer();
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first, because both of the following calls read mapCurrentBooking.
        mapCurrentBooking = googleMap;
        setLocationPermissionDriver();
        showJob();
    }

    public void setLocationPermissionDriver() {
        showDriverLocation(activity, permissionUtil, mapCurrentBooking);
    }

    /**
     * Shows the driver's position on the job map once location may be read; asks for it first.
     * ShareRidesJobsFragment's map uses it too.
     */
    static void showDriverLocation(Activity activity, PermissionUtil permissionUtil, GoogleMap mapCurrentBooking) {
        // Without a map there is nothing to centre, and the permission is not requested either.
        if (mapCurrentBooking == null) {
            return;
        }
        // On API 23 and later without the permission, the method asks for it and returns with the
        // location layer off, so it must be called again after the grant. The public
        // setLocationPermissionDriver allows that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
            return;
        }
        mapCurrentBooking.setMyLocationEnabled(true);
        Location location = new GPSTracker(activity).getLocation();
        // A fix at exactly 0,0 counts as no fix. For example, a GPSTracker result of (0.0, 0.0)
        // leaves the camera where it is, while (-6.8, 39.2) zooms it to level 16 there.
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            mapCurrentBooking.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(16).build()));
        }
    }

    public void callPassengerNumber() {
        // A missing tour, an empty phone or the literal text "null" all count as no number.
        if (tourDetailModel == null || TextUtils.isEmpty(tourDetailModel.getPhone()) || tourDetailModel.getPhone().equalsIgnoreCase("null")) {
            displayToastMessage(getString(R.string.driver_number_unavailable));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL)) != PackageManager.PERMISSION_GRANTED) {
            // Only the permission is requested here, and no call is placed, so the driver must tap
            // the call button again once it is granted.
            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Colons are removed before dialling, so for example "12:34" becomes tel:1234.
            callIntent.setData(Uri.parse("tel:" + tourDetailModel.getPhone().replace(":", "")));
            startActivity(callIntent);
        }
    }

    private void callCurrentJobApi() {
        ApiCallAsyncTask task = AsyncTaskForRequest.getCurrentJobAsyncTask(activity, new CurrentJobApiCallResult());
        task.execute(task);
    }

    private void showNewJob() {
        // The flag is cleared first so that the next onResume fetches from the server instead of
        // replaying this job and its alert.
        isFromNewJob = false;
        showJob();
        // The alert keeps playing until callTourAction or onPause calls stopMediaPlayer.
        CommonUtils.getInstance().playAlert(activity);
        ApiCallAsyncTask task = AsyncTaskForRequest.getAcknowledgeTripApiAsyncTask(activity, tourDetailModel.getTourId(), new AcknowledgeApiCallResult());
        // The acknowledgement runs without a progress bar. Its callback only parses the reply and
        // changes nothing on screen.
        task.setProgressBarVisible(false);
        task.execute(task);
    }

    private void showJob() {
        // showJob can be reached from onMapReady, a broadcast or an API callback before
        // onCreateView has found the views. In that case nothing is drawn.
        if (lnrJob == null) {
            return;
        }
        // A job needs both a tour id and a status. Otherwise status is "" so the comparisons below
        // still work and every check fails.
        boolean hasJob = tourDetailModel != null && !TextUtils.isEmpty(tourDetailModel.getTourId()) && tourDetailModel.getStatus() != null;
        String status = hasJob ? tourDetailModel.getStatus() : "";
        // Statuses are compared ignoring case. "new", "pending" and "assigned" are offers. Any
        // status outside the seven listed here, such as "ended", hides the card and shows
        // txtMessage.
        boolean isOffer = status.equalsIgnoreCase("new") || status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("assigned");
        hasJob = hasJob && (isOffer || status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("arrived & waiting") || status.equalsIgnoreCase("started"));
        lnrJob.setVisibility(hasJob ? View.VISIBLE : View.GONE);
        txtMessage.setVisibility(hasJob ? View.GONE : View.VISIBLE);
        if (mapCurrentBooking != null) {
            // The map is cleared on every call, even when there is no job, so the marker of an old
            // tour never stays.
            mapCurrentBooking.clear();
        }
        if (!hasJob) {
            return;
        }
        txtPassengerName.setText(tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
        txtTripId.setText(getString(R.string.trip_id_msg_driver) + " " + tourDetailModel.getUserTourId());
        txtPickup.setText(tourDetailModel.getSourceAddress());
        txtDestination.setText(tourDetailModel.getDestinationAddress());
        txtStatus.setText(status);
        // Button table: an offer shows accept and reject only; "accepted" shows arrived, cancel
        // and call; "arrived & waiting" shows start, no-show, cancel and call; "started" shows end
        // and call. For example, "Started" leaves only End and Call visible.
        btnAccept.setVisibility(isOffer ? View.VISIBLE : View.GONE);
        btnReject.setVisibility(isOffer ? View.VISIBLE : View.GONE);
        btnArrived.setVisibility(status.equalsIgnoreCase("accepted") ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("arrived & waiting") ? View.VISIBLE : View.GONE);
        btnStart.setVisibility(status.equalsIgnoreCase("arrived & waiting") ? View.VISIBLE : View.GONE);
        btnNoShow.setVisibility(status.equalsIgnoreCase("arrived & waiting") ? View.VISIBLE : View.GONE);
        btnEnd.setVisibility(status.equalsIgnoreCase("started") ? View.VISIBLE : View.GONE);
        btnCall.setVisibility(isOffer ? View.GONE : View.VISIBLE);
        // A destination latitude of exactly 0.0 counts as no destination, so no marker is added.
        // Only the destination is marked, not the pickup.
        if (mapCurrentBooking != null && tourDetailModel.getDestinationLatitude() != 0.0) {
            LatLng destination = new LatLng(tourDetailModel.getDestinationLatitude(), tourDetailModel.getDestinationLongitude());
            mapCurrentBooking.addMarker(new MarkerOptions().position(destination));
        }
    }

    private void callTourAction(ApiCallAsyncTask task) {
        // Every action stops the new-job alert before its request starts.
        CommonUtils.getInstance().stopMediaPlayer();
        task.execute(task);
    }

    private void callEndTripApi() {
        EndTripInputModel endTripInputModel = new EndTripInputModel();
        endTripInputModel.setTourId(tourDetailModel.getTourId());
        // The end request carries the tour id, with distance and waiting time both fixed at zero.
        endTripInputModel.setDistance("0");
        endTripInputModel.setWaitingTime(0L);
        // The callback keeps the tour as it was at this moment, so its bundle describes the tour
        // that ended even if a refetch or a broadcast replaces tourDetailModel first.
        callTourAction(AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripInputModel, activity, new EndTripApiCallResult(tourDetailModel)));
    }

    public class DialogCommunicationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // The tour can be cleared, for example by EndTripApiCallResult, while the dialog is
            // open. A confirmation then does nothing.
            if (tourDetailModel == null) {
                return;
            }
            String tourId = tourDetailModel.getTourId();
            if (action.equalsIgnoreCase(TRIP_ACCEPT)) {
                TourActionApiCallResult acceptResult = new TourActionApiCallResult();
                // Only accept sets takenTourId, so only an accepted tour is recorded through
                // TourDetailModel.insertCurrentTour.
                acceptResult.takenTourId = tourId;
                callTourAction(AsyncTaskForRequest.getDriverAcceptTripApiAsyncTask(activity, tourId, acceptResult));
            } else if (action.equalsIgnoreCase(TRIP_REFUSE) || action.equalsIgnoreCase(TRIP_CANCEL)) {
                // Refusing an offer and cancelling an accepted tour send the same cancel request.
                callTourAction(AsyncTaskForRequest.getDriverCancelTripApiAsyncTask(activity, tourId, new TourActionApiCallResult()));
            } else if (action.equalsIgnoreCase(TRIP_WAITING)) {
                callTourAction(AsyncTaskForRequest.getDriverWaitingTripApiAsyncTask(activity, tourId, new TourActionApiCallResult()));
            } else if (action.equalsIgnoreCase(TRIP_START)) {
                callTourAction(AsyncTaskForRequest.getDriverStartTripApiAsyncTask(activity, tourId, new TourActionApiCallResult()));
            } else if (action.equalsIgnoreCase(TRIP_END)) {
                callEndTripApi();
            }
        }
    }

    private class CurrentJobApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The result is dropped when the fragment is no longer attached or when the call
            // returned nothing.
            if (!isAdded() || result == null) {
                return;
            }
            // responseParser is shared, and each callback sets its flags before parsing. This
            // background poll turns off both the error dialog and the toast.
            responseParser.setToShowErrorDialog(false);
            responseParser.setToShowErrorToast(false);
            // The parser may return null or a tour whose status is not active. In both cases
            // showJob hides the card.
            tourDetailModel = responseParser.getCurrentJobModel(result);
            showJob();
        }
    }

    private class AcknowledgeApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The acknowledgement's reply is only parsed, and nothing on screen changes.
            if (isAdded() && result != null) {
                responseParser.getSuccessModel(result);
            }
        }
    }

    private class TourActionApiCallResult implements ApiCallAsyncTaskDelegate {
        /** The tour that this action takes, which then becomes the current tour; null for the other actions. */
        private String takenTourId;

        @Override
        public void apiCallResult(String result) {
            if (!isAdded() || result == null) {
                return;
            }
            // A reply that is an HTML page instead of data gives a generic toast and leaves the
            // card as it is.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getString(R.string.something_went_wrong));
                return;
            }
            responseParser.setToShowErrorDialog(true);
            // Only a successful reply leads to a refetch, so after a failure the card keeps its
            // old buttons and the driver can try again.
            if (responseParser.getSuccessModel(result) != null) {
                if (takenTourId != null) {
                    TourDetailModel.insertCurrentTour(takenTourId);
                }
                callCurrentJobApi();
            }
        }
    }

    private class DutyStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        private boolean status;

        DutyStatusApiCallResult(boolean status) {
            this.status = status;
        }

        @Override
        public void apiCallResult(String result) {
            // A detached fragment ignores the result, and the toggle then keeps whatever position
            // the user left it in.
            if (!isAdded()) {
                return;
            }
            responseParser.setToShowErrorDialog(true);
            // A null result is treated like a failed reply and reverts the toggle.
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            if (messageModel != null) {
                appPreferenceManager.setDriverOnDutyStatus(status);
                displayToastMessage(status ? AppConstants.DRIVER_ONLINE : AppConstants.DRIVER_OFFLINE);
                if (status) {
                    // The location service is started only when the driver goes on duty. Going off
                    // duty does not stop it here.
                    activity.startService(new Intent(activity.getApplicationContext(), LocationTracker.class));
                }
            } else {
                // Setting the toggle back fires the listener, but its equality guard sends no
                // request.
                tbDutyStatus.setChecked(appPreferenceManager.getDriverOnDutyStatus());
            }
        }
    }

    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * This is the tour captured when the end request was sent.
         */
        private TourDetailModel endedTour;

        EndTripApiCallResult(TourDetailModel endedTour) {
            this.endedTour = endedTour;
        }

        @Override
        public void apiCallResult(String json) {
            if (!isAdded() || json == null) {
                return;
            }
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getString(R.string.something_went_wrong));
                return;
            }
            // If the reply is not a success, the card stays on "started" so the driver can end the
            // trip again.
            if (responseParser.getSuccessModel(json) == null) {
                return;
            }
            // The same JSON is parsed a second time, as EndTripProcessModel, for the payment
            // details.
            EndTripProcessModel endTripProcessModel = new Gson().fromJson(json, EndTripProcessModel.class);
            Bundle bundle = new Bundle();
            bundle.putString("tourId", endedTour.getTourId());
            bundle.putString("userTourId", endedTour.getUserTourId());
            bundle.putString("tripDateTime", endedTour.getDateTime());
            bundle.putString("trip_status", "ended");
            bundle.putString("PASSENGER_FIRST_NAME", endedTour.getFirstName());
            bundle.putString("PASSENGER_LAST_NAME", endedTour.getLastName());
            bundle.putDouble("D_LAT", endedTour.getDestinationLatitude());
            bundle.putDouble("D_LNG", endedTour.getDestinationLongitude());
            // A payment status code of 400 or 201 opens CashCollectActivity with the amounts as
            // END_TRIP_JSON. Any other code shows the server's message and opens
            // JobHistoryInvoiceActivity. Both get the same tour bundle.
            if (endTripProcessModel.getPaymentStatusCode() == 400 || endTripProcessModel.getPaymentStatusCode() == 201) {
                EndTripModel endTripModel = new EndTripModel();
                endTripModel.setMessage(endTripProcessModel.getMessage());
                endTripModel.setAmountToCollect(endTripProcessModel.getFinalAmountCollected());
                endTripModel.setInvoiceTotal(endTripProcessModel.getInvoiceTotal());
                endTripModel.setPromoCodeDiscount(endTripProcessModel.getPromoCodeDiscount());
                endTripModel.setUsedCredits(endTripProcessModel.getUsedCredits());
                endTripModel.setRemainingPromoDiscount(endTripProcessModel.getRemainingPromoDiscount());
                endTripModel.setPaymentStatusCode(endTripProcessModel.getPaymentStatusCode());
                endTripModel.setTotalTaxAmount(endTripProcessModel.getTotalTaxAmount());
                endTripModel.setTotalCurrentRideShareTours(endTripProcessModel.getTotalCurrentRideShareTours());
                bundle.putString("END_TRIP_JSON", new Gson().toJson(endTripModel));
                goToActivity(activity, CashCollectActivity.class, bundle);
            } else {
                displayToastMessage(endTripProcessModel.getMessage());
                goToActivity(activity, JobHistoryInvoiceActivity.class, bundle);
            }
            // The tour is cleared after the next screen has started, so the card is hidden when
            // the driver comes back, and onResume then fetches again.
            tourDetailModel = null;
            showJob();
        }
    }

    private class JobBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-job broadcast replaces the current tour with the one in its TOUR_MODEL extra
            // and plays the alert. The cancel broadcast instead fetches the current job again.
            if ("com.lanritro.driver.NewJobBroadCast".equals(intent.getAction())) {
                tourDetailModel = new Gson().fromJson(intent.getStringExtra("TOUR_MODEL"), TourDetailModel.class);
                showNewJob();
            } else {
                callCurrentJobApi();
            }
        }
    }
}

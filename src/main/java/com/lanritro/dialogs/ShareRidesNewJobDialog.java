/*
 * Shows a driver an incoming shared-ride job as a dialog: the passenger, addresses, seat count,
 * rating and estimated charge from a ShareRideTourModel, a map with pickup and drop-off markers
 * plus a route, and a countdown wheel. onCreate binds the views, fills in the details, plays an
 * alert and starts the expiry timer. The map arrives asynchronously and starts a delayed chain
 * that downloads directions JSON, parses it in a second AsyncTask and draws a polyline. Accept and
 * reject go through a confirmation dialog whose reply tag reaches DialogCommunicationDelegate,
 * while acknowledge calls its API directly. Each API reply that is not an HTML page ends in
 * loadShareRidesDetailBooking, which tears the dialog down and opens DriverMenuActivity.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DirectionsJSONParser;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.views.CustomProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareRidesNewJobDialog extends Dialog {
    /**
     * Tags handed to the confirmation dialog and matched case-insensitively in
     * DialogCommunicationDelegate to decide between the accept and cancel APIs.
     */
    private String TRIP_REFUSE = "TRIP_REFUSE";
    private String TRIP_ACCEPT = "TRIP_ACCEPT";
    private LinearLayout prlAcceptRejectTrip, lnrLayoutAcknowledgeTrip;
    /**
     * Held so it can be cancelled before a new timer starts and again when the dialog is torn
     * down.
     */
    private JobExpireCountDownTimer jobExpireCountDownTimer;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    /**
     * Only one confirmation dialog is kept: each button click dismisses the previous one before
     * creating a replacement.
     */
    private CommonMessageDialog commonMessageDialog;
    private SimpleDraweeView imgPassenger;
    /**
     * Null until GoogleMapSetup receives the map; setMapDetails, setLocation and
     * drawOngoingTripPath all return or skip drawing while it is null.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private TextView txtTripId, txtPassengerName, txtDestinationAddress, txtPickupAddress,
            txtNoOfSeats, txtNoRatingAvailable, txtEstimatedChargesValue, txtEstimatedChargesText;
    private RatingBar rbPassenger;
    private Button btnRejectTrip, btnAcceptTrip, btnAcknowledgeTrip;
    private Activity activity;
    private CustomProgressBar customProgressWheel;
    private MapFragment mapFragment;
    /**
     * Written by ParserTask.onPostExecute on the UI thread and read straight after by
     * drawOngoingTripPath; null when download or parsing failed.
     */
    private List<List<HashMap<String, String>>> polylineResult;
    private ShareRideTourModel shareRideTourModel;
    private AppPreferenceManager appPreferenceManager;

    public ShareRidesNewJobDialog(Activity activity, ShareRideTourModel shareRideTourModel) {
        super(activity);
        this.activity = activity;
        this.shareRideTourModel = shareRideTourModel;
        // One delegate instance is shared by the accept and reject confirmation dialogs; the tag
        // each dialog carries tells them apart.
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        appPreferenceManager = new AppPreferenceManager(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_rides_new_jobs);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The order matters: setListeners and setDetails use the views bound in initUI, and
        // manageJobExpireTimer needs customProgressWheel.
        initUI();
        setListeners();
        setDetails();
        CommonUtils.getInstance().playAlert(activity);
        manageJobExpireTimer();

    }

    private void setDetails() {

        // Fills the static part of the dialog from the model; the map is filled separately once
        // GoogleMapSetup receives it.
        String sourceAddress = shareRideTourModel.getSourceAddress();
        String destinationAddress = shareRideTourModel.getDestinationAddress();
        String passengerName = shareRideTourModel.getFirstName();
        String userTourId = shareRideTourModel.getUserTourId();
        String passengerphotoUrl = shareRideTourModel.getPassengerPhotoUrl();
        String status = shareRideTourModel.getStatus();
        String noOfSeats = shareRideTourModel.getRideShareNoOfPassenger();
        float rating = shareRideTourModel.getRating();
        double charges = shareRideTourModel.getCharges();
        boolean isAcknowledged = shareRideTourModel.isAcknowledged();

        if (!TextUtils.isEmpty(passengerphotoUrl)) {
            // The relative photo path is appended to the server base IP and project name to form
            // the full image URL; with no path the bundled profile placeholder is shown.
            String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + passengerphotoUrl;
            ImageUtils.setPlaceHolderFresco(imgPassenger);
            imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else
            imgPassenger.setImageResource(R.drawable.img_profile_pic);

        // Empty fields leave whatever text the layout already holds instead of writing blanks.
        if (!TextUtils.isEmpty(sourceAddress))
            txtPickupAddress.setText("" + sourceAddress);
        if (!TextUtils.isEmpty(destinationAddress))
            txtDestinationAddress.setText("" + destinationAddress);
        if (!TextUtils.isEmpty(userTourId))
            txtTripId.setText("Trip Id - " + userTourId);
        if (!TextUtils.isEmpty(passengerName))
            txtPassengerName.setText("" + passengerName);

        if (!TextUtils.isEmpty(noOfSeats)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text; the seats label
            // is only rewritten for two or more seats, so a single seat keeps the layout's
            // default.
            int seats = Integer.parseInt(noOfSeats);
            if (seats > 1) {
                txtNoOfSeats.setText(String.format(activity.getString(R.string.two_seats), ("" + seats)));
            }
        }
        // A rating of zero or less is treated as "no rating" and swaps the bar for the fallback
        // text.
        if (rating > 0) {
            txtNoRatingAvailable.setVisibility(View.GONE);
            rbPassenger.setVisibility(View.VISIBLE);
            rbPassenger.setRating(rating);
        } else {
            txtNoRatingAvailable.setVisibility(View.VISIBLE);
            rbPassenger.setVisibility(View.GONE);
        }
        // "assigned" shows the accept/reject buttons; "accepted" but not yet acknowledged shows
        // the acknowledge button; any other status leaves both panels as the layout defines them.
        if (status.equalsIgnoreCase("assigned")) {
            prlAcceptRejectTrip.setVisibility(View.VISIBLE);
            lnrLayoutAcknowledgeTrip.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("accepted") && !isAcknowledged) {
            prlAcceptRejectTrip.setVisibility(View.GONE);
            lnrLayoutAcknowledgeTrip.setVisibility(View.VISIBLE);
        }
        if (charges > 0) {
            // The currency symbol comes from the stored app settings JSON when present; otherwise
            // a fixed prefix is used, so charges of 1500.0 display as "TZS 1500.0" because the
            // double is concatenated as is.
            if (activity != null && appPreferenceManager != null && !TextUtils.isEmpty(appPreferenceManager.getAppSettingsData()))
                txtEstimatedChargesValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + charges);
            else
                txtEstimatedChargesValue.setText("TZS " + charges);
            txtEstimatedChargesValue.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
        } else {
            txtEstimatedChargesValue.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
        }
    }

    private void setMapDetails() {
        // A coordinate of exactly 0 is treated as missing, so no markers or route are drawn unless
        // all four values are non-zero.
        if (googleMap == null ||
                shareRideTourModel.getSourceLatitude() == 0 ||
                shareRideTourModel.getSourceLongitude() == 0 ||
                shareRideTourModel.getDestinationLatitude() == 0 ||
                shareRideTourModel.getDestinationLongitude() == 0)
            return;
        LatLng sLatlng = new LatLng(shareRideTourModel.getSourceLatitude(), shareRideTourModel.getSourceLongitude());
        LatLng dLatlng = new LatLng(shareRideTourModel.getDestinationLatitude(), shareRideTourModel.getDestinationLongitude());
        setLocation(sLatlng, dLatlng);
    }


    private void initUI() {

        // The map fragment is looked up through the activity's fragment manager rather than the
        // dialog, and the same reference is removed again in loadShareRidesDetailBooking.
        mapFragment = (MapFragment) activity.getFragmentManager()
                .findFragmentById(R.id.current_map_view);
        // Starts the asynchronous map load; GoogleMapSetup stores the map and later draws markers
        // and the route.
        mapFragment.getMapAsync(new GoogleMapSetup());

        imgPassenger = (SimpleDraweeView) findViewById(R.id.img_passenger);
        txtNoRatingAvailable = (TextView) findViewById(R.id.txt_no_rating_available);
        rbPassenger = (RatingBar) findViewById(R.id.rb_passenger);
        txtEstimatedChargesValue = (TextView) findViewById(R.id.txt_estimated_charges_value);
        txtEstimatedChargesText = (TextView) findViewById(R.id.txt_estimated_charges_text);
        txtTripId = (TextView) findViewById(R.id.txt_trip_id);
        txtPassengerName = (TextView) findViewById(R.id.txt_passenger_name);
        txtDestinationAddress = (TextView) findViewById(R.id.txt_destination_address);
        txtPickupAddress = (TextView) findViewById(R.id.txt_pickup_address);
        btnRejectTrip = (Button) findViewById(R.id.btn_reject_trip);
        btnAcceptTrip = (Button) findViewById(R.id.btn_accept_trip);
        prlAcceptRejectTrip = (LinearLayout) findViewById(R.id.prl_driver_accept_reject);
        lnrLayoutAcknowledgeTrip = (LinearLayout) findViewById(R.id.lnr_layout_acknowledge_trip);
        btnAcknowledgeTrip = (Button) findViewById(R.id.btn_acknowledge_trip);
        txtNoOfSeats = (TextView) findViewById(R.id.txt_no_of_seats);
        // The wheel is shown at once; its maximum and progress are set by manageJobExpireTimer and
        // JobExpireCountDownTimer.
        customProgressWheel = (CustomProgressBar) findViewById(R.id.progress_wheel_value);
        customProgressWheel.setTextColor(activity.getResources().getColor(R.color.black));
        customProgressWheel.setColor(activity.getResources().getColor(R.color.color_red_btn));
        customProgressWheel.setVisibility(View.VISIBLE);

    }

    private void setListeners() {
        btnAcceptTrip.setOnClickListener(new AcceptTripClickListener());
        btnRejectTrip.setOnClickListener(new RejectTripClickListener());
        btnAcknowledgeTrip.setOnClickListener(new AcknowledgeTripClickListener());
    }

    /**
     * Places pickup and drop-off markers, animates the camera to fit both with 14 px padding, then
     * starts the route download.
     */
    private void setLocation(LatLng sLatLng, LatLng dLatLng) {
        if (googleMap == null) {
            return;

        }


        Marker sMarker = googleMap.addMarker(new MarkerOptions()
                .position(sLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_source_marker)));
        Marker dMarker = googleMap.addMarker(new MarkerOptions()
                .position(dLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dest_marker)));
        // The bounds are built from the two marker positions, so the camera covers exactly the
        // pickup and drop-off points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(sMarker.getPosition());
        builder.include(dMarker.getPosition());
        LatLngBounds bounds = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
        drawRoute(sLatLng, dLatLng);
    }

    private void callAcceptTripApi() {
        // With no model or an empty tour id the call is skipped silently and the dialog stays
        // open.
        if (shareRideTourModel == null || TextUtils.isEmpty(shareRideTourModel.getTourId()))
            return;
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getShareRidesDriverAcceptTripApiAsyncTask(activity,
                        shareRideTourModel.getTourId(),
                        new AcceptTaskApiCallResult());
        // The task receives itself as its execute argument; the result comes back through
        // AcceptTaskApiCallResult.
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void callCancelTripApi() {
        if (shareRideTourModel == null || TextUtils.isEmpty(shareRideTourModel.getTourId()))
            return;
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getShareRidesDriverCancelTripApiAsyncTask(activity,
                        shareRideTourModel.getTourId(),
                        new CancelTaskApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Acknowledge needs no confirmation dialog and goes straight to the server.
     */
    private void callAcknowledgeTripApi() {
        if (shareRideTourModel == null || TextUtils.isEmpty(shareRideTourModel.getTourId()))
            return;

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getShareRidesAcknowledgeTripApiAsyncTask(activity,
                        shareRideTourModel.getTourId(),
                        new AcknowledgeTourTaskApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Common exit path after a successful API reply: stops the countdown so onFinish cannot fire a
     * cancel later, detaches the map fragment from the activity, closes this dialog and opens the
     * driver menu.
     */
    private void loadShareRidesDetailBooking() {

        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
        }
        if (mapFragment != null) {
            // The fragment was found in the activity's fragment manager, so dismissing the dialog
            // alone does not remove it from there.
            activity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
        dismiss();

        Intent intentNewJob = new Intent();
        // The extra flags DriverMenuActivity that it was opened from a new shared-ride job.
        intentNewJob.putExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", true);
        intentNewJob.setClass(activity, DriverMenuActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set because the launch is made from inside the dialog's own
        // code path.
        intentNewJob.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intentNewJob);
    }

    /**
     * First step of the route chain: DownloadTask fetches the JSON off the main thread, ParserTask
     * parses it, and drawOngoingTripPath draws it.
     */
    private void drawRoute(LatLng origin, LatLng dest) {
        String url = getDirectionsUrl(origin, dest);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    /**
     * Builds a Directions request from the two points; for an origin of (1.5, 2.25) the first
     * parameter is "origin=1.5,2.25", followed by destination, sensor=false and the Places API
     * key, appended to GOOGLE_API_BASE plus "/api/directions/json?".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," +
                origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," +
                dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor
                + "&key=" + AbstractApiModel.getPlaceApiKey();
        String output = "json";
        String url = AbstractApiModel.GOOGLE_API_BASE + "/api/directions/"
                + output + "?" + parameters;
        return url;
    }

    /**
     * Reads the whole response body line by line into one string, dropping line breaks; JSON
     * parsing does not depend on them.
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Stays empty if anything inside the try fails, because the exception is swallowed there.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Each route in polylineResult becomes a PolylineOptions of its points, but lineOptions is
     * reassigned per route, so only the last route built is added to the map.
     */
    private void drawOngoingTripPath() {

        PolylineOptions lineOptions = null;

        if (polylineResult != null && !polylineResult.isEmpty()) {

            for (int i = 0; i < polylineResult.size(); i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = polylineResult.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point is a map with "lat" and "lng" string values from
                    // DirectionsJSONParser, converted here with Double.parseDouble.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                lineOptions.addAll(points);
                lineOptions.width(10);
                if (activity != null)
                    lineOptions.color(activity.getResources().getColor(R.color.app_theme_color));
            }


        }
        // With a null or empty result lineOptions stays null and nothing is drawn.
        if (lineOptions != null && googleMap != null)
            googleMap.addPolyline(lineOptions);
    }

    /**
     * Closes only the confirmation dialog, not this one.
     */
    private void dismissDialog() {
        if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
            commonMessageDialog.dismiss();
        }
    }

    /**
     * Sizes the countdown from the stored time the job arrived; despite its name remainingTime
     * holds milliseconds already elapsed since then.
     */
    private void manageJobExpireTimer() {
        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
        }
        long assignedTime = appPreferenceManager.getNewJobTime();
        Logger.debug("progress assignedTime: " + assignedTime);
        long remainingTime = System.currentTimeMillis() - assignedTime;
        Logger.debug("progress remainingTime: " + remainingTime);
        int jobExpireTime = shareRideTourModel.getJobExpireTime();
        Logger.debug("progress jobExpireTime: " + jobExpireTime);
        // With jobExpireTime 30 and 10000 ms elapsed: |30 - 10| = 20 <= 30, so the wheel maximum
        // and timer are 30000 - 10000 = 20000 ms, i.e. 20 s left. With 70000 ms elapsed, or an
        // arrival time 5 s in the future, the test fails and the else branch restarts a full 30 s.
        if (Math.abs(jobExpireTime - (remainingTime / 1000)) <= jobExpireTime) {
            int val = (int) ((jobExpireTime * 1000 - remainingTime) / 1000);
            Logger.debug("progress Max value 1: " + val);
            customProgressWheel.setMax((int) ((jobExpireTime * 1000 - remainingTime) / 1000));
            jobExpireCountDownTimer = new JobExpireCountDownTimer(jobExpireTime * 1000 - remainingTime, 1000);
            jobExpireCountDownTimer.start();
        } else if (jobExpireTime > 0) {
            Logger.debug("progress Max value 2: " + jobExpireTime);
            customProgressWheel.setMax(jobExpireTime);
            jobExpireCountDownTimer = new JobExpireCountDownTimer(jobExpireTime * 1000, 1000);
            jobExpireCountDownTimer.start();
        }

    }

    /**
     * Asks for confirmation before rejecting; the TRIP_REFUSE tag routes the answer to
     * callCancelTripApi.
     */
    private class RejectTripClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Stops media playback through CommonUtils before showing the confirmation.
            CommonUtils.getInstance().stopMediaPlayer();
            dismissDialog();
            commonMessageDialog = new CommonMessageDialog(activity,
                    activity.getResources().getString(R.string.no),
                    activity.getResources().getString(R.string.yes),
                    activity.getResources().getString(R.string.reject_trip_msg), TRIP_REFUSE,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    /**
     * Asks for confirmation before accepting; the TRIP_ACCEPT tag routes the answer to
     * callAcceptTripApi.
     */
    private class AcceptTripClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CommonUtils.getInstance().stopMediaPlayer();
            dismissDialog();
            commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                    activity.getResources().getString(R.string.yes),
                    activity.getResources().getString(R.string.accept_trip_msg), TRIP_ACCEPT,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    private class AcknowledgeTripClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CommonUtils.getInstance().stopMediaPlayer();
            callAcknowledgeTripApi();
        }
    }

    /**
     * Counts down once per second, keeping its own whole-second counter that drives the progress
     * wheel.
     */
    private class JobExpireCountDownTimer extends CountDownTimer {
        private int remainingTime;

        public JobExpireCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Seeded from the full duration, so the first tick shows one less than the wheel
            // maximum, e.g. 19 of 20.
            this.remainingTime = (int) (millisInFuture / 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int customWheelProgress = --remainingTime;
            Logger.debug("progress remainingTime: " + customWheelProgress);
            customProgressWheel.setProgress(customWheelProgress);
        }

        @Override
        public void onFinish() {
            // When time runs out the job is cancelled on the server; a non-HTML reply then closes
            // this dialog through loadShareRidesDetailBooking.
            callCancelTripApi();
            dismissDialog();
        }
    }

    /**
     * Receives the tag of whichever confirmation dialog answered; any tag other than the two known
     * ones is ignored.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

            if (message.equalsIgnoreCase(TRIP_ACCEPT)) {
                callAcceptTripApi();
            } else if (message.equalsIgnoreCase(TRIP_REFUSE)) {
                callCancelTripApi();
            }
        }
    }

    private class CancelTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // A reply containing an HTML doctype header is treated as a server error page: a toast
            // is shown and the dialog stays open.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                loadShareRidesDetailBooking();
            }

        }
    }

    private class AcceptTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                // The accepted tour id is recorded as the current tour before leaving the dialog.
                TourDetailModel.insertCurrentTour(shareRideTourModel.getTourId());
                loadShareRidesDetailBooking();
            }

        }
    }

    private class AcknowledgeTourTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                loadShareRidesDetailBooking();
            }

        }
    }

    /**
     * Fetches the directions JSON off the main thread; on failure it returns an empty string,
     * which ParserTask then fails to parse.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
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
            // Invokes the thread for parsing the JSON data
            ParserTask parserTask = new ParserTask();
            // Parsing is chained from onPostExecute, so it starts only after the download has
            // finished.
            parserTask.execute(result);
        }
    }

    /**
     * Turns the directions JSON into a list of routes, each a list of lat/lng maps; an empty or
     * invalid string makes JSONObject throw, and null is returned.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // onPostExecute runs on the UI thread, so the shared field and the map are only
            // touched there.
            polylineResult = result;
            drawOngoingTripPath();

        }
    }

    private class GoogleMapSetup implements OnMapReadyCallback {
        @Override
        public void onMapReady(GoogleMap map) {
            // The map reference is stored at once, but markers and the route are placed 1.5
            // seconds later through a Handler on the current thread.
            googleMap = map;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMapDetails();
                }
            }, 1500);
        }
    }
}

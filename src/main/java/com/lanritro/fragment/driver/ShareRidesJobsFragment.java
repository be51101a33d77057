/*
 * Shows the driver's current share-ride job as text, with pickup and destination markers on a map.
 * The current-job request started in onResume and the async map load can finish in either order,
 * and both end in showJob. showJob returns early until the job is parsed and skips the markers
 * until the map exists, so whichever arrives last draws the whole view. When the server reports no
 * job, the static tour flag is cleared and the host activity switches to the regular current-job
 * screen.
 */
package com.lanritro.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;

/**
 * Menu 0 while a share-ride tour runs: the current share-ride job on the map, with a button to
 * the share-ride list where each passenger is handled. With no share-ride job left it hands back
 * to CurrentJobsFragment.
 */
public class ShareRidesJobsFragment extends AbstractFragment implements OnMapReadyCallback {
    /**
     * Null until onMapReady, so showJob checks it before drawing.
     */
    public GoogleMap mapCurrentBooking;

    private Activity activity;
    private PermissionUtil permissionUtil = new PermissionUtil();
    private ShareRideTourModel shareRideTourModel;
    private TextView txtPassengerName, txtPickup, txtDestination, txtStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_share_rides_jobs, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_current_job));
        txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name);
        txtPickup = (TextView) view.findViewById(R.id.txt_pickup);
        txtDestination = (TextView) view.findViewById(R.id.txt_destination);
        txtStatus = (TextView) view.findViewById(R.id.txt_status);
        Button btnShareRides = (Button) view.findViewById(R.id.btn_share_rides);
        btnShareRides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DriverMenuActivity) activity).goToShareRidesListFragment();
            }
        });
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the share-ride list either refreshes the job or
        // leaves this screen when no job remains.
        ApiCallAsyncTask task = AsyncTaskForRequest.getShareRidesCurrentJobAsyncTask(getActivity(), new ShareRidesCurrentJobApiCallResult());
        task.execute(task);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapCurrentBooking = googleMap;
        setLocationPermissionDriver();
        showJob();
    }

    /**
     * Reuses the regular current-job screen's helper to show the driver's own location on this
     * map.
     */
    public void setLocationPermissionDriver() {
        CurrentJobsFragment.showDriverLocation(activity, permissionUtil, mapCurrentBooking);
    }

    /**
     * Called from both onMapReady and the API result; the null model guard covers the case where
     * the map arrives first.
     */
    private void showJob() {
        if (shareRideTourModel == null) {
            return;
        }
        txtPassengerName.setText(shareRideTourModel.getPassengerName());
        txtPickup.setText(shareRideTourModel.getSourceAddress());
        txtDestination.setText(shareRideTourModel.getDestinationAddress());
        txtStatus.setText(shareRideTourModel.getStatus());
        if (mapCurrentBooking != null) {
            // Clearing first keeps repeated calls from stacking old markers.
            mapCurrentBooking.clear();
            // A latitude of exactly 0 is read as no coordinate, so that marker is skipped.
            if (shareRideTourModel.getSourceLatitude() != 0) {
                mapCurrentBooking.addMarker(new MarkerOptions().position(new LatLng(shareRideTourModel.getSourceLatitude(), shareRideTourModel.getSourceLongitude())));
            }
            if (shareRideTourModel.getDestinationLatitude() != 0) {
                mapCurrentBooking.addMarker(new MarkerOptions().position(new LatLng(shareRideTourModel.getDestinationLatitude(), shareRideTourModel.getDestinationLongitude())));
            }
        }
    }

    private class ShareRidesCurrentJobApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // isAdded guards a callback that arrives after the fragment is detached, when
            // getString and activity calls would fail; a null result leaves the screen as it is.
            if (!isAdded() || result == null) {
                return;
            }
            // Errors stay silent here because a reply without a job is how the end of the tour
            // shows up.
            responseParser.setToShowErrorDialog(false);
            responseParser.setToShowErrorToast(false);
            shareRideTourModel = responseParser.getCurrentShareRideTourResponseModel(result);
            // A reply parsed to a model with an empty tour id counts as no job, the same as a
            // reply that can't be parsed.
            if (shareRideTourModel == null || TextUtils.isEmpty(shareRideTourModel.getTourId())) {
                ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS = false;
                ((DriverMenuActivity) activity).goToCurrentJobFragment();
            } else {
                showJob();
            }
        }
    }
}

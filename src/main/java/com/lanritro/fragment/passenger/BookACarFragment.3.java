package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanritro.R;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    private PassengerMenuActivity activity;


    private ImageButton ibtnMenu,  ibtnClearTextField,
            ibtnDestClearTextField, iBtnShareRideWindowClose, iBtnShareRideFareSeatOne,
            iBtnShareRideFareSeatTwo;

    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4, ibtnVehicle5;

    private AutoCompleteTextView txtAddPickup;
    private AutoCompleteTextView txtAddDestination;

    private Button btnRideNow,
            btnCancelTrip, btnCallDriver, btnRideLater, btnNextShareRide;

    private TextView txtDestinationHighlight, txtPickupHighlight;


    private RelativeLayout rltLayoutMapOverlay, rltLayoutFareCalculator, rltLayoutFareCalculatorChild;
    private String carId;
    private ImageView imgEmergency;

    // Pinch-zoom state for the map overlay
    private PointF start;
    private PointF mid;
    private float oldDist;
    private PointF oldDistPoint;
    private String mode;
    private LinearLayout lnOverlay;
    private String DRAG = "DRAG";
    private String NONE = "NONE";
    private String ZOOM = "ZOOM";

    private void setListeners() {

        txtAddPickup.setOnClickListener(new SelectPickupListener());
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        btnRideNow.setOnClickListener(new RideNowButtonOnClickListener());
        ibtnVehicle1.setOnClickListener(new VehicleTypeOneButtonClickListener());
        ibtnVehicle2.setOnClickListener(new VehicleTypeTwoButtonClickListener());
        ibtnVehicle3.setOnClickListener(new VehicleTypeThreeButtonClickListener());
        ibtnVehicle4.setOnClickListener(new VehicleTypeFourButtonClickListener());
        ibtnVehicle5.setOnClickListener(new VehicleTypeFiveButtonClickListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
        btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
        btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
        btnRideLater.setOnClickListener(new RideLaterButtonClickListener());
        rltLayoutFareCalculator.setOnClickListener(new FareCalculatorLayoutOnClick());
        rltLayoutFareCalculator.setClickable(true);
        rltLayoutFareCalculatorChild.setOnClickListener(new FareCalculatorInnerLayoutOnClick());
        ibtnLocation.setOnClickListener(new favLocationIconClick());

        txtPickupHighlight.setOnClickListener(new PickupHighlightClickListener());
        txtDestinationHighlight.setOnClickListener(new DestinationHighlightClickListener());
        txtAddDestination.setOnClickListener(new SelectDestinationListener());

        btnNextShareRide.setOnClickListener(new ShareRideNextButtonListener());
        iBtnShareRideFareSeatOne.setOnClickListener(new ShareRideOneSeatClickListener());
        iBtnShareRideFareSeatTwo.setOnClickListener(new ShareRideTwoSeatClickListener());

        imgEmergency.setOnClickListener(new EmergencyOnClickListener());

        //To close shared ride layout
        iBtnShareRideWindowClose.setOnClickListener(new CloseShareRidesClick());

        ibtnDestClearTextField.setOnClickListener(new ClearDestTextFieldOnClickListener());

        //Pinch zoom for the map overlay
        lnOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handle multi-touch
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The DRAG and ZOOM modes are entered only once start or mid exist. While
                        // they are null, touches change no mode.
                        if (null!=start) {
                            start.set(event.getX(), event.getY());
                            mode = DRAG;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        oldDistPoint = spacingPoint(event);
                        // Zoom starts only when the fingers are more than 10 px apart. This keeps
                        // a near-zero oldDist from producing extreme scales later.
                        if (oldDist > 10f && null!=mid) {
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        System.out.println("current time :" + System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mode strings are compared by reference. This works only because mode is
                        // always assigned from these same fields.
                        if (mode != DRAG) {
                            if (mode == ZOOM) {
                                PointF newDist = spacingPoint(event);
                                float newD = spacing(event);
                                // The scale is relative to the spacing at the second finger's
                                // down, not cumulative. For example, 100 px growing to 150 px
                                // gives 1.5, applied about start.
                                float scale = (newD / oldDist);
                                float scaleX = (newDist.x / oldDistPoint.x);
                                float scaleY = (newDist.y / oldDistPoint.y);
                                zoom(scale, scale, start);
                            }
                        }
                        break;
                }

                return true;

            }

        });


    }

    // The pivot is set before the scale, so scaling happens about the given point in the overlay's
    // coordinates.
    public void zoom(Float scaleX, Float scaleY, PointF pivot) {
        lnOverlay.setPivotX(pivot.x);
        lnOverlay.setPivotY(pivot.y);
        lnOverlay.setScaleX(scaleX);
        lnOverlay.setScaleY(scaleY);
    }

    // Straight-line distance between the first two pointers. For example, offsets of 3 and 4 give
    // 5. It needs at least two pointers in the event.
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double value = (x * x) + (y * y);
        return (float) (Math.sqrt(value));
    }

    // The signed x and y offsets between the first two pointers, without the square root.
    private PointF spacingPoint(MotionEvent event) {
        PointF f = new PointF();
        f.x = event.getX(0) - event.getX(1);
        f.y = event.getY(0) - event.getY(1);
        return f;
    }

    /**
     * Calculate the mid point of the first two fingers
     *
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // The midpoint is written into point in place, so no new object is created during touch
        // handling.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Pads to at least two integer digits and exactly two decimals, with '.' as the separator
    // whatever the device locale. For example, 5.5 gives "05.50" and 123.456 gives "123.46".
    public String formatFigureToTwoPlaces(double value) {
        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String output = myFormatter.format(value);
        return output;

    }

    // Closing the shared-ride layout first selects vehicle 1 again.
    private class CloseShareRidesClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ibtnVehicle1.performClick();
            rltLayoutShareRides.setVisibility(View.GONE);
        }
    }

    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtAddPickup.setText("");
            txtPickupHighlight.setText("");
            pickupPlace = "";
            hideKeyboard(txtAddPickup);
        }

    }

    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(view);
            slidingFragmentActivity.toggle();

        }
    }

    private class CancelTripOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getCancellationChargesApi();
        }
    }

    private class DestinationHighlightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPickupDestinationView(true);
            navigateToSelectLocation(false);
        }
    }

    private class PickupHighlightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPickupDestinationView(false);
            navigateToSelectLocation(true);
        }
    }

    private class VehicleTypeFiveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("Vehicle type 5 Button on Click");
            manageVehicleSelections("5");
        }
    }

    private class VehicleTypeFourButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("Vehicle type 4 Button on Click");
            manageVehicleSelections("4");
        }
    }

    // Zero coordinates mark the destination as cleared.
    private class ClearDestTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
            hideKeyboard(txtAddDestination);
        }
    }

    private class SelectDestinationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            navigateToSelectLocation(false);
        }
    }

    private class SelectPickupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            navigateToSelectLocation(true);
        }
    }

    private class EmergencyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            sendSMS("");

        }
    }

    private class ShareRideTwoSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            manageShareRidesSeatSelection(false, false);
        }
    }

    private class ShareRideOneSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            manageShareRidesSeatSelection(true, false);
        }
    }

    // Searches only when no booking is current, searching is allowed, the destination is not being
    // edited, and the type is neither "4" nor "5". During a current booking, the info window is
    // hidden instead.
    private void showNearbyCars(Double slatitude, Double slongitude, Double dlatitude, Double dlongitude, String carTypeId) {
        if (isCurrentBooking) {
            txtInfoWindow.setVisibility(View.GONE);
        } else if (canContinueSearching && !isDestination && !carTypeId.equalsIgnoreCase("4") && !carTypeId.equalsIgnoreCase("5")) {
            // Cancels any earlier nearby-cars request, so only the newest request's results reach
            // the delegate.
            if (apiCallAsyncTaskGetNearbyCars != null) {
                apiCallAsyncTaskGetNearbyCars.cancel(true);
            }

            pickupLatitude = slatitude;
            pickupLongitude = slongitude;

            clearMapPins(slatitude, slongitude);
            // An empty type id falls back to the selected carId.
            if (carTypeId == null || carTypeId.length() == 0) {
                carTypeId = carId;
            }

            if (slatitude != null && slongitude != null) {
                // A 0 latitude or longitude is treated as "no location", so no marker is set or
                // camera moved, although the request still runs.
                if (slatitude != 0 && slongitude != 0)
                    setCurrentLocationMarker(slatitude, slongitude);
                responseParser.setToNoShowErrorToast(true);
                apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest.getNearByCarsApiCallAsyncTask(slatitude, slongitude, destinationLatitude, destinationLongitude, activity, new GetNearbyCarsApiResultDelegate(carTypeId), carTypeId, noOfSelectedSeats + "");
                apiCallAsyncTaskGetNearbyCars.execute(apiCallAsyncTaskGetNearbyCars);
            }
            // Clearing this flag allows one search per enabling. Later calls do nothing until
            // something sets it true again.
            canContinueSearching = false;
        }
    }

    // Removes each car marker, then clears the map around the newest known location, falling back
    // to the current one. The list is emptied last so it matches the map.
    private void clearCarPins() {
        if (!carMarkerList.isEmpty()) {
            for (Marker marker : carMarkerList) {
                marker.remove();
            }
        }
        if (newLatitude != null) {
            clearMapPins(newLatitude, newLongitude);
        } else {
            clearMapPins(currentLatitude, currentLongitude);
        }
        carMarkerList.clear();
    }

    // Returns null when either coordinate is null. Any type id other than "1" to "4" gets the type
    // 5 pin.
    private Marker addNearbyCabMapPins(Double latitude, Double longitude, String carTypeId) {
        Marker myMarker = null;
        // The LatLng is built before the null check, so unboxing a null coordinate throws here.
        LatLng currentLocation = new LatLng(latitude, longitude);
        if (latitude != null && longitude != null) {
            myMarker = mapBookCar.addMarker(
                    new MarkerOptions().position(currentLocation)
                            .icon(BitmapDescriptorFactory.fromResource(carTypeId.equalsIgnoreCase("1") ?
                                    R.drawable.pin_vehicle_type_1 : carTypeId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 :
                                    carTypeId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 :
                                            carTypeId.equalsIgnoreCase("4") ?
                                                    R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5)));

        }
        return myMarker;
    }

    // Returns the estimated arrival as "<minutes>\n<label>". The label is singular only when the
    // count is exactly 1. Any leftover seconds round the count up, and a result of zero minutes is
    // always shown as "1" with the singular label.
    private String calculateReachingTime(Double passengerLattitude, Double passsengerLongitude, Double carLattitude, Double carLongitude) {
        double distanceInMeters = CommonUtils.distFrom(passengerLattitude, passsengerLongitude, carLattitude, carLongitude);
        // The fixed speed of 4.91744 m/s turns distance into time. For example, 1000 m gives about
        // 203.4 s, which is 3 min 23 s, and the leftover seconds round it up to "4" with the
        // plural label.
        double speedMeterPerSec = 4.91744; // 11 miles per hour
        double timeInSeconds = distanceInMeters / speedMeterPerSec;
        int minRequired = (int) (timeInSeconds / 60);
        int secRequired = (int) (timeInSeconds % 60);
        String reachingTime;
        String minTime;
        if (minRequired == 1) {
            minTime = getResources().getString(R.string.min_caps);
        } else {
            minTime = getResources().getString(R.string.mins_caps);
        }

        // For an Arabic default locale, the number goes through formatter instead of plain string
        // concatenation. The label comes from resources in both cases.
        if (!Locale.getDefault().getLanguage().equals("ar")) {
            reachingTime = minRequired + "\n" + minTime;
        } else {
            reachingTime = formatter.format(minRequired) + "\n" + minTime;
        }

        // The label is chosen again after rounding up, because the count may change from 1 to 2,
        // and from 0 to 1.
        if (secRequired != 0) {
            minRequired++;
            if (minRequired == 1) {
                minTime = getResources().getString(R.string.min_caps);
            } else {
                minTime = getResources().getString(R.string.mins_caps);
            }
            if (!Locale.getDefault().getLanguage().equals("ar")) {
                reachingTime = minRequired + "\n" + minTime;
            } else {
                reachingTime = formatter.format(minRequired) + "\n" + minTime;
            }
        }

        // Only a zero distance reaches here, since any positive time leaves a nonzero minute or
        // second part. It is shown as one minute rather than zero.
        if (minRequired == 0) {
            reachingTime = "1" + "\n" + getResources().getString(R.string.min_caps);
        }
        return reachingTime;

    }

    // Returning from location or favourite selection keeps the map and the chosen addresses. Any
    // other resume clears the map, selects vehicle 1 again and resets the text.
    @Override
    public void onResume() {
        super.onResume();

        if (!isFromLocationSelection && !isFromFavorite) {
            if (mapBookCar != null) {
                mapBookCar.clear();
            }

            ibtnVehicle1.performClick();
            resetAddressText();
        }
    }

    // The pickup text is restored from pickupPlace. The destination is always cleared, with 0.0
    // coordinates meaning no destination.
    public void resetAddressText() {
        if (txtAddPickup != null && pickupPlace != null) {
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            cvLayoutPickup.bringToFront();
        }
        if (txtAddDestination != null && txtDestinationHighlight != null) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationPlace = "";
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    private void registerLocationBroadCastReceiver() {
        Logger.debug("");
    }

    // Deselects all five vehicle buttons.
    private void setCarButtons() {
        ibtnVehicle1.setSelected(false);
        ibtnVehicle2.setSelected(false);
        ibtnVehicle3.setSelected(false);
        ibtnVehicle4.setSelected(false);
        ibtnVehicle5.setSelected(false);
    }

    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
                .getCancellationChargesApiTask(getActivity(),
                        new CancellationChargesApiCallResult());
        cancelTripApiCallAsyncTask
                .execute(cancelTripApiCallAsyncTask);
    }

    private void callGeoLocationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, place_id, new GeoCodeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void callReverseGeoLocationApi(Double currentLatitude, Double currentLongitude) {
        // Runs only once the address has loaded and both coordinates are non-null and nonzero. The
        // request shows no progress bar.
        if (isAddressLoaded && currentLatitude != null && currentLatitude != 0 && currentLongitude != null && currentLongitude != 0) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, currentLatitude, currentLongitude, new ReverseGeoCodeApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Pending search and location-update callbacks are removed so they do not run while the
    // fragment is paused.
    @Override
    public void onPause() {
        mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
            mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
        }
        super.onPause();
    }

    // The timer is stopped and receivers are unregistered before the view is torn down, so no
    // callback touches destroyed views.
    @Override
    public void onDestroyView() {
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        removeMapFragment();
        unregisterLocationBroadcastReceiver();
        unregisterBroadcastReceiver();
        unregisterBroadcastReceiversTripStatus();
        super.onDestroyView();
    }

    private void unregisterLocationBroadcastReceiver() {
        if (broadCastReciver != null) {
            getActivity().getApplicationContext().unregisterReceiver(broadCastReciver);
        }
    }

    // The map fragment is found through the activity's manager but removed through this fragment's
    // manager. Any failure in the commit is only logged.
    public void removeMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mapFragment)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearMapPins(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            final LatLng currentLocation = new LatLng(latitude, longitude);
            if (latitude != null && longitude != null) {
                mapBookCar.clear();
            }
        }
    }

    // The passenger marker is added only during a current booking, and it is kept hidden while its
    // info window is shown. The camera always centres on the location with bearing 0.
    private void setCurrentLocationMarker(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            LatLng currentLocation = new LatLng(latitude, longitude);
            ibtnLocation.setVisibility(View.GONE);
            if (isCurrentBooking) {
                ibtnLocation.setVisibility(View.GONE);
                passengerMarker = mapBookCar.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(true));
                passengerMarker.setVisible(false);
                passengerMarker.showInfoWindow();
            }
            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation).zoom(zoomLevel)
                    .bearing(0).build();

            mapBookCar.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            isSearching = true;
        }
    }

    public void setLatLngDataToFareDialog(Double lat, Double lng,
                                          String address, boolean isDestination) {
        dialogFareCalculator.setLatLngDataToFareDialog(lat, lng, address, isDestination);
    }

    // Reuses one toast so that messages replace each other instead of queueing. The first call
    // throws on the null toast and creates it in the catch.
    public void showAToast(String msg) {
        try {
            singleToast.getView().isShown();
            singleToast.setText(msg);
        } catch (Exception e) {
            singleToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        }
        singleToast.show();

    }

}

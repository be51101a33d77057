/*
 * Runs a passenger fare-estimate screen: the user picks a pickup and a destination through a map
 * activity, chooses a car type from a spinner, and the fragment asks the server for an estimate
 * and shows the fare breakdown and total. Picker results come back through
 * setLatLngDataToFareDialog, which stores addresses and coordinates in fields that
 * callEstimateFareApi later reads. Each network call runs as an ApiCallAsyncTask whose inner-class
 * delegate gets the raw response string in apiCallResult and updates the views. A pickup must be
 * set before the destination picker opens. An estimate is requested only after validateInputs
 * passes, or when the car type changes once a destination exists.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.CarTypeAdapter;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.models.ElementModel;
import com.lanritro.models.RowsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.FareDialogLocationFromMapActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;

/**
 * Fields below are shared state between the click listeners, the picker result setter and the
 * async delegates, so any of them may be read long after it was written.
 */
public class FareCalculatorFragment extends AbstractFragment {
    private Activity activity;
    private View view;

    private Button btnCalculateFare;
    private ImageView ivCarType;

    private Spinner spnCarTypes;

    private TextView txtInitialFareValue, txtPerKmValue, txtInitialKMValue,
            txtCancellationChargesValue, txtPerMinuteValue, txtEstimatedCharges,
            txtSourceAddress, txtDestinationAddress, txtNoServiceAvailable,
            txtMinimumFareValue, txtBookingFeeValue, txtSurgePrice;

    private RelativeLayout rltLayoutFareParametersMain;

    /**
     * A value of 0.0 marks a destination as not yet chosen; the car-type listener checks
     * destinationLat and destinationLng against 0.0 before requesting a new estimate.
     */
    private Double destinationLat = 0.0, destinationLng = 0.0, currentLatitude = 0.0,
            currentLongitude = 0.0;
    /**
     * carId holds the car-type id as a string from "1" to "5", derived from the spinner position
     * plus one; both address strings start empty so equality checks against them work before any
     * pick.
     */
    private String carId, pickUpLocation = "", destination = "";
    /**
     * Boxed and null until a pickup is chosen; the destination listener will not open the picker
     * while either one is null.
     */
    private Double pickUpLat;
    private Double pickUpLng;

    private ApiCallAsyncTask
            apiCallAsyncTaskEstimateFare,
            apiCallAsyncTaskCalculateRoute;

    /**
     * The first six hold fare parameters copied from the server's FareDetailModel; the distance,
     * duration and total fields are accumulators that are reset before a new calculation.
     */
    private double mInitialFare, mPerKm, mPerMinute, mFreeDistance, mDiscount,
            mCancellationCharges, distanceInKM, totalFare, totalFareWithDiscount,
            distanceInMts, durationInMinute;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_fare_calculator, null);
        activity = getActivity();
        // Order matters: initView must bind the views before setListeners and setCarTypesToSpinner
        // use them, and setCurrentLocation fills the coordinates that both picker listeners pass
        // as extras.
        initView(view);
        setCurrentLocation();
        setListeners();
        // Setting an adapter normally makes the Spinner report its first item as selected once
        // laid out, which runs CarTypeItemOnClickListener with position 0.
        setCarTypesToSpinner();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initView(View view) {
        // Runs the base-class setup before txtHeader, a field inherited from AbstractFragment, is
        // written.
        super.initUI(view);
        btnCalculateFare = (Button) view.findViewById(R.id.btn_calculate_fare);
        spnCarTypes = (Spinner) view.findViewById(R.id.spn_car_types);
        txtHeader.setText(getResources().getString(R.string.menu_fare_estimate));
        txtSourceAddress = (TextView) view.findViewById(R.id.txt_source_address);
        txtDestinationAddress = (TextView) view.findViewById(R.id.txt_destination_address);
        txtInitialFareValue = (TextView) view.findViewById(R.id.txt_initial_fare_value);
        txtInitialKMValue = (TextView) view.findViewById(R.id.txt_initial_km_value);
        txtPerKmValue = (TextView) view.findViewById(R.id.txt_per_km_fare_value);
        txtPerMinuteValue = (TextView) view.findViewById(R.id.txt_per_min_fare_value);
        txtCancellationChargesValue = (TextView) view.findViewById(R.id.txt_cancellation_charges_value);
        txtEstimatedCharges = (TextView) view.findViewById(R.id.txt_estimated_charges);
        txtEstimatedCharges.setTypeface(txtEstimatedCharges.getTypeface(), Typeface.BOLD);
        ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
        txtNoServiceAvailable = (TextView) view.findViewById(R.id.txt_no_service_available);
        rltLayoutFareParametersMain = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_parameters_main);
        txtSurgePrice = (TextView) view.findViewById(R.id.txt_surge_price);
        btnCalculateFare.setTypeface(null, Typeface.BOLD);
        // Default id "1" matches spinner position 0.
        carId = "1";
    }

    private void setCarTypesToSpinner() {
        // The entry order of this resource array fixes the car-type ids, since position i becomes
        // id i + 1 in the selection listener.
        String[] carTypesList = getResources().getStringArray(R.array.array_car_types);
        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(activity, carTypesList);
        spnCarTypes.setAdapter(carTypeAdapter);
    }

    private void setListeners() {
        txtDestinationAddress.setOnClickListener(new GetDestinationOnClickListener());
        txtSourceAddress.setOnClickListener(new GetPickUpLocationOnClickListener());
        btnCalculateFare.setOnClickListener(new CalculateFareButtonOnClickListener());
        spnCarTypes.setOnItemSelectedListener(new CarTypeItemOnClickListener());
    }

    private class CalculateFareButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no network the tap only shows a message; no validation or request happens.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(activity.getResources().getString(R.string.internet_connection_slow));
            } else {
                if (validateInputs()) {
                    // Totals and duration are zeroed before each estimate so nothing from an
                    // earlier calculation is carried over.
                    totalFare = 0;
                    distanceInKM = 0;
                    durationInMinute = 0;
                    callEstimateFareApi();
                }
            }
        }
    }

    public class CarTypeItemOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 gives "1" and position 4 gives "5"; setCarTypes maps these ids to images.
            carId = "" + (i + 1);
            // Blanks the previous estimate so a price for another car type is not shown while the
            // new request is running.
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.blank_space));
            setCarTypes();
            // Re-estimates automatically only once a destination has been picked, and a
            // destination can only be picked after a pickup exists.
            if (destinationLat != 0.0d && destinationLng != 0.0d) {
                callEstimateFareApi();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private class GetDestinationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The destination picker needs the pickup coordinates and address because it passes
            // them to the map activity.
            if (pickUpLat != null && pickUpLng != null && !TextUtils.isEmpty(pickUpLocation)) {
                Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
                i.putExtra("IS_DESTINATION", true);
                i.putExtra("latitude", currentLatitude);
                i.putExtra("longitude", currentLongitude);
                i.putExtra("pickup_latitude", pickUpLat);
                i.putExtra("pickup_longitude", pickUpLng);
                i.putExtra("IS_FROM_FARE_CALCULATOR", true);
                i.putExtra("pickup_place", pickUpLocation);
                // Started through the host activity, so the result is delivered to that activity's
                // onActivityResult; both pickers use the same request code and differ only in the
                // IS_DESTINATION extra.
                activity.startActivityForResult(i, 1235);
            } else {
                displayToastMessage(activity.getString(R.string.please_select_pickup_location));
            }
        }
    }

    private class GetPickUpLocationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the stored fare-calculator pickup values first, because
            // setLatLngDataToFareDialog prefers any non-empty stored pickup address and
            // coordinates over the values passed to it.
            appPreferenceManager.clearPreferencesFareCalculator();
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            i.putExtra("IS_DESTINATION", false);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            i.putExtra("IS_FROM_FARE_CALCULATOR", true);
            activity.startActivityForResult(i, 1235);
        }
    }

    /**
     * Copies the fare parameters into fields and writes each one to its view, prefixed with the
     * currency symbol from app settings parsed from the JSON held in preferences. The free
     * distance is converted with the settings' distance units and labeled with the distance type.
     */
    private void setFareDetailInfo(FareDetailModel fareDetailModel) {
        mInitialFare = fareDetailModel.getInitialFare();
        mPerKm = fareDetailModel.getPerKmFare();
        mPerMinute = fareDetailModel.getPerMinuteFare();
        mDiscount = fareDetailModel.getDiscount();
        mCancellationCharges = fareDetailModel.getCancellationCharges();
        mFreeDistance = fareDetailModel.getFreeDistance();
        AppSettingsModel appSettingsModel = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData());
        txtInitialFareValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mInitialFare));
        txtPerKmValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mPerKm));
        txtPerMinuteValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(mPerMinute));
        txtInitialKMValue.setText(CommonUtils.formatFigureToTwoPlaces(CommonUtils.convertDistance(mFreeDistance, appSettingsModel.getDistanceUnits()))
                + " " + appSettingsModel.getDistanceType().trim());
        txtCancellationChargesValue.setText(appSettingsModel.getCurrencySymbol().trim() + " " +
                CommonUtils.formatFigureToTwoPlaces(mCancellationCharges));
    }

    /**
     * Method to call car fare api task
     */
    public void callCarFareApiTask() {
        // The delegate saves the raw car-fare response in preferences; it updates no views.
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity, new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Method to set the latitude and longitude received from location change
     *
     * @param destLat       Latitude of the selected location
     * @param destLng       Longitude of the selected location
     * @param destination   Address of the selected location
     * @param isDestination true if the selected location is the destination, false if it is the pick-up
     */
    public void setLatLngDataToFareDialog(Double destLat, Double destLng,
                                          String destination, boolean isDestination) {
        // In both branches a picked address equal to the other end's address, ignoring case, is
        // rejected with a message and its text field cleared, while the stored coordinates keep
        // their earlier values.
        if (isDestination) {
            Logger.debug("destination...." + destination);
            Logger.debug("destLat...." + destLat);
            Logger.debug("destLng...." + destLng);
            if (destination.equalsIgnoreCase(this.pickUpLocation)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtDestinationAddress.setText("");
            } else {
                // Storing a new destination also blanks the shown estimate, so the old total is
                // not shown next to the new address.
                this.destination = destination;
                if (this.destination.trim().equalsIgnoreCase(destination.trim())) {
                    txtEstimatedCharges.setText(activity.getResources().getString(R.string.blank_space));
                }
                destinationLat = destLat;
                destinationLng = destLng;
                txtDestinationAddress.setText(this.destination);
            }
        } else {
            if (destination.equalsIgnoreCase(this.destination)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtSourceAddress.setText("");
            } else {
                // For a pickup, values saved in preferences win and the method arguments are only
                // fallbacks; Double.parseDouble throws NumberFormatException if a stored
                // coordinate string is not numeric.
                if (!TextUtils.isEmpty(appPreferenceManager.getPickUpAddress()))
                    this.pickUpLocation = appPreferenceManager.getPickUpAddress();
                else this.pickUpLocation = destination;
                txtSourceAddress.setText(pickUpLocation);
                if (!TextUtils.isEmpty(appPreferenceManager.getPickUpLatitudeFareCalculator()))
                    this.pickUpLat = Double.parseDouble(appPreferenceManager.getPickUpLatitudeFareCalculator());
                else this.pickUpLat = destLat;
                if (!TextUtils.isEmpty(appPreferenceManager.getPickUpLongitudeFareCalculator()))
                    this.pickUpLng = Double.parseDouble(appPreferenceManager.getPickUpLongitudeFareCalculator());
                else this.pickUpLng = destLng;
            }
        }
    }

    private void callEstimateFareApi() {
        // Coordinates go into the request as strings through String.valueOf, and the promo code is
        // empty, so the estimate is requested without a promotion.
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLat));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLng));
        estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
        estimateFareRequestModel.setdLongitude(String.valueOf(destinationLng));
        estimateFareRequestModel.setPromoCode("");
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        // Runs asynchronously; the response is handled in EstimateFareApiCallResult.
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Shows the estimate without discount, prefixed with the currency returned by the server. The
     * surge label is hidden first so an old label disappears, then shown only when the flag is set
     * and the multiplier exceeds 1: a surge of 1.5 shows the label, and 1.0 keeps it hidden.
     */
    private void setChargesToTextView(EstimateFareResponseModel estimateFareResponseModel) {
        txtEstimatedCharges.setText(estimateFareResponseModel.getCurrency().trim() + " "
                + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount()));
        txtSurgePrice.setVisibility(View.GONE);
        if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice() > 1) {
            txtSurgePrice.setVisibility(View.VISIBLE);
            txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied),
                    estimateFareResponseModel.getSurgePrice()));
        }
    }

    /**
     * Resets the distance and fare totals, then requests the route distance between the two points
     * with a visible progress bar; RouteCalculateApiCallResult parses the reply.
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
                                Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest
                .getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng,
                        calcRouteDestLat, calcRouteDestLng, activity,
                        new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Parses a distance-matrix style JSON reply with Gson. A top-level status of ZERO_RESULTS or
     * INVALID_REQUEST shows an error; otherwise the first row's element status must be present and
     * not ZERO_RESULTS. Distance is kept in metres, and each duration in seconds is divided by 60
     * and added to durationInMinute, so 900 s adds 15 minutes on top of whatever the field already
     * held.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel distanceResponseModel = gson.fromJson(result, DistanceResponseModel.class);
                if (distanceResponseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") ||
                        distanceResponseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.error_occured),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (distanceResponseModel.getRows().get(0).getElements().get(0).getStatus() != null
                            && !distanceResponseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase
                            ("ZERO_RESULTS")) {
                        for (int i = 0; i < distanceResponseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = distanceResponseModel.getRows().get(0).
                                    getElements().get(0).getDistance().getValue();
                            double durationInSec = distanceResponseModel.getRows().get(0).
                                    getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + (durationInSec / 60);
                        }
                    } else
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // A response that contains the start of an HTML document is treated as a failure
                // and only shows a generic message; a null result is ignored.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    Logger.debug("response Json" + result);
                    // The reply is first read as a location-service response: a non-empty message
                    // means the trip cannot be served, so the message is shown and the fare panel
                    // hidden, which also blanks the estimate.
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null &&
                            !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        displayFareParameters(false);
                    } else {
                        // Otherwise it is read as an estimate: the fare breakdown panel is shown
                        // only when car fare details are present, but the total is written either
                        // way.
                        EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(result);
                        if (estimateFareResponseModel != null) {
                            if (estimateFareResponseModel.getCarFare() != null) {
                                setFareDetailInfo(estimateFareResponseModel.getCarFare());
                                displayFareParameters(true);
                            } else
                                displayFareParameters(false);
                            setChargesToTextView(estimateFareResponseModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps ids "1" to "5" to their car images and writes the trimmed id back, so " 2" becomes "2";
     * any other id leaves both the image and carId unchanged.
     */
    private void setCarTypes() {
        if (carId.trim().equals("1")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_1);
            carId = "1";
        } else if (carId.trim().equals("2")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_2);
            carId = "2";
        } else if (carId.trim().equals("3")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_3);
            carId = "3";
        } else if (carId.trim().equals("4")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_4);
            carId = "4";
        } else if (carId.trim().equals("5")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_5);
            carId = "5";
        }
    }

    /**
     * Takes one location fix when the view is created; without a fix the current coordinates stay
     * 0.0 and are passed to the pickers as they are.
     */
    private void setCurrentLocation() {
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    /**
     * Checks in order, so only the first problem is reported: empty source, empty destination,
     * then a source and destination that match after trimming and ignoring case, in which case
     * both fields are cleared so both must be picked again.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        String sourceAddress = txtSourceAddress.getText().toString().trim();
        String destAddress = txtDestinationAddress.getText().toString().trim();
        if (TextUtils.isEmpty(sourceAddress))
            displayToastMessage(activity.getResources().getString(R.string.select_source_address));
        else if (TextUtils.isEmpty(destAddress))
            displayToastMessage(activity.getResources().getString(R.string.select_destination_address));
        else if (sourceAddress.equalsIgnoreCase(destAddress)) {
            displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
            txtSourceAddress.setText("");
            txtDestinationAddress.setText("");
        } else isValid = true;
        return isValid;
    }

    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * This method will be executed after execution of Async Task
         *
         * @param result JSON response received from async task
         */
        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    // A non-HTML reply is stored as is in preferences as the car type data, with
                    // no parsing here.
                    appPreferenceManager.setCarTypeData(result);
                }
            }
        }
    }

    /**
     * Hiding the fare panel also blanks the estimate text, while showing it leaves the current
     * text untouched.
     */
    private void displayFareParameters(boolean isToDisplay) {
        if (isToDisplay)
            rltLayoutFareParametersMain.setVisibility(View.VISIBLE);
        else {
            rltLayoutFareParametersMain.setVisibility(View.GONE);
            txtEstimatedCharges.setText(activity.getString(R.string.blank_space));
        }
    }

}

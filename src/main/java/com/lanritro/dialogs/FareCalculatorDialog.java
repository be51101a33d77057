/*
 * Drives an in-activity fare estimate panel for one vehicle type. The caller supplies an existing
 * view, and show() binds its widgets, loads that type's fare parameters from stored car type data
 * and wires the click handlers. Pick-up and destination are chosen in a map activity started for
 * result, and the chosen coordinates come back through setLatLngDataToFareDialog, which stores
 * them in fields. The calculate button then requests a distance from the route API; its callback
 * sums distance and duration into shared fields and hands them to calculateFare, which writes the
 * estimated fare and distance to the panel. show() must run before setLatLngDataToFareDialog,
 * because it binds the views that method writes to.
 */
package com.lanritro.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.model.FareDetailModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.FareDialogLocationFromMapActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/** Class for generating Fare Calculator Dialog */
public class FareCalculatorDialog
{
    /**
     * Vehicle type ids. setViews picks the heading from them and compares the type, as text, with
     * each car type id from stored data.
     */
    public static final int VEHICLE_TYPE_FIVE  = 5;
    public static final int VEHICLE_TYPE_FOUR  = 4;
    public static final int VEHICLE_TYPE_TWO   = 2;
    public static final int VEHICLE_TYPE_ONE   = 1;
    public static final int VEHICLE_TYPE_THREE = 3;

    /**
     * Vehicle type this panel estimates for, fixed at construction.
     */
    private int type;
    /**
     * Locale number formatter from the application, used instead of the fixed US patterns when the
     * default language is Arabic.
     */
    private NumberFormat formatter = ApplicationController.getNumberFormatter();

    /**
     * Raw fare before the minimum-fare floor. It is reset by the calculate button and again by
     * calculateRoute before each request.
     */
    private double totalFare;

    /**
     * Fare parameters of the matching car type, filled by setViews. They stay 0 if no stored car
     * type matches type.
     */
    private double    mInitialFare;
    private double    mMinimumFare;
    private double    mPerKm;
    private double    mPerMinute;
    private double    mBookingFee;
    private double    mDiscount;
    private double    mCancellationCharges;
    private Typeface typeFaceMyriad;
    /**
     * Route distance in meters after the free distance is subtracted, recomputed for each element
     * of the route response.
     */
    private double   distanceInMts;
    /**
     * Travel minutes summed across response elements. Only the calculate button resets it, and
     * that button is the sole caller of calculateRoute.
     */
    private double   durationInMinute;
    /**
     * Chargeable kilometers summed from distanceInMts by the route callback.
     */
    private double   distanceInKM;
    /**
     * Distance not charged per km. The route callback subtracts it from the meter distance before
     * converting to km.
     */
    private double   mFreeDistance;
    private double   baseFare;

    private String destination;
    /**
     * Displayed fare: totalFare, raised to mMinimumFare when lower.
     */
    private double totalFareWithDiscount;
    private String pickUpLocation;

    private View               view;
    private RelativeLayout     rltLayoutRoot;
    private SlidingFragmentActivity activity;
    private TextView           txtHeading;
    private Button             ibtnCancel;
    private Button             ibtnCalculateFare;
    private TextView           txtPickUpHead;
    private TextView           txtDestinationHead;
    private TextView           txtInitialFareValue;
    private TextView           txtMinimumFareValue;
    private TextView           txtPerKmValue;
    private TextView           txtPerMinuteValue;
    private TextView           txtBookingFeeValue;
    private TextView           txtFareDetails;
    private TextView           txtInitialKMValue;
    private TextView           txtCancellationChargesValue;
    private RelativeLayout     rltLayoutFareParameters;
    private TextView           txtTotalFare;
    private TextView           txtDestination;
    private TextView           txtPickUp;
    private TextView           txtTotalDistance;
    /**
     * Both formats are built in initLayout with US symbols, so the decimal point is always '.'.
     * decimalFormat pads to two integer digits (5.5 gives 05.50); decimalFormatForConstants does
     * not (5.5 gives 5.50).
     */
    private DecimalFormat      decimalFormat;
    private DecimalFormat      decimalFormatForConstants;
    /**
     * Trip endpoints. setLatLngDataToFareDialog sets them and the calculate button passes them to
     * calculateRoute; they stay null until a location is set.
     */
    private Double             pickUpLat;
    private Double             pickUpLng;
    private Double             destinationLat;
    private Double             destinationLng;
    /**
     * Latest route request task, replaced on each calculateRoute.
     */
    private ApiCallAsyncTask   apiCallAsyncTaskCalculateRoute;


    /**
     * The instance of {@link ResponseParser} for parsing response ;
     */
    private ResponseParser responseParser;
    /**
     * The instance of {@link AppPreferenceManager} for accessing values from shared preferences
     */
    private AppPreferenceManager appPreferenceManager;

    /**
     * Position passed to the map picker as its starting latitude and longitude extras.
     */
    private Double currentLatitude;
    private Double currentLongitude;


    /** For initializing Fare Calculator Dialog and setting listeners */
    public FareCalculatorDialog(SlidingFragmentActivity activity, View view, int type, Double currentLat, Double currentLng)
    {
        // Only stores arguments and creates helpers. No view is looked up here, so show() must run
        // before the views are touched.
        this.activity = activity;
        this.view = view;
        this.type = type;
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(this.activity);

        currentLatitude       = currentLat;
        currentLongitude      = currentLng;
    }

    /** For using show the desired View */
    public void show()
    {
        // Views are bound, fare parameters reloaded and listeners set again on every show.
        // Settings or car type data changed since the last show are therefore picked up.
        initLayout(view);
        view.setVisibility(View.VISIBLE);
    }

    /** For using hide the desired View */
    public void dismiss()
    {
        // Only hides the view. Coordinates and computed values stay in the fields.
        view.setVisibility(View.GONE);
    }

    /** For setting up the initial layout of the Fare Calculator Dialog and initializing the UI ; */
    private void initLayout(View view)
    {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("00.00", otherSymbols);
        decimalFormatForConstants = new DecimalFormat("#0.00", otherSymbols);


        // The root is looked up on the activity rather than on the passed view. Every TextView
        // under it then goes through setAllTypeface.
        rltLayoutRoot = (RelativeLayout) activity.findViewById(R.id.rlt_layout_dialog_fare_calculator);
        setAllTypeface(rltLayoutRoot);
        txtHeading = (TextView) view.findViewById(R.id.txt_fare_calculator_heading);

        ibtnCancel = (Button) view.findViewById(R.id.ibtn_cancel);
        ibtnCalculateFare = (Button) view.findViewById(R.id.ibtn_calculate_fare);
        txtPickUpHead = (TextView) view.findViewById(R.id.txt_pickup);
        txtDestinationHead = (TextView) view.findViewById(R.id.txt_destination);

        txtInitialFareValue = (TextView) view.findViewById(R.id.txt_initial_fare_value);
        txtMinimumFareValue = (TextView) view.findViewById(R.id.txt_min_charges_value);
        txtPerKmValue = (TextView) view.findViewById(R.id.txt_per_km_fare_value);
        txtPerMinuteValue = (TextView) view.findViewById(R.id.txt_per_min_fare_value);
        txtBookingFeeValue = (TextView) view.findViewById(R.id.txt_booking_fare_value);

        txtInitialKMValue = (TextView) view.findViewById(R.id.txt_initial_km_value);
        txtCancellationChargesValue = (TextView) view.findViewById(R.id.txt_cancellation_charges_value);

        txtFareDetails = (TextView) view.findViewById(R.id.txt_fare_details);

        rltLayoutFareParameters = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_parameters);

        txtDestination = (TextView) view.findViewById(R.id.txt_destination_value);

        txtPickUp = (TextView) view.findViewById(R.id.txt_pickup_value);

        txtTotalFare = (TextView) view.findViewById(R.id.txt_charges_value);
        // Starts at a zero fare, using the locale formatter and the currency symbol from stored
        // app settings, before any route is calculated.
        txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : " +
                    CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                    " " +
                    formatter.format(0.0) +
                    "(" + activity.getResources().getString(R.string.fare_calculator_approx) + ")");

        txtTotalDistance = (TextView) view.findViewById(R.id.txt_distance_value);

        // setViews writes into the text views bound above, so it must come after them.
        setViews();
        setListeners(view);
        setTypeFace();
    }

    /**
     * Loads two font files through the activity and applies them to the heading and to the
     * location, fare and distance texts.
     */
    private void setTypeFace()
    {
        Typeface typeFaceDigital = activity.createTypeFace("VarelaRound-Regular.ttf");
        Typeface typeFaceGeosans = activity.createTypeFace("Varela-Regular.ttf");
        txtHeading.setTypeface(typeFaceGeosans);
        txtDestination.setTypeface(typeFaceDigital);
        txtPickUp.setTypeface(typeFaceDigital);
        txtTotalFare.setTypeface(typeFaceDigital);
        txtTotalDistance.setTypeface(typeFaceDigital);
    }

    /** For initially setting data to the views of Fare Calculator Dialog according to the specific Vehicle Type ; */
    private void setViews()
    {
        // Types 1 to 4 get their own heading. Any other value, not only 5, falls through to the
        // type 5 heading.
        txtHeading.setText(type == VEHICLE_TYPE_ONE ? activity.getResources().getString(R.string.fare_calculator_for_cartype_1) :
                type == VEHICLE_TYPE_TWO ? activity.getResources().getString(R.string.fare_calculator_for_cartype_2) :
                        type == VEHICLE_TYPE_THREE ? activity.getResources().getString(R.string.fare_calculator_for_cartype_3) :
                                type == VEHICLE_TYPE_FOUR ?  activity.getResources().getString(R.string.fare_calculator_for_cartype_4) :
                                        activity.getResources().getString(R.string.fare_calculator_for_cartype_5));
        Logger.debug("Check data availability");
        // The car type list comes from stored preference data and is parsed by the ResponseParser.
        String data = appPreferenceManager.getCarTypeData();
        Logger.debug(data);
        ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(data);

        // The condition holds only for a non-null, non-empty list; otherwise the fare parameters
        // stay 0.
        if (fareDetailModel != null && (fareDetailModel == null || fareDetailModel.size() != 0))
        {
            for (FareDetailModel carTypeModel : fareDetailModel)
            {
                // to compare VEHICLE type with id recieved from server
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + type))
                {
                    // If several entries share the id, the values of the last one remain.
                    mInitialFare = carTypeModel.getInitialFare();
                    mMinimumFare = carTypeModel.getMinimumFare();
                    mPerKm = carTypeModel.getPerKmFare();
                    mPerMinute = carTypeModel.getPerMinuteFare();
                    mBookingFee = carTypeModel.getBookingFees();
                    mDiscount = carTypeModel.getDiscount();
                    mCancellationCharges = carTypeModel.getCancellationCharges();
                    mFreeDistance = carTypeModel.getFreeDistance();

                    // Arabic locale shows the values through the locale number formatter

                    if(!Locale.getDefault().getLanguage().equals("ar"))
                    {
                        // Each amount is shown as the trimmed currency symbol, a space and the
                        // value with two decimals; for example, 3.5 becomes 3.50 after the symbol.
                        txtInitialFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mInitialFare));
                        txtMinimumFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mMinimumFare));
                        txtPerKmValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mPerKm));
                        txtPerMinuteValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mPerMinute));
                        txtBookingFeeValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mBookingFee));
                        txtCancellationChargesValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                decimalFormatForConstants.format(mCancellationCharges));
                        // In both branches the free distance goes through metersToKilometers and a
                        // two-place formatter, so only the money values differ by locale.
                        txtInitialKMValue.setText(CommonUtils.formatFigureToTwoPlaces(CommonUtils.metersToKilometers(mFreeDistance)) + " " + activity.getResources().getString(R.string.unit_km));
                    }
                    else
                    {
                        // The Arabic branch formats money with the application formatter instead
                        // of the fixed US pattern.
                        txtInitialFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mInitialFare));
                        txtMinimumFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mMinimumFare));
                        txtPerKmValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mPerKm));
                        txtPerMinuteValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mPerMinute));
                        txtBookingFeeValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mBookingFee));
                        txtCancellationChargesValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                " " +
                                formatter.format(mCancellationCharges));
                        txtInitialKMValue.setText(CommonUtils.formatFigureToTwoPlaces(CommonUtils.metersToKilometers(mFreeDistance)) +
                                " " +
                                activity.getResources().getString(R.string.unit_km));
                    }

                    Logger.debug(carTypeModel.getInitialFare() + ":::" + carTypeModel.getCarTypeId() + ":::" + carTypeModel.getPerKmFare());
                }
            }
        }
    }

    /** For setting up the listeners on the views of Fare Calculator Dialog ; */
    private void setListeners(View view)
    {
        // Both location texts and their headings open the same map picker and differ only in the
        // destination flag. Registering a listener on the root view makes the panel clickable, so
        // taps on its background are consumed by it rather than reaching views behind it.
        ibtnCancel.setOnClickListener(new CancelButtonOnClickListener());
        ibtnCalculateFare.setOnClickListener(new CalculateFareButtonOnClickListener());
        view.setOnClickListener(new DialogOnClickListener());
        txtDestination.setOnClickListener(new GetDestinationOnClickListener());
        txtDestinationHead.setOnClickListener(new GetDestinationOnClickListener());
        txtPickUp.setOnClickListener(new GetPickUpLocationOnClickListener());
        txtPickUpHead.setOnClickListener(new GetPickUpLocationOnClickListener());
        txtFareDetails.setOnClickListener(new FareDetailOnClickListener());
    }

    /** For using set Custom {@link android.graphics.Typeface} to the TextView ; */
    private void setAllTypeface(View view)
    {
        // A view that is not a group, or a group without children, is a leaf and gets the typeface
        // only if it is a TextView. Each child of a non-empty group is handled the same way, and
        // empty non-text leaves are left untouched.
        if ( !(view instanceof ViewGroup) || ( (ViewGroup) view ).getChildCount() == 0)
        {
            if (view instanceof TextView)
            {
                ( (TextView) view ).setTypeface(typeFaceMyriad);
                return;
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0 ; i < ( (ViewGroup) view ).getChildCount() ; i++ )
            {
                setAllTypeface( ( (ViewGroup) view ).getChildAt(i) );
            }
        }
    }


    /** For setting latitude, longitude data to Fare Calculator Dialog ; */
    public void setLatLngDataToFareDialog(Double lat, Double lng, String address, boolean isDestination)
    {
        // Clearing distance and fare first keeps the result for an earlier pair of locations from
        // showing against the new one.
        txtTotalDistance.setText("");
        txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : ");

        // isDestination picks which end is replaced; the other end's address and coordinates are
        // kept.
        if (isDestination)
        {
            Logger.debug("destination...." + address);
            Logger.debug("destLat...." + lat);
            Logger.debug("destLng...." + lng);
            destination = address;
            destinationLat = lat;
            destinationLng = lng;

            txtDestination.setText(destination);
        }
        else
        {
            Logger.debug("pickup...." + address);
            pickUpLocation = address;
            pickUpLat = lat;
            pickUpLng = lng;
            txtPickUp.setText(pickUpLocation);
        }
    }


    /** For using calculate the route from one location to another ; */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng , Double calcRouteDestLat, Double calcRouteDestLng)
    {
        // Results are reset before the request, so a failed response leaves zeroes rather than the
        // previous trip. The caller resets durationInMinute.
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        // The request runs asynchronously with a progress bar, and its result is delivered to
        // RouteCalculateApiCallResult.
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng,
                calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Parses the distance response with Gson. On a usable first row it sums distance and duration
     * and then calls calculateFare; every other outcome shows the same error toast.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate
    {
        @Override
        public void apiCallResult(String result)
        {
            Gson gson = new Gson();
            // Any parse or indexing failure, such as a null status or empty rows, lands in the
            // catch. The dialog then keeps the reset values and shows an error toast.
            try
            {
                DistanceResponseModel model = gson.fromJson(result, DistanceResponseModel.class);
                // A top-level ZERO_RESULTS or INVALID_REQUEST is rejected before rows are read.
                // After that, the first element's status must be present and must not be
                // ZERO_RESULTS.
                if (model.getStatus().equalsIgnoreCase("ZERO_RESULTS") ||
                        model.getStatus().equalsIgnoreCase("INVALID_REQUEST"))
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                else if (model.getRows().get(0).getElements().get(0).getStatus() != null &&
                        !model.getRows().get(0).getElements().get(0).getStatus()
                                .equalsIgnoreCase("ZERO_RESULTS"))
                {
                    for (int i = 0; i < model.getRows().get(0).getElements().size() ; i++)
                    {
                        distanceInMts = model.getRows().get(0).getElements().get(0).getDistance().getValue();
                        // Free distance is taken off before conversion and floored at 0. A 3500 m
                        // route with 2000 m free gives 1500 m, i.e. 1.5 km; with 5000 m free it
                        // gives 0 km.
                        if (mFreeDistance > 0.0)
                        {
                            distanceInMts = distanceInMts - mFreeDistance;
                            if (distanceInMts < 0.0)
                            {
                                distanceInMts = 0.0;
                            }
                        }
                        distanceInKM = distanceInKM + (distanceInMts / 1000);
                        double durationInSeconds =
                                model.getRows().get(0).getElements().get(i).getDuration().getValue();
                        // Seconds become minutes: 900 seconds add 15 minutes.
                        durationInMinute = durationInMinute + (durationInSeconds / 60);
                    }

                    // Reached only after the loop, so the fare uses the summed values.
                    calculateFare();
                }
                else
                {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                Logger.debug("Route response could not be read: " + e);
                Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        }
    }


    /** For using calculate the total Fare ; */
    private void calculateFare()
    {
        // Example: initial 3, booking fee 1, 5 km at 2 per km, 20 minutes at 0.5 per minute and
        // discount 0 give 3 + 1 + 10 + 20 * 0.5 * 0.1 = 15.
        totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm) + ((durationInMinute * mPerMinute) * 0.1d) - mDiscount;
        // the fare shown never goes below the minimum fare

         if(totalFare < mMinimumFare)
         {
            // With a total of 15 and a minimum of 20, the panel shows 20.
            totalFareWithDiscount = mMinimumFare;
         }
         else
         {
            totalFareWithDiscount = totalFare;
         }

        // Arabic locale shows the value through the locale number formatter

        if(!Locale.getDefault().getLanguage().equals("ar"))
        {
            // Non-Arabic locales use the padded pattern, so 7.5 shows as 07.50.
            txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                    " " +
                    decimalFormat.format(totalFareWithDiscount) +
                    " (" + activity.getResources().getString(R.string.fare_calculator_approx) + ")");
        }
        else
        {
            txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                    " " +
                    formatter.format(totalFareWithDiscount) + " (" + activity.getResources().getString(R.string.fare_calculator_approx) + ")");
        }
        txtTotalFare.setVisibility(View.VISIBLE);
        // Distance uses the same padded pattern in every locale; for example, 1.5 km shows as
        // 01.50.
        txtTotalDistance.setText(decimalFormat.format(distanceInKM) + " " +
                                        activity.getString(R.string.unit_km));

    }


    private class FareDetailOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Toggles the fare parameter block. isShown is also false when an ancestor is hidden,
            // and in that case the block is set visible.
            rltLayoutFareParameters.setVisibility(rltLayoutFareParameters.isShown() ? View.GONE
                    : View.VISIBLE);
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // With both location texts cleared, the calculate button asks for a pick-up again. The
            // coordinate fields keep their values.
            txtDestination.setText("");
            txtPickUp.setText("");
            // Zero here is a fixed "0.0" string and does not go through a formatter as it does in
            // initLayout.
            txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : " +
                                        CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +
                                        "  0.0" + " ("+ activity.getResources().getString(R.string.fare_calculator_approx) + ")");
            txtTotalDistance.setText("");
            dismiss();
        }
    }

    private class CalculateFareButtonOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Clears the sums that the route callback adds to; durationInMinute is not reset
            // anywhere else.
            totalFare = 0d;
            distanceInKM = 0d;
            durationInMinute = 0d;
            // The button stays unclickable after this click, whatever the outcome, until either
            // location picker is opened again.
            ibtnCalculateFare.setClickable(false);
            // Validation goes by the displayed text, so a location counts as set once its address
            // text is non-empty.
            if (txtPickUp.getText().toString().equalsIgnoreCase(""))
            {
                showDialog(activity.getResources().getString(R.string.select_pickup));
            }
            else if (txtDestination.getText().toString().equalsIgnoreCase(""))
            {
                showDialog(activity.getResources().getString(R.string.select_destination));
            }
            else
            {
                calculateRoute(pickUpLat, pickUpLng, destinationLat, destinationLng);
            }
        }
    }

    private class GetPickUpLocationOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Re-enables the calculate button that the previous calculate click disabled.
            ibtnCalculateFare.setClickable(true);

            Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);

            // IS_DESTINATION false marks the pick-up end, and the current position is the picker's
            // starting point.
            intent.putExtra("IS_DESTINATION", false);
            intent.putExtra("latitude", currentLatitude);
            intent.putExtra("longitude", currentLongitude);

            // request code for picking a location on the map
            activity.startActivityForResult(intent, 1234);
        }
    }

    private class GetDestinationOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            ibtnCalculateFare.setClickable(true);

            Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);

            // Uses the same request code as the pick-up picker; only IS_DESTINATION true tells the
            // two results apart.
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("latitude", currentLatitude);
            intent.putExtra("longitude", currentLongitude);

            // request code for picking a location on the map
            activity.startActivityForResult(intent, 1234);
        }
    }

    /**
     * The handler body is empty. Its only effect comes from registering it, which makes the panel
     * clickable.
     */
    private class DialogOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {}
    }

    /**
     * Shows a cancelable info dialog with an OK label and the given message. The delegate below
     * ignores its callback.
     */
    private void showDialog(String message)
    {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok),
                                                message, "", new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Callback for CommonInfoDialog. The body is empty, so closing the dialog triggers nothing
     * here.
     */
    public class DialogDelegate implements CommunicationInterface
    {

        @Override
        public void setCommunication(String string)
        {
        }
    }

}

/*
 * Shows the invoice of one past trip and lets the passenger rate the trip, favourite or
 * unfavourite its driver, and save or remove its pickup and destination as favourite places.
 * onCreate binds the views, reads the trip ids from the launching intent and starts the invoice
 * request; TripInvoiceApiCallResult stores the parsed TripInvoiceModel and a few of its values in
 * fields, then setDataInFields fills every row from them. The rating screen, the favourite-driver
 * label and the two place buttons each start their own request, and each request's delegate
 * updates only its own part of the screen. tripInvoiceModel stays null until the first successful
 * response, so the click handlers check it before acting. The add- and remove-place responses use
 * the shared isSource flag to decide whether the pickup row or the destination row changes.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class BookingHistoryInvoiceActivity extends AbstractFragmentActivity {

	/**
	 * Holds this same activity so that the inner listeners and delegates have a Context for
	 * dialogs, toasts, resources and requests.
	 */
	private Activity activity;

	private TextView txtTripId,txtDriverName,txtTripDate,txtTripSource,
	txtTripDestination,txtTripDistanceValue,txtCarType,
	txtTripDurationValue,txtCarTypeValue,txtTripTotalFareValue,txtBillToCardValue,
		txtTripStats,txtPromoCode,txtPromoCodeValue,txtCredits,txtCreditsValue,
		txtTotal,txtTotalValue,txtFavDriver;

	private ImageView imgFavIcon;

	private LinearLayout lnLayoutTripFareStats,lnLayoutCancellationUsedCredits,
	lnLayoutCancellationTax,lnLayoutCancellationAmountCollected,lnLayoutFreeDistance,
	lnLayoutWaitingTime,lnLayoutNoOfPassenger,lnLayoutDistance;

	private RelativeLayout rltLayoutBilledToCard,rltFareBreakdown,rltLayoutCompleteFareBreakdown,rltFav;

	private ScrollView scrInvoiceScreen;

	private TextView txtPaymentStatus,txtBaseFareValue,txtdistanceFareValue,
	txttimeFareValue,txtAmountCollectedValue,txtMinusSymbol,txtCancellationUsedCreditsMinusSymbol,
	txtCancellationUsedCreditsValue,txtCancellationTaxValue,txtCancellationAmountCollectedValue,
	txtDefaultMap,txtAdjustedAmountValue,txtAdjustedAmountSymbolView;

    private TextView txtAdjustedAmount,txtSurgeFare,txtSurgePriceValue,txtSurgeFareValue;

	private SimpleDraweeView imgStaticMap;

	private TextView txtTotalTax,txtTotalTaxValue,txtFreeDistanceValue,
	txtWaitingTimeFareValue,txtNoOfPassengerValue,txtWaitingTimeValue;

	private ImageButton ibtnPickup,ibtnDestination;

	/**
	 * Ids of the saved favourite places for the pickup and destination. A non-empty id makes the
	 * next tap on that row's button remove the favourite, while null or "" makes it open the add
	 * dialog. Each id is set from the invoice or from an add response and is reset to "" after a
	 * removal.
	 */
	private String destinationLocationId,pickupLocationId;
	private double dLat,dLng;
	private double sLat,sLng;

	/**
	 * Copied from the invoice total when the response arrives.
	 */
	private double totalFare;
	/**
	 * Set first to the raw minimum fare in the invoice callback, then overwritten in
	 * setDataInFields with the same value rounded to a whole number.
	 */
	private double minimumFare;
	private double discount;

	private SimpleDraweeView imgDriver;
	private TextView txtCancellationFine,txtCancellationFineValue ;
	private LinearLayout lnLayoutCancellationCharges;
	private NumberFormat formatter;
    private Bitmap bitmap;
    private ImageView imgMapOverlay;
    private int defaultImageWidth;
    private LinearLayout  lnLayoutSurgePrice;

    private HashMap<Marker, String> markerHasMap;
    /**
     * Decides whether a tap on the favourite-driver label sends a mark or an unmark request. It
     * starts false and changes only when one of those requests returns a SUCCESS message.
     */
    private boolean isDriverFav = false;

    /**
     * Stays "0" unless setDataInFields matches a car type id from "1" to "5".
     */
    private String carId="0";
    private AddLocationModel addLocationModel;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    /**
     * Holds the most recent invoice request. A new task is created here on every load, including
     * the reload after rating.
     */
    ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Null until an invoice response parses. The rating, favourite-driver and place listeners do
     * nothing while it is null.
     */
    TripInvoiceModel tripInvoiceModel;

    /**
     * Taken from the invoice before setDataInFields runs, because the cancellation branch there
     * compares it with fixed status strings.
     */
    private String tripStatus;
    /**
     * tourId is the key for the invoice request, the local invoice update and the rating screen.
     * userTourId is only shown and forwarded.
     */
    private String tourId,userTourId;//Ride unique id of particular ride of passenger.
    /**
     * Taken from the invoice before setDataInFields, which formats it into the trip date row.
     */
    private Long tripDateTime;
    private TextView minimumFareText;
    /**
     * Set by whichever place button was tapped last. The add and remove responses read it when
     * they arrive, so it decides which row they update.
     */
    private boolean isSource;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below run in a fixed order. The views must be bound before anything writes to
		// them, and tourId must be read from the intent before the invoice request is built from
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);
		activity=this;
        // Taken once here and again in onResume. It formats the trip id and the distance, while
        // money amounts use the local whole-number format in setDataInFields.
        formatter = ApplicationController.getNumberFormatter();
		initUI();
		setStatusBar();
		// Must run before callTripInvoiceApi, because the request is built from tourId.
		getValueFromBundle();
		setHeaderTypeface();
        // Runs asynchronously. All the fare rows keep their layout defaults until
        // TripInvoiceApiCallResult calls setDataInFields.
        callTripInvoiceApi();

        // The favourite driver label is wired after the request starts; a tap before the response
        // arrives is ignored.
        txtFavDriver.setOnClickListener(new onFavDriverClick());
	}

	/**
	 * Runs the parent's setup first, then hides the header controls this screen does not use and
	 * binds every invoice view to its field.
	 */
	public void initUI() {
		super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.GONE);
		ibtnShare.setVisibility(View.GONE);
		// Sets the header title text for the invoice screen.
		txtHeader.setText(getResources().getString(R.string.header_booking_invoice));

        txtFavDriver= (TextView) findViewById(R.id.txt_fav_driver);
        imgFavIcon= (ImageView) findViewById(R.id.img_fav_icon);
        rltFav=(RelativeLayout)findViewById(R.id.rlt_fav);
		txtTripId=(TextView)findViewById(R.id.txt_trip_id);
		txtDriverName=(TextView)findViewById(R.id.txt_driver_name);
		txtTripDate=(TextView)findViewById(R.id.txt_trip_date);
		txtTripSource=(TextView)findViewById(R.id.txt_pickup_address);
		txtTripDestination=(TextView)findViewById(R.id.txt_destination_address);
		txtTripDistanceValue=(TextView)findViewById(R.id.txt_distance_value);
		txtTripDurationValue=(TextView)findViewById(R.id.txt_duration_value);
		txtWaitingTimeValue=(TextView)findViewById(R.id.txt_waitingTime_value);
		txtCarTypeValue=(TextView)findViewById(R.id.txt_car_type_value);
		txtCarType=(TextView)findViewById(R.id.txt_car_type);
		txtTripTotalFareValue=(TextView)findViewById(R.id.txt_total_fare_value);
		// The total fare value is drawn in the bold rounded typeface to stand out from the
		// breakdown rows.
		txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
		txtBillToCardValue=(TextView)findViewById(R.id.txt_billed_to_card_value);

		txtTripStats=(TextView)findViewById(R.id.txt_trip_stats);
		txtPromoCode=(TextView)findViewById(R.id.txt_promo_code);
		txtPromoCodeValue=(TextView)findViewById(R.id.txt_promo_code_value);
		txtCredits=(TextView)findViewById(R.id.txt_credits);
		txtCreditsValue=(TextView)findViewById(R.id.txt_credits_value);
		txtTotal=(TextView)findViewById(R.id.txt_pay);
		txtTotalValue=(TextView)findViewById(R.id.txt_pay_value);
		lnLayoutTripFareStats=(LinearLayout)findViewById(R.id.ln_trip_details_basic);
		rltLayoutCompleteFareBreakdown=(RelativeLayout)findViewById(R.id.rl_complete_fare_breakdown);

		imgDriver=(SimpleDraweeView) findViewById(R.id.img_driver_image);
		//Adding heavy font tpo this.
		TextView tv = (TextView)findViewById(R.id.txt_trip_stats);
		tv.setTypeface(typefaceRegularRound, Typeface.BOLD);

		lnLayoutCancellationCharges=(LinearLayout)findViewById(R.id.ln_layout_cancellation_fine);
		txtCancellationFine=(TextView)findViewById(R.id.txt_cancellation_fine);
		txtCancellationFineValue=(TextView)findViewById(R.id.txt_cancellation_fine_value);

		rltLayoutBilledToCard=(RelativeLayout)findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// Hidden here, and no code in this class makes it visible again.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		scrInvoiceScreen= (ScrollView) findViewById(R.id.scr_booking_invoice);
		ibtnShare.setVisibility(View.GONE);
		txtPaymentStatus=(TextView) findViewById(R.id.txt_payment_status);
		txtBaseFareValue=(TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue=(TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue=(TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue=(TextView) findViewById(R.id.txt_amount_collected_value);

		txtMinusSymbol= (TextView) findViewById(R.id.txt_minus_synbol_view);
        minimumFareText= (TextView) findViewById(R.id.txt_minimumfare_text);
		rltFareBreakdown=(RelativeLayout)findViewById(R.id.rlt_fare_breakdown);
		imgStaticMap=(SimpleDraweeView)findViewById(R.id.img_static_map);
		txtDefaultMap= (TextView) findViewById(R.id.txt_default_map);
		lnLayoutCancellationUsedCredits=(LinearLayout)findViewById(R.id.ln_layout_cancellation_used_credits);
		lnLayoutCancellationTax=(LinearLayout)findViewById(R.id.ln_layout_cancellation_tax);
		lnLayoutCancellationAmountCollected=(LinearLayout)findViewById(R.id.ln_layout_cancellation_amount_collected);

		txtCancellationUsedCreditsValue=(TextView)findViewById(R.id.txt_cancellation_used_credits_value);
		txtCancellationUsedCreditsMinusSymbol=(TextView)findViewById(R.id.txt_cancellation_used_credits_minus_symbol);
		txtCancellationTaxValue=(TextView)findViewById(R.id.txt_cancellation_tax_value);
		txtCancellationAmountCollectedValue=(TextView)findViewById(R.id.txt_cancellation_amount_collected_value);
		txtTotalTax=(TextView)findViewById(R.id.txt_total_tax);
		txtTotalTaxValue=(TextView)findViewById(R.id.txt_total_tax_value);
		lnLayoutFreeDistance=(LinearLayout)findViewById(R.id.ln_layout_free_distance);
		txtFreeDistanceValue=(TextView)findViewById(R.id.txt_free_distance_value);
		txtWaitingTimeFareValue=(TextView)findViewById(R.id.txt_waiting_time_fare_value);

		// These image buttons toggle favourite state for the pickup and destination places. Their
		// icon changes between icon_fav and icon_fav_top as places are added or removed.
		ibtnPickup=(ImageButton)findViewById(R.id.ibtn_pickup_fav);
		ibtnDestination=(ImageButton)findViewById(R.id.ibtn_destination_fav);

        lnLayoutSurgePrice=(LinearLayout)findViewById(R.id.ln_layout_surge_price);
        txtSurgePriceValue=(TextView)findViewById(R.id.txt_surge_price_value);

        txtSurgeFare=(TextView)findViewById(R.id.txt_surge_fare);
        txtSurgeFareValue=(TextView)findViewById(R.id.txt_surge_fare_value);

		lnLayoutNoOfPassenger=(LinearLayout)findViewById(R.id.ln_layout_no_of_passenger);
		lnLayoutDistance=(LinearLayout)findViewById(R.id.ln_layout_distance);
		lnLayoutWaitingTime=(LinearLayout)findViewById(R.id.ln_layout_waitingTime);
		txtNoOfPassengerValue=(TextView)findViewById(R.id.txt_no_of_passenger_value);

        txtAdjustedAmount= (TextView) findViewById(R.id.txt_adjusted_amount);
        txtAdjustedAmountValue= (TextView) findViewById(R.id.txt_adjusted_amount_value);
        txtAdjustedAmountSymbolView= (TextView) findViewById(R.id.txt_adjusted_amount_symbol_view);

		// Must come after the findViewById calls above, because it attaches listeners to the place
		// buttons bound here.
		setListeners();
	}

	/**
	 * method to read the trip ids passed in the intent.
	 */
	private void getValueFromBundle(){
		// The launching screen passes both ids. userTourId may be absent, and setDataInFields then
		// falls back to the value in the invoice.
		tourId=getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
	}

    /**
     * Method to call get invoice api
     */
    private void callTripInvoiceApi() {
        // The delegate receives the raw response text and does all the parsing and display work.
        TripInvoiceApiCallResult result = new TripInvoiceApiCallResult();
        // Initialize get invoice api task
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId,
                activity, result);
        // execute get invoice api task
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Method to set invoice data in to fields
     */
    private void setDataInFields(TripInvoiceModel tripDetailsModel) {
        // With no fraction digits and US symbols, this formatter rounds every amount to a whole
        // number using DecimalFormat's default half-even rounding, whatever the device locale. For
        // example, 12.5 becomes "12", 13.5 becomes "14" and 7.49 becomes "7".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#",otherSymbols);

        // Maps the numeric car type id to its label string. Only type "4" also renames the row
        // caption to the service-type text. An id outside "1" to "5" leaves the layout's default
        // label and keeps carId at "0".
        if (tripDetailsModel.getCarTypeId().equalsIgnoreCase("1")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
            carId = "1";
        } else if (tripDetailsModel.getCarTypeId().equalsIgnoreCase("2")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
            carId = "2";
        } else if (tripDetailsModel.getCarTypeId().equalsIgnoreCase("3")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
            carId = "3";
        } else if (tripDetailsModel.getCarTypeId().equalsIgnoreCase("4")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_4));
            txtCarType.setText(activity.getResources().getString(R.string.service_type));
            carId = "4";
        } else if (tripDetailsModel.getCarTypeId().equalsIgnoreCase("5")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_5));
            carId = "5";
        }
        // A shared ride shows no distance, free-distance or waiting-time rows and no fare
        // breakdown. It shows a passenger count only when the value parses to more than zero, so
        // "0" or an empty value keeps that row in its layout state.
        if (tripDetailsModel.isRideShareTour()){
            lnLayoutFreeDistance.setVisibility(View.GONE);
            lnLayoutWaitingTime.setVisibility(View.GONE);
            lnLayoutDistance.setVisibility(View.GONE);
            rltFareBreakdown.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(tripDetailsModel.getRideShareNoOfPassenger())){
                // Integer.parseInt expects a plain integer string here.
                int noOfPassenger= Integer.parseInt(tripDetailsModel.getRideShareNoOfPassenger());
                if(noOfPassenger > 0){
                    lnLayoutNoOfPassenger.setVisibility(View.VISIBLE);
                    txtNoOfPassengerValue.setText("" + tripDetailsModel.getRideShareNoOfPassenger());
                }
            }
        }

        // Loads the route image, or the default map with its caption when the invoice has no map
        // path.
        loadSaticMap(tripDetailsModel.getStaticMapImgUrl());
        // Shows the date and the time on two lines, for example "03/07/2024, " then "09:15 PM" on
        // the next line, using the pattern's newline.
        txtTripDate.setText(DateUtils.getInstance().getDateFromLong(
                tripDateTime, "MM/dd/yyyy, \nhh:mm aa"));
        // The intent value takes priority, and the invoice's own user tour id is used only when
        // none was passed.
        if(userTourId == null)
            userTourId = tripDetailsModel.getUserTourId();

        // Builds the trip label from the trip_id_msg string, a space, the numeric user tour id run
        // through the app's number formatter, and a closing full stop. parseInt expects userTourId
        // to hold only digits.
        txtTripId.setText(getResources().getString(R.string.trip_id_msg)
                + " "
                + formatter.format(Integer
                .parseInt(userTourId))
                + ".");
        txtDriverName.setText(tripDetailsModel.getFirstName());
        txtTripSource.setText(tripDetailsModel.getSourceAddress());
        txtTripDestination.setText(tripDetailsModel
                .getDestinationAddress());

        // When the destination is already a saved place, its button shows the favourite icon and
        // its id is kept so the next tap removes it. The row shows the nickname in bold over the
        // saved address instead of the plain trip address.
        if(tripDetailsModel.getDestinationFavouriteLocationsModel() != null){
            ibtnDestination.setImageResource( R.drawable.icon_fav);
            destinationLocationId = tripDetailsModel.getDestinationFavouriteLocationsModel().getFavouriteLocationsId();
            txtTripDestination.setText(Html.fromHtml("<B>" +tripDetailsModel.getDestinationFavouriteLocationsModel().getFavouriteNickname()+"</B>"
                    +"<br>"+tripDetailsModel.getDestinationFavouriteLocationsModel().getFavouriteAddress()));
        }
        // Same as the destination above, but for the pickup place and ibtnPickup.
        if(tripDetailsModel.getPickupFavouriteLocationsModel() != null){
            ibtnPickup.setImageResource( R.drawable.icon_fav);
            pickupLocationId = tripDetailsModel.getPickupFavouriteLocationsModel().getFavouriteLocationsId();
            txtTripSource.setText(Html.fromHtml("<B>" +tripDetailsModel.getPickupFavouriteLocationsModel().getFavouriteNickname()+"</B>"
                    +"<br>"+tripDetailsModel.getPickupFavouriteLocationsModel().getFavouriteAddress()));
        }


        // Any exception while parsing the distance or reading the settings skips the rest of this
        // block without a message. The distance and free-distance rows then keep whatever text the
        // layout gave them.
        try {
            double tripDistance = Double.parseDouble(tripDetailsModel
                    .getDistance());
            // The settings hold the distance unit factor passed to convertDistance, and the unit
            // label appended below.
            double distanceUnit = CommonUtils.getSettingsApiModel(
                    appPreferenceManager.getAppSettingsData())
                    .getDistanceUnits();
            tripDistance = CommonUtils
                    .convertDistance(tripDistance, distanceUnit);
            // Rounds the converted distance to a whole number before the shared formatter adds
            // grouping. For example, a converted 3.6 becomes "4" and then 4.0, so the row reads
            // "4" followed by the unit label.
            tripDistance= Double.parseDouble(df.format(tripDistance));
            txtTripDistanceValue.setText(formatter.format(tripDistance)
                    + " "
                    + CommonUtils.getSettingsApiModel(
                    appPreferenceManager.getAppSettingsData())
                    .getDistanceType().trim());

            double freeDistanceValue = tripDetailsModel
                    .getFreeDistance();
            double freeDistanceUnit = CommonUtils.getSettingsApiModel(
                    appPreferenceManager.getAppSettingsData())
                    .getDistanceUnits();
            freeDistanceValue = CommonUtils.convertDistance(freeDistanceValue,
                    freeDistanceUnit);

            // The free-distance row appears only for a positive converted value. Zero or a
            // negative value hides the row entirely.
            if(freeDistanceValue >0){
                txtFreeDistanceValue.setText(df.format(freeDistanceValue)
                        + " "
                        + CommonUtils.getSettingsApiModel(
                        appPreferenceManager.getAppSettingsData())
                        .getDistanceType().trim());
            }else
            {
                lnLayoutFreeDistance.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
        }


        // The base fare row adds the booking fee to the initial fare. For example, an initial fare
        // of 40 and fees of 10 show as "<symbol> 50".
        double initialFare= tripDetailsModel.getInitialFare();
        double bookingFees = tripDetailsModel.getBookingFees();
        double baseFare = initialFare + bookingFees;

        double displayBaseFareValue= baseFare;
        double displayDistanceFareValue = tripDetailsModel.getDistanceFare();
        double displayTimeFareValue= tripDetailsModel.getTimeFare();
        double promocodeValue=tripDetailsModel.getPromoDiscount();
        double creditsValue=tripDetailsModel.getUsedCredits();
        double fareValue=tripDetailsModel.getTotal();
        double fareAdjustedValue = tripDetailsModel.getFareAdjustedAmount();

        // Debug logs of the raw fare parts, printed before any rounding is applied.
        Log.d("FareBreakdown", "Initial fare: "+initialFare);
        Log.d("FareBreakdown", "Booking fees: "+bookingFees);
        Log.d("FareBreakdown", "Base fare: "+baseFare);
        Log.d("FareBreakdown", "Distance fare: "+displayDistanceFareValue);
        Log.d("FareBreakdown", "Time fare: "+displayTimeFareValue);
        Log.d("FareBreakdown", "Fare: "+fareValue);
        Log.d("FareBreakdown", "Promocode: "+promocodeValue);
        Log.d("FareBreakdown", "Credits: "+creditsValue);

        // Every money row below follows the same pattern: the trimmed currency symbol from the
        // settings, one space, then the amount rounded by df.
        txtBaseFareValue.setText(CommonUtils
                .getSettingsApiModel(
                        appPreferenceManager
                                .getAppSettingsData())
                .getCurrencySymbol()
                .trim()
                + " "
                + df.format(displayBaseFareValue));

        txtdistanceFareValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel
                        .getDistanceFare()));
        txttimeFareValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel
                        .getTimeFare()));

        // Only this field is updated here; no view shows the minimum fare in this method.
        minimumFare=Double.parseDouble(df.format(tripDetailsModel.getMinimumFare()));

        txtWaitingTimeFareValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel
                        .getArrivedWaitingTimeFare()));

        // The payable total comes from getTotal, while the larger total-fare value further down
        // shows getSubTotal.
        txtTotalValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel.getTotal()));
        txtPromoCodeValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel
                        .getPromoDiscount()));
        txtCreditsValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(creditsValue));
        // Credits are signed. A positive value shows a "-" before its amount, for example 5 shows
        // as "- <symbol> 5". A negative value shows "+" with the amount negated, so -5 shows as "+
        // <symbol> 5". Zero keeps the "<symbol> 0" text already set but hides the sign while
        // keeping its space.
        if(creditsValue > 0)
            txtMinusSymbol.setText("-");
        else{
            txtMinusSymbol.setText("+");
            if(creditsValue != 0)
                txtCreditsValue
                        .setText(CommonUtils
                                .getSettingsApiModel(
                                        appPreferenceManager
                                                .getAppSettingsData())
                                .getCurrencySymbol()
                                .trim()
                                + " "
                                + df.format((-1*creditsValue)));
            else
                txtMinusSymbol.setVisibility(View.INVISIBLE);
        }

        // The tax caption and value are removed from the layout when the invoice reports no
        // positive tax.
        if (tripDetailsModel.getTotalTaxAmount() > 0) {

            txtTotalTaxValue
                    .setText(CommonUtils
                            .getSettingsApiModel(
                                    appPreferenceManager
                                            .getAppSettingsData())
                            .getCurrencySymbol()
                            .trim()
                            + " "
                            + df.format(tripDetailsModel.getTotalTaxAmount()));
        }else
        {
            txtTotalTax.setVisibility(View.GONE);
            txtTotalTaxValue.setVisibility(View.GONE);
        }

        // Without surge pricing, the multiplier row and both surge fare views are hidden. With
        // surge pricing, the surge fare is shown and, when a multiplier is present, it is put into
        // the x_surge string.
        if(tripDetailsModel.isSurgePriceApplied()){
            txtSurgeFareValue
                    .setText(CommonUtils
                            .getSettingsApiModel(
                                    appPreferenceManager
                                            .getAppSettingsData())
                            .getCurrencySymbol()
                            .trim()
                            + " "
                            + df.format(tripDetailsModel.getSurgeFare()));

            if(tripDetailsModel.getSurgePrice() != null){
                txtSurgePriceValue.setText(String.format(activity.getString(R.string.x_surge),
                        tripDetailsModel.getSurgePrice() +""));
            }
        }else
        {
            lnLayoutSurgePrice.setVisibility(View.GONE);
            txtSurgeFare.setVisibility(View.GONE);
            txtSurgeFareValue.setVisibility(View.GONE);
        }

        // A zero adjustment hides both adjustment views. A negative one shows the minus symbol,
        // and a positive one shows no sign. The amount itself is always shown without its sign, so
        // -20 and 20 both display "<symbol> 20".
        if (fareAdjustedValue != 0) {
            txtAdjustedAmountValue.setVisibility(View.VISIBLE);
            txtAdjustedAmount.setVisibility(View.VISIBLE);

            if (fareAdjustedValue < 0) {
                txtAdjustedAmountSymbolView.setVisibility(View.VISIBLE);
                txtAdjustedAmountSymbolView.setText(activity.getString(R.string.symbol_minus));
            } else {
                txtAdjustedAmountSymbolView.setVisibility(View.GONE);
            }

            txtAdjustedAmountValue
                    .setText(CommonUtils.getSettingsApiModel(
                            appPreferenceManager.getAppSettingsData())
                            .getCurrencySymbol().trim()
                            + " "
                            + df.format(Math.abs(tripDetailsModel.getFareAdjustedAmount())));
        } else {
            txtAdjustedAmountValue.setVisibility(View.GONE);
            txtAdjustedAmount.setVisibility(View.GONE);
        }

        txtAmountCollectedValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel
                        .getFinalAmountCollected()));

        // The duration and the waiting time are cast to long and formatted by the same DateUtils
        // helper.
        txtTripDurationValue
                .setText(DateUtils
                        .calculateTripDurationForInvoice((long) tripDetailsModel
                                .getDuration()));
        txtWaitingTimeValue
                .setText(DateUtils
                        .calculateTripDurationForInvoice((long) tripDetailsModel
                                .getWaitingTime()));
        txtTripTotalFareValue
                .setText(CommonUtils
                        .getSettingsApiModel(
                                appPreferenceManager
                                        .getAppSettingsData())
                        .getCurrencySymbol()
                        .trim()
                        + " "
                        + df.format(tripDetailsModel.getSubTotal()));
        // CCAvenue and mobile money both use the CCAvenue status display, which can colour the
        // text red. Every other provider falls back to the Stripe display.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity))
            showCCAvenuePaymentStatus();
        else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity))
            showCCAvenuePaymentStatus();
        else
            showStripePaymentStatus();




        // Both statuses are compared without regard to case. In either case the fine, the amount
        // collected and the credits rows replace the normal fare view. The status line text
        // depends on which of the two statuses it is.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {
            lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
            txtCancellationFine.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setText(CommonUtils.getSettingsApiModel(
                    appPreferenceManager.getAppSettingsData())
                    .getCurrencySymbol().trim()
                    + " "
                    + df.format(tripDetailsModel.getFine()));

            if (tripStatus.equalsIgnoreCase("cancelled by passenger"))
                txtTripStats.setText(activity.getResources().getString(R.string.you_cancelled_trip_msg));
            else
                txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_absence));

            lnLayoutCancellationAmountCollected
                    .setVisibility(View.VISIBLE);
            txtCancellationAmountCollectedValue
                    .setText(CommonUtils.getSettingsApiModel(
                            appPreferenceManager.getAppSettingsData())
                            .getCurrencySymbol().trim()
                            + " "
                            + df.format(tripDetailsModel.getFinalAmountCollected()));

            // Only the value view is made visible here. The used-credits row itself is shown below
            // only when credits are non-zero.
            txtCancellationUsedCreditsValue.setVisibility(View.VISIBLE);
            if (tripDetailsModel.getTotalTaxAmount() > 0) {
                lnLayoutCancellationTax.setVisibility(View.VISIBLE);
                txtCancellationTaxValue
                        .setText(CommonUtils.getSettingsApiModel(
                                appPreferenceManager.getAppSettingsData())
                                .getCurrencySymbol().trim()
                                + " "
                                + df.format(tripDetailsModel.getTotalTaxAmount()));
            }

            // Zero credits hide the sign and leave the row's visibility unchanged. Negative
            // credits show "+" and positive credits show "-". Each branch shows the amount without
            // its sign, so -3 displays as "+ <symbol> 3".
            if (tripDetailsModel.getUsedCredits() == 0) {
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.INVISIBLE);
                txtCancellationUsedCreditsValue
                        .setText(CommonUtils.getSettingsApiModel(
                                appPreferenceManager.getAppSettingsData())
                                .getCurrencySymbol().trim()
                                + " "
                                + df.format(Math.abs(tripDetailsModel
                                .getUsedCredits())));
            } else if (tripDetailsModel.getUsedCredits() < 0) {
                lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_plus));
                txtCancellationUsedCreditsValue
                        .setText(CommonUtils.getSettingsApiModel(
                                appPreferenceManager.getAppSettingsData())
                                .getCurrencySymbol().trim()
                                + " "
                                + df.format(Math.abs(tripDetailsModel
                                .getUsedCredits())));
            } else {
                lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
                txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_minus));
                txtCancellationUsedCreditsValue
                        .setText(CommonUtils.getSettingsApiModel(
                                appPreferenceManager.getAppSettingsData())
                                .getCurrencySymbol().trim()
                                + " "
                                + df.format(Math.abs(tripDetailsModel
                                .getUsedCredits())));
            }
            // A cancelled trip hides the normal fare stats and the full breakdown, so only the
            // cancellation rows above remain visible.
            txtTripStats.setTextColor(Color.BLACK);
            lnLayoutTripFareStats.setVisibility(View.GONE);
            rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
        }

        // Runs last, and only if every step above completed for this response.
        loadDriverImage(tripDetailsModel.getdPhotoUrl());
    }



    /**
     * method to show payment status in CC Avenue
     */
    private void showCCAvenuePaymentStatus() {
        // Colours the status red when a card payment is still unpaid. The text is shown only when
        // the invoice gives a non-empty status, otherwise the view is removed from the layout.
        if (tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()) {
            txtPaymentStatus.setTextColor(Color.RED);
        }

        if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }

    /**
     * method to show payment status in Stripe
     */
    private void showStripePaymentStatus() {
        // Shows the server's payment status text as given, with no colour change, and hides the
        // view when the status is null or empty.
        if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }

	/**
	 * Method to load driver image
	 *
	 * @param imgUrl
	 */
	private void loadDriverImage(String imgUrl) {

		// The image path from the invoice is relative and is appended to the server base address
		// and project name. An empty path shows the bundled driver placeholder instead.
		String imageFullPath = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
		if (!TextUtils.isEmpty(imgUrl)) {
			imageFullPath = imageFullPath + imgUrl;
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageFullPath));

		} else {
			imgDriver
			.setImageResource(R.drawable.icon_driver_profile_pic);
		}
	}

	private void setMapHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;
		float dpWidth = 35 * scale;
		float dpHeight = 35 * scale;
		Logger.debug("Density Scale---> "+ scale);
		Logger.debug("Scaled Width---> "+ dpWidth);
		Logger.debug("Scaled Height---> "+ dpHeight);

	}

	/**
	 * The rating button is made visible here, and its listener opens the rating screen only once
	 * the invoice has loaded.
	 */
	private void setListeners() {
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		btnRate.setVisibility(View.VISIBLE);
		ibtnDestination.setOnClickListener(new addDestinationLocationListener());
		ibtnPickup.setOnClickListener(new addSourceLocationListener());
	}

	/**
	 * Rate button listener
	 *
	 */
	public class RatingButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Sends the whole invoice to the rating screen as JSON, along with both ids and the
			// trip status. It uses request code 9292, which onActivityResult matches to reload the
			// invoice.
			if(tripInvoiceModel!=null){
				Intent intentRateTrip = new Intent(activity,RateTripActivity.class);
				intentRateTrip.putExtra("tourId",tourId);
				intentRateTrip.putExtra("userTourId",userTourId);
				intentRateTrip.putExtra("IS_FROM_INVOICE", true);
				intentRateTrip.putExtra("trip_status", tripStatus);
				intentRateTrip.putExtra("userTourJson",new Gson().toJson(tripInvoiceModel));
				startActivityForResult(intentRateTrip, 9292);
			}
		}
	}

	/**
	 * AlertDialogListener for invoice api error
	 *
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {
			// finish activity
			finish();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK under code 9292 triggers the reload. Any other result leaves the
		// current invoice on screen.
		super.onActivityResult(requestCode, resultCode, data);
		// reload the invoice after returning from the rating screen
		if (resultCode == RESULT_OK && requestCode == 9292) {
			callTripInvoiceApi();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Re-reads the formatter on each resume, so later formatting uses whatever
        // ApplicationController currently returns.
        formatter= ApplicationController.getNumberFormatter();
	}

	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String output) {
			// Installs the finish-on-OK listener only for this invoice parse and clears it right
			// after. Later parses on the same responseParser, such as the add-place and
			// remove-place responses, then keep this screen open.
			Logger.debug("Invoice response : "+output);
			responseParser
					.setAlertDialogListener(new ApiErrorOkButtonListener());
			tripInvoiceModel = responseParser
					.getTripInvoiceModel(output);
			responseParser.setAlertDialogListener(null);

			// A null model means parsing failed, and the screen is left as it was. The fields are
			// set before setDataInFields because it reads tripStatus and tripDateTime from them.
			if (tripInvoiceModel != null) {
				// updating the database for same.
				TripInvoiceModel.updateInvoice(tourId,
						output);
				totalFare= tripInvoiceModel.getTotal();
				minimumFare= tripInvoiceModel.getMinimumFare();
				tripStatus = tripInvoiceModel.getStatus();
				tripDateTime = tripInvoiceModel.getDateTime();
				setDataInFields(tripInvoiceModel);
			}
		}
	}

	private class onFavDriverClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores taps until the invoice is loaded, because both requests need the driver id
			// from it.
			if (tripInvoiceModel == null) {
				return;
			}
			if (isDriverFav) {
				//already fav
				unmarkFavCall();
			} else {
				// not fav
				markFavCall();
			}

		}
	}

    /**
     * Sends the mark-favourite request for the invoice's driver with a wait message. The label and
     * star change only in MarkFavApiResult after a SUCCESS reply.
     */
    private void markFavCall() {

        ApiCallAsyncTask markDriverFavApiTask = AsyncTaskForRequest
                .markDriverFavApiTask(activity, tripInvoiceModel.getDriverId(),
                        new MarkFavApiResult());
        markDriverFavApiTask
                .setProgressBarMessage(activity.getResources().getString(R.string.wait));
        markDriverFavApiTask.execute(markDriverFavApiTask);
    }

    /**
     * The same as markFavCall but for the unmark request. Its result handler resets the flag,
     * label and star.
     */
    private void unmarkFavCall() {

        ApiCallAsyncTask markDriverFavApiTask = AsyncTaskForRequest
                .unmarkDriverFavApiTask(activity, tripInvoiceModel.getDriverId(),
                        new UnMarkFavApiResult());
        markDriverFavApiTask
                .setProgressBarMessage(activity.getResources().getString(R.string.wait));
        markDriverFavApiTask.execute(markDriverFavApiTask);
    }

    private class MarkFavApiResult implements
            ApiCallAsyncTaskDelegate {


        @Override
        public void apiCallResult(String output) {
            // Parses the reply directly with Gson. Any type other than SUCCESS, compared without
            // case, leaves the favourite state and the views unchanged.
            MessageModel messageModel = new Gson().fromJson(output,
                    MessageModel.class);
            if (messageModel != null) {
                if (messageModel.getType()
                        .equalsIgnoreCase("SUCCESS")) {
                    isDriverFav=true;
                    txtFavDriver.setText(getString(R.string.make_driver_unfav));
                    imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
                }
            }
        }

    }

    private class UnMarkFavApiResult implements
            ApiCallAsyncTaskDelegate {



        @Override
        public void apiCallResult(String output) {
            // On SUCCESS, restores the not-favourite label and the plain star, so the next tap
            // sends a mark request.
            MessageModel messageModel = new Gson().fromJson(output,
                    MessageModel.class);
            if (messageModel != null) {
                if (messageModel.getType()
                        .equalsIgnoreCase("SUCCESS")) {
                    isDriverFav=false;
                    txtFavDriver.setText(getString(R.string.make_driver_favourite));
                    imgFavIcon.setImageResource(R.drawable.star_icon);
                }
            }
        }

    }

    /**
     * Method to load static map image
     *
     * @param url
     */
    private void loadSaticMap(String url) {

        // Like the driver image, the map path is relative to the server base. An empty path shows
        // the bundled default map and its caption text.
        String imageFullPath = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(url)) {
            txtDefaultMap.setVisibility(View.GONE);
            imageFullPath = imageFullPath + url;
            ImageUtils.setPlaceHolderFresco(imgStaticMap);
            imgStaticMap.setImageURI(ImageUtils.setImageUriNetworkUrl(imageFullPath));
        } else {
            txtDefaultMap.setVisibility(View.VISIBLE);
            imgStaticMap.setImageResource(R.drawable.img_default_map);
        }
    }

    /**
     * Forwards the model to the add-place request. The response handler reads the nickname and
     * address from the addLocationModel field, which is the object given to the dialog, not from
     * this argument.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);

    }
    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest
                .addLocationApiTask(activity,
                        new AddLocationApiCallResult(),
                        addLocationModel);
        // A wait message is set for this request; the remove request sends none.
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }


    private class addDestinationLocationListener implements OnClickListener{

        @Override
        public void onClick(View view) {
            // Must be set before any request starts, because the shared add and remove handlers
            // read it to pick the destination row.
            isSource = false;
            // A non-empty id means the place is already a favourite, so the tap removes it;
            // otherwise, once the invoice has loaded, an add dialog is opened prefilled from the
            // trip's destination.
            if(destinationLocationId != null && destinationLocationId.length()>0) {

                deleteLocationsApiCall(destinationLocationId);

            }
            else if (tripInvoiceModel != null) {
                // Prefills the add dialog with the trip's destination address and coordinates, an
                // empty place id and setSource(false). This marks the saved place as a destination
                // for this trip.
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(tripInvoiceModel.getDestinationAddress());
                addLocationModel.setFavouriteLatitude(tripInvoiceModel.getDestinationLatitude());
                addLocationModel.setFavouriteLongitude(tripInvoiceModel.getDestinationLongitude());
                addLocationModel.setFavouritePlaceId("");
                addLocationModel.setSource(false);
                addLocationModel.setTourId(tripInvoiceModel.getTourId());
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity,"ADD",addLocationModel);
                addUpdateLocationDialog.show();
            }
        }

    }

    private class addSourceLocationListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Marks the pickup row as the one the pending add or remove response should update.
            isSource = true;
            if(pickupLocationId != null && pickupLocationId.length()>0) {
                deleteLocationsApiCall(pickupLocationId);
            }
            else if (tripInvoiceModel != null) {
                // Prefills the add dialog with the trip's pickup address and coordinates, an empty
                // place id and setSource(true).
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(tripInvoiceModel.getSourceAddress());
                addLocationModel.setFavouriteLatitude(tripInvoiceModel.getSourceLatitude());
                addLocationModel.setFavouriteLongitude(tripInvoiceModel.getSourceLongitude());
                addLocationModel.setFavouritePlaceId("");
                addLocationModel.setSource(true);
                addLocationModel.setTourId(tripInvoiceModel.getTourId());
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();
            }
        }
    }

    private class AddLocationApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String output) {
            // A null model means the add request failed, and neither row changes. On success the
            // tapped row shows the favourite icon and the nickname in bold over the address, and
            // the new id is stored. Storing the id makes the next tap on that button remove the
            // place.
            AddLocationResponseModel model = responseParser
                    .getAddLocationResponseModel(output);
            if (model != null) {
                if (isSource) {
                    ibtnPickup.setImageResource(R.drawable.icon_fav);
                    txtTripSource.setText(Html.fromHtml("<B>"
                            + addLocationModel
                            .getFavouriteNickname()
                            + "</B>" + "<br>"
                            + addLocationModel
                            .getFavouriteAddress()));
                    Toast.makeText(activity,
                            model.getMessage(), Toast.LENGTH_LONG)
                            .show();
                    pickupLocationId = model.getFavouriteLocationsId();
                } else {
                    ibtnDestination.setImageResource(R.drawable.icon_fav);
                    txtTripDestination
                            .setText(Html
                                    .fromHtml("<B>"
                                            + addLocationModel
                                            .getFavouriteNickname()
                                            + "</B>"
                                            + "<br>"
                                            + addLocationModel
                                            .getFavouriteAddress()));
                    Toast.makeText(activity,
                            model.getMessage(), Toast.LENGTH_LONG)
                            .show();
                    destinationLocationId = model.getFavouriteLocationsId();
                }
            }

        }
    }

    private void deleteLocationsApiCall(String favouriteLocationsId) {

        // Sends the remove request for the given saved-place id. The response is handled by
        // deleteLocationsApiResult, which uses isSource to pick the row.
        ApiCallAsyncTask getCardApiTask = AsyncTaskForRequest
                .removeLocationsApiTask(activity,
                        favouriteLocationsId,
                        new deleteLocationsApiResult());
        getCardApiTask.execute(getCardApiTask);
    }

    /**
     * Inner class for result of remove favourite location api task
     */
    private class deleteLocationsApiResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String output) {
            // On success, shows the first server message. It then resets the tapped row: its id
            // becomes "" so the next tap opens the add dialog, its icon returns to icon_fav_top,
            // and its text drops the nickname. The text is the saved address when the invoice came
            // with a favourite model for that row, otherwise the plain trip address.
            MessageModel messageModel = responseParser
                    .getSuccessModel(output);
            if (messageModel != null) {
                Toast.makeText(activity, messageModel.getMessages()[0],
                        Toast.LENGTH_LONG).show();

                if (isSource) {
                    pickupLocationId = "";
                    ibtnPickup.setImageResource(R.drawable.icon_fav_top);
                    if (tripInvoiceModel.getPickupFavouriteLocationsModel() != null) {
                        txtTripSource.setText(Html.fromHtml(tripInvoiceModel.getPickupFavouriteLocationsModel().getFavouriteAddress()));
                    } else {
                        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
                    }
                } else {
                    destinationLocationId = "";
                    ibtnDestination.setImageResource(R.drawable.icon_fav_top);
                    if (tripInvoiceModel.getDestinationFavouriteLocationsModel() != null) {
                        txtTripDestination.setText(Html.fromHtml(tripInvoiceModel.getDestinationFavouriteLocationsModel().getFavouriteAddress()));
                    } else {
                        txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
                    }

                }
            }
        }
    }

}

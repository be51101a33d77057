/*
 * Shows the driver's invoice for one past trip. onCreate binds the views and reads the trip keys,
 * passenger names and trip status from the launching Intent, then requests the invoice for tourId.
 * TripInvoiceApiCallResult parses the JSON reply into the shared tripInvoiceModel field and hands
 * it to setDataInFields, which fills every row. For the statuses "cancelled by passenger" and
 * "passenger unavailable" it then swaps in a cancellation summary. The rating button forwards that
 * model to the rate-passenger screen, and a RESULT_OK return fetches the invoice again, so the
 * model and views are refreshed.
 */
package com.lanritro.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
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

/**
 * Holds the Intent extras, the view references and the parsed invoice model; tripInvoiceModel
 * stays null until a response parses, and the rating listener checks that before using it.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class JobHistoryInvoiceActivity extends AbstractFragmentActivity {

	/**
	 * Declaration of variables
	 */
	private String tourId;
	// Display number of the trip: it is parsed as an int for the trip id line, so it must be a
	// whole-number string, and it is passed on to the rating screen.
	private String userTourId;
	// Same instance as this, kept as the Context for resources, the API task and new Intents.
	private Activity activity;
	// Replaced by a new task each time callTripInvoiceApi runs, including after a return from the
	// rating screen.
	private ApiCallAsyncTask apiCallAsyncTask;
	// Both come from the Intent; only the first name is shown, and both are copied into the model
	// before it is sent to the rating screen.
	private String passengerFirstName, passengerLastName;
	private TextView txtTripId, txtTripDurationValue, txtTripTotalFareValue;
	private TextView txtTotal, txtTripDistanceValue, txtWaitingTimeValue, txtTripDate;
	private TextView txtDriverName, txtCarType, txtTripStats, txtCarTypeValue;
	private TextView txtTripSource, txtTripDestination, txtDriverAmount, txtDriverAmountValue, txtTotalValue;
	private TextView txtPromoCodeValue, txtPromoCode;
	private TextView txtCredits, txtCreditsValue;
	private TextView txtSurgeFare, txtCancellationFine, txtSurgeFareValue, txtCancellationFineValue;
	private TextView txtBaseFareValue, txtdistanceFareValue, txttimeFareValue, txtMinusSymbol, minimumFareText;
	private TextView txtAmountCollectedValue, txtCancellationUsedCreditsMinusSymbol, txtCancellationUsedCreditsValue;
	private TextView txtCancellationTaxValue, txtCancellationAmountCollectedValue, txtDefaultMap, txtTotalTax, txtTotalTaxValue;
	private TextView txtPaymentStatus, txtFreeDistanceValue;
	private TextView txtWaitingTimeFareValue;
	private SimpleDraweeView imgPassenger;
	private RelativeLayout rltLayoutBilledToCard;
	private LinearLayout lnLayoutTripFareStats;
	// Read with a default of 0 when the Intent lacks them.
	private double sLat, sLng, dLat, dLng;
	// Only minimumFare is assigned in this class, in setDataInFields, where it is stored already
	// rounded to two decimals.
	private double totalFare, minimumFare, discount;
	private ImageView imgMapOverlay;
	private ScrollView scrInvoiceScreen;
	private RelativeLayout rltFareBreakdown;
	private ImageButton ibtnPickup;
	private ImageButton ibtnDestination;
	private LinearLayout lnLayoutSurgePrice;
	private TextView txtSurgePriceValue, txtNoOfPassengerValue;
	private LinearLayout lnLayoutNoOfPassenger, lnLayoutDistance, lnLayoutWaitingTime, lnLayoutFreeDistance;
	private HashMap<Marker, String> markerHasMap;
	// Set from the callback on every response; null when parsing fails, which also disables the
	// rating button's action.
	private TripInvoiceModel tripInvoiceModel;
	// Parsed from a string extra and later formatted as the trip date.
	private Long tripDateTime;
	private SimpleDraweeView imgStaticMap;
	// Normalised to "" when absent so the equalsIgnoreCase checks in setDataInFields can run
	// without a null check.
	private String tripStatus;
	private LinearLayout lnLayoutCancellationCharges, lnLayoutCancellationUsedCredits, lnLayoutCancellationTax,
			lnLayoutCancellationAmountCollected;
	private TextView txtAdjustedAmount, txtAdjustedAmountValue, txtAdjustedAmountSymbolView;
	// Application-wide number formatter, fetched again in onResume.
	private NumberFormat formatter;
	private RelativeLayout rltLayoutCompleteFareBreakdown;
	// Starts as "1" and is overwritten only for car type ids "1" to "5"; any other id keeps the
	// previous value.
	private String carId = "1";
	private LinearLayout lnLayoutCancellationTripDriverAmount;
	private TextView txtCancellationTripDriverAmountValue;

	/**
	 * Lifecycle callback over this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);
		this.activity = JobHistoryInvoiceActivity.this;
		formatter = ApplicationController.getNumberFormatter();
		// Views must be bound before anything writes to them, and initUI also attaches the rating
		// listener.
		initUI();
		// Must run before callTripInvoiceApi, because the request is keyed by tourId and the later
		// UI fill reads userTourId, tripDateTime and tripStatus.
		getValueFromBundle();
		setHeaderTypeface();
		setStatusBar();
		// The views are filled only later, asynchronously, from TripInvoiceApiCallResult.
		callTripInvoiceApi();
	}

	/**
	 * method to get values from bundle
	 */
	private void getValueFromBundle() {
		// Key for the invoice request, the cached invoice update and the rating screen.
		tourId = getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
		// Long.parseLong throws NumberFormatException on a missing or non-numeric extra, so
		// callers must pass the time as a string of digits.
		tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
		tripStatus = getIntent().getStringExtra("trip_status");
		// The string comparisons later treat "" as "not cancelled", so a missing status gives the
		// normal completed-trip layout.
		if (tripStatus == null) {
			tripStatus = "";
		}
		passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
		passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
		// getDoubleExtra returns the given default, 0, for any missing coordinate.
		sLat = getIntent().getDoubleExtra("S_LAT", 0);
		sLng = getIntent().getDoubleExtra("S_LNG", 0);
		dLat = getIntent().getDoubleExtra("D_LAT", 0);
		dLng = getIntent().getDoubleExtra("D_LNG", 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initUI() {
		// The header fields used next (txtHeader, txtNotificationCount, ibtnRight) belong to the
		// base class and are set up by this call.
		super.initUI();
		txtHeader.setText(getResources().getString(R.string.menu_job_history));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.icon_star);
		// INVISIBLE rather than GONE keeps the button's space in the header.
		ibtnRight.setVisibility(View.INVISIBLE);
		// get all the UI references
		txtTripId = (TextView) findViewById(R.id.txt_trip_id);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
		// These rows are forced visible whatever the layout declares; later steps in
		// setDataInFields may hide some of them again.
		txtPromoCode.setVisibility(View.VISIBLE);
		txtPromoCodeValue.setVisibility(View.VISIBLE);
		txtCredits.setVisibility(View.VISIBLE);
		txtCreditsValue.setVisibility(View.VISIBLE);
		txtTotal.setVisibility(View.VISIBLE);
		txtTotalValue.setVisibility(View.VISIBLE);
		txtDriverAmount = (TextView) findViewById(R.id.txt_driver_amount);
		txtDriverAmountValue = (TextView) findViewById(R.id.txt_driver_amount_value);
		txtDriverAmount.setVisibility(View.VISIBLE);
		txtDriverAmountValue.setVisibility(View.VISIBLE);
		lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
		txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
		txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
		txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
		txtCarType = (TextView) findViewById(R.id.txt_car_type);
		imgPassenger = (SimpleDraweeView) findViewById(R.id.img_driver_image);
		scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
		((TextView) findViewById(R.id.txt_driver)).setText(activity.getResources().getString(R.string.passenger));
		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// Hidden for every trip; no shown code makes it visible again.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
		rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
		txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
		minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);
		rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
		imgStaticMap = (SimpleDraweeView) findViewById(R.id.img_static_map);
		txtDefaultMap = (TextView) findViewById(R.id.txt_default_map);
		lnLayoutCancellationUsedCredits = (LinearLayout) findViewById(R.id.ln_layout_cancellation_used_credits);
		lnLayoutCancellationTax = (LinearLayout) findViewById(R.id.ln_layout_cancellation_tax);
		lnLayoutCancellationAmountCollected = (LinearLayout) findViewById(R.id.ln_layout_cancellation_amount_collected);
		txtCancellationUsedCreditsValue = (TextView) findViewById(R.id.txt_cancellation_used_credits_value);
		txtCancellationUsedCreditsMinusSymbol = (TextView) findViewById(R.id.txt_cancellation_used_credits_minus_symbol);
		txtCancellationTaxValue = (TextView) findViewById(R.id.txt_cancellation_tax_value);
		txtCancellationAmountCollectedValue = (TextView) findViewById(R.id.txt_cancellation_amount_collected_value);
		txtTotalTax = (TextView) findViewById(R.id.txt_total_tax);
		txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);

		lnLayoutFreeDistance = (LinearLayout) findViewById(R.id.ln_layout_free_distance);
		txtFreeDistanceValue = (TextView) findViewById(R.id.txt_free_distance_value);
		txtWaitingTimeFareValue = (TextView) findViewById(R.id.txt_waiting_time_fare_value);

		// Default profile picture until setDataInFields loads the passenger photo.
		imgPassenger.setImageResource(R.drawable.img_profile_pic);
		lnLayoutCancellationTripDriverAmount = (LinearLayout) findViewById(R.id.ln_layout_cancellation_trip_driver_amount);
		txtCancellationTripDriverAmountValue = (TextView) findViewById(R.id.txt_cancellation_trip_driver_amount_value);

		ibtnPickup = (ImageButton) findViewById(R.id.ibtn_pickup_fav);
		ibtnDestination = (ImageButton) findViewById(R.id.ibtn_destination_fav);
		lnLayoutSurgePrice = (LinearLayout) findViewById(R.id.ln_layout_surge_price);
		txtSurgePriceValue = (TextView) findViewById(R.id.txt_surge_price_value);
		txtSurgeFare = (TextView) findViewById(R.id.txt_surge_fare);
		txtSurgeFareValue = (TextView) findViewById(R.id.txt_surge_fare_value);
		// The favourite buttons for pickup and destination are not offered on this screen.
		ibtnPickup.setVisibility(View.GONE);
		ibtnDestination.setVisibility(View.GONE);

		lnLayoutNoOfPassenger = (LinearLayout) findViewById(R.id.ln_layout_no_of_passenger);
		lnLayoutDistance = (LinearLayout) findViewById(R.id.ln_layout_distance);
		lnLayoutWaitingTime = (LinearLayout) findViewById(R.id.ln_layout_waitingTime);
		txtNoOfPassengerValue = (TextView) findViewById(R.id.txt_no_of_passenger_value);

		txtAdjustedAmount = (TextView) findViewById(R.id.txt_adjusted_amount);
		txtAdjustedAmountValue = (TextView) findViewById(R.id.txt_adjusted_amount_value);
		txtAdjustedAmountSymbolView = (TextView) findViewById(R.id.txt_adjusted_amount_symbol_view);

		// Relies on btnRate from the base class, which super.initUI has already set up.
		setListeners();
	}

	/**
	 * Method to implementSetListener
	 */
	private void setListeners() {
		// The listener does nothing until an invoice has been parsed.
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		btnRate.setVisibility(View.VISIBLE);
	}

	/* *****************Trip Invoice Related Api's******************* */

	/**
	 * method to call trip invoice api
	 */
	private void callTripInvoiceApi() {
		// The callback object receives the raw JSON; this method is also called from
		// onActivityResult to reload.
		apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, new TripInvoiceApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * method to set data in UI fields
	 */
	private void setDataInFields(TripInvoiceModel tripInvoiceModel) {

		// US symbols with '.' as the decimal separator make the formatted strings parseable by
		// Double.parseDouble further down, whatever the device locale is.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		// Pattern "#" has no grouping and, with at most two fraction digits, drops trailing zeros:
		// 10.0 gives "10", 7.5 gives "7.5", 3.14159 gives "3.14".
		DecimalFormat decimalFormat = new DecimalFormat("#", otherSymbols);

		decimalFormat.setMaximumFractionDigits(2);

		// Ids "1" to "5" choose the car type label and carId; any other id leaves the label as
		// laid out.
		if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
			carId = "1";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
			carId = "2";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
			carId = "3";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("4")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_4));
			carId = "4";
			// Only type "4" also changes the caption, from car type to the service type string.
			txtCarType.setText(activity.getResources().getString(R.string.service_type));
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("5")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_5));
			carId = "5";
		}

		// Ride-share trips hide the distance, waiting-time and free-distance rows and the fare
		// breakdown. The passenger count row appears only when the count parses as an int above 0,
		// and a non-numeric count throws NumberFormatException here.
		if (tripInvoiceModel.isRideShareTour()) {
			lnLayoutFreeDistance.setVisibility(View.GONE);
			lnLayoutWaitingTime.setVisibility(View.GONE);
			lnLayoutDistance.setVisibility(View.GONE);
			rltFareBreakdown.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(tripInvoiceModel.getRideShareNoOfPassenger())) {
				int noOfPassenger = Integer.parseInt(tripInvoiceModel.getRideShareNoOfPassenger());
				if (noOfPassenger > 0) {
					lnLayoutNoOfPassenger.setVisibility(View.VISIBLE);
					txtNoOfPassengerValue.setText("" + tripInvoiceModel.getRideShareNoOfPassenger());
				}
			}
		}

		// An empty map path shows the default map image and label instead.
		loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());
		txtDriverAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
				.getCurrencySymbol().trim() + " " + decimalFormat.format(tripInvoiceModel.getDriverAmount()));
		// Two-line date with a 12-hour clock and an AM/PM marker.
		txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "MM/dd/yyyy, \nhh:mm aa"));
		// userTourId is parsed to an int and formatted by the app formatter, followed by a period.
		txtTripId.setText(
				getResources().getString(R.string.trip_id_msg_driver) + " " + formatter.format(Integer.parseInt(userTourId)) + ".");
		// For the two cancellation statuses the passenger name is blanked and no photo is loaded.
		// The cancellation driver-amount row is shown only when the driver amount is above 0.
		if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {
			if (tripInvoiceModel.getDriverAmount() > 0) {
				lnLayoutCancellationTripDriverAmount.setVisibility(View.VISIBLE);
				txtCancellationTripDriverAmountValue
						.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
								.getCurrencySymbol().trim() + " " + decimalFormat.format(tripInvoiceModel.getDriverAmount()));
			}
			txtDriverName.setText(getString(R.string.blank_space));
		} else {
			// The photo is loaded only when a first name came in the Intent; otherwise the default
			// picture is kept.
			if (!TextUtils.isEmpty(passengerFirstName)) {
				txtDriverName.setText(passengerFirstName);
				loadPassengerImage(tripInvoiceModel.getpPhotoUrl());
			} else {
				txtDriverName.setText(getString(R.string.blank_space));
				imgPassenger.setImageResource(R.drawable.img_profile_pic);
			}
		}

		txtTripSource.setText(tripInvoiceModel.getSourceAddress());
		txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());

		// Any exception in this block, such as a non-numeric distance, is swallowed. The distance
		// rows then keep their layout text, and the free-distance row is not hidden.
		try {

			double distance = Double.parseDouble(tripInvoiceModel.getDistance());
			double distanceUnits = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDistanceUnits();
			// The distance is converted with the settings' unit factor, then rounded to two
			// decimals by formatting and re-parsing: 5.678 becomes "5.68" and then 5.68, before
			// the app formatter renders it.
			distance = CommonUtils.convertDistance(distance, distanceUnits);
			distance = Double.parseDouble(decimalFormat.format(distance));
			txtTripDistanceValue.setText(formatter.format(distance) + " "
					+ CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDistanceType().trim());

			double freeDistance = tripInvoiceModel.getFreeDistance();
			double freeDistanceUnits = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
					.getDistanceUnits();
			freeDistance = CommonUtils.convertDistance(freeDistance, freeDistanceUnits);

			// The free-distance row shows only for a converted value above 0; zero or less hides
			// it.
			if (freeDistance > 0) {
				txtFreeDistanceValue.setText(decimalFormat.format(freeDistance) + " "
						+ CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getDistanceType().trim());
			} else {
				lnLayoutFreeDistance.setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}

		double initialFare = tripInvoiceModel.getInitialFare();
		double bookingFees = tripInvoiceModel.getBookingFees();
		// The displayed base fare combines two model fields: an initial fare of 3 and a booking
		// fee of 1.5 show as "4.5".
		double baseFare = initialFare + bookingFees;

		double distanceFare = tripInvoiceModel.getDistanceFare();
		double timeFare = tripInvoiceModel.getTimeFare();
		double promocodeValue = tripInvoiceModel.getPromoDiscount();
		double creditsValue = tripInvoiceModel.getUsedCredits();
		double fareValue = tripInvoiceModel.getTotal();
		double adjustedAmount = tripInvoiceModel.getFareAdjustedAmount();

		// Debug log of the fare parts, written on each invoice fill.
		Log.d("FareBreakdown", "Initial fare: " + initialFare);
		Log.d("FareBreakdown", "Booking fees: " + bookingFees);
		Log.d("FareBreakdown", "Base fare: " + baseFare);
		Log.d("FareBreakdown", "Distance fare: " + distanceFare);
		Log.d("FareBreakdown", "Time fare: " + timeFare);
		Log.d("FareBreakdown", "Fare: " + fareValue);
		Log.d("FareBreakdown", "Promocode: " + promocodeValue);
		Log.d("FareBreakdown", "Credits: " + creditsValue);

		txtBaseFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(baseFare));
		txtdistanceFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getDistanceFare()));
		txttimeFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getTimeFare()));

		txtPromoCodeValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getPromoDiscount()));
		txtCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(creditsValue));
		// A positive credit shows "-" before the amount. A negative credit shows "+" and the
		// amount negated, so -2.5 is displayed as 2.5. Zero hides the symbol and leaves the amount
		// as 0.
		if (creditsValue > 0) {
			txtMinusSymbol.setText("-");
		} else {
			txtMinusSymbol.setText("+");

			if (creditsValue != 0) {

				txtCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(-1 * creditsValue));

			} else {
				txtMinusSymbol.setVisibility(View.INVISIBLE);
			}

		}

		// Without surge pricing, the surge multiplier row and the surge fare label and value are
		// all hidden.
		if (tripInvoiceModel.isSurgePriceApplied()) {
			txtSurgeFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " " + decimalFormat.format(tripInvoiceModel.getSurgeFare()));

			// The multiplier is inserted into the x_surge string only when the model has one.
			if (tripInvoiceModel.getSurgePrice() != null) {
				txtSurgePriceValue
						.setText(String.format(activity.getString(R.string.x_surge), "" + tripInvoiceModel.getSurgePrice()));
			}

		} else {
			lnLayoutSurgePrice.setVisibility(View.GONE);
			txtSurgeFare.setVisibility(View.GONE);
			txtSurgeFareValue.setVisibility(View.GONE);
		}

		// A zero adjustment hides both views. A negative one shows the minus symbol and the
		// absolute value, so -3 reads as minus and "3"; a positive one hides the symbol.
		if (adjustedAmount != 0) {
			txtAdjustedAmountValue.setVisibility(View.VISIBLE);
			txtAdjustedAmount.setVisibility(View.VISIBLE);

			if (adjustedAmount < 0) {
				txtAdjustedAmountSymbolView.setVisibility(View.VISIBLE);
				txtAdjustedAmountSymbolView.setText(activity.getString(R.string.symbol_minus));
			} else {
				txtAdjustedAmountSymbolView.setVisibility(View.GONE);
			}

			txtAdjustedAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getFareAdjustedAmount())));

		} else {
			txtAdjustedAmountValue.setVisibility(View.GONE);
			txtAdjustedAmount.setVisibility(View.GONE);
		}
		// Same collected amount is shown again in the cancellation section when the trip was
		// cancelled.
		txtAmountCollectedValue
				.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
						+ decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
		// Duration and waiting time are cast to long, so any fraction is dropped before
		// formatting.
		txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getDuration()));
		txtWaitingTimeValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));
		txtTripTotalFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getSubTotal()));
		// Rounded to two decimals through the '.'-separated format, which Double.parseDouble can
		// read back.
		minimumFare = Double.parseDouble(decimalFormat.format(tripInvoiceModel.getMinimumFare()));
		txtTotalValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
				+ decimalFormat.format(tripInvoiceModel.getTotal()));
		txtWaitingTimeFareValue
				.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
						+ decimalFormat.format(tripInvoiceModel.getArrivedWaitingTimeFare()));

		// Tax rows are hidden when the total tax is zero or less.
		if (tripInvoiceModel.getTotalTaxAmount() > 0) {
			txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " " + decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
		} else {
			txtTotalTax.setVisibility(View.GONE);
			txtTotalTaxValue.setVisibility(View.GONE);
		}

		// The CCAvenue and mobile money providers share one status display, which also turns the
		// text red for an unpaid card payment; any other provider uses the plain display.
		if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
			showCCAvenuePaymentStatus();
		} else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
			showCCAvenuePaymentStatus();
		} else {
			showStripePaymentStatus();

		}

		// Runs after the general fill so its values replace earlier ones: the trip total now shows
		// the minimum fare. The fine, collected amount, tax and credits are shown, and the basic
		// fare rows and full breakdown are hidden.
		if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {
			lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " " + decimalFormat.format(tripInvoiceModel.getFine()));
			txtTripTotalFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
					+ " " + decimalFormat.format(tripInvoiceModel.getMinimumFare()));

			// Only "cancelled by passenger" gets the cancellation message; "passenger unavailable"
			// gets the rider-absence charges message.
			if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
				txtTripStats.setText(activity.getResources().getString(R.string.passenger_cancelled_trip_msg));
			} else {
				txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_rider_absence));
			}

			lnLayoutCancellationAmountCollected.setVisibility(View.VISIBLE);
			txtCancellationAmountCollectedValue
					.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
							+ decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
			txtCancellationUsedCreditsValue.setVisibility(View.VISIBLE);

			// The cancellation tax row appears only for a tax above 0.
			if (tripInvoiceModel.getTotalTaxAmount() > 0) {
				lnLayoutCancellationTax.setVisibility(View.VISIBLE);
				txtCancellationTaxValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
			}
			// Zero credits hide the sign and leave the row's visibility unchanged. Negative
			// credits show "+" and positive ones show "-", both with the absolute value, so -4 and
			// 4 each display 4.
			if (tripInvoiceModel.getUsedCredits() == 0) {
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.INVISIBLE);
				txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));

			} else if (tripInvoiceModel.getUsedCredits() < 0) {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_plus));
				txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			} else {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity.getString(R.string.symbol_minus));
				txtCancellationUsedCreditsValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			}

			// The status line is drawn black, and the regular fare rows are hidden so only the
			// cancellation summary remains.
			txtTripStats.setTextColor(Color.BLACK);
			lnLayoutTripFareStats.setVisibility(View.GONE);
			rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);

		}

	}

	/**
	 * method to load passenger image
	 * 
	 * @param photoUrl
	 */
	private void loadPassengerImage(String photoUrl) {
		// The photo path is appended to the server base address and project name; an empty path
		// keeps the default picture.
		if (!TextUtils.isEmpty(photoUrl)) {
			String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
			imageName += photoUrl;
			ImageUtils.setPlaceHolderFresco(imgPassenger);
			imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
		} else {
			imgPassenger.setImageResource(R.drawable.img_profile_pic);
		}
	}

	private void loadSaticMap(String staticMapUrl) {
		// The base address is built first but is used only when a map path is present.
		String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
		if (!TextUtils.isEmpty(staticMapUrl)) {
			txtDefaultMap.setVisibility(View.GONE);
			imageName += staticMapUrl;
			ImageUtils.setPlaceHolderFresco(imgStaticMap);
			imgStaticMap.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
		} else {
			txtDefaultMap.setVisibility(View.VISIBLE);
			imgStaticMap.setImageResource(R.drawable.img_default_map);
		}
	}

	/**
	 * Lifecycle callback over this activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again in case it changed while the screen was in the background; earlier text is
		// not reformatted.
		formatter = ApplicationController.getNumberFormatter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9292: request code of the rate passenger screen
		if (resultCode == Activity.RESULT_OK && requestCode == 9292) {
			callTripInvoiceApi();
		}
	}

	/**
	 * method to navigate to rate passenger screen
	 */
	private class RatingButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks before the first successful response do nothing.
			if (tripInvoiceModel != null) {
				// The Intent names are copied into the model before it is serialised with Gson, so
				// the JSON sent to the rating screen carries them.
				tripInvoiceModel.setpFirstName(passengerFirstName);
				tripInvoiceModel.setpLastName(passengerLastName);
				Intent ratePassengerIntent = new Intent(activity, RatePassengerActivity.class);
				ratePassengerIntent.putExtra("tourId", tourId);
                ratePassengerIntent.putExtra("userTourId", userTourId);
				ratePassengerIntent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
				// 9292 must match the request code checked in onActivityResult.
				startActivityForResult(ratePassengerIntent, 9292);
			}
		}
	}

	/**
	 * Method to show CCAvenue / mobile money payment status
	 */
	private void showCCAvenuePaymentStatus() {
		// The text turns red only for a card payment that is not marked as paid; it is then shown
		// only when the status text is non-empty.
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
	 * Method to show Stripe payment status
	 */
	private void showStripePaymentStatus() {
		// Same visibility rule as the CCAvenue display, but without the red colouring.
		if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
		} else {
			txtPaymentStatus.setVisibility(View.GONE);
		}
	}

	/* ************************API RESULT CALLBACKS***************************** */

	/**
	 * Method to implement trip invoice api callback
	 */
	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Invoice response :" + json);
			// A null parse result is stored as well, which leaves the views as they were and
			// disables the rating button's action.
			tripInvoiceModel = responseParser.getTripInvoiceModel(json);
			if (tripInvoiceModel != null) {
				// Saves the raw JSON for this tourId before filling the views.
				TripInvoiceModel.updateInvoice(tourId, json);
				setDataInFields(tripInvoiceModel);
			}
		}
	}
}

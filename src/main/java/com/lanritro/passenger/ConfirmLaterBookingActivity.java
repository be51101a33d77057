/*
 * Runs the confirmation screen for a ride-later booking: it reads pickup, destination, car type
 * and favourite-location data from the launching intent, fills the views, then starts the
 * prebooking and estimate-fare requests, whose asynchronous responses can arrive in either order.
 * The estimate response drives the shown fare, the promo state, the surge label and whether the
 * date-time picker opens. The confirm button goes through bookCar and genericBookCarAction to a
 * yes/no dialog, then an optional surge dialog, and only then to callBookACarApi, whose response
 * closes the screen with RESULT_OK or shows a business error. Most of the shared state lives in
 * fields: destination coordinates, paymentModeSelected, the two parsed responses and the single
 * twoButtonActionDialog reference that every two-button dialog reuses. Pending-payment screens are
 * reached from the prebooking response or from a booking error, and the provider checks in
 * PaymentGatewayUtils choose which endpoint is called.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.DateTimeDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.ClientTokenModelResponse;
import com.lanritro.model.CreditModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.model.PromoCodeModel;
import com.lanritro.model.PromoCodeResponseModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.socket.SocketHelper;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Confirmation screen for a ride-later booking: shows pickup, destination,
 * estimated fare, promo code and payment mode before booking the car.
 */
public class ConfirmLaterBookingActivity extends AbstractFragmentActivity implements AppConstants {
    /**
     * Holds this activity so that inner listener and API-result classes can pass it as the context
     * for dialogs, toasts and request tasks.
     */
    private Activity activity;
    private TextView txtCarType, txtPickup, txtDestination,
            txtEstimatedCharges, txtEstimatedChargesText, txtPickupValue, txtDestinationValue, txtCarTypeValue, txtPromoCodeValue, txtPromoCodeDiscount, txtPromoCode, txtAddCard;
    private ImageView imgCarType, imgRemovePromoCode;
    private EditText etDateTime;
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    private Button btnConfirm, btnApplyPromoCode;
    private String currencyValue, pickUpPlace;
    private Double pickUpLatitude, pickUpLongitude;
    private EstimateFareResponseModel estimateFareResponseModel;
    private BookACarModel bookACarModel;
    private String carId;
    /**
     * Read from the extras as doubles with a default of 0, so a missing value becomes 0.0 rather
     * than null.
     */
    private Double driverLat = 0.0, driverLng = 0.0;
    private View view;
    private Bundle bundle;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute, bookACarApiCallAsyncTask, apiCallAsyncTaskEstimateFare;
    /**
     * Of these, distanceInMeters, estimateFareWithDiscount and estimateFareWithOutDiscount are
     * filled from the estimate-fare response and feed the shown charges, the wallet check and the
     * booking request; totalFare, distanceInKM and totalFareWithDiscount are only reset before a
     * route request.
     */
    private double distanceInMeters, totalFare,
            totalFareWithDiscount, mPerMinute, mInitialFare, mPerKm,
            mBookingFee, mDiscount, mCancellationCharges,
            mMinimumFare, mFreeDistance, distanceInMts, distanceInKM,
            estimateFareWithOutDiscount, estimateFareWithDiscount,
            estimateChargesWithoutPromo;
    private double durationInMinute;
    /**
     * Promo discount from the estimate response; it is shown rounded to a whole number, sent as
     * the booking's promo discount, and set back to 0 when the promo is removed.
     */
    private double discountAmount = 0.0;
    private boolean isFixedFare = false;
    private LinearLayout lnLayoutDestination;
    private Double currentLat, currentLong;
    private RadioButton rbtnCard, rbtnCash, rbtnWallet;
    /**
     * A destination coordinate of 0.0 means no destination: callEstimateFareApi sends empty
     * destination strings when both are 0.0, and isValidDestination rejects the destination when
     * either one is 0.0.
     */
    private Double destinationLat = 0.0;
    private Double destinationLong = 0.0;
    private AppSettingsModel appSettingsModel;
    private String promoCodeValue;
    private ClientTokenModelResponse clientTokenModelResponse;
    private ApiCallAsyncTask tokenApiCallAsyncTask;
    private String nonce = "";
    private boolean isOldCard = true;
    /**
     * Remembers which row the add-favourite dialog was opened for, because
     * AddLocationApiCallResult runs later and uses this flag to decide whether the pickup or the
     * destination row gets the returned id.
     */
    private boolean isSource = true;
    private TextView txtSurgePrice;
    /**
     * Flag for checking if payment is paid or not.
     */
    private boolean isPaymentPaid;
    private TwoButtonActionDialog twoButtonActionDialog;
    private CardDetailsModel cardDetailsModel;
    private CardDetailsModel preBookingCardDetailsModel;
    /**
     * Null until PrebookingApiCallResult parses a response; AddCardListener and the card display
     * in the estimate callback both do nothing while it is still null.
     */
    private PreBookingResponseModel prebookingResponseModel;
    private String cardNumber, cardCVV, validTillMonth, validTillYear;
    private String stripeToken;
    private Double receiverLat, receiverLng;
    private String destinationAddress, promoCodeId;
    /**
     * 1 is cash, 2 is card and 3 is wallet, as set by onCashFlowSelected, setUIForCardSelected and
     * the wallet radio listener; genericBookCarAction sends it as the payment type.
     */
    private int paymentModeSelected;
    private TextView txtCardNumber, txtEditCard, txtWalletBalance;
    /**
     * Rounded balance from preferences; in wallet mode genericBookCarAction compares it with
     * estimateFareWithDiscount before it allows a booking.
     */
    private double walletBalance;
    private RelativeLayout rltPromoCodeApplied, rltApplyPromoCode;
    /**
     * dateTimeVal holds the server form of the chosen pickup time set by setDateTime; while it is
     * empty, genericBookCarAction refuses to book.
     */
    private String dateTimeVal, destinationPlace;
    /**
     * A non-empty pickupLocationId or destinationLocationId marks that row as a saved favourite,
     * so the next tap on its label removes the favourite instead of adding one.
     */
    private String pickLocationJson, destLocationJson,
            pickupLocationId, destinationLocationId;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private AddLocationModel addLocationModel;
    private PromoCodeModel promoCodeModel;
    /**
     * Copied from each estimate response; RemovePromoCodeClickListener clears it locally, and
     * genericBookCarAction sends it with the booking.
     */
    private boolean isPromoCodeApplied;
    private View viewEditCard;
    private EditText etPromoCode;
    private PromoCodeResponseModel promoCodeResponseModel;

    /**
     * The order of calls matters: the views must exist before onCashFlowSelected and setListeners
     * touch them, the extras must be read before setData and the two requests use carId and the
     * coordinates, and setData runs after the cash defaults so that its provider check can hide
     * the card controls again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_later_booking);
        this.activity = this;
        // US symbols fix the decimal separator to a dot whatever the device locale, so 3.5 formats
        // as 3.50 and never 3,50.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        // onResume fetches this formatter again, so the activity uses whatever
        // ApplicationController returns at that point.
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        onCashFlowSelected();
        setListeners();
        getIntentData();
        setData();
        setStatusBar();
        callPrebookingApi();
        callEstimateFareApi();
    }

    /**
     * Each clickable view gets its own listener instance; every listener reads the activity fields
     * when it runs, not when it is attached.
     */
    private void setListeners() {
        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());
        btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
        imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
        rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
        rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
        rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
        txtEditCard.setOnClickListener(new AddCardListener());
        txtAddCard.setOnClickListener(new AddCardListener());
        etDateTime.setOnClickListener(new dateTimeInputListener());
        txtPickup.setOnClickListener(new addSourceLocationListener());
        // A second setOnClickListener replaces the first, so a tap on txtDestination toggles the
        // destination favourite, while the layout and the value view still open destination
        // selection.
        txtDestination.setOnClickListener(new addDestinationLocationListener());
    }

    /**
     * Fills the views from the extras read by getIntentData; favourite JSON, when present,
     * overrides the plain pickup or destination text with a bold nickname above the address and
     * records the favourite id.
     */
    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);
        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }
        // With either of these two providers the card controls stay hidden and unclickable, even
        // though setUIForCardSelected later makes them clickable again.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
                || PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }
        // A null or empty stored balance gives 0.0; any other stored value must be numeric,
        // because Double.parseDouble throws on text it cannot parse.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        } else {
            walletBalance = 0.0;
        }
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }
        if (destLocationJson != null && destLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawables(getResources().getDrawable(R.drawable.icon_fav),
                    null, null, null);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }
        // The currency symbol comes from the stored app settings JSON and is trimmed before a
        // single space and the rounded balance are appended.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " +
                CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Builds the estimate request from the current promo text, carId and coordinates;
     * EstimateFareApiCallResult handles the reply. It is called on start, after a new destination
     * and when a promo code is applied, and each call replaces the stored task reference.
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        // A blank or whitespace-only promo field is sent as an empty string, so the server prices
        // the ride without a promo.
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
        // Both coordinates must be 0.0 to send empty strings; for example, when no destination was
        // picked before opening this screen, the request carries only the pickup point.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("");
            estimateFareRequestModel.setdLongitude("");
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
        }
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(
                estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Makes cash the default payment mode and hides every card and wallet view, so that the later
     * payment-mode handlers start from a known state.
     */
    private void onCashFlowSelected() {
        paymentModeSelected = 1;
        rbtnCash.setChecked(true);
        rbtnCard.setChecked(false);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(false);
        txtEditCard.setClickable(false);
        txtAddCard.setVisibility(View.GONE);
        txtEditCard.setVisibility(View.GONE);
        viewEditCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtWalletBalance.setVisibility(View.GONE);
    }

    /**
     * The extras bundle must be present, and the pickup and destination coordinate extras must be
     * numeric strings, because Double.valueOf throws on null or on text it cannot parse.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
        // Unlike the pickup and destination values, these are stored as doubles, so the missing
        // case falls back to 0.
        driverLat = bundle.getDouble("driverLocationLat", 0);
        driverLng = bundle.getDouble("driverLocationLng", 0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
    }

    /**
     * The base class initUI runs first; txtHeader, txtNotificationCount and typefaceRegularRound
     * are not declared here and come from the base class.
     */
    @Override
    public void initUI() {
        super.initUI();
        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtPickup = (TextView) findViewById(R.id.txt_pickup);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtDestination = (TextView) findViewById(R.id.txt_destination);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtEstimatedChargesText = (TextView) findViewById(R.id.txt_approx_fare_msg);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        etDateTime = (EditText) findViewById(R.id.et_date_time_value);
        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        txtWalletBalance.setVisibility(View.GONE);
        viewEditCard = findViewById(R.id.view_line_below_edit);
        viewEditCard.setVisibility(View.GONE);
        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);
        rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
        rltPromoCodeApplied.setVisibility(View.GONE);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtPromoCodeDiscount = (TextView) findViewById(R.id.txt_promo_code_discount);
        imgRemovePromoCode = (ImageView) findViewById(R.id.img_remove_promo_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);
        txtAddCard = (TextView) findViewById(R.id.txt_add_card);
        txtCardNumber = (TextView) findViewById(R.id.txt_card_number);
        txtCardNumber.setVisibility(View.GONE);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);
        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        // The charges stay hidden until an estimate with a positive fare arrives, so no stale or
        // zero fare is ever displayed.
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnApplyPromoCode.setTypeface(typefaceRegularRound, Typeface.BOLD);

    }

    /*
     * Sets the destination location
     */
    public void setDestination(Double lat, Double lng, String address) {
        destinationLat = lat;
        destinationLong = lng;
        destinationAddress = address;
        // Picking the same address as the pickup is rejected by plain string equality. The
        // destination fields are updated first, then cleared on rejection, and no estimate is
        // requested.
        if (pickUpPlace != null && pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            txtDestinationValue.setText("");
            destinationLat = 0.0;
            destinationLong = 0.0;
            destinationAddress = "";
        } else {
            txtDestinationValue.setText(destinationAddress);
            // An accepted destination asks for a fresh estimate with the current promo text, which
            // redraws the charges and the promo state.
            callEstimateFareApi();
        }
    }

    /**
     * Resets the route totals and requests the distance between the pickup and the stored
     * destination; durationInMinute must be reset here, because RouteCalculateApiCallResult adds
     * to it instead of assigning it.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        totalFare = 0;
        distanceInKM = 0;
        totalFare = 0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /*
     * Calls the route calculate API
     *
     * @param calcRouteSrcLat: source latitude
     *
     * @param calcRouteSrcLng: source longitude
     *
     * @param calcRouteDestLat: destination latitude
     *
     * @param calcRouteDestLng: destination longitude
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
                                Double calcRouteDestLat, Double calcRouteDestLng) {
        // Totals are cleared before the asynchronous request starts, so a failed or slow reply
        // never leaves the previous route's figures mixed with the new one; durationInMinute is
        // not cleared here.
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat,
                calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity,
                new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Shows the fare without any discount, as used after a promo is removed; a fare of zero or
     * less hides both charge views instead of showing a zero amount.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " +
                    CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Booking the car for schedule booking
     */
    private void bookCar() {
        // The first provider check that matches wins; if none of the three providers is
        // configured, a tap on confirm does nothing.
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            MobileMoneyBookCarAction();
        }
    }

    private void StripeBookCarAction() {
        // Only this provider path makes a stored card mandatory for card payments; the payment
        // gateway id sent with the booking is 1 here, 2 and 3 on the other two paths.
        genericBookCarAction(true, 1);
    }

    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, 2);
    }

    private void MobileMoneyBookCarAction() {
        genericBookCarAction(false, 3);
    }

    /**
     * Validates in a fixed order and stops at the first failure: missing card, missing time,
     * invalid destination, then too little wallet credit. On success it only builds bookACarModel
     * and opens the confirmation dialog; the booking request itself is sent from okListener or
     * ConfirmAfterSurgeClickListener.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
        // The add-card prompt appears only when a card is mandatory, card mode (2) is selected and
        // no card number is stored; its OK button opens the card screen through AddCardListener.
        if (isCardMandatory && (paymentModeSelected == 2) && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel),
                    new AddCardListener(), new cancelDialogListener());
        } else if (TextUtils.isEmpty(dateTimeVal)) {
            displayToastMessage(getString(R.string.enter_time));
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if ((paymentModeSelected == 3) && (walletBalance < estimateFareWithDiscount)) {
            displayToastMessage(getString(R.string.low_credit_wallet_msg));
        } else {
            bookACarModel = new BookACarModel();
            // Marks the request as a scheduled ride and sends the server form of the chosen time,
            // not the text shown in etDateTime.
            bookACarModel.setRideLater(true);
            bookACarModel.setRideLaterPickupTimeLogs(dateTimeVal);
            bookACarModel.setPaymentGatewayId(paymentGatewayId);
            Logger.debug("source lat and long" + pickUpLatitude + " " + pickUpLongitude + " " + destinationLat + " " + destinationLong);
            bookACarModel.setCarTypeId(carId);
            bookACarModel.setSourceAddress(pickUpPlace);
            bookACarModel.setsLatitude("" + pickUpLatitude);
            bookACarModel.setsLongitude("" + pickUpLongitude);
            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude("" + destinationLat);
            bookACarModel.setdLongitude("" + destinationLong);
            bookACarModel.setPaymentType(paymentModeSelected);
            // Promo fields are sent only when the last estimate carried a promo id; after the
            // promo is removed the id check still passes, but the removal has set promoCodeId to
            // null, isPromoCodeApplied to false and discountAmount to 0, and those are the values
            // sent.
            if (estimateFareResponseModel != null) {
                if (estimateFareResponseModel.getPromoCodeId() != null) {
                    bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                    bookACarModel.setPromoCodeId(promoCodeId);
                    bookACarModel.setPromoDiscount(discountAmount);
                }
            }

            // Surge fields are copied only when the estimate carries a non-empty surge id, so a
            // booking without surge leaves them at the model's defaults.
            if (estimateFareResponseModel != null) {
                if (estimateFareResponseModel.getSurgePriceId() != null &&
                        !TextUtils.isEmpty(estimateFareResponseModel.getSurgePriceId())) {
                    bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
                    bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                    bookACarModel.setSurgePrice(estimateFareResponseModel.getSurgePrice());
                }
            }

            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);

            // If formatting throws, the exception is swallowed: the charges or the distance may
            // stay unset, and distance stays empty, so an empty trip distance is stored.
            String distance = "";
            try {
                // Charges are sent as the undiscounted estimate with two decimal places; the
                // discount travels separately through the promo fields.
                bookACarModel.setCharges(String.valueOf("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount)));
                distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                bookACarModel.setDistance(String.valueOf(distance));
            } catch (Exception e) {
            }
            appPreferenceManager.setTripDistance("" + distance);
            // Opens the yes/no confirmation dialog and makes it non-cancelable, so only its
            // buttons can close it.
            showDialog(false);
        }
    }

    /**
     * Starts the booking request, then initialises the socket helper; BookACarApiResult
     * disconnects that socket again on a business error.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity,
                new BookACarApiResult(), true);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * Shows the applied promo row instead of the input row and labels the discount; it needs
     * promoCodeModel and estimateFareResponseModel, which the estimate callback sets before it
     * calls here.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeValue);
        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        // The pattern "0" drops the fraction using DecimalFormat's default half-even rounding, so
        // 12.6 shows as 13 and 12.5 as 12.
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);
        // Mode "2" shows the discount as a currency amount; every other mode shows it as a
        // percentage, for example a discount of 15.0 shows as 15% followed by the discount label.
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo + " " +
                    activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText((Integer.parseInt(amountPromo)) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * Shows the discounted fare and the surge label. A positive estimateFareWithOutDiscount can
     * only come from a parsed estimate, so estimateFareResponseModel is set whenever the else
     * branch runs.
     */
    private void setChargesToTextView() {

        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            // The surge label is hidden first and shown only when surge is applied and its
            // multiplier is above 1; for example 1.5 is shown and 1.0 is not.
            txtSurgePrice.setVisibility(View.GONE);
            if (estimateFareResponseModel.isSurgePriceApplied() && (estimateFareResponseModel.getSurgePrice() != null)
                    && (estimateFareResponseModel.getSurgePrice() > 1)) {
                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()));
            }
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " +
                    CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Shows a one-button info dialog; the action string is handed to CommonInfoDialog together
     * with a DialogDelegate, whose setCommunication starts a pending-payment fetch when the value
     * is "pending payment".
     */
    private void showDialog(final String message, final String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok),
                message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Stores the dialog in twoButtonActionDialog so that dismissDialog and the cancel listeners
     * can close it; opening another two-button dialog replaces the reference, and only the latest
     * one stays reachable.
     */
    private void showActionDialog(final String message, boolean cancelable,
                                  String okMsg, String cancelMsg, View.OnClickListener okListener,
                                  View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message,
                okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * Calls the pending payment API.
     */
    public void callPendingPaymentApiTask() {
        // Shows a progress bar while the request runs; PendingPaymentApiCallResult decides whether
        // to leave this screen.
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
                    .getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A reply that contains an HTML page head is treated as a server error, and only a
            // generic toast is shown.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                return;
            }

            PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(result);

            // Both the pending details and the provider details must be present; otherwise a
            // generic error toast is shown.
            if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null
                    && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {

                // A tour id that is empty or "-1" leaves the user on this screen with no message.
                if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                        && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                    goToPendingPayment(result);
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Goes to pending payment activity.
     *
     * @param result The value of result.
     */
    private void goToPendingPayment(String result) {
        // This activity is taken out of ApplicationController.activityStack before
        // clearActivityStack runs, and the raw response string, not the parsed model, is forwarded
        // to the next screen.
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);

    }

    /**
     * Reacts only to the value "pending payment"; the configured provider chooses the pending
     * endpoint, and with any other provider nothing happens.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String value) {
            if (value.equals("pending payment")) {
                if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                    callMobileMoneyPendingPaymentApiTask();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. Request code 1234 matches DestinationSelectListener
        // and 9191 matches AddCardListener.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1234:
                    // This branch reads data without a null check; missing coordinates default to
                    // 0, and isValidDestination then rejects the destination.
                    setDestination(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0),
                            data.getStringExtra("ADDRESS"));
                    break;
                case 9191:
                    if (data != null) {
                        // The card extras are stored in fields first, because callAddCardApi
                        // builds its request from cardNumber and stripeToken.
                        if (data.hasExtra("CARD_NUMBER")) {
                            cardDetailsModel = new CardDetailsModel();
                            cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                            cardDetailsModel.setCardType("");
                            cardNumber = data.getStringExtra("CARD_NUMBER");
                            validTillMonth = data.getStringExtra("MONTH");
                            validTillYear = data.getStringExtra("YEAR");
                            cardCVV = data.getStringExtra("CVV");
                            stripeToken = data.getStringExtra("TOKEN");
                            callAddCardApi();
                            // Card mode is selected as soon as the card screen returns, before the
                            // add-card response arrives.
                            paymentModeSelected = 2;
                        }
                    }
                    break;
                case 22222:
                    // Refreshes the credit balance through CreditApiResult.
                    creditApiCall();
                    break;
            }
        }
    }

    /**
     * Sends only the card number and the token to the server; cardNumber and stripeToken must
     * already be set by onActivityResult, or null values are sent.
     */
    public void callAddCardApi() {
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest
                .addCardDetailsToServerApiTask(cardDetailsModel, activity,
                        new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Response: " + result);
            MessageModel successModel = responseParser.getSuccessModel(result);
            // A success type is matched case-insensitively; any other type or a null model leaves
            // the card views unchanged, with no message.
            if (successModel != null && successModel.getType().equalsIgnoreCase("Success")) {
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                // The raw number is saved as both the card number and the formatted card number,
                // and the card type is cleared.
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);

                /**
                 * Only the last message is shown, without its trailing comma.
                 */
                String message = "";
                for (String msg : successModel.getMessages()) {
                    message = msg + ",";
                }
                // With no messages, message stays empty, lastIndexOf returns -1 and the dialog
                // shows empty text.
                if (message.lastIndexOf(',') != -1) {
                    message = message.substring(0, message.lastIndexOf(','));
                }
                showDialog(message, "", true);
            }
        }
    }

    /**
     * Calling credit balance API
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Credit balance API Response to get the latest amount of balance
     */
    private class CreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                Intent intent = new Intent();
                // Receivers get the update only if their intent filter uses this exact action
                // string.
                intent.setAction("com.lanritro.driver.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Keeps two forms of the chosen time: the display text goes into etDateTime, and the server
     * form goes into dateTimeVal, which is what genericBookCarAction checks and sends.
     */
    public void setDateTime(String dateTime, String datetimeServer) {
        etDateTime.setText(dateTime);
        dateTimeVal = datetimeServer;
    }

    /**
     * The parameter only sets cancelability; genericBookCarAction passes false, so the booking
     * confirmation can be answered only through yes or no.
     */
    private void showDialog(boolean isCardAdded) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity,
                activity.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.confirm_booking_msg),
                new okListener(), new cancelDialogListener());
        twoButtonActionDialog.setCancelable(isCardAdded);
        twoButtonActionDialog.show();
    }

    /**
     * Closes the current two-button dialog if one is showing; it is safe to call when none was
     * ever opened.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Setting the car type selected by the passenger
     *
     * @param carId of the car
     */
    private void setCarTypes(String carId) {
        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
            txtCarType.setText(getString(R.string.service_type));
        } else if (carId.trim().equals("5")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_5);
            txtCarTypeValue.setText(getString(R.string.cartype_5));
        }
    }

    /**
     * Started in onCreate alongside the estimate request; PrebookingApiCallResult stores the
     * response that the card flows depend on.
     */
    public void callPrebookingApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity,
                new PrebookingApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Prebooking response :"+result);
            // An HTML error page aborts with a toast, and prebookingResponseModel keeps its
            // previous value.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            prebookingResponseModel = responseParser.getPreBookingResponseModel(result);

            // Three outcomes: no parsed model does nothing, an unpaid state sends the user to the
            // provider's pending-payment flow, and a paid state syncs the stored card with the
            // response.
            if (prebookingResponseModel == null) {
                Logger.debug("Returning back as prebooking not called");
            } else if (!prebookingResponseModel.isPaymentPaid()) {
                if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                    callMobileMoneyPendingPaymentApiTask();
                }
            } else {
                // The stored card is replaced by the response's card, or cleared when the response
                // reports no card, so later checks for a stored card number follow the server.
                if (prebookingResponseModel.isCardAvailable()) {
                    String cardNumber = prebookingResponseModel.getCardNumber();
                    String cardType = prebookingResponseModel.getCardType();
                    txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                    setCardDetailsInPreference(cardNumber, cardType);
                } else {
                    resetCardDetailsFromprefernce();
                }
            }
        }
    }

    /**
     * The same number is saved as both the raw and the formatted card number.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Empties every stored card value and marks no card as available, so genericBookCarAction
     * prompts for a card in card mode.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    /**
     * On a usable reply, AppSettingsApiResult stores the settings and switches the screen to card
     * payment.
     */
    private void callAppSettingsApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .callAppSettingsApiTask(this, new AppSettingsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class AppSettingsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                appSettingsModel = responseParser.getAppSettingsModel(result);
                Logger.debug("json" + result);
                if (appSettingsModel != null) {
                    appPreferenceManager.setAppSettingsData(result);
                    setUIForCardSelected();

                }
            }
        }
    }

    /**
     * Sets card mode (2). Card views are rearranged only for the provider checked here; with any
     * other provider they keep their current visibility. INVISIBLE keeps each view's space in the
     * layout, while GONE removes it.
     */
    void setUIForCardSelected() {
        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            // A stored card number shows the masked number with edit controls; no stored number
            // shows only the add-card link.
            if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
                txtCardNumber.setVisibility(View.VISIBLE);
                txtEditCard.setVisibility(View.VISIBLE);
                viewEditCard.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.INVISIBLE);
            } else {
                txtAddCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.INVISIBLE);
                txtEditCard.setVisibility(View.INVISIBLE);
                viewEditCard.setVisibility(View.INVISIBLE);
                Logger.debug("Scrolling view ");
            }
        }
    }

    /*
     * Checks whether destination provided is valid or not
     */
    private boolean isValidDestination() {
        return ((destinationAddress == null
                || destinationAddress.equalsIgnoreCase("")
                || destinationAddress
                .equalsIgnoreCase(getString(R.string.not_defined))
                || destinationAddress
                .equalsIgnoreCase(getString(R.string.unknown_location)) || destinationLat == 0.0 || destinationLong == 0.0) ? false
                : true);
    }


    /**
     * The date-time dialog is built from the estimate response, so taps do nothing until an
     * estimate has been parsed.
     */
    private class dateTimeInputListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (estimateFareResponseModel != null) {
                DateTimeDialog dateTimeDialog = new DateTimeDialog(activity, estimateFareResponseModel);
                dateTimeDialog.show();
            }
        }
    }


    /**
     * Toggles the pickup favourite: a stored favourite id starts a removal, otherwise an add
     * dialog opens prefilled with the pickup address and coordinates and an empty place id.
     */
    private class addSourceLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (pickupLocationId != null && pickupLocationId.length() > 0) {
                deleteLocationsApiCall(pickupLocationId, "source");
            } else {
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(pickUpPlace);
                addLocationModel.setFavouriteLatitude(pickUpLatitude);
                addLocationModel.setFavouriteLongitude(pickUpLongitude);
                addLocationModel.setFavouritePlaceId("");
                isSource = true;
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();
            }
        }
    }

    private class addDestinationLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A destination favourite needs a valid destination first; otherwise only a toast is
            // shown.
            if (!isValidDestination()) {
                CommonUtils.showToast(activity, getString(R.string.please_select_destination_location));
            } else if (destinationLocationId != null && destinationLocationId.length() > 0) {
                deleteLocationsApiCall(destinationLocationId, "destination");
            } else {
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(destinationAddress);
                addLocationModel.setFavouriteLatitude(destinationLat);
                addLocationModel.setFavouriteLongitude(destinationLong);
                addLocationModel.setFavouritePlaceId("");
                isSource = false;
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();
            }
        }
    }

    /**
     * Public entry for sending a filled favourite; AddLocationApiCallResult later reads the
     * nickname and address from the addLocationModel field, not from this argument.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.
                addLocationApiTask(activity,
                        new AddLocationApiCallResult(), addLocationModel);
        // The progress bar shows the wait text while the favourite is saved.
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(result);
            // On a parsed reply the row chosen by isSource gets the favourite icon, the bold
            // nickname above the address, the server message and the new id, so the next tap on
            // that row removes it.
            if (addLocationResponseModel != null) {
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" +
                            addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }
            }
        }
    }

    /**
     * The action tag tells deleteLocationsApiResult which row to restore: "source" restores
     * pickup, and any other value restores destination.
     */
    private void deleteLocationsApiCall(String locationId, String action) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.
                removeLocationsApiTask(activity, locationId, new deleteLocationsApiResult(action));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        String action = "";

        deleteLocationsApiResult(String action) {
            this.action = action;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // Only the first server message is shown, so the reply must carry at least one
                // message.
                Toast.makeText(activity, messageModel.getMessages()[0], Toast.LENGTH_LONG).show();
                if (action.equalsIgnoreCase("source")) {
                    // Clearing the id turns the row back into a non-favourite; the plain address
                    // is restored in place of the nickname markup.
                    pickupLocationId = "";
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtPickupValue.setText(pickUpPlace);
                } else {
                    destinationLocationId = "";
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtDestinationValue.setText(destinationAddress);
                }
            }
        }
    }

    /**
     * Opens destination selection centred on the passenger's last known position, and also passes
     * the pickup so the next screen has it; the result returns through request code 1234.
     */
    private class DestinationSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, SelectDestinationActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            // Only the latitude is checked; when it is null both coordinates become 0 so the
            // extras are never null.
            if (currentLat == null) {
                currentLong = (double) 0;
                currentLat = (double) 0;
            }
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("IS_FROM_FARE_CALCULATOR", false);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i, 1234);

        }
    }

    private class rbtnCashOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCashFlowSelected();
        }
    }

    private class rbtnCardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setUIForCardSelected();
        }
    }

    private class rbtnWalletOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Wallet mode (3) hides all card views and shows the balance; the balance check
            // happens only when the booking is confirmed.
            paymentModeSelected = 3;
            rbtnCash.setChecked(false);
            rbtnCard.setChecked(false);
            rbtnWallet.setChecked(true);
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
            viewEditCard.setVisibility(View.GONE);
            txtCardNumber.setVisibility(View.GONE);
            txtWalletBalance.setVisibility(View.VISIBLE);
        }
    }

    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The card screen opens only after a prebooking response with a publishable key has
            // arrived; any open two-button dialog, such as the add-card prompt, is closed first.
            if (prebookingResponseModel != null) {
                if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                    twoButtonActionDialog.dismiss();
                }

                if (prebookingResponseModel.getPkKey() != null) {
                    Intent intent = new Intent(activity, AddStripeCardActivity.class);
                    intent.putExtra("ISCARD", true);
                    intent.putExtra("cardNumber", prebookingResponseModel.getCardNumber());
                    intent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
                    // The card screen returns through request code 9191, which onActivityResult
                    // turns into an add-card request.
                    startActivityForResult(intent, 9191);
                }
            }
        }
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Estimate fare response Json" + result);
            if (result != null) {
                // An HTML error page shows a generic toast and leaves the previous estimate and
                // views unchanged.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    responseParser.setToShowErrorDialog(true);
                    // A non-empty location-service message means the trip cannot be priced: the
                    // message is shown, the destination text and charges are cleared, and the
                    // coordinates are reset to 0.0 so isValidDestination fails even though
                    // destinationAddress is kept.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;
                    } else {
                        // Every later fare, promo and surge display reads the fields copied here,
                        // so a null parse leaves the previous estimate in place.
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(result);
                        if (estimateFareResponseModel != null) {
                            isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                            promoCodeId = estimateFareResponseModel.getPromoCodeId();
                            currencyValue = estimateFareResponseModel.getCurrency();
                            distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                            estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                            estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                            promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                            // Discount and code are taken only when the reply includes a promo
                            // model; otherwise the previous values stay.
                            if (promoCodeModel != null) {
                                discountAmount = promoCodeModel.getDiscount();
                                promoCodeValue = promoCodeModel.getPromoCode();
                            }
                            if (estimateFareResponseModel.isCardAvailable()) {
                                // This reads the card from the prebooking response, not from the
                                // estimate, so it is skipped until the prebooking call has
                                // stored a response.
                                if (prebookingResponseModel != null) {
                                    String cardNumber = prebookingResponseModel.getCardNumber();
                                    String cardType = prebookingResponseModel.getCardType();
                                    txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                                    setCardDetailsInPreference(cardNumber, cardType);
                                }
                            } else {
                                resetCardDetailsFromprefernce();
                            }
                            // Three cases: an applied promo shows the promo row and discounted
                            // fare; a typed code the server did not apply shows an invalid-code
                            // toast, clears the field and leaves the charges as they were; with no
                            // code typed, the plain charges are shown.
                            if (isPromoCodeApplied) {
                                applyPromocode();
                            } else if ((isPromoCodeApplied == false) && (TextUtils.isEmpty(etPromoCode.getText().toString()) == false)) {
                                displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                                etPromoCode.setText("");
                            } else {
                                setChargesToTextView();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Confirms the booking after the yes/no dialog; a surge multiplier above 1 needs a second,
     * non-cancelable confirmation, and a multiplier of 1 or below books at once.
     */
    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismissDialog();
            if (estimateFareResponseModel.isSurgePriceApplied() &&
                    (estimateFareResponseModel.getSurgePrice() > 1)) {

                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied),
                        "" + estimateFareResponseModel.getSurgePrice()), false,
                        activity.getString(R.string.yes), activity.getString(R.string.no),
                        new ConfirmAfterSurgeClickListener(), new ConfirmAfterSurgeCancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }

    /**
     * Closes the current two-button dialog without any other change, so the screen stays ready for
     * another attempt.
     */
    private class cancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All validation and dialogs start from bookCar; no request is sent directly from this
            // tap.
            bookCar();
        }
    }


    private class ConfirmAfterSurgeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The surge dialog is closed before the booking request starts.
            dismissDialog();
            callBookACarApi();
        }
    }

    private class ConfirmAfterSurgeCancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Declining surge closes the whole screen, but only when the dialog is still showing.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    private class rechargeNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    private class ApplyPromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A promo needs a valid destination, because the server validates it against a priced
            // trip; a blank or whitespace-only code shows a prompt instead.
            if (!isValidDestination()) {
                displayToastMessage(getString(R.string.select_destination_promocode));
            } else if ((etPromoCode.getText() != null) && (!etPromoCode.getText().toString().trim().equals(""))) {
                // The promo is checked by asking for a new estimate with the typed code;
                // EstimateFareApiCallResult then applies it or rejects it.
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }

    }

    private class RemovePromoCodeClickListener implements View.OnClickListener {

        /**
         * Removes the promo locally without contacting the server: the input row returns, the
         * promo state is reset, and the undiscounted fare is shown; the surge label keeps its
         * state.
         */
        @Override
        public void onClick(View v) {
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeId = null;
            promoCodeValue = null;
            isPromoCodeApplied = false;
            discountAmount = 0;
            setChargesToTextViewWithoutDiscount();
        }
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(result,
                        DistanceResponseModel.class);

                // Overall statuses ZERO_RESULTS or INVALID_REQUEST, or a first element with a null
                // or ZERO_RESULTS status, show an error and leave the route values unchanged.
                if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        || responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    displayToastMessage(getString(R.string.error_occured));
                } else {
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null
                            || responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        displayToastMessage(getString(R.string.error_occured));
                    } else {
                        // Walks the first row's elements, takes distanceInMts from element 0 and
                        // adds each element's duration in minutes; for example 600 and 300 seconds
                        // add 15 minutes to durationInMinute.
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0)
                                    .getElements().get(0).getDistance().getValue();
                            double durationInSeconds = responseModel.getRows().get(0).getElements()
                                    .get(i).getDuration().getValue();
                            durationInMinute = durationInMinute
                                    + (durationInSeconds / 60);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    return;
                }
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                responseParser.setToShowErrorDialog(true);
                // A non-empty location-service message is shown as a toast, and the screen stays
                // open for another attempt.
                if (locationServiceModel != null && locationServiceModel.getMessage() != null
                        && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                    displayToastMessage(locationServiceModel.getMessage());
                } else {
                    BookingResponseModel messageModel = new Gson().fromJson(result, BookingResponseModel.class);

                    // Success sets the app-wide ride-later flag and returns RESULT_OK to the
                    // caller before the screen closes.
                    if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                        ApplicationController.IS_RIDE_LATER_BOOKING = true;

                        setResult(RESULT_OK);
                        finish();

                    } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                        // A business error disconnects the socket that callBookACarApi started;
                        // status 202 opens a non-cancelable dialog whose "pending payment" action
                        // leads through DialogDelegate, and any other status opens a cancelable
                        // dialog. Any other response type changes nothing.
                        SocketHelper.getInstance(activity).dissconnectSocket();
                        if (messageModel.getStatusCode() == 202) {
                            showDialog(messageModel.getMessages(), "pending payment", false);
                        } else {
                            showDialog(messageModel.getMessages(), "", true);
                        }
                    }
                }
            }
        }
    }

    public void callMobileMoneyPendingPaymentApiTask() {
        // Same flow as callPendingPaymentApiTask, but with the mobile-money endpoint and result
        // handler.
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
                    .getMobileMoneyPendingPaymentApiTask(activity, new MobileMoneyPendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                return;
            }

            MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
                    .getMobileMoneyPendingPaymentResponseModel(result);

            // Only the pending details must be present here; an empty or "-1" tour id leaves the
            // screen unchanged with no message.
            if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
                        && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                    goToMobileMoneyPendingPayment(result);
                }
            } else {
                Toast.makeText(activity, activity.getResources()
                        .getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Goes to the mobile money pending payment activity.
     *
     * @param result The value of result.
     */
    private void goToMobileMoneyPendingPayment(String result) {
        // As in goToPendingPayment, this activity leaves ApplicationController.activityStack
        // before the stack is cleared, and the raw response is forwarded under the same key.
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
        switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);

    }
}

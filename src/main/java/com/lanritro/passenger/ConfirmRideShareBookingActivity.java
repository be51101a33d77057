/*
 * Shows the confirmation screen for a shared ride and books it. onCreate reads pickup,
 * destination, car type and seat count from the launching intent, fills the views, selects cash
 * payment and at once asks the server for a ride-share fare estimate. EstimateFareApiCallResult
 * copies that reply into fields that the promo, card and booking steps read later. Tapping confirm
 * picks a gateway id through PaymentGatewayUtils, checks the card, destination and wallet balance,
 * builds a BookACarModel and posts it, after a surge confirmation when one applies. Child screens
 * for the destination, card entry and wallet top-up report back through onActivityResult by
 * request code, and favourite pickup and destination locations are toggled with add and delete
 * requests.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.model.AddCardResponseModel;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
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
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * appPreferenceManager, responseParser, txtHeader, typefaceRegularRound, the toast helpers and
 * switchToActivity are inherited members, not declared here. Every network reply arrives on one of
 * the inner ApiCallAsyncTaskDelegate classes, and those classes change the fields below.
 */
public class ConfirmRideShareBookingActivity extends AbstractFragmentActivity {
    private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
    /**
     * noOfSeats arrives as a string from the intent and is sent unchanged as the passenger count
     * in both the estimate request and the booking request.
     */
    private String currencyValue, destinationAddress, pickUpPlace, noOfSeats, rideShareFare;
    private Button btnConfirm, btnApplyPromoCode;
    private ImageView imgCarType, imgRemovePromoCode;
    private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination, txtDestinationValue, txtEstimatedCharges, txtPromoCode, txtPromoCodeValue, txtPromoCodeDiscount, txtAddCard, txtCardNumber, txtEditCard, txtEstimatedChargesText, txtWalletBalance, txtDummyView, txtSurgePrice, txtNoOfSeatsValue, txtShareRideFareValue;
    private TwoButtonActionDialog twoButtonActionDialog;
    private ApiCallAsyncTask bookACarApiCallAsyncTask, apiCallAsyncTaskCalculateRoute, apiCallAsyncTaskEstimateFare, addCardApiCallAsyncTask, tokenApiCallAsyncTask;
    /**
     * destinationLat and destinationLong use 0.0 to mean "no destination". callEstimateFareApi
     * sends blank destination coordinates when both are 0.0. isValidDestination rejects the
     * destination if either one is 0.0. A location-service message in the estimate reply resets
     * both to 0.0.
     */
    private Double pickUpLatitude, pickUpLongitude, receiverLat, receiverLng, destinationLat = 0.0, destinationLong = 0.0, driverLat = 0.0, driverLng = 0.0, currentLat = 0.0, currentLong = 0.0;
    private BookACarModel bookACarModel;
    private NumberFormat formatter;
    private Activity activity;
    private Bundle bundle;
    /**
     * These are the inputs and outputs of calculateFare. The rate fields are combined with the
     * route distance and duration into totalFare and totalFareWithDiscount.
     */
    private double mInitialFare, mMinimumFare, mPerMinute, mPerKm, mBookingFee, mFreeDistance, totalFare, durationInMinute, distanceInMeters, distanceInKM, mCancellationCharges, totalFareWithDiscount, mDiscount;
    private RadioButton rbtnCard, rbtnCash, rbtnWallet;
    private CardDetailsModel cardDetailsModel;
    private PreBookingResponseModel prebookingResponseModel;
    private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied, rootView;
    private LinearLayout lnLayoutDestination;
    private String cardNumber, validTillMonth, validTillYear, cardCVV, stripeToken, destinationLocationId, pickupLocationId;
    /**
     * isSource tells AddLocationApiCallResult which row to update after a favourite is saved; the
     * two add listeners set it just before they show the dialog. isPromoCodeApplied copies the
     * last estimate reply and is cleared when the promo is removed.
     */
    private boolean isPaymentPaid, isPromoCodeApplied, isSource = true;
    private EstimateFareResponseModel estimateFareResponseModel;
    private EditText etPromoCode;
    /**
     * estimateFareWithDiscount feeds the fare label and the wallet-balance check.
     * estimateFareWithOutDiscount is sent as the booking's charges, and it decides whether any
     * fare is shown: a value at or below zero hides the charge labels. discountAmount keeps its
     * last value until the promo is removed.
     */
    private double distanceInMts, walletBalance, discountAmount = 0.0d, chargesWithoutTax = 0.0d, estimateFareWithDiscount, estimateFareWithOutDiscount, estimateChargesWithoutPromo;
    private String promoCodeValue, promoCodeId, carId, pickLocationJson, destLocationJson;
    /**
     * 1 means cash, 2 card and 3 wallet, as set by the radio handlers. It is sent as the booking's
     * payment type.
     */
    private int paymentModeSelected;
    /**
     * showDialog(String) uses this one shared delegate. The three-argument showDialog creates a
     * new DialogDelegate for each dialog.
     */
    private DialogDelegate dialogDelegate;
    private PromoCodeModel promoCodeModel;
    private PromoCodeResponseModel promoCodeResponseModel;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private AddLocationModel addLocationModel;
    private AppSettingsModel appSettingsModel;
    private View view, viewEditCard;
    private ScrollView mainScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_ride_share_booking);
        activity = this;
        formatter = ApplicationController.getNumberFormatter();
        dialogDelegate = new DialogDelegate();
        initUI();
        onCashFlowSelected();
        setListeners();
        getIntentData();
        setData();
        setStatusBar();
        callEstimateFareApi();
    }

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
        txtPickup.setOnClickListener(new addSourceLocationListener());
        // A view keeps only one click listener, so this replaces the DestinationSelectListener set
        // on txtDestination above. Tapping that label therefore toggles the destination favourite,
        // while the layout and txtDestinationValue still open the destination picker.
        txtDestination.setOnClickListener(new addDestinationLocationListener());
    }

    /**
     * Must run after getIntentData. Card controls are hidden for the CCAvenue and mobile-money
     * providers. This matches genericBookCarAction, which demands a saved card only on the gateway
     * chosen when isStripeAsPaymentProvider is true.
     */
    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);
        txtDestinationValue.setText(destinationAddress);
        txtNoOfSeatsValue.setText("" + noOfSeats);
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) || PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }
        // The stored credit balance is a string. A non-numeric value makes Double.parseDouble
        // throw here. A missing or empty value gives a balance of 0.0.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        } else {
            walletBalance = 0.0;
        }
        // A favourite pickup passed in as JSON replaces the plain address with a bold nickname
        // above the address and shows the favourite icon. Its id is kept so that the next tap on
        // txtPickup deletes that favourite instead of adding a new one.
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }
        // A favourite destination is handled the same way. Its id sends
        // addDestinationLocationListener down the delete branch.
        if (destLocationJson != null && destLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawables(getResources().getDrawable(R.drawable.icon_fav), null, null, null);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }
        // The balance text is filled here, but it stays hidden until the wallet option is chosen.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    /**
     * This is the default payment state, applied in onCreate before the intent data is read. Cash
     * is selected (mode 1), and every card control and the wallet balance are hidden.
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


    private void onCardFlowSelected() {
    }

    /**
     * Pickup and destination coordinates arrive as strings and are parsed with Double.valueOf. A
     * missing extra throws NullPointerException and a non-numeric one throws
     * NumberFormatException, so onCreate fails in either case. The driver and current-location
     * extras are doubles that default to 0.0.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        Logger.debug("pickuplatitude" + pickUpLatitude);
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
        driverLat = bundle.getDouble("driverLocationLat", 0.0);
        driverLng = bundle.getDouble("driverLocationLng", 0.0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");
        rideShareFare = bundle.getString("shareRideFare");
        noOfSeats = bundle.getString("noOfSeats");
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
    }

    @Override
    public void initUI() {
        super.initUI();
        mainScrollView = (ScrollView) findViewById(R.id.main_scroll_view);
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
        txtDummyView = (TextView) findViewById(R.id.txtDummyView);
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
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);
        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
        rootView = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        txtNoOfSeatsValue = (TextView) findViewById(R.id.txt_no_of_seats_value);
        txtShareRideFareValue = (TextView) findViewById(R.id.txt_share_ride_fare_value);
        btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnApplyPromoCode.setTypeface(typefaceRegularRound, Typeface.BOLD);
    }


    /**
     * Receives the destination picker's result. The fields are updated before the comparison, so a
     * rejected destination (text exactly equal to the pickup address) still stays in
     * destinationAddress and the coordinates. In that case only the label is cleared and no
     * estimate is requested.
     */
    public void setDestination(Double lat, Double lng, String address) {
        this.destinationLat = lat;
        this.destinationLong = lng;
        this.destinationAddress = address;
        if (pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination));
            txtDestinationValue.setText("");
        } else {
            txtDestinationValue.setText(destinationAddress);
            callEstimateFareApi();
        }
    }

    /**
     * Builds the ride-share estimate request from the current fields. The promo code is read from
     * the text box on each call, so applying a promo means filling the box and calling this again.
     * Example: with 0.0 and 0.0 the request sends "" for both destination coordinates; with 0.0
     * and 36.8 it sends "0.0" and "36.8".
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude("" + pickUpLatitude);
        estimateFareRequestModel.setsLongitude("" + pickUpLongitude);
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("" + "");
            estimateFareRequestModel.setdLongitude("" + "");
        } else {
            estimateFareRequestModel.setdLatitude("" + destinationLat);
            estimateFareRequestModel.setdLongitude("" + destinationLong);
        }
        estimateFareRequestModel.setRideShareNoOfPassenger(noOfSeats);
        estimateFareRequestModel.setRideShareTour(true);
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Handles every estimate reply, whether the request came from onCreate, setDestination or the
     * apply-promo button.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Estimate fare response Json" + json);
            if (json != null) {
                // An HTML page in place of JSON is treated as a server failure, and only a toast
                // is shown.
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    // Any non-empty message in the location-service model stops the estimate. The
                    // destination label and fare labels are cleared and the coordinates reset to
                    // 0.0, so isValidDestination fails until a new destination is picked.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;
                    } else {
                        // On success the reply's values are copied into activity fields. Booking
                        // later reads promoCodeId, discountAmount, chargesWithoutTax and
                        // distanceInMeters from them, and AddCardListener reads the key and card
                        // number straight from estimateFareResponseModel.
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
                        if (estimateFareResponseModel != null) {
                            isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                            promoCodeId = estimateFareResponseModel.getPromoCodeId();
                            currencyValue = estimateFareResponseModel.getCurrency();
                            distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                            estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                            estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                            promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                            chargesWithoutTax = estimateFareResponseModel.getChargesWithoutTax();
                            if (promoCodeModel != null) {
                                discountAmount = promoCodeModel.getDiscount();
                                promoCodeValue = promoCodeModel.getPromoCode();
                            }
                            // The server's report of the saved card overwrites the preferences in
                            // both branches, so the card check in genericBookCarAction follows the
                            // latest estimate.
                            if (estimateFareResponseModel.isCardAvailable()) {
                                String cardNumber = estimateFareResponseModel.getCardNumber();
                                String cardType = estimateFareResponseModel.getCardType();
                                txtCardNumber.setText(estimateFareResponseModel.getCardNumber());
                                setCardDetailsInPreference(cardNumber, cardType);
                            } else {
                                resetCardDetailsFromprefernce();
                            }
                            // There are three outcomes. If the server accepted the code, the promo
                            // row and the discounted fare are shown. If a code was typed but not
                            // accepted, a toast appears and the box is cleared, and the promo row
                            // stays hidden. If no code was typed, only the fare is shown.
                            if (isPromoCodeApplied) {
                                applyPromocode();
                            } else if (!isPromoCodeApplied && !TextUtils.isEmpty(etPromoCode.getText().toString())) {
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
     * Resets the fare accumulators, then requests the route between pickup and destination. This
     * includes durationInMinute, which calculateRoute does not reset and which
     * RouteCalculateApiCallResult adds to.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        distanceInKM = 0;
        totalFare = 0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /**
     * Clears the distance and fare totals before starting the async distance request. The reply
     * fills only distanceInMts and durationInMinute.
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() != null && !responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                            double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + (durationInSeconds / 60);
                        }
                    } else {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                    }
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.error_occured));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Subtracts the free distance in metres, clamps the result at zero and converts it to km. The
     * fare is then initial fare + booking fee + km × per-km rate + minutes × per-minute rate,
     * raised to the minimum fare if lower. Example: 7500 m with 2000 m free gives 5.5 km. With
     * initial 3, fee 1, per-km 2 and 12 minutes at 0.5, that is 3 + 1 + 11 + 6 = 21, and a minimum
     * of 25 raises it to 25. The labels refresh only when no promo response is held.
     */
    private void calculateFare() {
        double tempDistanceMeters = distanceInMts;
        distanceInKM = 0;
        if (mFreeDistance > 0) {
            tempDistanceMeters = tempDistanceMeters - mFreeDistance;
            if (tempDistanceMeters < 0) {
                tempDistanceMeters = 0;
            }
        }
        distanceInKM = distanceInKM + (tempDistanceMeters / 1000);
        totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute);
        if (totalFare < mMinimumFare) {
            totalFareWithDiscount = mMinimumFare;
        } else {
            totalFareWithDiscount = totalFare;
        }
        estimateChargesWithoutPromo = totalFareWithDiscount;
        if (promoCodeResponseModel == null) {
            setChargesToTextView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Runs after a promo is removed. It puts the undiscounted estimate in the share-fare row and
     * writes the estimated-charges line with the approximate label. A fare at or below zero hides
     * the charge labels and leaves the share-fare row unchanged.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtShareRideFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
                    + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount)+ "("+getString(R.string.fare_calculator_approx)+")");
        }
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            bookCar();
        }
    }

    /**
     * Each configured provider maps to a gateway: id 1 requires a card, and ids 2 and 3 do not. If
     * none of the three providers is reported, the tap does nothing.
     */
    private void bookCar() {
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            MobileMoneyBookCarAction();
        }
    }

    private void StripeBookCarAction() {
        genericBookCarAction(true, 1);
    }

    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, 2);
    }

    private void MobileMoneyBookCarAction() {
        genericBookCarAction(false, 3);
    }

    /**
     * The checks run in order, and the first one that fails stops the booking. First, a
     * card-mandatory gateway in card mode with no saved card offers to add one. Next, an invalid
     * destination shows a toast. Last, wallet mode with a balance below the discounted fare offers
     * a recharge; for example, a balance of 20 against a fare of 24.5 opens that dialog. Otherwise
     * the model is built and sent, after a surge prompt if one applies.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
        if (isCardMandatory && paymentModeSelected == 2 && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel), new AddCardListener(), new CancelDialogListener());
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if (paymentModeSelected == 3 && walletBalance < estimateFareWithDiscount) {
            showActionDialog(getString(R.string.low_credit_wallet_msg), true, getString(R.string.ok), getString(R.string.cancel), new rechargeNowClickListener(), new CancelDialogListener());
        } else {
            bookACarModel = new BookACarModel();
            bookACarModel.setRideLater(false);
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
            // Promo fields are sent only when the last estimate reply carried a promo id. Removing
            // a promo clears promoCodeId, isPromoCodeApplied and discountAmount but not the
            // reply's id, so after a removal the booking sends false, a null id and 0.0.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }
            if (estimateFareResponseModel != null && !TextUtils.isEmpty(estimateFareResponseModel.getSurgePriceId())) {
                bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
                bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                bookACarModel.setSurgePrice(estimateFareResponseModel.getSurgePrice());
            }
            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
            bookACarModel.setRideShareNoOfPassenger(noOfSeats);
            // total carries the server's charge before tax, while charges carries the undiscounted
            // estimate formatted to two places.
            bookACarModel.setTotal(chargesWithoutTax);
            String distance = "";
            // If formatting throws, charges and distance stay unset and an empty trip distance is
            // stored below.
            try {
                bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                bookACarModel.setDistance("" + distance);
            } catch (Exception e) {
            }
            appPreferenceManager.setTripDistance("" + distance);
            // A surge above 1.0 needs explicit consent. Yes books through okListener. No goes
            // through the lower-case cancelDialogListener, which closes the dialog and finishes
            // this screen, unlike CancelDialogListener, which only dismisses.
            if (estimateFareResponseModel != null && estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice() > 1.0) {
                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()), false, activity.getString(R.string.yes), activity.getString(R.string.no), new okListener(), new cancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }

    /**
     * Sends the booking and starts the socket helper at once, without waiting for the reply. A
     * success reply starts it again, and a business-error reply disconnects it.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), false);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        BookingResponseModel messageModel = new Gson().fromJson(json, BookingResponseModel.class);
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                            SocketHelper.getInstance(activity).initSocketHelper();
                            sendPassengerBookingBroadcast();
                            sendPassengerRequestInProgressBroadcast();
                            ApplicationController.IS_JOB_ACCEPTED = false;
                            ApplicationController.IS_JOB_STARTED = false;
                            ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
                            appPreferenceManager.setTourId(messageModel.getTourId());
                            ConfirmRideShareBookingActivity.this.finish();
                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            SocketHelper.getInstance(activity).dissconnectSocket();
                            // Status 202 shows a non-cancelable dialog with the action "pending
                            // payment", the string DialogDelegate checks before fetching the
                            // outstanding payment. Other business errors show a cancelable dialog
                            // with an empty action.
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
    }


    /**
     * An info dialog with the shared delegate and an empty action. setDestination uses it to
     * report a destination equal to the pickup.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Fetches the pending payment details with a progress bar showing. PendingPaymentApiCallResult
     * handles the reply.
     */
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Reacts only to "pending payment" and chooses the fetch by provider. The provider reported by
     * isStripeAsPaymentProvider has no pending-payment branch here.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            if (message.equals("pending payment")) {
                if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                    callMobileMoneyPendingPaymentApiTask();
                }
            }
        }
    }

    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(json);
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId()) && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Removes this screen from ApplicationController.activityStack and calls clearActivityStack
     * before switching. The raw reply JSON is passed on under PENDING_PAYMENT_RESPONSE_DETAILS.
     */
    private void goToPendingPayment(String json) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    /**
     * Replaces the promo input with the applied-promo row. Mode "2" shows a currency amount and
     * any other mode shows a percentage. The "0" pattern rounds half-even, so 12.5 shows as 12 and
     * 13.5 as 14, and the Locale.US symbols keep the decimal separator a dot. promoCodeModel must
     * be non-null here; the estimate reply sets it when the reply carries a promo.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeValue);
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
            otherSymbolsPromo.setDecimalSeparator('.');
            DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
            String amountPromo = decimalFormatPromo.format(discountAmount);
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
            otherSymbolsPromo.setDecimalSeparator('.');
            DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
            String amountPromo = decimalFormatPromo.format(discountAmount);
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * Announces the new booking with a driver position of -1.0/-1.0, the pickup as the source and
     * the status "new", serialised to JSON.
     */
    private void sendPassengerBookingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lanritro.driver.PassengerCurrentBookingBrodcast");
        DriverLocationModel driverLocationModel = new DriverLocationModel();
        driverLocationModel.setLatitude(-1.0);
        driverLocationModel.setLongitude(-1.0);
        driverLocationModel.setSlatitude(pickUpLatitude);
        driverLocationModel.setSlongitude(pickUpLongitude);
        driverLocationModel.setStatus("new");
        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(driverLocationModel));
        activity.sendBroadcast(intent);
    }

    /**
     * A bare broadcast with no extras; the action alone carries the signal that a request is in
     * progress.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lanritro.driver.RequestProcessBroadcastReceiver");
        activity.sendBroadcast(intent);
    }

    /**
     * Passes the action and a new DialogDelegate to CommonInfoDialog. BookACarApiResult uses
     * "pending payment" as the action for status 202.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Each call replaces twoButtonActionDialog, the field that dismissDialog and the cancel
     * listeners check.
     */
    private void showActionDialog(String message, boolean cancelable, String okMsg, String cancelMsg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1234:
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0), data.getStringExtra("ADDRESS"));
                    break;

                case 9191:
                    // The card details are copied into fields and sent to the server. Card mode is
                    // selected right away, before the server answers.
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");
                        cardNumber = data.getStringExtra("CARD_NUMBER");
                        validTillMonth = data.getStringExtra("MONTH");
                        validTillYear = data.getStringExtra("YEAR");
                        cardCVV = data.getStringExtra("CVV");
                        stripeToken = data.getStringExtra("TOKEN");
                        callAddCardApi();
                        paymentModeSelected = 2;
                    }
                    break;
                case 22222:
                    // After a top-up the balance is fetched again, so the wallet check in
                    // genericBookCarAction sees the new amount.
                    creditApiCall();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds cardDetailsModel from the fields saved in onActivityResult. AddCardDetailsApiResult
     * reads its card number to fill the card row.
     */
    public void callAddCardApi() {
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Response: " + json);
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                // Join all messages with commas, then drop the trailing comma
                String message = "";
                for (String msg : messageModel.getMessages()) {
                    message += msg + ",";
                }
                if (message.lastIndexOf(',') != -1) {
                    message = message.substring(0, message.lastIndexOf(','));
                }
                showDialog(message, "", true);
            }
        }
    }

    /**
     * Requests the credit balance; PassengerRatingApiResult handles the balance reply.
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                int balTemp = (int) Math.ceil(creditModel.getCredit());
                walletBalance = balTemp;
                appPreferenceManager.setCreditBalance("" + balTemp);
                txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(balTemp));
                Intent intent = new Intent();
                intent.setAction("com.lanritro.driver.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * A confirm-booking prompt. Yes books through okListener, and no only dismisses it.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.confirm_booking_msg), new okListener(), new CancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    /**
     * A second way to add a card, sending the number, type and a nonce. Its delegate also switches
     * to card mode.
     */
    private void addCard(String cardNumber, String cardType, String nonce) {
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardType, nonce, activity, new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            AddCardResponseModel addCardResponseModel = gson.fromJson(json, AddCardResponseModel.class);
            if (addCardResponseModel != null && (addCardResponseModel.getMessage().equalsIgnoreCase("Card added successfully.") || addCardResponseModel.isCardAvailable())) {
                cardDetailsModel = new CardDetailsModel();
                cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
                cardDetailsModel.setCardType(addCardResponseModel.getCardType());
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                paymentModeSelected = 2;
                appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(addCardResponseModel.getCardNumber());
                appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
            }
        }
    }

    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Without the fare estimate there is no Stripe key, so the tap is ignored. The card
            // screen opens only when a publishable key is present.
            if (estimateFareResponseModel == null) {
                return;
            }
            // Closes the add-card prompt from genericBookCarAction, if it is open, before the card
            // screen is launched.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }

            if (estimateFareResponseModel.getPkKey() != null) {
                Intent intent = new Intent(activity, AddStripeCardActivity.class);
                // The card screen receives the current card number and the publishable key from
                // the estimate reply. Its result comes back under code 9191.
                intent.putExtra("ISCARD", true);
                intent.putExtra("cardNumber", estimateFareResponseModel.getCardNumber());
                intent.putExtra("STRIPE_PUBLISHABLE_KEY", estimateFareResponseModel.getPkKey());
                startActivityForResult(intent, 9191);
            }
        }
    }

    private class okListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismissDialog();
            callBookACarApi();
        }
    }

    private class cancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                ConfirmRideShareBookingActivity.this.finish();
            }
        }
    }

    private class rechargeNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CreditSelectActivity.class);
            startActivityForResult(intent, 22222);
            dismissDialog();
        }
    }

    private class CancelDialogListener implements View.OnClickListener {
        /**
         * Only dismisses the dialog; the booking screen stays open.
         */
        @Override
        public void onClick(View v) {

            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    private class DestinationSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, SelectDestinationActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i, 1234);
        }
    }

    private class addDestinationLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isValidDestination()) {
                CommonUtils.showToast(activity, getString(R.string.please_select_destination_location));
            } else {
                if (destinationLocationId != null && destinationLocationId.length() > 0) {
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
    }

    /**
     * Forwards a completed location model to the add-location request.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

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

    /**
     * Shows a wait message while the location is saved.
     */
    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocationModel);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(json);
            if (addLocationResponseModel != null) {
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }
            }
        }
    }

    /**
     * action is "source" or "destination", and it is carried into the reply handler so that the
     * right row is reset.
     */
    private void deleteLocationsApiCall(String locationId, String action) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, locationId, new deleteLocationsApiResult(action));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {

        String action;

        deleteLocationsApiResult(String action) {
            this.action = action;
        }

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null) {
                Toast.makeText(activity, messageModel.getMessages()[0], Toast.LENGTH_LONG).show();
                if (action.equalsIgnoreCase("source")) {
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
     * The mobile-money version of callPendingPaymentApiTask, with its own request and reply
     * handler.
     */
    public void callMobileMoneyPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity, new MobileMoneyPendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getMobileMoneyPendingPaymentResponseModel(json);
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId()) && !pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToMobileMoneyPendingPayment(json);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles the activity stack the same way as goToPendingPayment, then opens the mobile-money
     * pending-payment screen.
     */
    private void goToMobileMoneyPendingPayment(String json) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);
    }

    /**
     * Closes twoButtonActionDialog only when it exists and is showing, so calling this with no
     * dialog open does nothing.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    private class RemovePromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeValue = null;
            promoCodeId = null;
            isPromoCodeApplied = false;
            discountAmount = 0.0d;
            setChargesToTextViewWithoutDiscount();
        }
    }

    private class ApplyPromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isValidDestination()) {
                displayToastMessage(getString(R.string.select_destination_promocode));
            } else if (etPromoCode.getText() == null || etPromoCode.getText().toString().trim().equals("")) {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            } else {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            }
        }
    }

    /**
     * Card-only mode: hides cash and wallet and selects card (mode 2). It shows the saved card
     * with the edit link, or the add-card link when no card is stored.
     */
    private void setDefaultModeToCard() {
        rbtnCash.setVisibility(View.GONE);
        rbtnWallet.setVisibility(View.GONE);
        rbtnCard.setVisibility(View.VISIBLE);
        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);
        if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
            txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
            txtCardNumber.setVisibility(View.VISIBLE);
            txtEditCard.setVisibility(View.VISIBLE);
            viewEditCard.setVisibility(View.VISIBLE);
        } else {
            txtAddCard.setVisibility(View.VISIBLE);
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

    /**
     * Ids "1" to "5", with surrounding spaces ignored, choose the image and the name. "4" also
     * relabels the row as a service type. Any other id leaves the layout defaults.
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
     * Shows the discounted estimate in the share-fare row, plus a surge notice when a surge above
     * 1.0 applies; for example, 1.5 appears as "1.5" in the formatted text. The undiscounted
     * estimate decides visibility: at or below zero, only the charge labels are hidden.
     * estimateFareResponseModel must be set, as it is when this is called from the estimate reply
     * or from applyPromocode.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtSurgePrice.setVisibility(View.GONE);
            if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice() != null && estimateFareResponseModel.getSurgePrice() > 1.0) {
                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()));
            }
            txtShareRideFareValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
                    + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount));
        }
    }

    /**
     * Copies the card from the estimate reply into the preferences, which genericBookCarAction and
     * setUIForCardSelected read.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Clears the stored card data when the estimate reports no card. Booking by card on the
     * card-mandatory gateway then prompts to add one.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    /**
     * Selects card mode 2. Card views change only when isStripeAsPaymentProvider is true. With a
     * saved card it shows the masked number and the edit link and scrolls to the bottom of the
     * dummy view; without one only the add link is visible. Other providers only change the radio
     * state.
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
            if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
                txtCardNumber.setVisibility(View.VISIBLE);
                txtEditCard.setVisibility(View.VISIBLE);
                viewEditCard.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.INVISIBLE);
                txtDummyView.requestFocus();
                mainScrollView.scrollTo(0, txtDummyView.getBottom());
            } else {
                txtAddCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.INVISIBLE);
                txtEditCard.setVisibility(View.INVISIBLE);
                viewEditCard.setVisibility(View.INVISIBLE);
                Logger.debug("Scrolling view ");
            }
        }
    }

    /**
     * Valid only when the address is non-empty, matches neither placeholder string (ignoring
     * case), and both coordinates are non-zero. Example: a latitude of 0.0 with a longitude of
     * 36.8 is invalid here, though callEstimateFareApi would still send both values.
     */
    private boolean isValidDestination() {
        return destinationAddress != null && !destinationAddress.equalsIgnoreCase("") && !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined)) && !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location)) && destinationLat != 0.0 && destinationLong != 0.0;
    }

}

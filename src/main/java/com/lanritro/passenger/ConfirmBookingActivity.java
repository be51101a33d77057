/*
 * Drives the ride confirmation screen: it reads pickup, destination and car type from the
 * launching intent, asks the server for pre-booking state and a fare estimate, then submits a
 * booking with the chosen payment mode and gateway id. Each server call runs through an
 * ApiCallAsyncTask and reports to an inner delegate class, and these delegates write shared fields
 * such as estimateFareResponseModel, prebookingResponseModel and the fare figures that later steps
 * read. The payment mode lives in paymentModeSelected (1 cash, 2 card, 3 wallet) and is changed by
 * the radio listeners and the card-adding results. Child screens report back through
 * onActivityResult, matched on request codes 1234, 22222 and 9191. A successful booking starts the
 * socket helper, sends two broadcasts, stores the tour id and finishes the screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lanritro.models.ElementModel;
import com.lanritro.models.RowsModel;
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

/*
 * This Activity will display the info to be confirmed like Source, Destination,
 * payment mode and estimated fare for trip .
 */
public class ConfirmBookingActivity extends AbstractFragmentActivity {

	/**
	 * The trimmed text is read on every callEstimateFareApi call, so whatever the field holds is
	 * sent as the promo code even if the user never pressed Apply.
	 */
	private EditText etPromoCode;
	private TextView txtPickup, txtDestination, txtEstimatedCharges,
			txtEstimatedChargesText, txtPickupValue, txtDestinationValue,
			txtPromoCodeValue, txtPromoCodeDiscount, txtWalletBalance,
			txtCarTypeValue, txtAddCard, txtCardNumber, txtEditCard,
			txtPromoCode, txtCarType, txtDummyView;
	/**
	 * Shown only when setChargesToTextView finds a surge multiplier above 1; hidden again on every
	 * other refresh.
	 */
	private TextView txtSurgePrice;
	private Button btnConfirm, btnApplyPromoCode;
	private ImageView imgCarType, imgRemovePromoCode;
	private RadioButton rbtnCard, rbtnCash, rbtnWallet;
	private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied, rootView;
	private LinearLayout lnLayoutDestination;
	private View viewEditCard;
	
	private DecimalFormat decimalFormat;

	private Bundle bundle;

	/**
	 * Pickup coordinates are parsed from string extras in getIntentData and reused unchanged by
	 * the estimate, route, booking, favourite and broadcast code.
	 */
	private Double pickUpLatitude, pickUpLongitude, receiverLat, receiverLng;
	/**
	 * A destination of 0.0 / 0.0 means none is chosen: callEstimateFareApi then sends empty
	 * strings and isValidDestination returns false.
	 */
	private Double driverLat = 0.0, driverLng = 0.0, currentLat = 0.0,
			currentLong = 0.0, destinationLat = 0.0, destinationLong = 0.0;
	/**
	 * Tariff inputs for calculateFare; mFreeDistance is subtracted while the distance is still in
	 * metres, before the division by 1000.
	 */
	private double totalFare, mInitialFare, mPerKm, mPerMinute,
			mCancellationCharges, mBookingFee, mMinimumFare, mFreeDistance, mDiscount, walletBalance;
	/**
	 * Holds the fare after the minimum-fare clamp in calculateFare, before any promo discount.
	 */
	private double estimateChargesWithoutPromo;

	/**
	 * durationInMinute is only added to by RouteCalculateApiCallResult, so it grows with each
	 * route response unless calculateEstimatedCharges resets it first.
	 */
	private double distanceInKM, durationInMinute;
	private double totalFareWithDiscount;
	private String pickUpPlace, destinationPlace, carId;
	private NumberFormat formatter;
	/**
	 * Stays null until PrebookingApiCallResult parses a response; AddCardListener and the card
	 * branch of EstimateFareApiCallResult do nothing while it is null.
	 */
	private PreBookingResponseModel prebookingResponseModel;

	private CardDetailsModel cardDetailsModel;
	private ApiCallAsyncTask addCardApiCallAsyncTask;
	private DialogDelegate dialogDelegate;
	private EstimateFareResponseModel estimateFareResponseModel;
	/**
	 * discountAmount is copied from the promo model of the last estimate, sent with the booking
	 * and shown rounded by applyPromocode; estimateFareWithOutDiscount is sent as the booking
	 * charges and also decides whether any fare is shown.
	 */
	private double discountAmount = 0, estimateFareWithOutDiscount;
	/**
	 * Fare after discount from the last estimate; it is the figure shown to the user and the one
	 * compared with the wallet balance.
	 */
	private double estimateFareWithDiscount;
	private Activity activity;
	private TwoButtonActionDialog twoButtonActionDialog;
	/**
	 * Records which side the favourite-location dialog was opened for, so AddLocationApiCallResult
	 * knows whether to update the pickup or the destination row.
	 */
	private boolean isSource = true;
	private boolean isPromoCodeApplied;
	private String promoCodeId;
	private String promoCodeValue;
	private PromoCodeResponseModel promoCodeResponseModel;
	private PromoCodeModel promoCodeModel;
	private String currencyValue;
	private ApiCallAsyncTask apiCallAsyncTaskEstimateFare;
	private ApiCallAsyncTask bookACarApiCallAsyncTask;
	private BookACarModel bookACarModel;
	private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
	private double distanceInMeters;
	private AppSettingsModel appSettingsModel;
	/**
	 * Payment type sent with the booking: 1 cash, 2 card, 3 wallet, as set by onCashFlowSelected,
	 * setUIForCardSelected and the wallet listener.
	 */
	private int paymentModeSelected;
	private String pickLocationJson, destLocationJson, destinationAddress,
	pickupLocationId, destinationLocationId;

	private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;

	private ApiCallAsyncTask tokenApiCallAsyncTask;
	private boolean isPaymentPaid;
	private ScrollView mainScrollView;
	private AddLocationModel addLocationModel;
	private AddUpdateLocationDialog addUpdateLocationDialog;
	private String cardNumber;
	private String stripeToken;
	private String validTillMonth;
	private String validTillYear;
	private String cardCVV;

	/**
	 * The order matters: views must exist before onCashFlowSelected and setListeners touch them,
	 * and getIntentData must run before setData and the API calls that read carId and the
	 * coordinates. The prebooking and estimate calls both run asynchronously, so their results may
	 * arrive in either order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_booking);
		activity = this;
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);

		// Use US symbols so numbers are always formatted with Latin digits,
		// whatever the device locale is.
		decimalFormat = new DecimalFormat("0.00", otherSymbols);
		formatter = ApplicationController.getNumberFormatter();
		dialogDelegate = new DialogDelegate();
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
	 * Method to set listeners
	 */
	private void setListeners() {
		// Three views open the destination picker; note that a view keeps a single click listener,
		// so txtDestination ends up with the addDestinationLocationListener assigned at the end of
		// this method.
		lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
		
		txtDestination.setOnClickListener(new DestinationSelectListener());
		
		txtDestinationValue
				.setOnClickListener(new DestinationSelectListener());
		
		btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
		
		imgRemovePromoCode
				.setOnClickListener(new RemovePromoCodeClickListener());
		
		btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
		
		rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
		rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
		rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
		txtEditCard.setOnClickListener(new AddCardListener());
		txtAddCard.setOnClickListener(new AddCardListener());
		txtPickup.setOnClickListener(new addSourceLocationListener());
		txtDestination.setOnClickListener(new addDestinationLocationListener());
	}

	/**
	 * Method to set data
	 */
	private void setData() {
		// Fills the views from the intent fields, so getIntentData must have run first; an empty
		// carId leaves the car image and label as laid out.
		if (!TextUtils.isEmpty(carId)) {
			setCarTypes(carId);
		}
		txtPickupValue.setText(pickUpPlace);
		if (!(TextUtils.isEmpty(destinationAddress)))
			txtDestinationValue.setText(destinationAddress);
		// With either of these providers the card link views are hidden and disabled, since
		// booking for them goes through genericBookCarAction without a card requirement.
		if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) || PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity))
		{
			txtAddCard.setClickable(false);
			txtEditCard.setClickable(false);
			txtAddCard.setVisibility(View.GONE);
			txtEditCard.setVisibility(View.GONE);
		}else
		{
			txtAddCard.setClickable(true);
			txtEditCard.setClickable(true);
		}
		// The stored credit balance is a string; null or empty gives 0, otherwise it is parsed and
		// rounded, and a non-numeric value would make parseDouble throw.
		if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase(""))
			walletBalance = CommonUtils.getInstance().getRoundOffValue(
					Double.parseDouble(appPreferenceManager.getCreditBalance()));
		else
			walletBalance = 0d;
		
		// A favourite pickup passed as JSON replaces the plain address with a bold nickname above
		// the address and keeps its id, so a later tap on txtPickup deletes the favourite instead
		// of adding one.
		if (pickLocationJson != null && pickLocationJson.length() > 0) {
			Gson gson = new Gson();
			FavouriteLocationModel addLocationModel = gson.fromJson(
					pickLocationJson, FavouriteLocationModel.class);
			txtPickupValue.setText(Html.fromHtml("<B>"
					+ addLocationModel.getFavouriteNickname() + "</B><br>"
					+ addLocationModel.getFavouriteAddress()));
			txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);

			pickupLocationId = addLocationModel.getFavouriteLocationsId();
		}
		// Same handling as the pickup favourite, storing destinationLocationId so the destination
		// star toggles to delete.
		if (destLocationJson != null && destLocationJson.length() > 0) {
			Gson gson = new Gson();
			FavouriteLocationModel addLocationModel = gson.fromJson(
					destLocationJson, FavouriteLocationModel.class);
			txtDestinationValue.setText(Html.fromHtml("<B>"
					+ addLocationModel.getFavouriteNickname() + "</B><br>"
					+ addLocationModel.getFavouriteAddress()));
			txtDestination.setCompoundDrawables(
					getResources().getDrawable(R.drawable.icon_fav), null, null, null);
			destinationLocationId = addLocationModel.getFavouriteLocationsId();
		}
		// The wallet text is built even in cash mode, where the view stays hidden until the wallet
		// radio is chosen.
		txtWalletBalance.setText(CommonUtils
				.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
				.getCurrencySymbol()
				.trim()
				+ " "
				+ CommonUtils.getInstance().getRoundOffValue(walletBalance));
		txtWalletBalance.setTypeface(null, Typeface.BOLD);
	}

	@SuppressWarnings("deprecation")
	private void onCashFlowSelected() {
		// Cash is the default mode: it checks only the cash radio and hides every card and wallet
		// view.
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
	 * Method to get data passed through intents
	 */
	private void getIntentData() {
		// The pickup and destination coordinates arrive as strings and are parsed with
		// Double.valueOf, so those four extras must be present and numeric or the activity fails
		// while starting.
		bundle = getIntent().getExtras();
		pickUpPlace = bundle.getString("pickUpPlace");
		pickUpLatitude =  Double.valueOf(bundle.getString("pickUpLatitude"));
		Logger.debug("pickuplatitude"+pickUpLatitude);
		pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));

		// These numeric extras fall back to 0.0 when absent.
		driverLat = bundle.getDouble("driverLocationLat", 0.0);
		driverLng = bundle.getDouble("driverLocationLng", 0.0);
		currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
		currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
		carId = bundle.getString("carId");
		pickLocationJson = bundle.getString("PickupLocationJson");
		destLocationJson = bundle.getString("DestLocationJson");
		destinationAddress = bundle.getString("destinationPlace");
		destinationLat = Double.valueOf((bundle.getString("destinationLatitude")));
		destinationLong = Double.valueOf((bundle.getString("destinationLongitude")));
	}

	/**
	 * Common method to initialise all UI components.
	 */
	@Override
	public void initUI() {
		// Finds every view this screen uses; the wallet line, edit-card divider, applied-promo row
		// and fare lines start hidden and are shown by later callbacks.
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

		txtHeader.setText(activity.getResources().getString(
				R.string.confirm_booking));
		txtNotificationCount.setVisibility(View.GONE);
		// Fare lines stay hidden until an estimate response gives a positive fare.
		txtEstimatedCharges.setVisibility(View.GONE);
		txtEstimatedChargesText.setVisibility(View.GONE);
		rootView = (RelativeLayout) findViewById(R.id.rlt_layout_root);
		txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);

		btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
		btnApplyPromoCode.setTypeface(typefaceRegularRound, Typeface.BOLD);
	}

	/**
	 * Method to set destination details to respective views
	 * @param lat-latitude
	 * @param lng-longitude
	 * @param address-Address of the location
	 */
	public void setDestination(Double lat, Double lng, String address) {
		// Stores the new destination first, then rejects it if its address text equals the pickup
		// address; only a different address triggers a fresh fare estimate.
		destinationLat = lat;
		destinationLong = lng;
		destinationAddress = address;
		// Compares address strings only, so two different coordinates with the same text are also
		// rejected; the stored coordinates are kept even when the text is cleared.
		if (pickUpPlace.equals(destinationAddress)) {
			showDialog(activity.getResources().getString(
					R.string.same_source_destination));
			txtDestinationValue.setText("");
		} else {
			txtDestinationValue.setText(destinationAddress);
			
			callEstimateFareApi();
		}
	}

	/**
	 * Method to call estimate fare api
	 */
	private void callEstimateFareApi() {
		// Builds the estimate request from the current promo text, car type and coordinates; the
		// response is handled by EstimateFareApiCallResult.
		EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
		if (etPromoCode.getText() != null
				&& !(etPromoCode.getText().toString().trim().equals(""))) {
			estimateFareRequestModel.setPromoCode(etPromoCode.getText()
					.toString().trim());
		} else
			estimateFareRequestModel.setPromoCode("");
		estimateFareRequestModel.setCarTypeId(carId);
		estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
		estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
		// Both coordinates at zero mean no destination, and empty strings are sent so the server
		// can estimate without one.
		if (destinationLat == 0 && destinationLong == 0) {
			estimateFareRequestModel.setdLatitude("");
			estimateFareRequestModel.setdLongitude("");
		} else {
			estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
			estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
		}
		apiCallAsyncTaskEstimateFare = AsyncTaskForRequest
				.getEstimateFareApiTask(estimateFareRequestModel, activity,
						new EstimateFareApiCallResult());
		// The task is passed to its own execute call, the pattern every API call in this class
		// follows.
		apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
	}

	/**
	 * Method to calculate estimate fare
	 */
	private void calculateEstimatedCharges() {
		// Clears the figures and starts a route lookup between pickup and destination; the
		// distance and duration arrive later in RouteCalculateApiCallResult.
		totalFare = 0d;
		distanceInKM = 0d;
		durationInMinute = 0d;
		distanceInKM = 0d;
		totalFare = 0d;
		calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
	}

	private double distanceInMts;

	/**
	 * @param calcRouteSrcLat
	 * @param calcRouteSrcLng
	 * @param calcRouteDestLat
	 * @param calcRouteDestLng
	 */
	private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
		// Resets the totals before the asynchronous distance request, so stale values are not read
		// while it is pending.
		distanceInKM = 0;
		totalFare = 0;
		totalFareWithDiscount = 0;
		apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, 
				calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, 
				new RouteCalculateApiCallResult());
		apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
	}

	/**
	 * Computes the fare locally from the tariff fields. Example: distanceInMts 5000 and
	 * mFreeDistance 1000 give 4000 m, so 4 km; with initial 2, booking fee 1, 1.5 per km, 0.2 per
	 * minute and 10 minutes the total is 2 + 1 + 6 + 2 = 11, and a minimum fare of 15 raises it to
	 * 15.
	 */
	private void calculateFare() {
		double temp = distanceInMts;
		distanceInKM = 0;
		// Reduce the free distance only if it is more than 0. If it is 0, then
		// it means no free distance applies. So don't reduce from the distance.
		if (mFreeDistance > 0) {
			temp -= mFreeDistance;
			// A free distance longer than the trip leaves zero chargeable metres rather than a
			// negative distance.
			if (temp < 0) {
				temp = 0;
			}
		}
		distanceInKM += (temp / 1000);
		totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm)
				+ (durationInMinute * mPerMinute);
		// If total fare is lower than minimum fare, then set to minimum fare
		if (totalFare < mMinimumFare) {
			totalFareWithDiscount = mMinimumFare;
		} else {
			totalFareWithDiscount = totalFare;
		}
		estimateChargesWithoutPromo = totalFareWithDiscount;
		// The display is refreshed here only while promoCodeResponseModel is null.
		if (promoCodeResponseModel == null) {
			setChargesToTextView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the shared number formatter each time the screen returns to the foreground.
		formatter = ApplicationController.getNumberFormatter();
	}

	/**
	 * Method to set estimated charges to text view
	 */
	private void setChargesToTextViewWithoutDiscount() {
		// Used after a promo code is removed: shows the undiscounted estimate, or hides both fare
		// lines when it is zero or negative.
		if (estimateFareWithOutDiscount <= 0) {
			txtEstimatedCharges.setVisibility(View.GONE);
			txtEstimatedChargesText.setVisibility(View.GONE);
		} else {
			txtEstimatedCharges.setVisibility(View.VISIBLE);
			txtEstimatedChargesText.setVisibility(View.VISIBLE);
			txtEstimatedCharges.setText(activity.getResources().getString(
					R.string.estimated_charges)
					+ " : "
					+ CommonUtils
					.getSettingsApiModel(
							appPreferenceManager
							.getAppSettingsData())
							.getCurrencySymbol().trim()
							+ " "
							+ CommonUtils
							.formatFigureToTwoPlaces(estimateFareWithOutDiscount)
							+ "("
							+ getString(R.string.fare_calculator_approx) + ")");
		}
	}

	/**
	 * Method to book a car through the configured payment provider
	 */
	private void bookCar() {
		// Picks the booking path from the configured payment provider; when none of the three
		// checks is true, pressing Confirm does nothing.
		if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
			StripeBookCarAction();
		} else {
			if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
				CCAvenueBookCarAction();
			} else {
				if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
					MobileMoneyBookCarAction();
				}
			}
		}
	}

	

	/**
	 * Method to book a car when Stripe is the payment provider
	 */
	private void StripeBookCarAction() {
		// Card is required for this provider, and it is identified to the server as gateway id 1.
		genericBookCarAction(true, 1);

	}


	/**
	 * Method to book a car when CCAvenue is the payment provider
	 */
	private void CCAvenueBookCarAction() {
		// Gateway id 2, with no card requirement.
		genericBookCarAction(false, 2);
	}

	/**
	 * Method to trigger event when book a car on Mobile Money as payment method
	 */
	private void MobileMoneyBookCarAction() {
		// Gateway id 3, with no card requirement.
		genericBookCarAction(false, 3);
	}

	/**
	 * @param isCardMandatory 
	 * @param paymentGatewayId 
	 */
	private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
		// Checks run in this order and stop at the first failure: a stored card when card mode is
		// chosen and the gateway needs one, then a valid destination, then enough wallet balance
		// in wallet mode. Only after all pass is the booking model built.
		if (isCardMandatory && paymentModeSelected == 2 && TextUtils

				.isEmpty(appPreferenceManager.getCreditCardNo())) {


			showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel), new AddCardListener(), new CancelDialogListener());
		} else if (!isValidDestination()) {
			displayToastMessage(getString(R.string.dest_enter_req));
		} else if (paymentModeSelected == 3
				&& walletBalance < estimateFareWithDiscount) {
			// In wallet mode the balance is compared with the discounted estimate; OK opens the
			// recharge screen, whose result refreshes the balance.
			showActionDialog(getString(R.string.low_credit_wallet_msg), true, getString(R.string.ok), getString(R.string.cancel), new rechargeNowClickListener(), new CancelDialogListener());
		} else {
			// Every booking built here is for now (ride later is false) and carries the gateway id
			// chosen by the calling action.
			bookACarModel = new BookACarModel();
			bookACarModel.setRideLater(false);
			bookACarModel.setPaymentGatewayId(paymentGatewayId);
			

			Logger.debug("source lat and long"+pickUpLatitude+" "+pickUpLongitude+ " "+ 
					destinationLat + " "+ destinationLong);
			bookACarModel.setCarTypeId(carId);
			bookACarModel.setSourceAddress(pickUpPlace);
			bookACarModel.setsLatitude("" + pickUpLatitude);
			bookACarModel.setsLongitude("" + pickUpLongitude);
			bookACarModel.setDestinationAddress(destinationAddress);
			bookACarModel.setdLatitude("" + destinationLat);
			bookACarModel.setdLongitude("" + destinationLong);

			bookACarModel.setPaymentType(paymentModeSelected);
			
			// Promo fields are added only when the last estimate response carried a promo id.
			if (estimateFareResponseModel != null) {
				if (estimateFareResponseModel.getPromoCodeId() != null) {
					bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
					bookACarModel.setPromoCodeId(promoCodeId);
					bookACarModel.setPromoDiscount(discountAmount);
				}
			}
			// Surge details are sent only when the estimate carried a non-empty surge id.
			if (estimateFareResponseModel != null) {
				if (estimateFareResponseModel.getSurgePriceId() != null
						&& !TextUtils.isEmpty(estimateFareResponseModel
								.getSurgePriceId())) {
					bookACarModel.setSurgePriceApplied(estimateFareResponseModel
							.isSurgePriceApplied());
					bookACarModel.setSurgePriceId(estimateFareResponseModel
							.getSurgePriceId());
					bookACarModel.setSurgePrice(estimateFareResponseModel
							.getSurgePrice());

				}
			}
			bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
			bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
			// If formatting throws, the exception is ignored and the trip distance stored in
			// preferences is the empty string.
			String distance = "";
			try {
				// Charges are the undiscounted estimate; the distance is the metre count from the
				// estimate response.
				bookACarModel.setCharges(""
						+ CommonUtils
						.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
				distance = (CommonUtils.formatFigureToTwoPlaces(distanceInMeters));
				bookACarModel.setDistance("" + distance);
			} catch (Exception e) {

			}
			appPreferenceManager.setTripDistance("" + distance);
			// A surge above 1 needs the user's confirmation: Yes books through okListener, No
			// closes the dialog and finishes the screen.
			if (estimateFareResponseModel != null) {
				if (estimateFareResponseModel.getSurgePriceId() != null
						&& estimateFareResponseModel.isSurgePriceApplied()
						&& estimateFareResponseModel.getSurgePrice() > 1) {
					showActionDialog(String.format(
							activity.getString(R.string.msg_x_surge_applied),
							"" + estimateFareResponseModel.getSurgePrice()),
							false, activity.getString(R.string.yes),
							activity.getString(R.string.no),new okListener(),new cancelDialogListener());
				} else {
					callBookACarApi();

				}
			} else {
				callBookACarApi();
			}
		}
	} 

	/**
	 * Single-button info dialog with no action string; uses the shared dialogDelegate.
	 */
	private void showDialog(String message) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message
				, "", dialogDelegate);
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(true);
	}

	/**
	 * Task to get pending payment response when ccavenue is selected as payment provider
	 */
	public void callPendingPaymentApiTask() {
		// Requests the pending-payment details for the provider checked by
		// isCCAvenueAsPaymentProvider, showing a progress bar while it runs.
		if (activity != null) {


			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
					.getPendingPaymentApiTask(activity,
							new PendingPaymentApiCallResult());
			pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
			pendingPaymentApiCallAsyncTask
			.execute(pendingPaymentApiCallAsyncTask);
		}
	}

	/**
	 * @param json
	 */
	private void goToPendingPayment(String json) {
		// Removes this screen from the application activity stack and clears the stack before
		// opening the pending-payment screen with the raw JSON response.
		if (activity != null) {
			ApplicationController.activityStack.remove(activity);
			clearActivityStack();
		}
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
		switchToActivity(activity, PendingPaymentActivity.class, bundle);
	}

	/**
	 * Method to init book a car api call when source and destination is valid
	 */
	private void callBookACarApi() {

		// Sends the booking built by genericBookCarAction, so bookACarModel must be set first; the
		// socket helper is started as soon as the request is sent.
		bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel,
				activity, new BookACarApiResult(), false);
		bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
		SocketHelper.getInstance(activity).initSocketHelper();

	}

	/**
	 * Switches the promo row to its applied state and formats the discount with no decimals using
	 * US symbols, so 7.6 is shown as 8.
	 */
	private void applyPromocode() {
		rltApplyPromoCode.setVisibility(View.GONE);
		rltPromoCodeApplied.setVisibility(View.VISIBLE);
		txtPromoCodeValue.setText("" + promoCodeValue);
		DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(
				Locale.US);
		otherSymbolsPromo.setDecimalSeparator('.');
		DecimalFormat decimalFormatPromo = new DecimalFormat("0",
				otherSymbolsPromo);
		String amountPromo = decimalFormatPromo.format(discountAmount);
		// Mode "2" is shown as a currency amount; any other mode is shown as a percentage, which
		// needs the rounded text to parse as an int.
		if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
			txtPromoCodeDiscount.setText(estimateFareResponseModel
					.getCurrency()
					+ " "
					+ amountPromo
					+ " "
					+ activity.getResources().getString(R.string.discount));

		} else {
			txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% "
					+ activity.getResources().getString(R.string.discount));
		}
		// Refreshes the fare text so the discounted estimate is displayed.
		setChargesToTextView();
	}

	/**
	 * Method to broadcast the passenger's current booking
	 */
	private void sendPassengerBookingBroadcast() {
		// Broadcasts a booking with status "new": the driver position is set to -1.0, -1.0 and the
		// source is the pickup point, serialised as JSON in the intent extra.
		Intent intent = new Intent();
		intent.setAction("com.lanritro.driver.PassengerCurrentBookingBrodcast");
		DriverLocationModel driverLocationModel = new DriverLocationModel();
		driverLocationModel.setLatitude(-1.0);
		driverLocationModel.setLongitude(-1.0);
		driverLocationModel.setSlatitude(pickUpLatitude);
		driverLocationModel.setSlongitude(pickUpLongitude);
		driverLocationModel.setStatus("new");
		intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON",
				new Gson().toJson(driverLocationModel));
		activity.sendBroadcast(intent);
	}

	/**
	 * Method to sen a broadcast when request is in progress
	 */
	private void sendPassengerRequestInProgressBroadcast() {
		// Sends only an action, with no extras.
		Intent intent = new Intent();
		intent.setAction("com.lanritro.driver.RequestProcessBroadcastReceiver");
		activity.sendBroadcast(intent);
	}

	/**
	 * Info dialog carrying an action string; DialogDelegate.setCommunication acts when that string
	 * is "pending payment".
	 */
	private void showDialog(String message, String action, boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message,
				action, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}

	/**
	 * Shows a two-button dialog with the given actions
	 */
	private void showActionDialog(String message, boolean cancelable,
			String okMessage, String cancelMessage, OnClickListener okListener,
			OnClickListener cancelListener) {
		// The dialog is kept in the shared twoButtonActionDialog field so the listeners can
		// dismiss it; opening another one replaces the reference.
		twoButtonActionDialog = new TwoButtonActionDialog(activity,
				okMessage, cancelMessage,
				message, okListener, cancelListener);
		twoButtonActionDialog.show();
		twoButtonActionDialog.setCancelable(cancelable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; each request code matches one
		// startActivityForResult call in this class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1234:
				// Destination picked in SelectDestinationActivity; coordinates default to 0 when
				// missing, which isValidDestination later rejects.
				setDestination(data.getDoubleExtra("latitude", 0d), 
						data.getDoubleExtra("longitude", 0d), data.getStringExtra(
								"ADDRESS"));
				break;
			case 22222:
				// Back from the recharge screen, so the credit balance is fetched again.
				creditApiCall();

				break;
			case 9191:
				// Card details from the card-entry screen: the fields are kept, the card is sent
				// to the server, and card mode is chosen straight away.
				if (data != null) {
					if (data.hasExtra("CARD_NUMBER")) {
						cardDetailsModel = new CardDetailsModel();
						cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
						cardDetailsModel.setCardType("");
						cardNumber = data.getStringExtra("CARD_NUMBER");
						validTillMonth =data.getStringExtra("MONTH");
						validTillYear = data.getStringExtra("YEAR");
						cardCVV = data.getStringExtra("CVV");
						stripeToken = data.getStringExtra("TOKEN");
						callAddCardApi();
						paymentModeSelected = 2;
					}
				}
				break;
			}
		}
	}

	public void callAddCardApi() {
		// Sends the card number and token from the card-entry result; the fields must have been
		// set by onActivityResult first.
		cardDetailsModel = new CardDetailsModel();
		cardDetailsModel.setCardNumber(cardNumber);
		cardDetailsModel.setToken(stripeToken);

		
		ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest
				.addCardDetailsToServerApiTask(cardDetailsModel,
						activity, new AddCardDetailsApiResult());
		addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
	}

	/**
	 * Method to fetch the passenger's credit balance
	 */
	private void creditApiCall() {
		// The response updates the wallet balance in PassengerRatingApiResult.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * @param cancelable
	 */
	private void showDialog(boolean cancelable) {
		// Yes/No confirmation of the booking; Yes sends it through okListener.
		twoButtonActionDialog = new TwoButtonActionDialog(activity, activity
				.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.confirm_booking_msg), new okListener(), new CancelDialogListener());
		twoButtonActionDialog.setCancelable(cancelable);
		twoButtonActionDialog.show();
	}

	private void dismissDialog() {
		// Dismisses the shared two-button dialog if it is showing; safe to call when none was
		// created.
		if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
			twoButtonActionDialog.dismiss();
		}
	}

	/**
	 * @param number
	 * @param cardType
	 * @param nonce
	 */
	private void addCard(String number, String cardType,String nonce) {
		// Posts card details with a payment nonce; AddCardDelegate stores the returned card.
		addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(number,
				cardType, nonce, activity,
				new AddCardDelegate());
		addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
	}

	/**
	 * Method to set radio button of card payment to default
	 */
	@SuppressWarnings("deprecation")
	private void setDefaultModeToCard() {
		// Card-only layout: hides the cash and wallet radios, selects card, then shows either the
		// stored card with its edit link or the add-card link.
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
		if (appPreferenceManager.getCreditCardNo() != null
				&& appPreferenceManager.getCreditCardNo().length() > 0) {
			txtCardNumber.setText(getFormattedCardNo(appPreferenceManager
					.getCreditCardNo()));
			txtCardNumber.setVisibility(View.VISIBLE);
			txtEditCard.setVisibility(View.VISIBLE);
			viewEditCard.setVisibility(View.VISIBLE);
		} else {
			txtAddCard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param value
	 */
	private void setCarTypes(String value) {
		// Maps car type ids "1" to "5" to an image and label; id "4" also changes the row title,
		// and any other id leaves the layout as it is.
		if (value.trim().equals("1")) {
			imgCarType
			.setImageResource(R.drawable.img_confirm_book_vehicle_type_1);
			txtCarTypeValue.setText(getString(R.string.cartype_1));
		} else if (value.trim().equals("2")) {
			imgCarType
			.setImageResource(R.drawable.img_confirm_book_vehicle_type_2);
			txtCarTypeValue.setText(getString(R.string.cartype_2));
		} else if (value.trim().equals("3")) {
			imgCarType
			.setImageResource(R.drawable.img_confirm_book_vehicle_type_3);
			txtCarTypeValue.setText(getString(R.string.cartype_3));
		} else if (value.trim().equals("4")) {
			imgCarType
			.setImageResource(R.drawable.img_confirm_book_vehicle_type_4);
			txtCarTypeValue.setText(getString(R.string.cartype_4));
			txtCarType.setText(getString(R.string.service_type));
		} else if (value.trim().equals("5")) {
			imgCarType
			.setImageResource(R.drawable.img_confirm_book_vehicle_type_5);
			txtCarTypeValue.setText(getString(R.string.cartype_5));
		}
	} 

	/**
	 * Method to set estimated charges to respective text views
	 */
	private void setChargesToTextView() {
		// Shows the discounted estimate, plus the surge label when the multiplier is above 1; both
		// fare lines are hidden while the undiscounted estimate is zero or negative.
		if (estimateFareWithOutDiscount <= 0) {
			txtEstimatedCharges.setVisibility(View.GONE);
			txtEstimatedChargesText.setVisibility(View.GONE);
		} else {
			txtSurgePrice.setVisibility(View.GONE);
			// estimateFareWithOutDiscount only becomes positive from an estimate response, so the
			// model is set whenever this branch runs.
			if (estimateFareResponseModel.isSurgePriceApplied()
					&& estimateFareResponseModel.getSurgePrice() != null
					&& estimateFareResponseModel.getSurgePrice() > 1) {
				txtSurgePrice.setVisibility(View.VISIBLE);
				txtSurgePrice.setText(String.format(
						activity.getString(R.string.x_surge_applied), ""
								+ estimateFareResponseModel.getSurgePrice()));
			}
			txtEstimatedCharges.setVisibility(View.VISIBLE);
			txtEstimatedChargesText.setVisibility(View.VISIBLE);
			txtEstimatedCharges.setText(activity.getResources().getString(
					R.string.estimated_charges)
					+ ": "
					+ CommonUtils
					.getSettingsApiModel(
							appPreferenceManager
							.getAppSettingsData())
							.getCurrencySymbol().trim()
							+ " "
							+ CommonUtils
							.formatFigureToTwoPlaces(estimateFareWithDiscount)
							+ "("
							+ getString(R.string.fare_calculator_approx) + ")");
		}
	}

	/**
	 * Method to get pre booking response
	 */
	public void callPrebookingApi() {
		// The result decides whether a pending payment must be settled first or which card to
		// show.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.callPrebookingApiTask(activity,
						new PrebookingApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	public void setCardDetailsInPreference(String cardNum, String cardType) {
		// Stores the card number as both the raw and the formatted number.
		appPreferenceManager.setCardType(cardType);
		appPreferenceManager.setIsCardAvailable(true);
		appPreferenceManager.setCreditCardNo(cardNum);
		appPreferenceManager.setFormattedCardNumber(cardNum);
	}

	public void resetCardDetailsFromprefernce() {
		// Clears every stored card field, marking no card available.
		appPreferenceManager.setCardType("");
		appPreferenceManager.setIsCardAvailable(false);

		appPreferenceManager.setCreditCardNo("");
		appPreferenceManager.setFormattedCardNumber("");
	}

	private void callAppSettingsApi() {

		// On success the response is saved as app settings and the card UI is shown.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.callAppSettingsApiTask(this, new AppSettingsApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	@SuppressWarnings("deprecation")
	/**
	 * Method to set UI for card selected in the passengre confirm booking screen
	 */
	void setUIForCardSelected() {

		// Selects card mode; the stored card or the add-card link is shown only when
		// isStripeAsPaymentProvider is true, otherwise just the radio state changes.
		paymentModeSelected = 2;
		rbtnCash.setChecked(false);
		rbtnCard.setChecked(true);
		rbtnWallet.setChecked(false);
		txtAddCard.setClickable(true);
		txtEditCard.setClickable(true);
		txtWalletBalance.setVisibility(View.GONE);

		if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
			if (appPreferenceManager.getCreditCardNo() != null
					&& appPreferenceManager.getCreditCardNo().length() > 0) {
				txtCardNumber.setText(getFormattedCardNo(appPreferenceManager
						.getCreditCardNo()));
				txtCardNumber.setVisibility(View.VISIBLE);
				txtEditCard.setVisibility(View.VISIBLE);
				viewEditCard.setVisibility(View.VISIBLE);
				txtAddCard.setVisibility(View.INVISIBLE);
				// Focusing the dummy view and scrolling to its bottom keeps the card row in sight.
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
	 * Method to check whether details of destination are valid or not
	 * @return boolean
	 */
	private boolean isValidDestination() {

		// A destination is valid only with a non-empty address that is neither of the two
		// placeholder strings and with both coordinates non-zero.
		return !(destinationAddress == null
				|| destinationAddress.equalsIgnoreCase("")
				|| destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))
				|| destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location))
				|| destinationLat == 0 || destinationLong == 0);
	}

	public void addLocation(AddLocationModel addLocationModel) {
		// Public entry point that forwards the model to the add-location request.
		AddLocationApiTask(addLocationModel);
	}

	
	/**
	 * Task to init add a location api call for favourite places
	 * @param addLocationModel
	 */
	private void AddLocationApiTask(
			AddLocationModel addLocationModel) {
		// Saves a favourite place with a "wait" progress message; AddLocationApiCallResult updates
		// whichever side isSource marks.
		ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest
				.addLocationApiTask(activity,
						new AddLocationApiCallResult(),
						addLocationModel);
		carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
	}

	/**
	 * @param locationId
	 * @param action
	 */
	private void deleteLocationsApiCall(String locationId, String action) {
		// The action string ("source" or "destination") tells the result handler which row to
		// reset.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.removeLocationsApiTask(activity, locationId,
						new deleteLocationsApiResult(action));
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}


	/**
	 * Task to get mobile money pending payment
	 */
	public void callMobileMoneyPendingPaymentApiTask() {
		// Mobile-money counterpart of callPendingPaymentApiTask.
		if (activity != null) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
					.getMobileMoneyPendingPaymentApiTask(activity,
							new MobileMoneyPendingPaymentApiCallResult());
			pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
			pendingPaymentApiCallAsyncTask
			.execute(pendingPaymentApiCallAsyncTask);
		}
	}
	
	/**
	 * Method to go to mobile pending payment screen
	 * @param json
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
	 * Opens the mobile-money pending-payment screen only when the response names a real tour,
	 * meaning a non-empty id other than "-1".
	 */
	private class MobileMoneyPendingPaymentApiCallResult implements
	ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			// A response containing an HTML page header is treated as a server error.
			if (message.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			} else {
				MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
						.getMobileMoneyPendingPaymentResponseModel(message);
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel.getPendingPaymentDetails() != null ) {
					
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId()
							.trim().equals("-1")) {
						goToMobileMoneyPendingPayment(message);
					}
					
					
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.something_went_wrong),
									Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Like the mobile-money handler, but it also requires getCcAvenueDetails() to be present
	 * before it navigates.
	 */
	private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			if (message.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			} else {
				PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
						.getPendingPaymentResponseModel(message);
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel.getPendingPaymentDetails() != null && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
					
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId()
							.trim().equals("-1")) {
						goToPendingPayment(message);
					}
					
					
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.something_went_wrong),
									Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	
	
	
	/**
	 * Removes a favourite and restores the plain address and the unstarred icon on the side named
	 * by action; any value other than "source" is treated as the destination.
	 */
	private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
		String action;

		deleteLocationsApiResult(String action) {
			this.action = action;
		}

		@Override
		public void apiCallResult(String message) {
			MessageModel messageModel;
			messageModel = responseParser.getSuccessModel(message);
			if (messageModel != null) {
				// Only the first server message is shown.
				Toast.makeText(activity, messageModel.getMessages()[0],
						Toast.LENGTH_LONG).show();
				if (action.equalsIgnoreCase("source")) {
					pickupLocationId = "";
					txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top,
							0, 0, 0);
					txtPickupValue.setText(pickUpPlace);
				} else {
					destinationLocationId = "";
					txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top,
							0, 0, 0);
					txtDestinationValue.setText(destinationAddress);
				}
			}

		}
	}

	/**
	 * Stores the prebooking response for later card and key lookups; an unpaid earlier payment
	 * sends the user to the matching pending-payment flow.
	 */
	private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			Logger.debug("Prebooking response :" + message);
			if (message.contains("<!DOCTYPE html><html><head>")) {
				Toast.makeText(activity, getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();
			} else {
				prebookingResponseModel = responseParser
						.getPreBookingResponseModel(message);
				if (prebookingResponseModel == null)
				{
					Logger.debug("Returning back as prebooking not called");
				}else
				{
					// Unpaid: the provider decides which pending-payment request runs; card
					// details are not touched in this branch.
					if (!prebookingResponseModel.isPaymentPaid())
					{
						if (PaymentGatewayUtils
								.isCCAvenueAsPaymentProvider(activity)) {
							callPendingPaymentApiTask();
						}else
						{
							if (PaymentGatewayUtils
									.isMobileMoneyAsPaymentProvider(activity)) {
								callMobileMoneyPendingPaymentApiTask();
							}
						}
					}else
					{
						// Paid: the stored card details are synced with what the server reports.
						if (prebookingResponseModel.isCardAvailable()) {
							String cardNumberForStrip = prebookingResponseModel.getCardNumber();
							String cardType = prebookingResponseModel.getCardType();
							txtCardNumber.setText(prebookingResponseModel.getCardNumber());
							setCardDetailsInPreference(cardNumberForStrip, cardType);
						} else {
							resetCardDetailsFromprefernce();
						}
					}
				}
				
				
			}
		}
	}

	/**
	 * Saves the settings JSON only when it parses, then shows the card UI.
	 */
	private class AppSettingsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			if (message != null) {
				if (message.contains("<!DOCTYPE html><html><head>")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.something_went_wrong),
									Toast.LENGTH_LONG).show();
				} else {
					appSettingsModel = responseParser
							.getAppSettingsModel(message);
					Logger.debug("json" + message);
					if (appSettingsModel != null) {
						appPreferenceManager.setAppSettingsData(message);
						setUIForCardSelected();
					}
				}
			}
		}

	}

	/**
	 * A promo code needs a valid destination and non-empty text; it is applied by requesting a new
	 * estimate that carries the code.
	 */
	private class ApplyPromoCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isValidDestination()) {
				displayToastMessage(getString(R.string.select_destination_promocode));
			} else {
				if (etPromoCode.getText() != null
						&& !(etPromoCode.getText().toString().trim().equals(""))) {
					callEstimateFareApi();
					hideKeyboard(rltApplyPromoCode);
				} else {
					displayToastMessage(getString(R.string.please_enter_promo_code));
				}
			}
		}
	}

	/**
	 * Handles every fare estimate: a non-empty service message means the route is not served,
	 * otherwise the estimate, promo and card state are copied into fields and the display is
	 * refreshed.
	 */
	private class EstimateFareApiCallResult implements
	ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			Logger.debug("Estimate fare response Json" + message);
			if (message != null) {
				if (message.contains("<!DOCTYPE html><html><head>")) {
					if (activity != null) {
						displayToastMessage(activity.getResources().getString(
								R.string.something_went_wrong));
					}
				} else {
					LocationServiceModel locationServiceModel = responseParser
							.getLocationServiceResponseModel(message);
					responseParser.setToShowErrorDialog(true);
					// Not served: the destination text and fare are cleared and the coordinates
					// reset to 0, which blocks booking until a new destination is chosen.
					if (locationServiceModel != null
							&& locationServiceModel.getMessage() != null
							&& !locationServiceModel.getMessage().equalsIgnoreCase(
									"")) {
						displayToastMessage(locationServiceModel.getMessage());
						txtDestinationValue.setText("");
						txtEstimatedCharges.setVisibility(View.GONE);
						txtEstimatedChargesText
						.setVisibility(View.GONE);
						destinationLat = 0.0;
						destinationLong = 0.0;

					} else {
						estimateFareResponseModel = responseParser
								.getEstimateFareResponseModel(message);
						if (estimateFareResponseModel != null) {
							isPromoCodeApplied = estimateFareResponseModel
									.isPromoCodeApplied();
							promoCodeId = estimateFareResponseModel
									.getPromoCodeId();
							currencyValue = estimateFareResponseModel
									.getCurrency();
							distanceInMeters = estimateFareResponseModel
									.getDistanceInMeters();
							estimateFareWithDiscount = estimateFareResponseModel
									.getEstimateFareWithDiscount();
							estimateFareWithOutDiscount = estimateFareResponseModel
									.getEstimateFareWithoutDiscount();
							promoCodeModel = estimateFareResponseModel
									.getPromoCodeModel();
							if (promoCodeModel != null) {
								discountAmount = promoCodeModel.getDiscount();
								promoCodeValue = promoCodeModel.getPromoCode();
							}
							// Card details come from the prebooking response, so they are skipped
							// if that response has not arrived yet.
							if (estimateFareResponseModel.isCardAvailable()) {
								if (prebookingResponseModel != null) {
									String cardNumberForStrip = prebookingResponseModel.getCardNumber();
									String cardType = prebookingResponseModel.getCardType();
									txtCardNumber.setText(prebookingResponseModel
											.getCardNumber());
									setCardDetailsInPreference(cardNumberForStrip, cardType);
								}
							} else {
								resetCardDetailsFromprefernce();
							}
							// A rejected code is detected when the server did not apply one while
							// the field is non-empty; the field is then cleared so the next
							// estimate goes without it.
							if (isPromoCodeApplied) {
								applyPromocode();
							} else {
								if (!isPromoCodeApplied
										&& !TextUtils.isEmpty(etPromoCode.getText()
												.toString())) {
									displayLongToastMessage(activity
											.getString(R.string.invalid_promo_code));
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
	}

	/**
	 * Reacts to dialog callbacks; only "pending payment" has an effect, starting the request that
	 * matches the configured provider.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String str) {
			if (str.equals("pending payment")) {

				if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
					callPendingPaymentApiTask();
				}else
				{
					if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
						callMobileMoneyPendingPaymentApiTask();
					}
				}

			}
		}

	}

	/**
	 * Opens the credit screen with request code 22222, whose result triggers creditApiCall.
	 */
	private class rechargeNowClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(activity, CreditSelectActivity.class);
			startActivityForResult(intent, 22222);
			dismissDialog();
		}
	}

	private class BookingConfirmOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// All booking checks run inside bookCar and genericBookCarAction.
			bookCar();
		}

	}

	/**
	 * Closes the shared dialog and leaves the screen open.
	 */
	private class CancelDialogListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
			}
		}

	}

	/**
	 * Closes the shared dialog and finishes the screen, which ends the booking attempt after a
	 * declined surge; it does nothing if no dialog is showing.
	 */
	private class cancelDialogListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
				finish();
			}
		}

	}

	/**
	 * Confirmation accepted: closes the dialog and sends the already-built booking.
	 */
	private class okListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			dismissDialog();
			callBookACarApi();
		}

	}

	/**
	 * Opens card entry only when the prebooking response is present and has a publishable key; the
	 * result returns with request code 9191.
	 */
	private class AddCardListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (prebookingResponseModel != null) {
				if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
					twoButtonActionDialog.dismiss();
				}
				if (prebookingResponseModel.getPkKey() != null) {
					Intent intent = new Intent(activity, AddStripeCardActivity.class);
					intent.putExtra("ISCARD", true);
					intent.putExtra("cardNumber",
							prebookingResponseModel.getCardNumber());
					intent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
					startActivityForResult(intent, 9191);
				}
			}
		}

	}

	/**
	 * On "SUCCESS" it starts the socket helper, broadcasts the new request, resets the job flags,
	 * stores the tour id and finishes; on "ERROR-BUSSINESS" it disconnects the socket and shows
	 * the server messages.
	 */
	private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			if (message != null) {
				if (message.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
				} else {
					LocationServiceModel locationServiceModel = responseParser
							.getLocationServiceResponseModel(message);
					responseParser.setToShowErrorDialog(true);
					if (locationServiceModel != null
							&& locationServiceModel.getMessage() != null
							&& !locationServiceModel.getMessage().equalsIgnoreCase(
									"")) {
						displayToastMessage(locationServiceModel.getMessage());
					} else {
						// The body is parsed directly with Gson, so a type other than the two
						// handled strings produces no feedback.
						BookingResponseModel messageModel = new Gson().fromJson(message, BookingResponseModel.class);
						if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
							SocketHelper.getInstance(activity).initSocketHelper();
							sendPassengerBookingBroadcast();
							sendPassengerRequestInProgressBroadcast();
							ApplicationController.IS_JOB_ACCEPTED = false;
							ApplicationController.IS_JOB_STARTED = false;
							ApplicationController.CURRENT_TOUR_ID = messageModel
									.getTourId();
							appPreferenceManager.setTourId(messageModel
									.getTourId());
							finish();
						} else if (messageModel.getType().equalsIgnoreCase(
								"ERROR-BUSSINESS")) {
							SocketHelper.getInstance(activity).dissconnectSocket();
							// Status 202 shows a non-cancelable dialog whose action routes the
							// user to the pending-payment flow.
							if (messageModel.getStatusCode() == 202) {
								showDialog(messageModel.getMessages(),
										"pending payment", false);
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
	 * On success it shows the new card, stores it in preferences and shows the server messages in
	 * one dialog.
	 */
	private class AddCardDetailsApiResult implements
	ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			Logger.debug("Response: " + message);
			MessageModel messageModel = responseParser.getSuccessModel(message);
			if (messageModel != null
					&& messageModel.getType().equalsIgnoreCase("Success")) {
				txtCardNumber
				.setText(getFormattedCardNo(cardDetailsModel
						.getCardNumber()));
				appPreferenceManager.setCardType("");
				appPreferenceManager.setIsCardAvailable(true);
				appPreferenceManager.setCreditCardNo(cardNumber);
				appPreferenceManager.setFormattedCardNumber(cardNumber);
				txtEditCard.setVisibility(View.VISIBLE);
				txtCardNumber.setVisibility(View.VISIBLE);
				txtAddCard.setVisibility(View.GONE);
				String dialogMessage = "";
				// Joins the messages with commas and drops the final one; for example "Saved" and
				// "Default set" become "Saved,Default set,", then "Saved,Default set". An empty
				// list gives an empty dialog.
				for (String msg : messageModel.getMessages()) {
					dialogMessage += msg + ",";
				}
				// Drop the trailing separator
				if (dialogMessage.lastIndexOf(',') != -1) {
					int length = dialogMessage.lastIndexOf(',');
					dialogMessage = dialogMessage.substring(0, length);
				}

				showDialog(dialogMessage, "", true);
			}
		}
	}

	/**
	 * Stores the credit JSON and the balance rounded up to a whole number, so 12.3 becomes 13,
	 * then updates the wallet line and broadcasts the change.
	 */
	private class PassengerRatingApiResult implements
	ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String message) {
			Gson gson = new Gson();
			CreditModel creditModel = gson.fromJson(message, CreditModel.class);
			if (creditModel != null) {

				appPreferenceManager.setCreditDetailsData(message);

				int balTemp = (int) Math.ceil(creditModel.getCredit());
				appPreferenceManager.setCreditBalance("" + balTemp);
				walletBalance = balTemp;
				txtWalletBalance
				.setText(CommonUtils
						.getSettingsApiModel(
								appPreferenceManager
								.getAppSettingsData())
								.getCurrencySymbol().trim()
								+ " "
								+ CommonUtils.getInstance()
								.getRoundOffValue(balTemp));
				Intent intent = new Intent();
				intent.setAction("com.lanritro.driver.CreditUpdateBrodcast");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Counts the card as added when the message matches the success text, ignoring case, or the
	 * response reports a card available; the card is then shown and stored, and card mode is
	 * selected.
	 */
	private class AddCardDelegate implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String message) {
			AddCardResponseModel addCardResponseModel = gson.fromJson(message,
					AddCardResponseModel.class);
			if (addCardResponseModel != null
					&& (addCardResponseModel.getMessage().equalsIgnoreCase(
							"Card added successfully.") || addCardResponseModel
							.isCardAvailable())) {
				cardDetailsModel = new CardDetailsModel();
				cardDetailsModel.setCardNumber(addCardResponseModel
						.getCardNumber());
				cardDetailsModel.setCardType(addCardResponseModel
						.getCardType());
				txtCardNumber.setText(getFormattedCardNo(cardDetailsModel
						.getCardNumber()));
				txtEditCard.setVisibility(View.VISIBLE);
				txtCardNumber.setVisibility(View.VISIBLE);
				txtAddCard.setVisibility(View.GONE);
				paymentModeSelected = 2;
				appPreferenceManager.setCardType(addCardResponseModel
						.getCardType());
				appPreferenceManager.setIsCardAvailable(true);
				appPreferenceManager.setCreditCardNo(addCardResponseModel
						.getCardNumber());
				appPreferenceManager
				.setFormattedCardNumber(addCardResponseModel
						.getCardNumber());
			}
		}
	}

	/**
	 * Reads a distance-matrix style response: the top status and the first element's status must
	 * both have results before distance and duration are taken. Parse errors are ignored.
	 */
	private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Gson gson = new Gson();
			try {
				DistanceResponseModel responseModel = gson.fromJson(result,
						DistanceResponseModel.class);
				if (!(responseModel.getStatus()
						.equalsIgnoreCase("ZERO_RESULTS")
						|| responseModel.getStatus().equalsIgnoreCase(
								"INVALID_REQUEST"))) {
					if (responseModel.getRows().get(0).getElements().get(0)
							.getStatus() != null
							&& !responseModel.getRows().get(0).getElements()
							.get(0).getStatus()
							.equalsIgnoreCase("ZERO_RESULTS")) {
						for (int i = 0; i < responseModel.getRows().get(0)
								.getElements().size(); i++) {

							// Distance is always read from the first element, in metres.
							distanceInMts = responseModel.getRows().get(0)
									.getElements().get(0).getDistance()
									.getValue();
							double durationInSeconds = responseModel.getRows()
									.get(0).getElements().get(i).getDuration()
									.getValue();
							// Durations come in seconds and are added as minutes, so 900 s adds
							// 15.
							durationInMinute = durationInMinute
									+ (durationInSeconds / 60);
						}
					} else {
						displayToastMessage(activity.getResources().getString(
								R.string.error_occured));
					}
				} else {
					displayToastMessage(activity.getResources().getString(
							R.string.error_occured));
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Clears the promo state and shows the undiscounted fare locally, without a new estimate
	 * request.
	 */
	private class RemovePromoCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			etPromoCode.setText("");
			txtPromoCodeValue.setText("");
			rltPromoCodeApplied.setVisibility(View.GONE);
			rltApplyPromoCode.setVisibility(View.VISIBLE);
			promoCodeValue = null;
			promoCodeId = null;
			isPromoCodeApplied = false;
			discountAmount = 0;
			setChargesToTextViewWithoutDiscount();

		}
	}

	/**
	 * Opens the destination picker centred on the passenger's last known position, passing the
	 * pickup so it can be shown; the result comes back as request 1234.
	 */
	private class DestinationSelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(activity,
					SelectDestinationActivity.class);
			currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
			currentLong = ApplicationController.PASSENGER_CURRENT_LNG;

			// With no known position both coordinates are sent as 0.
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

	/**
	 * Wallet mode hides the card views and shows the balance; the balance is checked only when
	 * booking.
	 */
	private class rbtnWalletOnClickListener implements OnClickListener {

		@SuppressWarnings("deprecation")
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

	private class rbtnCardOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			setUIForCardSelected();
		}
	}

	private class rbtnCashOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onCashFlowSelected();
		}
	}

	/**
	 * Toggles the destination favourite: it needs a valid destination, removes an existing
	 * favourite, and otherwise opens the add dialog prefilled with the destination.
	 */
	private class addDestinationLocationListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isValidDestination()) {
				CommonUtils.showToast(activity, getString(R.string.please_select_destination_location));
			} else if (destinationLocationId != null
					&& destinationLocationId.length() > 0) {
				deleteLocationsApiCall(destinationLocationId, "destination");
			} else {
				addLocationModel = new AddLocationModel();
				addLocationModel.setFavouriteAddress(destinationAddress);
				addLocationModel.setFavouriteLatitude(destinationLat);
				addLocationModel.setFavouriteLongitude(destinationLong);
				addLocationModel.setFavouritePlaceId("");
				isSource = false;
				addUpdateLocationDialog = new AddUpdateLocationDialog(
						activity, "ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}
		}

	}

	/**
	 * Toggles the pickup favourite the same way, with no validity check because the pickup always
	 * comes from the intent.
	 */
	private class addSourceLocationListener implements OnClickListener {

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
				addUpdateLocationDialog = new AddUpdateLocationDialog(
						activity, "ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}

		}
	}

	/**
	 * Stars the side recorded in isSource, shows the nickname and address from the
	 * addLocationModel field given to the dialog, and keeps the new favourite id so the next tap
	 * deletes it.
	 */
	private class AddLocationApiCallResult implements
	ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String message) {
			AddLocationResponseModel addLocationResponseModel = responseParser
					.getAddLocationResponseModel(message);
			if (addLocationResponseModel != null) {
				if (isSource) {
					txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
					txtPickupValue.setText(Html
							.fromHtml("<B>"
									+ addLocationModel
									.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel
									.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					pickupLocationId = addLocationResponseModel
							.getFavouriteLocationsId();

				} else {
					txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);

					txtDestinationValue.setText(Html
							.fromHtml("<B>"
									+ addLocationModel
									.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel
									.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					destinationLocationId = addLocationResponseModel
							.getFavouriteLocationsId();
				}
			}
		}
	}
}

/*
 * Logs a user in as the role chosen by the LOGIN_TYPE extra and routes them to the screen that
 * role needs next. Every onResume first tears down what an earlier session left behind: the
 * activity stack, running services, the socket, notifications and stored tour data. A login click
 * validates the input, then sends either the customer/driver or the operator request, and
 * LoginApiCallResult copies the returned user into AppPreferenceManager. It then opens phone
 * verification, a pending-payment check for passengers, or the role's menu. The pending-payment
 * callbacks read the userRole field that the login callback sets, so they only work after a login
 * result has been handled.
 */
package com.lanritro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.adapter.LoginCountryCodeAdapter;
import com.lanritro.application.ApplicationController;
import com.lanritro.dao.DbHelper;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.NotificationModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.passenger.MobileMoneyPendingPaymentActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PendingPaymentActivity;
import com.lanritro.socket.SocketHelper;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;
import com.lanritro.utils.ValidationRule;

import java.lang.reflect.Field;
import java.util.List;

public class LoginActivity extends AbstractFragmentActivity {

	public static String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set to this activity in initUI and used as the Context for dialogs, adapters, preferences
	 * and navigation, so initUI must run before anything that reads it.
	 */
	private Activity activity;

	/**
	 * Filled from the login response in LoginApiCallResult and then copied into preferences;
	 * userRole is also read later by both pending-payment callbacks to choose the menu.
	 */
	private UserModel userModel;
	private String sessionKey;
	private String userRole;
	private String userId;
	private String firstName;
	private String lastName;
	private String mobile;
	private String email;
	private String phoneCode;
	private String photoUrl;
	private String userName;
	private String password;
	private String creditCardNo;
	private String notificationSent;
	private String tipValue;
	private Spinner spnCountryId;
	private Button btnLogin;
	private TextView txtSignup, txtForgotPassword, txtMobileHint, txtNewUser,
			txtDriverHeader;
	private EditText etEmailMobile, etPassword;
	private ScrollView svMain;
	private LinearLayout lnLayoutSignup;
	/**
	 * Holds the login task that was last built; a new one is created on each valid login click.
	 */
	private ApiCallAsyncTask apiCallAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent here without a role (after signing out or losing the session): onResume tears the
		// session down and then hands over to the role chooser.
		if (!getIntent().hasExtra(AppConstants.LOGIN_TYPE)) {
			return;
		}
		// The layout must be set before initUI looks up views, and setCountryCodeToSpinner needs
		// the spinner that initUI finds.
		setContentView(R.layout.activity_login);
		initUI();
		setCountryCodeToSpinner();
		setStatusBar();
		showRolewiseView();
	}

	@Override
	protected void onResume() {
		// Removing this activity, clearing the stack and adding it back leaves this screen as the
		// only entry, so back navigation cannot return to screens from the old session.
		ApplicationController.activityStack.remove(this);
		clearActivityStack();
		ApplicationController.activityStack.add(this);
		ApplicationController.IS_JOB_ACCEPTED = false;
		ApplicationController.IS_JOB_STARTED = false;
		ApplicationController.BADGE_COUNT = 0;
		// Stops the location and badge-count services, disconnects the socket and cancels all
		// notifications, so nothing from the previous user keeps running after logout.
		Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
		this.stopService(intent);

		intent = new Intent(getApplicationContext(), BadgeCountService.class);
		this.stopService(intent);

		SocketHelper.getInstance(getApplicationContext()).dissconnectSocket();
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// The database must be initialised before the tour and notification tables below are
		// cleared.
		DbHelper.init(getApplicationContext());
		TourDetailModel.clearHistoryTable();
		// Only the current tour's data is deleted, and only when a current tour id exists.
		String tourId = TourDetailModel.getCurrentTourId();
		if (tourId != null) {
			TourDetailModel.deleteTourData(tourId);
		}
		NotificationModel.clearNotificationTable();
		super.onResume();
		// Runs after the teardown above, so even a role-less visit clears the old session before
		// the role chooser opens.
		if (!getIntent().hasExtra(AppConstants.LOGIN_TYPE)) {
			switchToActivity(this, LoginChooserActivity.class, null);
		}
	}

	@Override
	public void initUI() {

		super.initUI();
		// The activity reference and the preference manager are set up before showRolewiseView,
		// which writes the role into preferences.
		activity = this;
		txtSignup = (TextView) findViewById(R.id.txt_signup);
		btnLogin = (Button) findViewById(R.id.btn_login);
		txtNewUser = (TextView) findViewById(R.id.txt_new_user);
		etEmailMobile = (EditText) findViewById(R.id.et_email_mobile);
		etPassword = (EditText) findViewById(R.id.et_password);
		// The password field is cleared each time the UI is built, so no earlier password stays on
		// screen.
		etPassword.setText("");
		appPreferenceManager = new AppPreferenceManager(activity);
		txtForgotPassword = (TextView) findViewById(R.id.txt_forgot_password);
		svMain = (ScrollView) findViewById(R.id.sv_main);
		txtMobileHint = (TextView) findViewById(R.id.txt_mobile_hint);
		spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
		txtDriverHeader = (TextView) findViewById(R.id.txt_driver_header);
		lnLayoutSignup = (LinearLayout) findViewById(R.id.ln_layout_signup);
		setTypface();
		setListeners();
		showRolewiseView();
		adjustCountryCodeHeight();
	}

	private void setTypface() {
		etEmailMobile.setTypeface(typefaceRegular);
		etPassword.setTypeface(typefaceRegular);
		txtForgotPassword.setTypeface(typefaceRegular, Typeface.BOLD);
		btnLogin.setTypeface(typefaceRegular, Typeface.BOLD);
		txtSignup.setTypeface(typefaceRegular, Typeface.BOLD);
		txtDriverHeader.setTypeface(typefaceRegular, Typeface.BOLD);
	}

	private void setListeners() {
		txtSignup.setOnClickListener(new SignUpOnClickListener());
		btnLogin.setOnClickListener(new LoginOnClickListener());
		txtForgotPassword
				.setOnClickListener(new ForgotPasswordOnClickListener());
		etEmailMobile.addTextChangedListener(new EmailMobileTextWatcher());
		etEmailMobile.setOnEditorActionListener(
				new EmailMobileEditorActionListener());
	}

	/**
	 * Checks the current userName and password fields in order and stops at the first problem,
	 * showing a toast for it; returns true only when every check passes.
	 */
	private boolean isValidFields() {
		boolean isDataCorrect = false;
		ValidationRule validationRule = new ValidationRule();
		if (userName == null || userName.equalsIgnoreCase("")) {
			displayToastMessage(activity.getResources().getString(
					R.string.msg_email_id));
		} else {
			// Input must be either a phone number or an email. A phone number also needs at least
			// 7 characters: a 5-character value that isPhoneNumber accepts gets the invalid-mobile
			// toast, because 5 < 7.
			if (!ValidationRule.isPhoneNumber(userName)
					&& !validationRule.isValidEmail(userName)) {
				displayToastMessage(activity.getResources().getString(
						R.string.invalid_email));
				etEmailMobile.requestFocus();
			} else if (ValidationRule.isPhoneNumber(userName)
					&& userName.length() < 7) {
				displayToastMessage(activity.getResources().getString(
						R.string.invalid_mobile));
				etEmailMobile.requestFocus();
			} else {
				if (password == null || password.equalsIgnoreCase("")) {
					displayToastMessage(activity.getResources().getString(
							R.string.msg_password));
				} else {
					// The length rule is whatever ValidationRule.isPasswordLengthValid enforces;
					// the password is not trimmed, so spaces count toward it.
					if (!validationRule.isPasswordLengthValid(password)) {
						displayToastMessage(activity.getResources().getString(
								R.string.invalid_password_lenght));
					} else {
						isDataCorrect = true;
					}
				}
			}
		}
		return isDataCorrect;
	}

	/**
	 * Shows a single-button dialog whose callback hides the keyboard; cancelability is applied
	 * after show().
	 */
	private void showDialog(String msg, String title, boolean cancelable) {
		CommonInfoDialog alertDialog = new CommonInfoDialog(
				activity,
				activity.getResources().getString(
						R.string.ok), msg, title, new DialogDelegate());
		alertDialog.show();
		alertDialog.setCancelable(cancelable);
	}

	/**
	 * Loads the dialing codes from a resource array into the spinner and preselects the position
	 * CommonUtils finds for the default code string.
	 */
	private void setCountryCodeToSpinner() {
		String[] countryList = getResources().getStringArray(
				R.array.array_country_code);
		LoginCountryCodeAdapter loginCountryCodeAdapter = new LoginCountryCodeAdapter(
				activity, countryList);
		spnCountryId.setAdapter(loginCountryCodeAdapter);
		spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
	}

	// This method is used to show user specific login screen: the role comes from the LOGIN_TYPE
	// that LoginChooserActivity passes. A driver gets the driver header and no sign-up; an operator
	// or business owner no sign-up; a customer signs up here.
	private void showRolewiseView() {
		String loginType = getIntent().getStringExtra(AppConstants.LOGIN_TYPE);
		// equals is called on the constant, so a null or unknown LOGIN_TYPE does not throw and
		// falls through to the customer branch.
		if (AppConstants.DRIVER_LOGIN.equals(loginType)) {
			txtDriverHeader.setVisibility(View.VISIBLE);
			lnLayoutSignup.setVisibility(View.GONE);
			// The role id written here is what the login request sends and what routing after
			// login compares against.
			appPreferenceManager.setUserRole("6");
		} else if (AppConstants.OPERATOR.equals(loginType) || AppConstants.BUSINESS_OWNER.equals(loginType)) {
			lnLayoutSignup.setVisibility(View.GONE);
			// Operator and business owner share the layout and differ only in the role id stored.
			appPreferenceManager.setUserRole(AppConstants.OPERATOR.equals(loginType) ? AppConstants.OPERATOR_ROLE : AppConstants.BUSINESS_OWNER_ROLE);
		} else {
			appPreferenceManager.setUserRole("5");
		}
	}

	/**
	 * Reaches the spinner's private popup by reflection to fix its dropdown height at 800 pixels;
	 * if the field is missing, is not a ListPopupWindow or cannot be accessed, the error is
	 * swallowed and the default height stays.
	 */
	private void adjustCountryCodeHeight() {
		try {
			// Get popupwindow field in Spinner class.
			Field field_listpopup = Spinner.class.getDeclaredField("mPopup");
			// Make the private field accessible.
			field_listpopup.setAccessible(true);
			// Get the instance of the field and assign it to popup.
			ListPopupWindow popup_window = (ListPopupWindow) field_listpopup
					.get(spnCountryId);
			// Set the height of the popup window.
			popup_window.setHeight(800);
		} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
			// silently fail...
		}
	}

	/**
	 * Callback from CommonInfoDialog; its only effect is hiding the soft keyboard.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String msg) {
			hideKeyboard(btnLogin);
		}
	}

	public class SignUpOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.debug("Click event SignUP");
			goToActivity(activity, SignUpActivity.class, null);
		}
	}

	private class ForgotPasswordOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			goToActivity(activity, ForgotPasswordActivity.class, null);
		}
	}

	/**
	 * Handles a response by showing its messages in a dialog, but only when the parsed model
	 * exists and its type is "Success" in any letter case; otherwise nothing is shown.
	 */
	private class ForgetPasswordResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);

			MessageModel messageModel = responseParser
					.getSuccessModel(result);
			if (messageModel != null
					&& messageModel.getType().equalsIgnoreCase("Success")) {
				String successMessage = "";
				String[] sucessMessageList = messageModel
						.getMessages();
				// Messages are joined with commas: ["Sent", "Check inbox"] becomes "Sent,Check
				// inbox," and then "Sent,Check inbox" once the last comma is cut; an empty array
				// gives an empty message.
				for (String sMessage : sucessMessageList) {
					successMessage += sMessage + ",";
				}

				// Drop the trailing separator
				if (successMessage.lastIndexOf(',') != -1) {
					successMessage = successMessage.substring(0,
							successMessage.lastIndexOf(','));
				}
				showDialog(successMessage, "", true);
			}
		}
	}

	/**
	 * Reads the form, validates it and, when valid, starts one login request whose result goes to
	 * LoginApiCallResult.
	 */
	public class LoginOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.debug("Click event LogIN");
			// The user name is trimmed and the password is not, so leading or trailing spaces stay
			// part of the password.
			userName = etEmailMobile.getText().toString().trim();
			password = etPassword.getText().toString();
			// The spinner's code is read even while the spinner is hidden; it is only used when
			// the input is a phone number.
			phoneCode = spnCountryId.getSelectedItem().toString();

			if (isValidFields()) {
				LoginRequestModel loginRequestModel = new LoginRequestModel();
				loginRequestModel.setEmail(userName);
				loginRequestModel.setPassword(password);
				// The role id sent to the server is the one showRolewiseView stored.
				loginRequestModel.setRoleId(appPreferenceManager.getUserRole());
				// For an email login the code is sent as an empty string rather than left unset.
				if (ValidationRule.isPhoneNumber(userName)) {
					loginRequestModel.setPhoneNoCode(phoneCode);
				} else {
					loginRequestModel.setPhoneNoCode("");
				}
				apiCallAsyncTask = AsyncTaskForRequest.getLoginApiTask(
						loginRequestModel, activity, new LoginApiCallResult());
				String role = appPreferenceManager.getUserRole();
				// For any role other than "5" or "6" the customer/driver task is replaced by the
				// operator login call, so only one request runs.
				if (!"5".equals(role) && !"6".equals(role)) {
					apiCallAsyncTask = AsyncTaskForRequest.getLoginApiTaskOperator(userName, password,
							role, activity, new LoginApiCallResult());
				}
				apiCallAsyncTask.execute(apiCallAsyncTask);
			}
		}
	}

	/**
	 * Turns the login response into stored session data and then chooses the next screen from the
	 * verification flag, the role and the configured payment provider.
	 */
	private class LoginApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Login Response");
			hideKeyboard(etEmailMobile);
			// A response containing an HTML page header is treated as a server error page rather
			// than JSON and only produces a toast.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			} else {
				userModel = responseParser.getUserModel(result);
				// If the response cannot be parsed into a user, nothing is stored and no message
				// is shown.
				if (userModel != null) {
					sessionKey = userModel.getApiSessionKey();
					// The role is the one this screen logged in as.
					userRole = appPreferenceManager.getUserRole();
					userId = userModel.getUserId();
					firstName = userModel.getFirstName();
					lastName = userModel.getLastName();
					mobile = userModel.getPhoneNo();
					email = userModel.getEmail();
					phoneCode = userModel.getPhoneNoCode();
					photoUrl = userModel.getPhotoUrl();
					Logger.debug("Login Response-->> ");
					notificationSent = userModel.getNotificationStatus();
					tipValue = userModel.getTip();
					CardDetailsModel cardDetailsModel = userModel
							.getCreditCardDetails();
					// Without card details creditCardNo keeps its previous value, which is null on
					// a first attempt.
					if (cardDetailsModel != null) {
						creditCardNo = cardDetailsModel.getCardNumber();
					}
					userModel.setPhoneNo(mobile);
					userModel.setPhoneNoCode(phoneCode);
					// The whole user model is stored as JSON as well as field by field, so later
					// screens can read either form.
					appPreferenceManager.setUserData(new Gson()
							.toJson(userModel));
					appPreferenceManager.setSessionKey(sessionKey);
					appPreferenceManager.setUserRole(userRole);
					appPreferenceManager.setUserId(userId);
					appPreferenceManager.setFirstName(firstName);
					appPreferenceManager.setLastName(lastName);
					appPreferenceManager.setEmail(email);
					appPreferenceManager.setMobile(mobile);
					appPreferenceManager.setPhoneCode(phoneCode);
					appPreferenceManager.setCreditCardNo(creditCardNo);
					appPreferenceManager.setNotificationSent(notificationSent);
					appPreferenceManager.setTipValue(tipValue);
					appPreferenceManager.setDriverOnDutyStatus(userModel
							.getOnDuty());
					appPreferenceManager.setShareRidesRequestStatus(userModel
							.isRideShareService());
					// Only an explicit false sends the user to phone verification; a null flag
					// counts as verified. IS_PASSENGER tells that screen whether the role is "5".
					if (userModel != null && userModel.isVerified() != null
							&& userModel.isVerified() == false) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("IS_PASSENGER", userRole.equalsIgnoreCase("5"));
						switchToActivity(activity,
								PhoneVerificationActivity.class, bundle);
					} else {
						if (userRole
								.equalsIgnoreCase("5")) {
							// For role "5" the configured payment provider decides which
							// pending-payment check runs first; with neither provider the
							// passenger menu opens directly.
							if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
								callPendingPaymentApiTask();
							} else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
								callMobileMoneyPendingPaymentApiTask();
							} else {
								switchToActivity(activity, PassengerMenuActivity.class, null);
							}
						} else if (userRole
								.equalsIgnoreCase("6")) {
							switchToActivity(activity, DriverMenuActivity.class,
									null);
						} else {
							// Roles other than "5" and "6", such as operator or business owner,
							// also open the passenger menu.
							switchToActivity(activity, PassengerMenuActivity.class, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Its OK handler has no body, so pressing OK triggers no action here.
	 */
	private class ApiErrorOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class EmailMobileTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Empty text changes nothing, so the spinner keeps the state it had before the field
			// was cleared.
			if (s != null && !TextUtils.isEmpty(s.toString())) {
				// Phone-number input shows the country-code spinner and swaps the field
				// background; anything else hides the spinner and restores the plain background.
				if (ValidationRule.isPhoneNumber(s.toString())) {
					spnCountryId.setVisibility(View.VISIBLE);
					etEmailMobile
							.setBackgroundResource(R.drawable.bg_right_rounded);
				} else {
					spnCountryId.setVisibility(View.GONE);
					etEmailMobile
							.setBackgroundResource(R.drawable.bg_edittext);
				}
			}
		}
	}

	private class EmailMobileEditorActionListener implements TextView
			.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true marks the Done action as handled, so the default handling for it does
			// not run; other actions pass through.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				return true;
			}
			return false;
		}
	}

	private boolean isPlusEntered = false;

	/**
	 * Passes the raw response string on to the next screen, which parses it again from the bundle.
	 */
	private void goToPendingPayment(String result) {
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
		switchToActivity(activity,
				PendingPaymentActivity.class, bundle);
	}

	/**
	 * Starts the CCAvenue pending-payment request with a progress bar; the result goes to
	 * PendingPaymentApiCallResult.
	 */
	public void callPendingPaymentApiTask() {
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
				.getPendingPaymentApiTask(
						LoginActivity.this.activity,
						new PendingPaymentApiCallResult());
		pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
		pendingPaymentApiCallAsyncTask
				.execute(pendingPaymentApiCallAsyncTask);
	}

	private class PendingPaymentApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(LoginActivity.this.activity
						.getResources().getString(
								R.string.something_went_wrong));
			} else {
				PendingPaymentResponseModel pendingPaymentDetailsModel = LoginActivity.this.responseParser
						.getPendingPaymentResponseModel(result);
				// Both the pending details and the CCAvenue details must be present; if either is
				// missing the user gets a generic error toast and stays here.
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel
						.getPendingPaymentDetails() != null
						&& pendingPaymentDetailsModel.getCcAvenueDetails() != null) {

					// A tour id counts as pending when it is non-empty and, after trimming, not
					// "-1": "  -1 " trims to "-1" and means nothing is pending, while "42" opens
					// the pending-payment screen.
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId()
							.trim().equals("-1")) {
						goToPendingPayment(result);
					} else {
						// Nothing is pending: the stack is reset and the role's menu opens.
						if (userRole
								.equalsIgnoreCase("5")) {
							// Relies on userRole set by LoginApiCallResult; a role other than "5"
							// or "6" leaves the screen as it is.
							ApplicationController.activityStack
									.remove(activity);
							clearActivityStack();
							ApplicationController.activityStack
									.add(activity);
							switchToActivity(activity,
									PassengerMenuActivity.class, null);

						} else if (userRole
								.equalsIgnoreCase("6")) {
							ApplicationController.activityStack
									.remove(activity);
							clearActivityStack();
							ApplicationController.activityStack
									.add(activity);
							switchToActivity(activity,
									DriverMenuActivity.class, null);
						}
					}
				} else {
					displayToastMessage(LoginActivity.this.activity
							.getResources().getString(
									R.string.something_went_wrong));
				}
			}
		}
	}

	/**
	 * Same hand-over as goToPendingPayment, but to the mobile money payment screen.
	 */
	private void goToMobileMoneyPendingPayment(String result) {
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", result);
		switchToActivity(activity,
				MobileMoneyPendingPaymentActivity.class, bundle);
	}

	/**
	 * Starts the mobile money pending-payment request with a progress bar; the result goes to
	 * MobileMoneyPendingPaymentApiCallResult.
	 */
	public void callMobileMoneyPendingPaymentApiTask() {
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
				.getMobileMoneyPendingPaymentApiTask(
						LoginActivity.this.activity,
						new MobileMoneyPendingPaymentApiCallResult());
		pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
		pendingPaymentApiCallAsyncTask
				.execute(pendingPaymentApiCallAsyncTask);
	}

	/**
	 * Follows the same rules as PendingPaymentApiCallResult, with the mobile money response model
	 * in place of the CCAvenue one.
	 */
	private class MobileMoneyPendingPaymentApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(LoginActivity.this.activity
						.getResources().getString(
								R.string.something_went_wrong));
			} else {
				MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = LoginActivity.this.responseParser
						.getMobileMoneyPendingPaymentResponseModel(result);
				// Only the pending details are required here; no CCAvenue details are checked.
				if (pendingPaymentDetailsModel != null
						&& pendingPaymentDetailsModel
						.getPendingPaymentDetails() != null) {

					// The same tour-id rule applies: a non-empty id other than "-1" after trimming
					// opens the mobile money pending-payment screen.
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId())
							&& !pendingPaymentDetailsModel
							.getPendingPaymentDetails().getTourId()
							.trim().equals("-1")) {
						goToMobileMoneyPendingPayment(result);
					} else {
						// With nothing pending the stack is reset and the role's menu opens; as
						// above, any role other than "5" or "6" gets no navigation.
						if (userRole
								.equalsIgnoreCase("5")) {
							ApplicationController.activityStack
									.remove(activity);
							clearActivityStack();
							ApplicationController.activityStack
									.add(activity);
							switchToActivity(activity,
									PassengerMenuActivity.class, null);

						} else if (userRole
								.equalsIgnoreCase("6")) {
							ApplicationController.activityStack
									.remove(activity);
							clearActivityStack();
							ApplicationController.activityStack
									.add(activity);
							switchToActivity(activity,
									DriverMenuActivity.class, null);
						}
					}
				} else {
					displayToastMessage(LoginActivity.this.activity
							.getResources().getString(
									R.string.something_went_wrong));
				}
			}
		}
	}
}

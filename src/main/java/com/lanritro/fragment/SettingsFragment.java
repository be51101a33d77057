/*
 * Builds the settings screen inside a sliding-menu activity, showing or hiding rows by the stored
 * user role and giving each row its own listener class. Most rows open another activity through
 * goToActivity, some with a SCREEN_NAME, "settings" or is_driver extra. The notification and
 * share-rides switches send an API task and only save the new value in AppPreferenceManager when
 * the reply parses as a Success message. Sign-out goes through a confirm dialog whose
 * DialogDelegate starts the logout task, and LogOutApiCallResult then clears stored data and opens
 * LoginActivity with the saved email. The sound seek bar keeps a 0–1 level in preferences and
 * updates its label and icon to match.
 */
package com.lanritro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.lanritro.ChangeLanguageActivity;
import com.lanritro.ChangePasswordActivity;
import com.lanritro.ContactUsActivity;
import com.lanritro.HelpActivity;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.TermsOfServiceActivity;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.ChangePasswordDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.driver.DriverProfileActivity;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.ManageCardsActivity;
import com.lanritro.passenger.PassengerProfileActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.util.Locale;

/**
 * Fragment state is split between view references found in initUI, flags read from
 * AppPreferenceManager, and API tasks kept in fields so a later tap can replace or cancel them.
 */
public class SettingsFragment extends AbstractFragment {

	private Button btnSignOut, btnContactSupport, btnProfile, btnAboutUs, btnPrivacy, btnShare, btnTermsCondition, btnChangePassword;
	private AlertDialogMessage alertDialogMessage;
	private AppPreferenceManager appPreferenceManager;
	private OnAlertOKListener logoutAlertDialogOkListener;
	/**
	 * apiCallAsyncTask is shared by the logout and tip-set requests, so starting one replaces the
	 * reference to the other; shareRidesRequestToggleApiTask is kept apart so each new tap can
	 * cancel the previous toggle request.
	 */
	private ApiCallAsyncTask apiCallAsyncTask , shareRidesRequestToggleApiTask;
	private String sessionKey;
	private ChangePasswordDialog changePasswordDialog;
	/**
	 * Set to true in initUI only for role "6" and passed to HelpActivity as the is_driver extra.
	 */
	private boolean isDriver = false;
	private CheckBox chkNotifications, chkShareRidesSwitch;
	private Button btnPushNotif, btnLocations, btnRefundPolicy, btnShareRidesRequest;
	/**
	 * Value picked by the notification checkbox, read later by PushNotifApiCallResult to decide
	 * what to store once the server answers.
	 */
	private Boolean notifStatus;
	private Activity activity;
	private DialogDelegate dialogDelegate;
	private ApiCallAsyncTask pushNotifApiCallAsyncTask;
	private SlidingFragmentActivity slidingFragmentActivity;
	private ToggleButton tbtnFakeLocation;
	private Button btnEmailLogFile,btnLanguage;
	/**
	 * Mirrors the stored share-rides state; it is flipped only inside ShareRidesApiCallResult
	 * after a Success reply.
	 */
	private boolean isShareRidesRequest;
	private TextView txtSelectedLanguage;
	private SeekBar sbSound;
	private Button btnManageCards,btnSound;
	private ImageView imgSound;
	/**
	 * Tip progress as a decimal string, for example 15 becomes "15"; it stays null until
	 * TipsSeekBarOnChangedListener reports a change.
	 */
	String tipValue;
	
	private RelativeLayout rltLayoutSound;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting, null);
		// Both appPreferenceManager and activity must be set before initUI, which reads
		// preferences and uses activity for resources and the manage-cards check.
		appPreferenceManager =new AppPreferenceManager(getActivity());
		activity = getActivity();
		initUI(view);
		setHeaderTypeface();
		// SignOutButtonOnClickListener reads this field at click time, so creating it after initUI
		// is enough.
		dialogDelegate = new DialogDelegate();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the language chosen in ChangeLanguageActivity on the way back.
		txtSelectedLanguage.setText(Locale.getDefault().getDisplayLanguage());
	}

	@Override
	public void initUI(View view) {
		super.initUI(view);
		
		rltLayoutSound=(RelativeLayout)view.findViewById(R.id.rlt_layout_sound);
		tbtnFakeLocation = (ToggleButton) view.findViewById(R.id.tbtn_fake_location);
		// The toggle reflects the process-wide static flag, not a stored preference.
		tbtnFakeLocation.setChecked(ApplicationController.IS_FAKE_LOCATION);
		btnEmailLogFile = (Button) view.findViewById(R.id.btn_send_email);

		btnChangePassword=(Button)view.findViewById(R.id.btn_password_change);
		btnManageCards=(Button)view.findViewById(R.id.btn_manage_cards);

		imgSound=(ImageView)view.findViewById(R.id.img_sound);
		
		chkNotifications = (CheckBox) view.findViewById(R.id.chk_notification_switch);

		// The preference is kept as a string, and any value other than "true" (ignoring case)
		// leaves the box unchecked. The listener is only attached later in setListeners, so this
		// initial setChecked sends no request.
		if (appPreferenceManager.getNotificationSent().equalsIgnoreCase("true"))
			chkNotifications.setChecked(true);
		else
			chkNotifications.setChecked(false);

		// The host activity must be a SlidingFragmentActivity, otherwise this cast throws
		// ClassCastException.
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
		btnSound = (Button) view.findViewById(R.id.btn_sound);
		sbSound=(SeekBar)view.findViewById(R.id.sb_sound);

		btnSignOut = (Button) view.findViewById(R.id.btn_signout);
		btnAboutUs = (Button) view.findViewById(R.id.btn_about_us);
		btnPrivacy = (Button) view.findViewById(R.id.btn_privacy);
		btnTermsCondition = (Button) view.findViewById(R.id.btn_terms);
		btnShare = (Button) view.findViewById(R.id.btn_share);
		btnContactSupport = (Button) view.findViewById(R.id.btn_contact_support);
		btnPushNotif = (Button) view.findViewById(R.id.btn_push_notif);
		btnProfile = (Button) view.findViewById(R.id.btn_profile);
		btnLocations = (Button) view.findViewById(R.id.btn_admin_location);
		btnRefundPolicy = (Button) view.findViewById(R.id.btn_refund_policy);
		btnShareRidesRequest = (Button) view.findViewById(R.id.btn_share_rides_request);
		chkShareRidesSwitch = (CheckBox) view.findViewById(R.id.chk_share_rides_switch);
		btnLanguage = (Button) view.findViewById(R.id.btn_language);
		txtSelectedLanguage = (TextView) view.findViewById(R.id.txt_selected_language);
		view.findViewById(R.id.btn_help).setOnClickListener(new HelpButtonOnClickListener());

		txtSelectedLanguage.setText(Locale.getDefault().getDisplayLanguage());

		txtHeader.setText(getResources().getString(R.string.settings));
		alertDialogMessage = new AlertDialogMessage();
	
		sessionKey=appPreferenceManager.getSessionKey();

		// Role "6" takes the driver path. It sets isDriver, shows the share-rides switch with its
		// stored state, and hides share and refund policy. The sound row is hidden for every role;
		// manage cards shows only for a passenger when Stripe is the payment provider.
		if(appPreferenceManager.getUserRole().equalsIgnoreCase("6"))
		{
			btnShare.setVisibility(View.GONE);
			
			rltLayoutSound.setVisibility(View.GONE);
			
			btnManageCards.setVisibility(View.GONE);
			btnRefundPolicy.setVisibility(View.GONE);
			btnShareRidesRequest.setVisibility(View.VISIBLE);
			chkShareRidesSwitch.setVisibility(View.VISIBLE);
			isDriver = true;
			isShareRidesRequest = appPreferenceManager.getShareRidesRequestStatus();
			// The share-rides switch reacts to clicks, not to checked changes, so setting its
			// state here sends nothing.
			chkShareRidesSwitch.setChecked(isShareRidesRequest);
		}
		else
		{
			rltLayoutSound.setVisibility(View.GONE);
			btnShare.setVisibility(View.VISIBLE);
			btnManageCards.setVisibility(PaymentGatewayUtils.isStripeAsPaymentProvider(activity) ? View.VISIBLE : View.GONE);
			btnShareRidesRequest.setVisibility(View.GONE);
			chkShareRidesSwitch.setVisibility(View.GONE);
			btnRefundPolicy.setVisibility(View.VISIBLE);
	
		}
		// Listeners are attached after visibility is decided, but every view gets one, including
		// the hidden ones.
		setListeners();

		ViewGroup root = (ViewGroup) view.findViewById(R.id.rlt_layout_root);
		if (root != null) {
			Logger.debug("ROOT found");
		} else {
			Logger.debug("ROOT not found");
		}

		// Applies the font to every TextView below the root, which also covers Buttons and
		// CheckBoxes because they extend TextView.
		setAllTypeface(root);
// The level is stored as a fraction and truncated to a whole percent, for example 0.456f becomes
// 45.6 and then 45.
int soundLevel=(int) (appPreferenceManager.getSoundLevel()*100);
		
		setSoundIcon(soundLevel);
		
		// The seek bar listener is already attached, so when the level is not 0 this fires
		// onProgressChanged, which redraws the label and icon and saves progress/100 back to
		// preferences.
		sbSound.setProgress(soundLevel);
		// Label reads the sound text followed by the percent, for example " (45%)".
		btnSound.setText(activity.getResources().getString(R.string.job_request_sound)+" ("+soundLevel + "%)");


	}



	/**
	 * Picks the icon band from a 0–100 level: 0 is mute, 1–33 is level 1, 34–66 is level 2, and
	 * anything else, including 67–100, is level 3. For example, 50 shows sound_vol_2.
	 */
	private void setSoundIcon(int soundLevel) {
		
		
		if(soundLevel==0)
			imgSound.setImageResource(R.drawable.sound_mute);
		else if(soundLevel>0 && soundLevel<34)
			imgSound.setImageResource(R.drawable.sound_vol_1);
		else if(soundLevel>33 && soundLevel<67)
			imgSound.setImageResource(R.drawable.sound_vol_2);
		else
			imgSound.setImageResource(R.drawable.sound_vol_3);
		
	}

	/**
	 * Walks the tree depth first, descending into any ViewGroup that has children and setting the
	 * font on each TextView it reaches. A ViewGroup with no children is left unchanged, and each
	 * TextView gets its own createTypeFace result.
	 */
	private void setAllTypeface(View view) {

		if (view instanceof ViewGroup
				&& ((ViewGroup) view).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {

			((TextView) view).setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

		} 
	}

	private void setListeners() {

		ibtnLeft.setOnClickListener(new MenuButtonOnClickListener());
		btnSignOut.setOnClickListener(new SignOutButtonOnClickListener());
		btnContactSupport.setOnClickListener(new ContactSupportButtonOnClickListener());
		btnAboutUs.setOnClickListener(new AboutUsButtonOnClickListener());
		btnPrivacy.setOnClickListener(new PrivacyButtonOnClickListener());
		btnTermsCondition.setOnClickListener(new TermsButtonOnClickListener());
		btnShare.setOnClickListener(new ShareButtonOnClickListener());
		sbSound.setOnSeekBarChangeListener(new soundSeekBarListener());
		btnManageCards.setOnClickListener(new ManageCardsOnClickListener());
		btnRefundPolicy.setOnClickListener(new RefundPolicyButtonOnClickListener());

		Typeface typeFaceGeosansLight =createTypeFace("VarelaRound-Regular.ttf");
		btnChangePassword.setTypeface(typeFaceGeosansLight);
		btnChangePassword.setOnClickListener(new ChangePasswordOnClickListener());

		// Role "6" opens the driver profile; every other role opens the passenger profile.
		if (appPreferenceManager.getUserRole().equalsIgnoreCase("6"))
			btnProfile.setOnClickListener(new DriverProfileOnClickListener());
		else
			btnProfile.setOnClickListener(new ProfileOnClickListener());
		chkNotifications .setOnCheckedChangeListener(new NotificationsChkListener());
		tbtnFakeLocation.setOnCheckedChangeListener(new FakeLocationOnToggleListener());
		btnEmailLogFile .setOnClickListener(new ButtonEmailLogFileOnClickListener());
		// An OnClickListener is used here so that the setChecked calls in the click handler and in
		// ShareRidesApiCallResult do not start a new request.
		chkShareRidesSwitch.setOnClickListener(new ShareRidesChkClickListener());
		btnLanguage.setOnClickListener(new LanguageChangeClick());
		// The language label and the button both open the same screen.
		txtSelectedLanguage.setOnClickListener(new LanguageChangeClick());
	}
	
	/**
	 * Opens the URL with whatever activity handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if none does.
	 */
	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * Shows a one-button info dialog and hands the action string to a new DialogDelegate. The
	 * callers shown pass "", which DialogDelegate ignores, so the dialog only informs.
	 */
	private void showDialog(String message, String action) {

		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
				activity, activity.getResources().getString(R.string.ok),
				message, action, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(true);

	}

	
	/**
	 * Opens the language picker with a "settings" marker extra; onResume refreshes the shown
	 * language on return.
	 */
	private class LanguageChangeClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("settings", "settings");
			goToActivity(activity, ChangeLanguageActivity.class, bundle);
			
			
		}
	}
	
	/**
	 * Handles the reply to a share-rides toggle. An HTML page in the body is treated as a server
	 * error and shown as a toast. On a Success message, the field, the preference and the checkbox
	 * all flip together. Any other type, or an unparsable reply, leaves the switch at the state
	 * restored by the click listener. At least one message is expected in the messages array.
	 */
	private class ShareRidesApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			
			if(result.contains("<!DOCTYPE html><html><head>"))
			{
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			}
			else{
			
				MessageModel messageModel = responseParser.getSuccessModel(result);
				if (messageModel != null) {
					if (messageModel.getType().equalsIgnoreCase("Success")) {
						isShareRidesRequest = !isShareRidesRequest;
						appPreferenceManager.setShareRidesRequestStatus(isShareRidesRequest);
						chkShareRidesSwitch.setChecked(chkShareRidesSwitch.isChecked() ? false : true);
						displayToastMessage(messageModel.getMessages()[0]);
						
					}
				}
			}
		}
	}
	
	/**
	 * By the time onClick runs, the checkbox already shows the tapped state; that state is sent
	 * and the box is then put back. Example: the switch is off and the user taps it, so
	 * isChecked() is true and true is sent. The box returns to off, and it turns on only when the
	 * Success reply flips it.
	 */
	private class ShareRidesChkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// A request still in flight is cancelled so that only the latest tap's reply updates
			// the switch.
			if (shareRidesRequestToggleApiTask != null)
				shareRidesRequestToggleApiTask.cancel(true);

			// The switch is reverted here and only flipped once the server confirms.
			shareRidesRequestToggleApiTask = AsyncTaskForRequest.shareRidesRequestToggleApiTask(
					chkShareRidesSwitch.isChecked(), getActivity(), new ShareRidesApiCallResult());
			chkShareRidesSwitch.setChecked(chkShareRidesSwitch.isChecked() ? false : true);
			shareRidesRequestToggleApiTask.execute(shareRidesRequestToggleApiTask);
		}
		
	}
	
	/**
	 * Listener of Api call result.
	 * 
	 */
	private class ChangePasswordApiCallResult implements
			ApiCallAsyncTaskDelegate {

		/**
		 * On a SUCCESS reply, dismisses the dialog held in changePasswordDialog and shows the
		 * first server message in an info dialog; other replies do nothing.
		 */
		@Override
		public void apiCallResult(String result) {

			MessageModel messageModel = responseParser
					.getSuccessModel(result);
			if (messageModel != null) {
				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {

					changePasswordDialog.dismiss();
					showDialog(messageModel.getMessages()[0],"");
				
				}

			}
		}

	}

	private class ChangePasswordOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			goToActivity(getActivity(), ChangePasswordActivity.class, null);
		}
	}

	/**
	 * Listener of ibtnMenu.
	 * 
	 */
	private class MenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens or closes the sliding menu of the host activity.
			slidingFragmentActivity.toggle();
		}

	}

	/**
	 * Listener of OK button on alert dialog; clears user data and returns to login.
	 * 
	 */
	private class OnAlertOKListener implements
			AlertDialogMessage.AlertDialogListener {

		/**
		 * Reads the email before clearAllData, because clearing wipes the stored user JSON. The
		 * email is passed to LoginActivity as the "email" extra, and when there is no user data or
		 * no email the bundle stays empty.
		 */
		@Override
		public void onAlertDialogOkButtonListener() {

			Gson getPrefEmail = new Gson();
			Bundle signOutIntent = new Bundle();
			UserModel userModel = getPrefEmail.fromJson(appPreferenceManager.getUserData(), UserModel.class);
			if (userModel != null) {
				if (userModel.getEmail() != null) {
					signOutIntent.putString("email", userModel.getEmail());
				}
			}
			appPreferenceManager.clearAllData();
			switchToActivity(getActivity(), LoginActivity.class,
					signOutIntent);

		}

	}

	/**
	 * Async task completion listener for logout api call result.
	 * 
	 */
	public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {

		/**
		 * Any reply that parses into a MessageModel signs the user out, whatever its type, while
		 * an unparsable reply leaves the user signed in. This path also clears the activity stack
		 * before switching, so the login screen is not stacked on the old screens.
		 */
		@Override
		public void apiCallResult(String result) {

			Logger.debug("Logout Successful");
			MessageModel messageModel = responseParser.getSuccessModel(result);
			if (messageModel != null) {
				Gson getPrefEmail = new Gson();
				Bundle signOutIntent = new Bundle();
				UserModel userModel = getPrefEmail.fromJson(appPreferenceManager.getUserData(), UserModel.class);
				if (userModel != null) {
					if (userModel.getEmail() != null) {
						signOutIntent.putString("email", userModel.getEmail());
					}
				}
				appPreferenceManager.clearAllData();
				clearActivityStack();
				switchToActivity(getActivity(), LoginActivity.class,
						signOutIntent);

			}

		}

	}

	/**
	 * Starts the same logout request as the SIGN_OUT branch of DialogDelegate and reuses the
	 * apiCallAsyncTask field.
	 */
	private class LogoutAlertOkOnClickListener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(
					getActivity(), new LogOutApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/**
	 * Receives the action string from dialogs. "SIGN_OUT" starts the server logout,
	 * "SIGN_OUT_RESULT" clears data locally and opens the login screen without a request, and any
	 * other string, such as the "" sent by showDialog, is ignored.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String data) {
			if (data.equalsIgnoreCase("SIGN_OUT")) {
				apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(
						getActivity(), new LogOutApiCallResult());
				apiCallAsyncTask.execute(apiCallAsyncTask);
			} else if (data.equalsIgnoreCase("SIGN_OUT_RESULT")) {
				Gson getPrefEmail = new Gson();
				Bundle signOutIntent = new Bundle();
				UserModel userModel = getPrefEmail.fromJson(appPreferenceManager.getUserData(), UserModel.class);
				if (userModel != null) {
					if (userModel.getEmail() != null) {
						signOutIntent.putString("email", userModel.getEmail());
					}
				}
				appPreferenceManager.clearAllData();
				switchToActivity(getActivity(), LoginActivity.class, signOutIntent);
			}

		}
	}

	public class SignOutButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String role = appPreferenceManager.getUserRole();
			// Falls back to the stored tour id only when the in-memory id is null; an empty
			// in-memory id is not replaced.
			String currentTour = TourDetailModel.getCurrentTourId();
			if (currentTour == null) {
				currentTour = appPreferenceManager.getTourId();
			}
			// A role "6" user with a non-empty tour id only gets a message and is not signed out.
			// Example: the in-memory id is null and a stored id exists, so the message is shown.
			// Other roles, or role "6" with no tour, get a Yes/No dialog that sends "SIGN_OUT" to
			// dialogDelegate.
			if (role.equalsIgnoreCase("6") && !TextUtils.isEmpty(currentTour)) {
				showDialog(activity.getResources().getString(R.string.logout_started_trip_msg), "");
			} else {
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity
						.getResources().getString(R.string.yes), activity
						.getResources().getString(R.string.signout_msg),
						"SIGN_OUT", dialogDelegate);
				commonMessageDialog.show();
			}
		}
	}

	/**
	 * Shares the app's store link as plain text.
	 * 
	 */
	public class ShareButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The share text is the string resource followed directly by the package name, with no
			// separator added.
			String urlToShare = slidingFragmentActivity.getString(R.string.share_text) + activity.getPackageName();
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
			activity.startActivity(intent);
		}

	}

	public class ContactSupportButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			goToActivity(getActivity(), ContactUsActivity.class, null);

		}

	}
	
	public class ManageCardsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			goToActivity(getActivity(), ManageCardsActivity.class, null);

		}

	}

	

	public class ProfileOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToActivity(getActivity(), PassengerProfileActivity.class, null);
		}
	}
	
	/**
	 * TermsOfServiceActivity uses the SCREEN_NAME extra to choose its content; the listeners below
	 * differ only in the value they send.
	 */
	public class RefundPolicyButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "REFUND_POLICY");
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}

	}
	
	public class AboutUsButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "ABOUT_US");
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}

	}

	public class TermsButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "TERMS_AND_CONDITION");
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}
	}

	public class PrivacyButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "PRIVACY_POLICY");
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}
	}

	private class DriverProfileOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goToActivity(getActivity(), DriverProfileActivity.class, null);
		}
	}

	/**
	 * On Success, stores String.valueOf(notifStatus), that is "true" or "false", the same format
	 * initUI compares against. On failure the checkbox keeps the new state but the preference is
	 * not updated.
	 */
	private class PushNotifApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			if(result.contains("<!DOCTYPE html><html><head>"))
			{

				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
			}
			else{
				MessageModel messageModel = responseParser.getSuccessModel(result);
				if (messageModel != null) {
					if (messageModel.getType().equalsIgnoreCase("Success")) {
						appPreferenceManager
								.setNotificationSent(String.valueOf(notifStatus));
						displayToastMessage(messageModel.getMessages()[0]);
					}
				}
			}
		}
	}

	/**
	 * Every checked change, in either direction, sends a request with the new state; the stored
	 * value waits for the reply.
	 */
	private class NotificationsChkListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				notifStatus = true;
			} else {
				notifStatus = false;
			}
			pushNotifApiCallAsyncTask = AsyncTaskForRequest.pushNotificationApiTask(notifStatus, getActivity(), new PushNotifApiCallResult());
			pushNotifApiCallAsyncTask.execute(pushNotifApiCallAsyncTask);
		}

	}

	private class HelpButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			// Lets HelpActivity choose driver or passenger help from the role found in initUI.
			bundle.putBoolean("is_driver", isDriver);
			goToActivity(getActivity(), HelpActivity.class, bundle);
		}

	}

	private class FakeLocationOnToggleListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Restart the tracker so it picks up the new fake-location setting.
			Intent intent = new Intent(getActivity().getApplicationContext(), LocationTracker.class);
			getActivity().stopService(intent);
			// The flag is written after the service stops and before it starts, so the new
			// instance reads the updated value.
			ApplicationController.IS_FAKE_LOCATION = isChecked;
			getActivity().startService(intent);
		}
	}

	private class ButtonEmailLogFileOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}
	
	/**
	 * Keeps the latest progress as a string in tipValue on every change, whether from the user or
	 * from code.
	 */
	private class TipsSeekBarOnChangedListener implements
	SeekBar.OnSeekBarChangeListener {
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		tipValue = progress + "";
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
	
	/**
	 * On SUCCESS, saves the tipValue held at the time of the reply, not the one sent, and shows
	 * the tips info dialog.
	 */
	public class TipSetApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			MessageModel messageModel = responseParser.getSuccessModel(result);
			if (messageModel != null) {
				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {

					appPreferenceManager.setTipValue(tipValue);
					showDialog(activity.getResources().getString(R.string.tips_details),"");

				}

			}
		}

	}
	
	private class SetTipOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Sends the current tipValue, which is null if the tips seek bar has not reported any
			// progress.
			apiCallAsyncTask = AsyncTaskForRequest.getTipSetApiTask(tipValue, getActivity(), new TipSetApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}

	}
	
	/**
	 * Saves the sound level on every progress change, including each step of a drag, and keeps the
	 * label and icon in step with it.
	 */
	private class soundSeekBarListener implements
	SeekBar.OnSeekBarChangeListener {
	
@Override
public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
	
	btnSound.setText(activity.getResources().getString(R.string.job_request_sound)+" ("+progress + "%)");
	setSoundIcon(progress);
	// The float divisor avoids integer division, so 45 becomes 0.45f instead of 0.
	float value=progress/(float)100;
	appPreferenceManager.setSoundLevel(value);
	
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
}
}
}

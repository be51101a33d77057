/*
 * Shows the signed-in passenger's profile, rebuilt from the user JSON kept in
 * AppPreferenceManager, and switches between a read-only view and an edit mode driven by
 * isEditingTrue and manageEditingScreen. A new picture goes from the camera or gallery through the
 * cropper into a local temp file, and only the flags isImageUpdated and isImageRemoved record the
 * change until Update is pressed. On Update, the removal API call and the file upload run first
 * when needed, and their callbacks chain into editProfile. A successful save writes the user model
 * back to preferences. If the phone number or country code changed, the user is sent back to
 * login. A card picked in AddCardActivity comes back through onActivityResult and is shown at
 * once.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.fileupload.FileUploadApiDelegate;
import com.lanritro.fileupload.ProfileImageUploadAsyncTask;
import com.lanritro.model.AddCardResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * The header views (txtHeader, ibtnRight, ibtnEditProfile, ibtnLeft, txtNotificationCount), gson,
 * responseParser and helpers such as hideKeyboard, switchToActivity and clearActivityStack are not
 * declared in this class and come from AbstractFragmentActivity.
 */
public class PassengerProfileActivity extends AbstractFragmentActivity {

	private Button btnUpdateProfile, btnAddCard, btnChangeCard;
	private EditText etFirstName, etLastName, etEmailProfile, etMobile;
	/**
	 * validationsForSigningUp fills these from the trimmed fields. editProfile sends them, and the
	 * save-success callback writes them back into the user model and preferences.
	 */
	private String passengerFirstName, passengerLastName, passengerName, passengerEmail, passengerMobile, cardNumber,
			passengerCreditCardNo;
	/**
	 * Snapshot of the stored phone number and code, taken in setUserDetails. After a save they are
	 * compared with the current values to decide whether re-verification is needed.
	 */
	private String phoneNumberBeforeUpdate, phoneNumberCodeBeforeUpdate;
	private Activity activity;
	private TextView txtCardNumberTemp;
	private UserModel userModel;
	private SimpleDraweeView imgProfilePic;
	private CardDetailsModel cardDetailsModel;
	/**
	 * apiCallAsyncTask is reused by both removeProfileImage and editProfile, so it always holds
	 * the most recently started of the two.
	 */
	private ApiCallAsyncTask addCardApiCallAsyncTask, apiCallAsyncTask;
	/**
	 * Set by a crop result and cleared by picture removal or a successful save. It selects the
	 * upload step on Update and hides editProfile's own progress bar.
	 */
	private boolean isImageUpdated = false;
	/**
	 * Set by the remove option and cleared by a new crop. Because each setter clears the other
	 * flag, the two flags are never both true.
	 */
	private boolean isImageRemoved = false;
	/**
	 * Holds either the server-relative photo path (from setUserDetails) or the local cropped file
	 * path. Any non-empty value makes the picker offer the remove option.
	 */
	private String profileImagePath;
	private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
	private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
	/**
	 * The cropper is started with this code, and onActivityResult matches its result against it.
	 */
	private static final int REQUEST_PROFILE_PIC_CROP = 203;
	/**
	 * cameraImageUri is kept in a field because the camera writes to it instead of returning data.
	 * It is saved and restored across activity recreation.
	 */
	private Uri cameraImageUri, profileGalleryUri;
	private ImageView imgPickPicture, imgPickPictureEdit;
	/**
	 * fileUploadAsyncTask performs the upload. fileUploadAsyncTaskLoader is a second instance used
	 * only to show and dismiss the progress dialog.
	 */
	private ProfileImageUploadAsyncTask fileUploadAsyncTask;
	/**
	 * The server photo path that editProfile sends. The upload response replaces it, and a
	 * successful removal call clears it to "".
	 */
	private String profileImageUrl;
	/**
	 * These codes identify permission requests, and permissionUtil.getPermissionName maps each one
	 * to its permission string.
	 */
	public static final int PERMISSION_REQUEST_CAMERA = 102;
	public static final int PERMISSION_REQUEST_STORAGE = 109;
	private PermissionUtil permissionUtil;
	private PermissionDialog permissionDialog;
	/**
	 * Remembers the request codes chosen in the picker dialog so that onRequestPermissionsResult
	 * can resume the same capture after a grant.
	 */
	private int cameraCode, galleryCode;
	private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader;
	private boolean isEditingTrue = false;
	private String formattedCardNumber;
	private boolean isCardChanged = false;
	private Spinner spnCountryCode;
	private AppPreferenceManager appPreferenceManager;

	/**
	 * Order matters here. initUI creates appPreferenceManager and finds the views before
	 * setUserDetailsFromAppPrefs uses them. setCountryCodeToSpinner then applies the stored code's
	 * selection again once the adapter exists. manageEditingScreen starts in read-only mode
	 * because isEditingTrue is still false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_profile);
		permissionUtil = new PermissionUtil();
		initUI();
		setListeners();
		setUserDetailsFromAppPrefs();
		setCountryCodeToSpinner();
		setStatusBar();
		manageEditingScreen();

	}

	/**
	 * In edit mode, Back throws away unsaved edits by reloading the stored user data and returns
	 * to read-only mode. Outside edit mode it behaves as a normal back press.
	 */
	@Override
	public void onBackPressed() {
		hideKeyboard(etFirstName);
		if (isEditingTrue) {
			setUserDetailsFromAppPrefs();
			isEditingTrue = false;
			manageEditingScreen();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Replaces the placeholder UserModel from initUI with the one parsed from the stored JSON.
	 * Every field and view is then refilled from it.
	 */
	private void setUserDetailsFromAppPrefs() {
		Gson gson = new Gson();
		userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
		Logger.debug("setUserDetailsFromAppPrefs--->>" + appPreferenceManager.getUserData());
		setUserDetails(userModel);
	}

	/**
	 * Initialize views from layout
	 */
	@Override
	public void initUI() {
		super.initUI();
		// activity is set here and used as the context by almost every method below, so initUI
		// must run before anything else.
		activity = PassengerProfileActivity.this;
		txtNotificationCount.setVisibility(View.GONE);
		txtHeader.setText(activity.getResources().getString(R.string.profile));
		ibtnRight.setImageResource(R.drawable.icon_edit_profile);
		ibtnEditProfile.setVisibility(View.VISIBLE);
		imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
		etFirstName = (EditText) findViewById(R.id.et_firstname);
		etLastName = (EditText) findViewById(R.id.et_lastname);
		etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		btnUpdateProfile = (Button) findViewById(R.id.btn_update_profile);
		btnUpdateProfile.setTypeface(null, Typeface.BOLD);
		spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
		spnCountryCode.setEnabled(false);
		spnCountryCode.setClickable(false);
		txtCardNumberTemp = (TextView) findViewById(R.id.txt_card_no_temp);
		btnAddCard = (Button) findViewById(R.id.btn_add_card);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
		imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
		imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);
		// A placeholder only. setUserDetailsFromAppPrefs overwrites it with the stored user.
		userModel = new UserModel();
		appPreferenceManager = new AppPreferenceManager(activity);
		setHeaderTypeface();
		setStatusBar();
	}

	/**
	 * Sends the header's left button through onBackPressed, so it also cancels an edit in progress
	 * instead of always leaving the screen.
	 */
	private class LeftButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

	/**
	 * Only switches the screen into edit mode. Nothing is sent until the Update button is pressed.
	 */
	private class EditProfileOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			isEditingTrue = true;
			manageEditingScreen();
		}

	}

	/**
	 * Set listeners for views
	 */
	private void setListeners() {
		// The three picture views share one listener type, and so do the add and change card
		// buttons, which open the same AddCardActivity.
		ibtnEditProfile.setOnClickListener(new EditProfileOnClickListener());
		btnUpdateProfile.setOnClickListener(new UpdateProfileOnClickListener());
		ibtnLeft.setOnClickListener(new LeftButtonOnClickListener());
		btnChangeCard.setOnClickListener(new AddCardListener());
		btnAddCard.setOnClickListener(new AddCardListener());
		imgProfilePic.setOnClickListener(new UploadProfileImageOnClickListener());
		imgPickPicture.setOnClickListener(new UploadProfileImageOnClickListener());
		imgPickPictureEdit.setOnClickListener(new UploadProfileImageOnClickListener());
		etMobile.addTextChangedListener(new MobileNumberTextWatcher());
	}

	/**
	 * The adapter lists the codes from the string array. CommonUtils turns the stored phone code
	 * into the position to select.
	 */
	private void setCountryCodeToSpinner() {
		String countryCodes[] = getResources().getStringArray(R.array.array_country_code);

		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryCodes);
		spnCountryCode.setAdapter(countryCodeAdapter);
		spnCountryCode.setSelection(
				CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));

	}

	/**
	 * Sets the user details in the UI fields
	 */
	private void setUserDetails(UserModel userModel) {
		phoneNumberBeforeUpdate = userModel.getPhoneNo();
		phoneNumberCodeBeforeUpdate = userModel.getPhoneNoCode();
		passengerFirstName = userModel.getFirstName();
		passengerLastName = userModel.getLastName();
		passengerName = passengerFirstName + " " + passengerLastName;
		passengerEmail = userModel.getEmail();
		passengerMobile = userModel.getPhoneNo();
		passengerCreditCardNo = appPreferenceManager.getCreditCardNo();
		etFirstName.setText(passengerFirstName);
		etLastName.setText(passengerLastName);
		etEmailProfile.setText(passengerEmail);
		etMobile.setText(passengerMobile);
		spnCountryCode.setSelection(
				CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));

		profileImageUrl = userModel.getPhotoUrl();
		setProfileImagePath(profileImageUrl, true);

		// Any exception while reading the stored card number is treated the same as having no
		// card.
		try {
			formattedCardNumber = appPreferenceManager.getCreditCardNo();
		} catch (Exception e) {
			formattedCardNumber = "";
		}
		if (formattedCardNumber == null || formattedCardNumber.length() == 0) {
			txtCardNumberTemp.setVisibility(View.GONE);
			btnChangeCard.setVisibility(View.GONE);
			btnAddCard.setVisibility(View.VISIBLE);
		} else {
			txtCardNumberTemp.setText(formattedCardNumber);
			txtCardNumberTemp.setVisibility(View.VISIBLE);
			btnChangeCard.setVisibility(View.VISIBLE);
			btnAddCard.setVisibility(View.GONE);
		}

	}

	/**
	 * Text watcher for mobile number, removes a leading zero
	 */
	private class MobileNumberTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Each deletion re-enters this watcher, so every leading zero is removed: "0071" becomes
		 * "071" and then "71".
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (etMobile.getText().toString().startsWith("0")) {
				etMobile.setText(etMobile.getText().delete(0, 1));
			}
		}

	}

	/**
	 * Validations for the profile fields
	 * 
	 * @return - true if all fields are valid
	 */
	private boolean validationsForSigningUp() {
		// As a side effect, this stores the trimmed field values that editProfile sends. Checks
		// run in order, and the first failure shows its dialog and returns false. Email is
		// optional but must be valid when present. The mobile number needs at least 7 characters.
		boolean flag = false;
		passengerFirstName = etFirstName.getText().toString().trim();
		passengerLastName = etLastName.getText().toString().trim();
		passengerMobile = etMobile.getText().toString().trim();
		passengerEmail = etEmailProfile.getText().toString().trim();
		// replace works on pairs, so the loop repeats until no double space is left. For example,
		// "Ann   Marie" (3 spaces) becomes 2 spaces and then 1.
		while (passengerFirstName.contains("  ")) {
			passengerFirstName = passengerFirstName.replace("  ", " ");

		}
		while (passengerLastName.contains("  ")) {
			passengerLastName = passengerLastName.replace("  ", " ");
		}
		ValidationRule validationRule = new ValidationRule();

		if (passengerFirstName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_first_name), "", true);
		} else if (passengerLastName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_last_name), "", true);
		} else if (passengerMobile.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
		} else if (!validationRule.isValidFullName(passengerFirstName)) {
			showDialog(activity.getResources().getString(R.string.invalid_first_name), "", true);
		} else if (!validationRule.isValidFullName(passengerLastName)) {
			showDialog(activity.getResources().getString(R.string.invalid_last_name), "", true);
		} else if (!TextUtils.isEmpty(passengerEmail) && !validationRule.isValidEmail(passengerEmail)) {
			showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
		} else if (passengerMobile.length() < 7) {
			showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Show common info dialog
	 * 
	 * @param message
	 *            - message to be display
	 * @param action
	 *            - type of message
	 * @param isCancellable
	 *            - if the dialog is cancelable
	 */
	private void showDialog(String message, String action, boolean isCancellable) {
		// The action string travels with the dialog to a DialogDelegate. Only "edit_success" has
		// any effect there.
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(isCancellable);
	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String action) {
			// The "edit_success" action clears every stored preference and the activity stack,
			// then opens LoginActivity, so the user must sign in again.
			if (action.equalsIgnoreCase("edit_success")) {
				appPreferenceManager.clearAllData();
				clearActivityStack();
				switchToActivity(activity, LoginActivity.class, null);
			}

		}

	}

	/**
	 * Click listener for the update profile button
	 */
	public class UpdateProfileOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Nothing is validated or sent without a network connection. Validation also refreshes
			// the passenger fields that editProfile reads.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
						.show();
			} else if (validationsForSigningUp()) {
				// When a new picture was picked, it is uploaded first. The upload result then
				// calls editProfile with the returned image URL. A removed picture is deleted on the
				// server first, and that result calls editProfile.
				if (isImageRemoved) {
					removeProfileImage();
				} else if (isImageUpdated) {
					uploadProfileImage(); // Then call edit profile api
				} else {
					editProfile(); // Call edit profile api directly
				}
			}

		}

	}

	/**
	 * Builds the add-card request from the three card values, with AddCardDelegate as its
	 * callback.
	 */
	private void addCard(String cardNumber, String cardDate, String cvv) {

		addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardDate, cvv, activity,
				new AddCardDelegate());
		addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
	}

	private class AddCardDelegate implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// The card is accepted either on that exact success message or when the response
			// reports a card as available. It then updates the three card-number fields, the views
			// and the preferences. The "verification_success" dialog action has no handler in
			// DialogDelegate.
			AddCardResponseModel addCardResponseModel = gson.fromJson(json, AddCardResponseModel.class);
			if (addCardResponseModel != null) {
				if (addCardResponseModel.getMessage().equalsIgnoreCase("Card added successfully.")
						|| addCardResponseModel.isCardAvailable()) {
					passengerCreditCardNo = formattedCardNumber = cardNumber = addCardResponseModel.getCardNumber();
					cardDetailsModel = new CardDetailsModel();
					cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
					cardDetailsModel.setCardType(addCardResponseModel.getCardType());
					txtCardNumberTemp.setText(cardNumber);
					btnAddCard.setVisibility(View.GONE);
					btnChangeCard.setVisibility(View.VISIBLE);
					txtCardNumberTemp.setVisibility(View.VISIBLE);
					isCardChanged = true;
					appPreferenceManager.setCardType(addCardResponseModel.getCardType());
					appPreferenceManager.setIsCardAvailable(true);
					appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
					showDialog(addCardResponseModel.getMessage(), "verification_success", false);
				}
			}
		}
	}

	/**
	 * Async task for file upload
	 */
	private void uploadProfileImage() {

		// Runs only when there is a local file path. The progress dialog shown here is dismissed
		// in postExecute or onError, or in EditProfileApiCallResult.
		if (profileImagePath != null) {
			fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
			fileUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(), null);

			fileUploadAsyncTask.addFilePart("fileName", profileImagePath);
			fileUploadAsyncTask
					.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
			fileUploadAsyncTask.setActivity(activity);
			fileUploadAsyncTaskLoader.initProgressDialog(false);
			fileUploadAsyncTaskLoader.showDialog();
			fileUploadAsyncTask.execute(fileUploadAsyncTask);
		}
	}

	private class ProfileImageUploadResult implements FileUploadApiDelegate {

		@Override
		public void preExecute() {

		}

		@Override
		public void publishProgress(Integer[] values) {

		}

		/**
		 * A null response does nothing. An HTML page means a server error and stops the chain with
		 * a toast. Otherwise the returned path becomes profileImageUrl, and editProfile continues
		 * the save.
		 */
		@Override
		public void postExecute(String json) {
			if (json != null) {
				if (fileUploadAsyncTaskLoader != null) {
					fileUploadAsyncTaskLoader.dismissProgressDailog();
				}
				if (json.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				} else {
					profileImageUrl = responseParser.getUserImageUploadResponseModel(json);
					editProfile();
				}

			}
		}

		@Override
		public void onError(String error) {
			if (fileUploadAsyncTaskLoader != null) {
				fileUploadAsyncTaskLoader.dismissProgressDailog();
			}
		}

	}

	/**
	 * Set profile image path
	 */
	public void setProfileImagePath(String profileImagePath, boolean isFromAPI) {
		// With isFromAPI true, the value is a server-relative path loaded over the network.
		// Otherwise it is a local file.
		this.profileImagePath = profileImagePath;
		if (isFromAPI) {
			loadProfileImage(profileImagePath);
		} else {
			if (!TextUtils.isEmpty(profileImagePath)) {
				// Every crop writes to the same temp file, so its cached entry is evicted first.
				// Otherwise the previous image could be shown again.
				ImageUtils.removeCacheForFrescoLib(profileImagePath, activity);
				ImageUtils.setPlaceHolderFresco(imgProfilePic);
				imgProfilePic.setImageURI(ImageUtils.setImageUriLocalStorage(profileImagePath, activity));
			} else {
				imgProfilePic.setImageResource(R.drawable.img_profile_pic);
			}

		}
		// When setUserDetails calls this in read-only mode, the caller's following
		// manageEditingScreen call hides both pick icons again.
		manageProfileEditStatus();
	}

	/**
	 * Click listener for uploading profile pic
	 */
	public class UploadProfileImageOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY, "profile", activity);

		}

	}

	/**
	 * Show dialog for image picker
	 */
	public void showImagePickerDialog(final int REQUEST_PROFILE_PIC_CAMERA, final int REQUEST_PROFILE_PIC_GALLERY,
			String type, final Activity activity) {
		// The parameters shadow the class constants of the same name. The remove item, at index 2,
		// is offered only when a picture path exists.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String alertDialogItems[];
		if (isProfilePicEdit()) {
			builder.setTitle(activity.getString(R.string.image_upload_edit_title));
			alertDialogItems = new String[] { activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery),
					activity.getString(R.string.remove_profile_image) };
		} else {
			builder.setTitle(activity.getString(R.string.image_upload_title));
			alertDialogItems = new String[] { activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery) };
		}

		builder.setItems(alertDialogItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cameraCode = REQUEST_PROFILE_PIC_CAMERA;
					// from camera
					Logger.debug("Camera is clicked");
					// From API 23 the permission is checked at run time. A missing one is
					// requested, and the capture then resumes in onRequestPermissionsResult using
					// cameraCode. Older versions grant it at install, so capture starts directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(activity,
								permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA)) != PackageManager.PERMISSION_GRANTED) {
							// Request the permission. The result will be
							// received in onRequestPermissionResult()
							permissionUtil.checkSelfPermission(activity,
									permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
						} else {
							takeProfilePictureFromCamera(REQUEST_PROFILE_PIC_CAMERA, activity);
						}
					} else {
						takeProfilePictureFromCamera(REQUEST_PROFILE_PIC_CAMERA, activity);
					}
					break;
				case 1:
					// from gallery
					Logger.debug("Gallery is clicked");
					galleryCode = REQUEST_PROFILE_PIC_GALLERY;
					// Works the same way as the camera branch, with the storage permission and
					// galleryCode.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(activity,
								permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
							permissionUtil.checkSelfPermission(activity,
									permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
						} else {
							takePictureFromGallery(REQUEST_PROFILE_PIC_GALLERY, activity);
						}
					} else {
						takePictureFromGallery(REQUEST_PROFILE_PIC_GALLERY, activity);
					}
					break;
				case 2:
					removeProfileImageTemporarily();
					break;
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

	}

	/**
	 * For capturing profile picture from camera
	 */
	private void takeProfilePictureFromCamera(final int REQUEST_PROFILE_PIC_CAMERA, final Activity activity) {
		// The camera writes its output to the temp file, and onActivityResult reads cameraImageUri
		// instead of the result intent.
		Intent cameraIntent = new Intent();
		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String tmpImageFileName = getCameraImageName(REQUEST_PROFILE_PIC_CAMERA);
		cameraImageUri = getTempUri(tmpImageFileName);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(cameraIntent, REQUEST_PROFILE_PIC_CAMERA);

	}

	/**
	 * Get camera image name according to the request value
	 */
	private String getCameraImageName(final int REQUEST_PROFILE_PIC_CAMERA) {
		// The name comes from the request code: 1001 gives "1001_jat_camera.jpeg". The same file
		// is reused on every capture.
		String tmpImageFileName = (REQUEST_PROFILE_PIC_CAMERA + "_jat_camera.jpeg");
		return tmpImageFileName;
	}

	/**
	 * Take picture from gallery
	 */
	private void takePictureFromGallery(final int REQUEST_PROFILE_PIC_GALLERY, final Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chosen image arrives as data.getData() in onActivityResult under
		// REQUEST_PROFILE_PIC_GALLERY.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PROFILE_PIC_GALLERY);
	}

	/**
	 * Send captured/selected image to image cropper
	 */
	public void sendToCropper(Uri imageUri, String imageName) {
		// A null uri is ignored. The crop is fixed to a 1:1 ratio and saved as JPEG at quality 50
		// into the temp file imageName, which is overwritten every time.
		if (null != imageUri) {
			Intent intent = CropImage.activity(imageUri).setAspectRatio(1, 1).setFixAspectRatio(true)
					.setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("Cropper")
					.setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setOutputCompressQuality(50)
					.setOutputUri(getTempUri(imageName)).getIntent(activity);
			startActivityForResult(intent, REQUEST_PROFILE_PIC_CROP);
		}
	}

	/**
	 * Manage profile edit options
	 */
	private void manageProfileEditStatus() {
		if (isProfilePicEdit()) {
			imgPickPicture.setVisibility(View.GONE);
			imgPickPictureEdit.setVisibility(View.VISIBLE);
		} else {
			imgPickPicture.setVisibility(View.VISIBLE);
			imgPickPictureEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Return profile pic path empty or not to check whether it is edit image or
	 * add image
	 */
	private boolean isProfilePicEdit() {
		// Any non-empty path counts as an existing picture, whether it is a server path or a local
		// crop. After a local deletion clears it to "", this returns false.
		return !TextUtils.isEmpty(profileImagePath);
	}

	/**
	 * Deleting profile pic from local storage
	 */
	private void deleteProfilePicLocally() {
		// The path is cleared only when a local file existed and was actually deleted. A server
		// path that names no local file is left unchanged.
		if (!TextUtils.isEmpty(profileImagePath)) {
			File file = new File(profileImagePath);
			if (file.exists()) {
				if (file.delete()) {
					profileImagePath = "";
				}
			}
		}

	}

	/**
	 * Returns a uri for a temp file in the cache directory
	 */
	private Uri getTempUri(String temp) {
		return Build.VERSION.SDK_INT < 24 ? Uri.fromFile(getTempFile(temp))
				: ImageUtils.getFileUriForNougat(activity, getTempFile(temp));
	}

	/**
	 * Creates a temp file in the external cache dir, or the internal one if
	 * that is unavailable; null when external storage is not mounted
	 */
	private File getTempFile(String temp) {

		// The file is placed in the external cache, or the internal cache if that is null, but
		// only while external storage is mounted. createNewFile leaves an existing file alone, and
		// its IOException is ignored, so the File is returned either way.
		File file = null;
		if (isSDCARDMounted()) {
			if (getExternalCacheDir() != null) {
				file = new File(getExternalCacheDir(), temp);
			} else {
				file = new File(getCacheDir(), temp);
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}

	/**
	 * Checks whether external storage is mounted
	 */
	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Loading image from url along with placeholder
	 */
	private void loadProfileImage(String profileImageUrl) {
		// The full URL joins the base IP, the project name and the relative path. An empty path
		// shows the default drawable instead.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME
				+ profileImageUrl;
		if (!TextUtils.isEmpty(profileImageUrl)) {
			ImageUtils.setPlaceHolderFresco(imgProfilePic);
			imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
		} else {
			imgProfilePic.setImageResource(R.drawable.img_profile_pic);
		}
	}

	/**
	 * Async task for edit profile api call
	 */
	private void editProfile() {

		// This sends the fields captured by validation plus the spinner's current code. The photo
		// is "" after a removal and profileImageUrl otherwise. Any exception here is caught and
		// nothing is sent.
		try {
			String spinnerVal = spnCountryCode.getSelectedItem().toString();
			LoginRequestModel loginRequestModel = new LoginRequestModel();
			loginRequestModel.setFirstName(passengerFirstName);
			loginRequestModel.setLastName(passengerLastName);
			loginRequestModel.setPhoneNo(passengerMobile);
			loginRequestModel.setPhoneNoCode(spinnerVal);
			loginRequestModel.setEmail(passengerEmail);
			if (!isImageRemoved) {
				loginRequestModel.setPhotoUrl(profileImageUrl);
			} else {
				loginRequestModel.setPhotoUrl("");
			}
			apiCallAsyncTask = AsyncTaskForRequest.getEditProfileApiTask(loginRequestModel, activity,
					new EditProfileApiCallResult());
			// After an upload, this task's progress bar is hidden. Otherwise it shows a save
			// message that cannot be cancelled.
			if (!isImageUpdated) {
				apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
				apiCallAsyncTask.setProgressBarCancellable(false);
			} else {
				apiCallAsyncTask.setProgressBarVisible(false);
			}
			apiCallAsyncTask.execute(apiCallAsyncTask);
		} catch (Exception e) {

		}

	}

	/**
	 * Call remove profile image api to remove profile image
	 */
	private void removeProfileImage() {
		// Deletes the picture on the server. The result continues the save chain in
		// RemoveProfileImageApiCallResult.
		apiCallAsyncTask = AsyncTaskForRequest.removeProfileImageApiCallAsyncTask(activity,
				new RemoveProfileImageApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Result of the remove profile image api; on success continues with the
	 * image upload or the edit profile api
	 */
	private class RemoveProfileImageApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// If the response contains the server's HTML error page, the chain stops with a toast.
			// Any other response clears the photo path and continues with the upload or the edit
			// call.
			if (result.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
				Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();

			} else {
				profileImageUrl = "";
				if (isImageUpdated) {
					uploadProfileImage();
				} else {
					editProfile(); // Call edit profile api directly
				}

			}
		}
	}

	/**
	 * Remove profile image locally
	 */
	private void removeProfileImageTemporarily() {
		// Changes only local state and the view. The server picture stays until Update runs
		// removeProfileImage.
		deleteProfilePicLocally();
		imgProfilePic.setImageResource(R.drawable.img_profile_pic);
		isImageUpdated = false;
		isImageRemoved = true;
		imgPickPicture.setVisibility(View.VISIBLE);
		imgPickPictureEdit.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. A cancelled camera, gallery, crop or card screen
		// leaves every flag unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROFILE_PIC_CAMERA:
				sendToCropper(cameraImageUri, "profile_image");
				break;
			case REQUEST_PROFILE_PIC_GALLERY:
				profileGalleryUri = data.getData();
				sendToCropper(profileGalleryUri, "profile_image");
				break;
			case REQUEST_PROFILE_PIC_CROP:
				// A crop marks the picture as updated and undoes any earlier removal. If the
				// cropper returns no uri, the camera file is used instead.
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				Uri imageUri = result.getUri();
				isImageUpdated = true;
				isImageRemoved = false;
				if (imageUri == null) {
					imageUri = cameraImageUri;
				}
				// A content uri (the file provider's, API 24 and up) names the temp file the cropper wrote.
				if (!TextUtils.isEmpty(imageUri.getPath())) {
					// The path of a file uri is already a filesystem path.
					setProfileImagePath("content".equals(imageUri.getScheme()) ? getTempFile("profile_image").getPath() : imageUri.getPath(), false);
				}
				break;
			// This code matches the one used by AddCardListener. The card type is unknown here, so
			// it is stored as "".
			case 9191:
				if (data != null && data.hasExtra("CARD_NUMBER")) {
					cardNumber = formattedCardNumber = passengerCreditCardNo = data
							.getStringExtra("CARD_NUMBER");
					cardDetailsModel = new CardDetailsModel();
					cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
					cardDetailsModel.setCardType("");
					txtCardNumberTemp.setText(cardNumber);
					btnAddCard.setVisibility(View.GONE);
					btnChangeCard.setVisibility(View.VISIBLE);
					txtCardNumberTemp.setVisibility(View.VISIBLE);
					isCardChanged = true;
					appPreferenceManager.setCardType("");
					appPreferenceManager.setIsCardAvailable(true);
					// Writes the formatted number right away. The key that setUserDetails reads
					// through getCreditCardNo is written only on a successful profile save.
					appPreferenceManager.setFormattedCardNumber(cardNumber);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Manage editing screen
	 */
	private void manageEditingScreen() {
		// setFocusable(false) in read-only mode also clears focusable-in-touch-mode. That is why
		// edit mode has to set it again before the fields can be edited. Each cursor is placed at
		// the end of its text.
		if (isEditingTrue) {
			etFirstName.setFocusableInTouchMode(true);
			etFirstName.setCursorVisible(true);
			etFirstName.setSelection(etFirstName.getText().length());
			etLastName.setFocusableInTouchMode(true);
			etLastName.setCursorVisible(true);
			etLastName.setSelection(etLastName.getText().length());
			etMobile.setFocusableInTouchMode(true);
			etMobile.setCursorVisible(true);
			etMobile.setSelection(etMobile.getText().length());
			etEmailProfile.setFocusableInTouchMode(true);
			etEmailProfile.setCursorVisible(true);
			etEmailProfile.setSelection(etEmailProfile.getText().length());
			spnCountryCode.setEnabled(true);
			spnCountryCode.setClickable(true);
			ibtnEditProfile.setVisibility(View.GONE);
			btnUpdateProfile.setVisibility(View.VISIBLE);
			imgProfilePic.setEnabled(true);
			manageProfileEditStatus();
		} else {
			etFirstName.setFocusable(false);
			etLastName.setFocusable(false);
			etEmailProfile.setFocusable(false);
			etMobile.setFocusable(false);
			spnCountryCode.setEnabled(false);
			spnCountryCode.setClickable(false);
			ibtnEditProfile.setVisibility(View.VISIBLE);
			btnUpdateProfile.setVisibility(View.GONE);
			imgPickPicture.setVisibility(View.GONE);
			imgPickPictureEdit.setVisibility(View.GONE);
			imgProfilePic.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera app can cause this activity to be destroyed. Saving the uri lets the camera
		// result still find its file.
		super.onSaveInstanceState(outState);
		if (cameraImageUri != null) {
			outState.putString("cameraImageUri", cameraImageUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved uri is restored only when it was saved, so a capture that never started leaves
		// cameraImageUri null.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length == 0) {
			return;
		}
		// A denial that can still show a rationale asks again right away. A permanent denial opens
		// PermissionDialog, which offers the app settings. Each case returns on its own.
		switch (requestCode) {
		case PERMISSION_REQUEST_CAMERA: {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission is granted you can perform your task
				takeProfilePictureFromCamera(cameraCode, activity);
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale(permissions[0])) {
						permissionUtil.checkSelfPermission(activity,
								permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !shouldShowRequestPermissionRationale(permissions[0])) {
						String permissionMessage = activity.getResources()
								.getString(R.string.camera_permission);
						showPermissionDialog(permissionMessage);
					}
				}
			}
			return;
		}
		case PERMISSION_REQUEST_STORAGE: {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission is granted you can perform your task
				takePictureFromGallery(galleryCode, activity);
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale(permissions[0])) {
						permissionUtil.checkSelfPermission(activity,
								permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !shouldShowRequestPermissionRationale(permissions[0])) {
						String permissionMessage = activity.getResources()
								.getString(R.string.storage_permission);
						showPermissionDialog(permissionMessage);
					}
				}
			}
			return;
		}
		}
	}

	private void showPermissionDialog(String message) {

		// A new dialog is built on each call, so permissionDialog always refers to the one most
		// recently shown.
		permissionDialog = new PermissionDialog(activity, message, new AllowClickListener(), new CancelClickListener());
		if (permissionDialog != null && !permissionDialog.isShowing()) {
			permissionDialog.show();
		}
	}

	private class AllowClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Dismisses the dialog first, then opens the app settings so the permission can be
			// granted there.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				goToSettings();
			}
		}

	}

	/**
	 * Opens this package's app details screen. NO_HISTORY and EXCLUDE_FROM_RECENTS keep it out of
	 * the back stack and the recents list.
	 */
	private void goToSettings() {
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(myAppSettings);
	}

	private class CancelClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Declining closes this activity together with the activities below it in the task
			// that share its affinity.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				finishAffinity();

			}
		}

	}

	private class AddCardListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The card number comes back under request code 9191 and is handled in
			// onActivityResult.
			Intent intent = new Intent(activity, AddCardActivity.class);
			startActivityForResult(intent, 9191);
		}

	}

	private class EditProfileApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// An HTML error page shows a toast. Any other response dismisses the upload progress
			// dialog when one was created, then parses the MessageModel, whose type must equal
			// "SUCCESS" ignoring case.
			if (result.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
				Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();

			} else {
				if (fileUploadAsyncTaskLoader != null) {
					fileUploadAsyncTaskLoader.dismissProgressDailog();
				}
				MessageModel successModel = responseParser.getSuccessModel(result);
				if (successModel != null) {
					if (successModel.getType().equalsIgnoreCase("SUCCESS")) {
						isCardChanged = false;
						String countryCode = spnCountryCode.getSelectedItem().toString();
						String mobileUpdated = etMobile.getText().toString();
						// Both comparisons use the snapshot from setUserDetails. For example, a
						// stored "5551234" against a current "5551235" gives isMobileUpdated true.
						boolean isMobileUpdated = !phoneNumberBeforeUpdate.equals(mobileUpdated);
						boolean isCountryCodeUpdated = !phoneNumberCodeBeforeUpdate.equals(countryCode);
						Gson gson = new Gson();
						/**
						 * Updating user model with updated datas
						 */
						userModel.setFirstName(passengerFirstName);
						userModel.setLastName(passengerLastName);
						userModel.setPhoneNo(mobileUpdated);
						userModel.setFullName(passengerFirstName + " " + passengerLastName);
						userModel.setEmail(passengerEmail);

						appPreferenceManager.setFirstName(passengerFirstName);
						appPreferenceManager.setLastName(passengerLastName);
						appPreferenceManager.setMobile(mobileUpdated);
						if (!isImageRemoved) {
							userModel.setPhotoUrl(profileImageUrl);
						} else {
							userModel.setPhotoUrl("");
						}
						userModel.setPhoneNoCode(countryCode);
						// Only a change of number clears the verified flag. A changed country code
						// alone keeps it true.
						userModel.setVerified(!isMobileUpdated);
						userModel.setCreditCardDetails(cardDetailsModel);
						Logger.debug("ON save profile success---->" + gson.toJson(userModel));
						// Saving the model as JSON makes later reloads, such as Back from edit
						// mode, show the saved values.
						appPreferenceManager.setUserData(gson.toJson(userModel));
						// The broadcast is sent only when the stored user role equals "5".
						if (appPreferenceManager.getUserRole().equalsIgnoreCase("5")) {
							Intent intent = new Intent();
							intent.setAction("com.lanritro.driver.UserProfieUpdateBroadcastReceiver");
							sendBroadcast(intent);
						}
						// cardNumber is non-null only after a card was added on this screen. Only
						// then is the number copied to the key that setUserDetails reads.
						if (cardNumber != null) {
							passengerCreditCardNo = cardNumber;
							appPreferenceManager.setCreditCardNo(formattedCardNumber);
						}
						isImageUpdated = false;
						// Refreshes the views and the phone snapshot from the saved model before
						// leaving edit mode.
						setUserDetails(userModel);
						isEditingTrue = false;
						manageEditingScreen();
						// A changed number or code shows the re-verify dialog with "edit_success",
						// which leads back to login. That dialog cannot be cancelled when the
						// number changed and can be when only the code changed. In the else branch
						// isMobileUpdated is false, so the server's first message is always
						// cancelable.
						if (isMobileUpdated || isCountryCodeUpdated) {
							// If mobile number or country code is updated,
							// re-verification is needed
							showDialog(activity.getResources().getString(R.string.reverify_mobileno), "edit_success",
									isMobileUpdated ? false : true);
						} else {
							showDialog(successModel.getMessages()[0], "", isMobileUpdated ? false : true);
						}
					} else {
						Logger.debug("api result is error");
					}
				} else {
					Logger.debug("Message Model = null");
				}

			}
		}
	}
}

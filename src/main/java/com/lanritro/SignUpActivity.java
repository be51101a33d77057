/*
 * Registers a new passenger account: the screen collects names, an optional email, a mobile number
 * with country code, a password, an optional referral code, an optional payment card and an
 * optional profile photo, then checks them and posts them to the sign-up API. The photo is taken
 * from the camera or gallery, after runtime permission checks, passed through a square cropper and
 * kept as a local file path. On submit that file is uploaded first, and its returned URL goes into
 * the sign-up request. validationsForSigningUp fills the fields that signUp later reads, so it
 * must run first. On success the user data is stored in preferences and the user moves on to phone
 * verification or the passenger menu.
 */
package com.lanritro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.fileupload.FileUploadApiDelegate;
import com.lanritro.fileupload.ProfileImageUploadAsyncTask;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.ClientTokenModelResponse;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.AddCardActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

@SuppressLint("SetJavaScriptEnabled")
public class SignUpActivity extends AbstractFragmentActivity implements
		AppConstants {

	/**
	 * Set to this activity in initUI, so it is null until initUI runs. Every later method uses it
	 * for resources, dialogs and intents.
	 */
	private Activity activity;

	// Referral code
	private EditText etReferralCode;

	// Views
	private ImageView imgIconConfirmPassword;
	private TextView txtPrivacyTerms;
	private TextView txtCardNumber;

	// EditText
	private EditText etFirstName, etLastName, etEmail, etMobile, etPassword,
			etConfirmPassword;

	/**
	 * Assigned twice in initUI. The second lookup (rlt_added_card) is the one kept: the block that
	 * shows the chosen card, hidden until AddCardActivity returns a card.
	 */
	private RelativeLayout rltLayoutCardDetails;

	private Button btnAddCard, btnChangeCard;

	// sign up button
	private Button btnSignUp;

	/**
	 * Filled by validationsForSigningUp and read by signUp to build the request.
	 * SignUpApiCallResult overwrites them with the server's values before saving them to
	 * preferences.
	 */
	private String firstName, lastName, email, mobile, password, countryCode,
			phoneNumber;

	/**
	 * Copied from the sign-up response into preferences. userRole is fixed to "5" rather than read
	 * from the response.
	 */
	private String sessionKey, userId, userRole;

	// Spannable String
	private String spannableFirstString, spannableSecondString, spannableThirdString,
			spannableForthString, spannableCompleteString;

	/**
	 * Used as the permission request code and also as the key that
	 * permissionUtil.getPermissionName maps to the camera permission name.
	 */
	public static final int PERMISSION_REQUEST_CAMERA = 102;
	/**
	 * Used as the request code and also as the key for the storage permission name, in the same
	 * way as the camera constant.
	 */
	public static final int PERMISSION_REQUEST_STORAGE = 109;
	/**
	 * Request code for the cropper's result. onActivityResult reads that result with
	 * CropImage.getActivityResult.
	 */
	private static final int REQUEST_PROFILE_PIC_CROP = 203;
	private PermissionUtil permissionUtil;
	private Spinner spnCountryId;
	private String resultDisplayStr = "";
	private String creditCardNo, cardType, cardExpirationDate, cardNumber,
			cardCVV;

	/**
	 * Starts as an empty model from onCreate and is replaced by the JSON parsed from
	 * AddCardActivity's result. It is sent as-is in the sign-up request, even when no card was
	 * added.
	 */
	private CardDetailsModel cardDetailsModel;
	private ApiCallAsyncTask apiCallAsyncTask;
	/**
	 * profileImagePath is the local file of the cropped photo. An empty or null value means no
	 * photo is chosen, which drives the picker options and the edit icons.
	 */
	private String profileImagePath, notificationSent, tipValue;

	// Profile pic
	private SimpleDraweeView imgProfilePic;
	private NumberFormat formatter;

	// Image pick from gallery
	private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
	private ImageView imgPickPicture;

	private ImageView imgPickPictureEdit;

	/**
	 * Request code for the camera intent. It also appears in the temp file name, giving
	 * "1001_jat_camera.jpeg".
	 */
	private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
	/**
	 * Where the camera app writes its photo (passed as EXTRA_OUTPUT). It is saved in
	 * onSaveInstanceState so it survives the activity being recreated while the camera is in
	 * front.
	 */
	private Uri cameraImageUri;
	private Uri profileGalleryUri;
	private PermissionDialog permissionDialog;
	/**
	 * Remember which request code to use when a permission grant arrives later in
	 * onRequestPermissionsResult and the camera or gallery has to be started then.
	 */
	private int cameraCode, galleryCode;
	/**
	 * Set from the upload response and sent as the photo URL in the sign-up request. It stays null
	 * when no photo was uploaded.
	 */
	private String profileImageUrl;

	private ApiCallAsyncTask tokenApiCallAsyncTask;
	/**
	 * Two upload objects: the one built with the activity only owns the progress dialog, and the
	 * one built with the result delegate performs the upload. Both callbacks dismiss the loader's
	 * dialog.
	 */
	private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader,
			fileUploadAsyncTask;
	private ProgressDialog progressDialog;
	private ClientTokenModelResponse clientTokenModelResponse;
	private UserModel userModel;
	private String nonce;
	private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;

	/**
	 * Builds the card model and the permission helper before initUI, because the listeners set up
	 * there can use both as soon as the user taps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);
		formatter = ApplicationController.getNumberFormatter();
		cardDetailsModel = new CardDetailsModel();
		permissionUtil = new PermissionUtil();
		// initUI also wires listeners and fills the country spinner, so it runs after
		// setContentView has inflated the views it looks up.
		initUI();
		setStatusBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * This method will initialize the basic UI variables.
	 */
	@Override
	public void initUI() {
		super.initUI();
		// Must be assigned before spannableStringBuilderForPrivacyTerms, which reads resources
		// through this field.
		activity = this;
		// txtHeader, ibtnRight and txtNotificationCount come from the base activity's initUI
		// called just above. Here they are set to the registration title with the right-hand icons
		// hidden.
		txtHeader.setText(activity.getResources().getString(R.string.registration));
		ibtnRight.setVisibility(View.INVISIBLE);
		// TextView
		txtPrivacyTerms = (TextView) findViewById(R.id.txt_privacy_terms);
		spannableStringBuilderForPrivacyTerms();
		btnSignUp = (Button) findViewById(R.id.btn_signup_profile);
		etReferralCode = (EditText) findViewById(R.id.et_referral);
		spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
		etFirstName = (EditText) findViewById(R.id.et_firstname);
		etLastName = (EditText) findViewById(R.id.et_lastname);
		etEmail = (EditText) findViewById(R.id.et_email_profile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etPassword = (EditText) findViewById(R.id.et_password_profile);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_profile);
		btnAddCard = (Button) findViewById(R.id.btn_add_card);
		imgIconConfirmPassword = (ImageView) findViewById(R.id.img_icon_confirm_profile);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_layout_cardetails);
		txtNotificationCount.setVisibility(View.INVISIBLE);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_added_card);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		txtCardNumber = (TextView) findViewById(R.id.txt_card_no);
		// The card summary stays hidden until a card comes back from AddCardActivity, which shows
		// it and hides the add button.
		rltLayoutCardDetails.setVisibility(View.GONE);

		// Setting profile image
		imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
		imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
		imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);

		btnSignUp.setTypeface(typefaceRegularRound, Typeface.BOLD);

		setTypeFace();
		setListeners();
		setCountryCodeToSpinner();
	}

	/**
	 * This method will set listeners to the views.
	 */
	private void setListeners() {

		// The same PasswordTextWatcher class listens to both password fields, so the match icon
		// updates whichever field is edited.
		btnSignUp.setOnClickListener(new SignUpOnClickListener());
		etConfirmPassword.addTextChangedListener(new PasswordTextWatcher());
		etPassword.addTextChangedListener(new PasswordTextWatcher());
		btnAddCard.setOnClickListener(new AddOrChangeCardDetailsListener());
		btnChangeCard.setOnClickListener(new AddOrChangeCardDetailsListener());
		// The photo, the pick icon and the edit icon all open the same picker dialog.
		imgProfilePic
				.setOnClickListener(new UploadProfileImageOnClickListener());
		imgPickPicture
				.setOnClickListener(new UploadProfileImageOnClickListener());
		imgPickPictureEdit
				.setOnClickListener(new UploadProfileImageOnClickListener());

		etMobile.addTextChangedListener(new MobileNumberTextWatcher());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely, so a cancelled camera or crop leaves
		// the current photo unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROFILE_PIC_CROP:
				// The cropper writes to the temp file given in sendToCropper. If its result
				// carries no Uri, the camera file is used instead.
				CropImage.ActivityResult result = CropImage
						.getActivityResult(data);
				Uri profileImageUri = result.getUri();
				if (profileImageUri == null) {
					profileImageUri = cameraImageUri;
				}
				// Only a file Uri has a usable path. The path becomes the local photo and is
				// uploaded later on submit.
				if (!TextUtils.isEmpty(profileImageUri.getPath())) {
					setProfileImagePath(profileImageUri.getPath());
				}
				break;

			// The camera returns no data when EXTRA_OUTPUT is set, so the saved cameraImageUri is
			// what gets cropped.
			case REQUEST_PROFILE_PIC_CAMERA:
				sendToCropper(cameraImageUri, "profile_image");
				break;

			case REQUEST_PROFILE_PIC_GALLERY:
				// The gallery result carries the picked image's Uri in its data. Cropping copies
				// it into a local file.
				profileGalleryUri = data.getData();
				sendToCropper(profileGalleryUri, "profile_image");
				break;
			// A result for request code 5453 fills the mobile field from its PHONE_NUMBER extra. A
			// missing extra or missing data clears the field.
			case 5453:
				etMobile.setText(data != null && data.getStringExtra("PHONE_NUMBER") != null ? data.getStringExtra("PHONE_NUMBER") : "");
				break;
			// 9191 is the request code used by AddOrChangeCardDetailsListener. The card arrives as
			// JSON, is parsed with the base class's gson, and its number is shown in the card
			// block.
			case 9191:
				if (data != null && data.hasExtra("cardDetailsJson")) {
					String cardJson = data.getStringExtra("cardDetailsJson");
					cardDetailsModel = gson.fromJson(cardJson, CardDetailsModel.class);
					txtCardNumber.setText(cardDetailsModel.getCardNumber());
					rltLayoutCardDetails.setVisibility(View.VISIBLE);
					btnAddCard.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * This method will manage text type face.
	 */
	private void setTypeFace() {
		// The same regular font is applied to the input fields and the terms text. The sign-up
		// button gets its own bold font in initUI.
		Typeface myriadProRegular = createTypeFace("VarelaRound-Regular.ttf");
		etFirstName.setTypeface(myriadProRegular);
		etLastName.setTypeface(myriadProRegular);
		etEmail.setTypeface(myriadProRegular);
		etMobile.setTypeface(myriadProRegular);
		etPassword.setTypeface(myriadProRegular);
		txtPrivacyTerms.setTypeface(myriadProRegular);
	}

	/**
	 * This method will set text as per the requirement and set ClickableSpan to
	 * span the text.
	 * 
	 */
	private void spannableStringBuilderForPrivacyTerms() {
		// Builds the text "<intro> \n<privacy> <and> <terms>", where the privacy and terms parts
		// are bold, theme-coloured and clickable.
		spannableFirstString = activity.getResources().getString(
				R.string.sign_up_screen_privacy_policy)
				+ " \n";
		spannableSecondString = activity.getResources().getString(
				R.string.privacy_policy);
		spannableThirdString = " "
				+ activity.getResources().getString(R.string.and) + " ";
		spannableForthString = activity.getResources().getString(
				R.string.terms_condition);
		// Span ranges come from indexOf, which finds the first match. So the privacy range runs
		// from the start of the privacy text to the start of " and ", and the terms range runs to
		// the end. This assumes neither piece occurs earlier in the intro text.
		spannableCompleteString = spannableFirstString + spannableSecondString
				+ spannableThirdString + spannableForthString;
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				spannableCompleteString);
		stringBuilder
				.setSpan(
						new StyleSpan(android.graphics.Typeface.BOLD),
						spannableCompleteString.indexOf(spannableSecondString),
						spannableCompleteString.indexOf(spannableThirdString),
						18);
		stringBuilder
				.setSpan(
						new ForegroundColorSpan(
								getResources()
										.getColor(R.color.app_theme_color)),
						spannableCompleteString.indexOf(spannableSecondString),
						spannableCompleteString.indexOf(spannableThirdString),
						18);

		stringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(), 18);
		stringBuilder.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.app_theme_color)),
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(), 18);

		// true marks the privacy link and false the terms link. The span's onClick uses the flag
		// to choose the screen name it passes on.
		ClickableSpan privacyClickableSpan = new TermsAndPrivacyClickableSpan(
				true);
		stringBuilder.setSpan(privacyClickableSpan, spannableCompleteString
				.indexOf(spannableSecondString), spannableCompleteString
				.indexOf(spannableThirdString), 18);
		ClickableSpan termsClickableSpan = new TermsAndPrivacyClickableSpan(
				false);
		stringBuilder.setSpan(termsClickableSpan, spannableCompleteString
				.indexOf(spannableForthString), spannableCompleteString
				.length(), 18);
		txtPrivacyTerms.setText(stringBuilder);
		// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
		txtPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());

	}

	// This method opens the given url in a browser.
	private void goToUrl(String url) {
		// Any Uri the system can resolve is accepted. No activity for it would make startActivity
		// throw.
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * This method will show the formatted card number.
	 */
	private void getFormattedCardNo() {
		// Keeps only the last two characters behind a fixed mask: "4111111111111111" becomes "xxxx
		// xxxx xxxx 11". Null or one-character values are left unchanged.
		if (cardNumber != null && cardNumber.length() >= 2) {
			cardNumber = "xxxx xxxx xxxx "
					+ cardNumber.substring(cardNumber.length() - 2,
							cardNumber.length());
		}
	}

	/**
	 * This method will apply all require validations before signing up.
	 * 
	 * @return - True if all conditions are valid otherwise false.
	 */
	private boolean validationsForSigningUp() {
		// The checks stop at the first failing rule and show a single dialog. isValid becomes true
		// only when every rule passes.
		boolean isValid = false;

		firstName = etFirstName.getText().toString().trim();
		lastName = etLastName.getText().toString().trim();
		email = etEmail.getText().toString().trim();
		mobile = etMobile.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count as characters and must
		// match the confirmation exactly.
		password = etPassword.getText().toString();

		// Collapses runs of spaces inside names. "Ann   Marie" becomes "Ann  Marie" on the first
		// pass and "Ann Marie" on the second.
		while (firstName.contains("  "))
			firstName = firstName.replace("  ", " ");

		while (lastName.contains("  "))
			lastName = lastName.replace("  ", " ");

		ValidationRule validationRule = new ValidationRule();
		new AlertDialogMessage();
		if (firstName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_first_name), "", true);
		} else if (!validationRule.isValidFullName(firstName)) {
			showDialog(activity.getResources().getString(R.string.invalid_first_name), "", true);
		} else if (lastName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_last_name), "", true);
		} else if (!validationRule.isValidFullName(lastName)) {
			showDialog(activity.getResources().getString(R.string.invalid_last_name), "", true);
		} else if (!TextUtils.isEmpty(email)
				&& !validationRule.isValidEmail(email)) {
			showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
		} else if (!TextUtils.isEmpty(email) && email.contains(" ")) {
			showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
		} else if (mobile.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
		} else if (mobile.length() < 7) {
			showDialog(activity.getResources().getString(R.string.invalid_mobile),"", true);
		} else if (password.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_password),"", true);
		} else if (!validationRule.isPasswordLengthValid(password)) {
			showDialog(activity.getResources().getString(R.string.invalid_password_lenght), "", true);
		} else {
			String confirmPassword = etConfirmPassword.getText().toString();
			if (confirmPassword.equalsIgnoreCase("")) {
				showDialog(activity.getResources().getString(R.string.msg_confirm_password), "", true);
			} else if (!password.equals(confirmPassword)) {
				showDialog(activity.getResources().getString(R.string.invalid_confirm_password), "", true);
			} else {
				// The country code is the selected spinner item's toString. These assignments are
				// what signUp sends.
				countryCode = spnCountryId.getSelectedItem().toString();
				phoneNumber = mobile;
				isValid = true;
			}
		}
		return isValid;
	}

	// Return the file URI (Java.FIle - Android.Net.URI)
	private Uri getTempUri(String name) {
		return (Build.VERSION.SDK_INT < 24) ?
				Uri.fromFile(getTempFile(name)) :
				ImageUtils.getFileUriForNougat(activity, getTempFile(name));
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it uses the external cache
	 * directory, or the internal one if that is unavailable. createNewFile leaves an existing file
	 * in place, so the same name reuses one file.
	 */
	private File getTempFile(String name) {
		File f = null;
		if (isSDCARDMounted()) {
			if (getExternalCacheDir() != null)
				f = new File(getExternalCacheDir(), name);
			else
				f = new File(getCacheDir(), name);
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		return f;
	}

	/**
	 * This method will check whether SD card is mounted or not.
	 * 
	 * @return - True if mounted otherwise false.
	 */
	private boolean isSDCARDMounted() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	private void setCountryCodeToSpinner() {
		String[] countryList = getResources().getStringArray(
				R.array.array_country_code);
		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(
				activity, countryList);
		spnCountryId.setAdapter(countryCodeAdapter);
		// Selects the list entry that CommonUtils matches to "+255", so that code is preselected.
		spnCountryId.setSelection(CommonUtils.getInstance()
				.getCountryCodePosition("+255", activity));

	}

	/**
	 * The second argument goes to CommonInfoDialog alongside the message, and value decides
	 * whether back or an outside tap can close the dialog. The DialogDelegate callback does
	 * nothing.
	 */
	private void showDialog(String middleContent, String alert, boolean value) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), middleContent,
				alert, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(value);
	}

	private void uploadProfileImage() {
		// Does nothing when no photo is set. The sign-up click only calls this when a path exists.
		if (profileImagePath != null) {
			fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
			fileUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(), null);
			Logger.debug("ProfileImagePath" + profileImagePath);
			// The file is sent as the "fileName" part to the server's user-image endpoint.
			// ProfileImageUploadResult receives the response and continues with signUp.
			fileUploadAsyncTask.addFilePart("fileName", profileImagePath);
			fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
			fileUploadAsyncTask.setActivity(activity);
			// The loader object only shows the progress dialog while the other task uploads. Both
			// result callbacks dismiss it.
			fileUploadAsyncTaskLoader.initProgressDialog(true);
			fileUploadAsyncTaskLoader.showDialog();
			fileUploadAsyncTask.execute(fileUploadAsyncTask);
		}
	}

	/**
	 * This method will set the profile image path.
	 * 
	 * @param profileImagePath
	 */
	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
		if (!TextUtils.isEmpty(profileImagePath)) {
			// Cropped photos always reuse the "profile_image" file, so Fresco's cached copy for
			// that path is cleared first. Otherwise the old picture would still be shown.
			ImageUtils.removeCacheForFrescoLib(profileImagePath, activity);
			ImageUtils.setPlaceHolderFresco(imgProfilePic);
			imgProfilePic.setImageURI(ImageUtils.setImageUriLocalStorage(
					profileImagePath, activity));
		} else
			imgProfilePic.setImageResource(R.drawable.img_profile_pic);
		// Keeps the pick and edit icons in step with whether a path is now set.
		manageProfileEditStatus();
	}

	public void showImagePickerDialog(final int cameraRequestCode,
			final int galleryRequestCode, String type, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String options[];
		// The remove option exists only when a photo is set, so option index 2 can be chosen only
		// in that case.
		if (isProfilePicEdit()) {
			builder.setTitle(activity
					.getString(R.string.image_upload_edit_title));
			options = new String[] {
					activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery),
					activity.getString(R.string.remove_profile_image) };
		} else {
			builder.setTitle(activity.getString(R.string.image_upload_title));
			options = new String[] {
					activity.getString(R.string.pick_from_camera),
					activity.getString(R.string.pick_from_gallery) };
		}
		// Index 0 is camera, 1 is gallery and 2 is remove, matching the options array built above.
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The code is stored before any permission request, so
					// onRequestPermissionsResult can start the camera with it once permission is
					// granted.
					cameraCode = cameraRequestCode;
					Logger.debug("Camera is clicked");
					// check for permission
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permission = ContextCompat.checkSelfPermission(
								activity, permissionUtil
										.getPermissionName(PERMISSION_REQUEST_CAMERA));
						if (permission != PackageManager.PERMISSION_GRANTED) {
							permissionUtil
									.checkSelfPermission(activity,
											permissionUtil
													.getPermissionName(PERMISSION_REQUEST_CAMERA),
											PERMISSION_REQUEST_CAMERA);
						} else {
							// do the work here
							takeProfilePictureFromCamera(cameraRequestCode,
									activity);
						}
					} else {
						// do the work here
						takeProfilePictureFromCamera(cameraRequestCode, activity);
					}

					break;

				case 1:
					// Stored for the same reason as cameraCode: a storage grant arriving later
					// starts the gallery with it.
					galleryCode = galleryRequestCode;
					Logger.debug("Gallery is clicked");
					// check for permission
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permission = ContextCompat.checkSelfPermission(
								activity, permissionUtil
										.getPermissionName(PERMISSION_REQUEST_STORAGE));
						if (permission != PackageManager.PERMISSION_GRANTED) {
							permissionUtil
									.checkSelfPermission(activity,
											permissionUtil
													.getPermissionName(PERMISSION_REQUEST_STORAGE),
											PERMISSION_REQUEST_STORAGE);
						} else {
							// do the work here
							takePictureFromGallery(galleryRequestCode, activity);
						}
					} else {
						// do the work here
						takePictureFromGallery(galleryRequestCode, activity);
					}

					break;

				case 2:
					removeProfilePic();
					break;

				default:
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The photo is written to the file behind cameraImageUri, and onActivityResult then crops it
	 * from there.
	 */
	private void takeProfilePictureFromCamera(int requestCode,
			Activity activity) {
		Intent cameraIntent = new Intent();
		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageFileName = getCameraImageName(requestCode);
		cameraImageUri = getTempUri(imageFileName);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(cameraIntent, requestCode);
	}

	private String getCameraImageName(int requestCode) {
		// For example, request code 1001 gives "1001_jat_camera.jpeg" in the cache directory.
		String imageFileName = (requestCode + "_" + "jat_camera.jpeg");
		return imageFileName;
	}

	private void takePictureFromGallery(int requestCode, Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"), requestCode);
	}

	/**
	 * This method will start the image cropper activity.
	 * 
	 * @param uri
	 *            - Image whose pixel data values we want to use.
	 * @param imageName
	 *            - Name of the image.
	 */
	public void sendToCropper(Uri uri, String imageName) {
		// A null Uri, such as a gallery result without data, starts nothing and leaves the current
		// photo unchanged.
		if (uri != null) {
			// Cropping is fixed to a 1:1 square and saved as JPEG at quality 50 into a temp file
			// named by imageName. The cropper runs in this app, so it gets the file's own Uri:
			// onActivityResult uploads the result Uri's path, which a FileProvider Uri lacks.
			Intent intent = CropImage
					.activity(uri)
					.setAspectRatio(1, 1)
					.setFixAspectRatio(true)
					.setGuidelines(CropImageView.Guidelines.ON)
					.setActivityTitle("Cropper")
					.setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
					.setOutputCompressQuality(50)
					.setOutputUri(Uri.fromFile(getTempFile(imageName))).getIntent(activity);
			startActivityForResult(intent, REQUEST_PROFILE_PIC_CROP);
		}
	}

	/**
	 * This method is to manage the profile pic icon.
	 */
	private void manageProfileEditStatus() {
		// Edit status simply means a non-empty profileImagePath. The matching icon is shown and
		// the other hidden.
		if (isProfilePicEdit()) {
			imgPickPicture.setVisibility(View.GONE);
			imgPickPictureEdit.setVisibility(View.VISIBLE);
		} else {
			imgPickPicture.setVisibility(View.VISIBLE);
			imgPickPictureEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * This method will return true if user has set his profile image otherwise
	 * false.
	 * 
	 * @return - True if profile image is set by user otherwise false.
	 */
	private boolean isProfilePicEdit() {
		return !TextUtils.isEmpty(profileImagePath);
	}

	/**
	 * This method will remove the profile pic.
	 */
	private void removeProfilePic() {
		// Deletes the cropped file from disk. setProfileImagePath("") then shows the default
		// picture and the pick icon.
		if (!TextUtils.isEmpty(profileImagePath))
			deleteProfilePic();
		manageProfileEditStatus();
		setProfileImagePath("");
	}

	/**
	 * This method will delete user's profile image from mobile disk.
	 */
	private void deleteProfilePic() {
		// The result of delete is ignored, so a file that cannot be deleted still leaves the photo
		// cleared.
		File file = new File(profileImagePath);
		if (file.delete()) {
		}
	}

	/**
	 * Relies on fields set by validationsForSigningUp and, after an upload, on profileImageUrl.
	 * When isUploadProfileImage is true the request runs without its own progress bar; otherwise
	 * it shows a non-cancellable "register" progress bar.
	 */
	private void signUp(boolean isUploadProfileImage) {
		try {
			mobile = phoneNumber;
			LoginRequestModel loginRequestModel = new LoginRequestModel();
			loginRequestModel.setFirstName(firstName);
			loginRequestModel.setLastName(lastName);
			loginRequestModel.setEmail(email);
			loginRequestModel.setPhoneNo(mobile);
			loginRequestModel.setPhoneNoCode(countryCode);
			loginRequestModel.setPassword(password);
			loginRequestModel.setPhotoUrl(profileImageUrl);
			// A blank referral code is sent as an empty string rather than left unset.
			if (etReferralCode.getText() != null
					&& etReferralCode.getText().toString().trim().length() > 0) {
				loginRequestModel.setReferralCode(etReferralCode.getText()
						.toString().trim());
			} else {
				loginRequestModel.setReferralCode("");
			}
			loginRequestModel.setPhoneNo(mobile);
			loginRequestModel.setPhoneNoCode(countryCode);
			// The card-available flag comes from stored preferences, not from whether a card was
			// added on this screen.
			if (appPreferenceManager.getIsCardAvailable()) {
				loginRequestModel.setCardAvailable(true);
			} else {
				loginRequestModel.setCardAvailable(false);
			}
			loginRequestModel.setCreditCardDetails(cardDetailsModel);
			apiCallAsyncTask = AsyncTaskForRequest.getSignUpApiTask(
					loginRequestModel, activity, new SignUpApiCallResult());

			if (!isUploadProfileImage) {
				apiCallAsyncTask.setProgressBarMessage(activity.getResources()
						.getString(R.string.register_wait));
				apiCallAsyncTask.setProgressBarCancellable(false);
				apiCallAsyncTask.setProgressBarVisible(true);
			} else
				apiCallAsyncTask.setProgressBarVisible(false);
			// SignUpApiCallResult receives the response. Any exception while building or starting
			// the task is swallowed, and nothing is shown.
			apiCallAsyncTask.execute(apiCallAsyncTask);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera Uri is kept: the camera result relies on it, and it cannot be rebuilt
		// from the result intent.
		if (cameraImageUri != null)
			outState.putString("cameraImageUri", cameraImageUri.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key exists only if a camera capture had started before the activity was recreated.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			cameraImageUri = Uri.parse(savedInstanceState
					.getString("cameraImageUri"));
		}
	}

	/**
	 * This method will be called if user deny the permission twice or click
	 * never ask again on permission dialog.
	 */
	private void goToSettings() {
		// Opens this app's system details page, where denied permissions can be turned on. The
		// flags keep that page out of this task's back stack and out of recents.
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + activity.getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// The request was interrupted; there is no result to handle
		if (grantResults.length == 0) {
			return;
		}
		// A grant resumes the stored camera or gallery request. A denial with a rationale asks
		// again. A denial without one means "don't ask again", so the settings dialog is shown.
		switch (requestCode) {
		case PERMISSION_REQUEST_CAMERA:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// camera is allowed now. Do the work here
				takeProfilePictureFromCamera(cameraCode, activity);
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// user did not allow the permission but denied. Now ask with
				// dialog below
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale(permissions[0])) {
						permissionUtil.checkSelfPermission(activity,
								permissionUtil
										.getPermissionName(PERMISSION_REQUEST_CAMERA),
								PERMISSION_REQUEST_CAMERA);
					} else {
						// user selected never ask again. Go to settings and
						// allow permissions
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!shouldShowRequestPermissionRationale(permissions[0])) {
								showPermissionDialog(activity.getResources()
										.getString(R.string.camera_permission));
							}
						}
					}
				}
			}
			break;

		case PERMISSION_REQUEST_STORAGE:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// gallery is allowed now. Do the work here
				takePictureFromGallery(galleryCode, activity);
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// user did not allow the permission but denied. Now ask with
				// dialog below
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale(permissions[0])) {
						permissionUtil
								.checkSelfPermission(activity,
										permissionUtil
												.getPermissionName(PERMISSION_REQUEST_STORAGE),
										PERMISSION_REQUEST_STORAGE);
					} else {
						// user selected never ask again. Go to settings and
						// allow permissions
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!shouldShowRequestPermissionRationale(permissions[0])) {
								showPermissionDialog(activity.getResources()
										.getString(R.string.storage_permission));
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * This method will display the dialog if user select never ask again while
	 * permission dialog.
	 * 
	 * @param permissionMessage
	 *            - Message to be displayed on dialog.
	 */
	private void showPermissionDialog(String permissionMessage) {

		// Allow sends the user to app settings and Cancel closes this activity and those below it
		// in the task.
		permissionDialog = new PermissionDialog(activity, permissionMessage,
				new AllowClickListener(), new CancelClickListener());
		if (permissionDialog != null && !permissionDialog.isShowing()) {
			permissionDialog.show();
		}
	}

	// ----------------------------------------------------------
	// -------------------------INNER CLASSES--------------------
	// ----------------------------------------------------------

	private class SignUpApiCallResult implements ApiCallAsyncTaskDelegate {

		/**
		 * A null parse result, meaning a failed registration, does nothing: no message is shown
		 * and the screen stays.
		 */
		@Override
		public void apiCallResult(String result) {
			userModel = responseParser.getUserModel(result);
			if (userModel != null) {
				if (fileUploadAsyncTaskLoader != null && fileUploadAsyncTaskLoader.isProgressDialogVisible())
					fileUploadAsyncTaskLoader.dismissProgressDailog();
				// The raw response is saved here and again below, after the card details are
				// resolved.
				appPreferenceManager.setUserData(result);
				Logger.debug("Login Response received");
				sessionKey = userModel.getApiSessionKey();
				// A user registered from this screen is a passenger: role "5", as the
				// PassengerMenuActivity it opens expects.
				userRole = "5";
				userId = userModel.getUserId();
				firstName = userModel.getFirstName();
				lastName = userModel.getLastName();
				email = userModel.getEmail();
				mobile = userModel.getPhoneNo();
				profileImageUrl = userModel.getPhotoUrl();
				notificationSent = userModel.getNotificationStatus();
				tipValue = userModel.getTip();
				CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
				// Card details are read from the server's response, not from the card entered on
				// this screen. Without a card number, the stored card number is cleared.
				if (cardDetailsModel != null) {
					creditCardNo = cardDetailsModel.getCardNumber();
				}
				userModel.setPhoneNo(mobile);
				if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
					userModel.setCreditCardDetails(cardDetailsModel);
					appPreferenceManager.setCreditCardNo(cardDetailsModel.getCardNumber());
				} else
					appPreferenceManager.setCreditCardNo("");

				appPreferenceManager.setUserData(result);
				appPreferenceManager.setSessionKey(sessionKey);
				appPreferenceManager.setUserRole(userRole);
				appPreferenceManager.setUserId(userId);
				appPreferenceManager.setFirstName(firstName);
				appPreferenceManager.setLastName(lastName);
				appPreferenceManager.setEmail(email);
				appPreferenceManager.setMobile(mobile);
				appPreferenceManager.setNotificationSent(notificationSent);
				appPreferenceManager.setTipValue(tipValue);

				// isVerified is a nullable object here. Only an explicit false goes to phone
				// verification, while true or null goes straight to the passenger menu.
				if (userModel != null && userModel.isVerified() != null && !userModel.isVerified()) {
					Bundle bundle = new Bundle();
					// userRole is always "5" at this point, so IS_PASSENGER is always true.
					bundle.putBoolean("IS_PASSENGER", userRole.equalsIgnoreCase("5"));
					switchToActivity(activity, PhoneVerificationActivity.class, bundle);
				} else {
					// Go to next activity.
					switchToActivity(activity, PassengerMenuActivity.class, null);
				}
			}
		}
	}

	/**
	 * Callback handed to every info dialog from showDialog. Its result is ignored.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String val) {
		}
	}

	/**
	 * This class is to span the text with clickable property.
	 * 
	 * 
	 */
	private class TermsAndPrivacyClickableSpan extends ClickableSpan {
		/**
		 * Chooses which screen name the click passes to TermsOfServiceActivity.
		 */
		private boolean isPrivacyPolicy = false;

		public TermsAndPrivacyClickableSpan(boolean isPrivacyPolicy) {
			this.isPrivacyPolicy = isPrivacyPolicy;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// linkColor must be set before super.updateDrawState, which copies it into the text
			// colour and draws the underline.
			ds.linkColor = getResources().getColor(R.color.privacy_color);
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(View widget) {
			Bundle bundle = new Bundle();
			if (isPrivacyPolicy) {
				bundle.putString("SCREEN_NAME", "PRIVACY_POLICY");
			} else {
				bundle.putString("SCREEN_NAME", "TERMS_AND_CONDITION");
			}
			goToActivity(activity, TermsOfServiceActivity.class, bundle);

		}
	}

	/**
	 * This is a ClickListener class for add and change card details.
	 * 
	 */
	private class AddOrChangeCardDetailsListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
				// The same flow serves both add and change. The result comes back under request
				// code 9191 in onActivityResult.
				Intent intent = new Intent(activity, AddCardActivity.class);
				startActivityForResult(intent, 9191);
		}

	}

	/**
	 * This is the OnClickListener class for OnClick operation on Sign Up button
	 * and call validationsForSigningUp() method.
	 */
	private class SignUpOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Without a network connection, only a short toast is shown and nothing is validated.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(
						activity,
						getResources().getString(
								R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			} else {
				if (validationsForSigningUp()) {
					// With a photo, the upload runs first and its callback calls signUp(true).
					// Without a photo, signUp(false) runs at once.
					if (!TextUtils.isEmpty(profileImagePath)) {
						uploadProfileImage();
					} else
						signUp(false);
				}
			}
		}
	}

	/**
	 * This is the TextWatcher class for Password and Confirm password. It
	 * shows a confirm icon when both fields match.
	 */
	private class PasswordTextWatcher implements TextWatcher {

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
			// An edit that empties either field changes nothing, so the icon keeps its previous
			// state.
			if (s != null && !TextUtils.isEmpty(s.toString())) {
				String newPassword = etPassword.getText().toString();
				String confirmNewPassword = etConfirmPassword.getText()
						.toString();
				if (!TextUtils.isEmpty(newPassword)
						&& !TextUtils.isEmpty(confirmNewPassword)) {
					// The check icon appears only when both fields are non-empty and exactly
					// equal. Any difference removes every drawable from the confirm field.
					if (newPassword.equals(confirmNewPassword)) {
						etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_password_confirm, 0);
					} else {
						etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			}
		}

	}

	/**
	 * This class is a watcher class of mobile number.
	 * 
	 * 
	 */
	private class MobileNumberTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// setText re-enters this watcher, so leading zeros are removed one per call. "007"
			// becomes "07" and then "7".
			if (etMobile.getText().toString().startsWith("0")) {
				etMobile.setText(etMobile.getText().delete(0, 1));
			}
		}

	}

	private class ProfileImageUploadResult implements FileUploadApiDelegate {

		@Override
		public void preExecute() {
		}

		@Override
		public void publishProgress(Integer[] result) {
		}

		@Override
		public void postExecute(String result) {
			// A null result does nothing, and the loader dialog is left showing.
			if (result != null) {
				// A response containing an HTML page header is treated as a server error: a toast
				// is shown and the upload ends without signing up.
				if (result
						.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
					if (fileUploadAsyncTaskLoader != null) {
						fileUploadAsyncTaskLoader.dismissProgressDailog();
					}
				} else {
					if (fileUploadAsyncTaskLoader != null) {
						fileUploadAsyncTaskLoader.dismissProgressDailog();
					}
					profileImageUrl = responseParser
							.getUserImageUploadResponseModel(result);
					// Sign-up continues only when the response yields a non-empty image URL.
					// Otherwise the flow stops after the dialog is dismissed.
					if (!TextUtils.isEmpty(profileImageUrl)) {
						signUp(true);
					}
				}
			}
		}

		@Override
		public void onError(String result) {
			// The upload failed, so the progress dialog is closed and no sign-up request is sent.
			fileUploadAsyncTaskLoader.dismissProgressDailog();
		}

	}

	/**
	 * This is an OnClickListener class that opens the image picker dialog for
	 * the profile picture.
	 * 
	 */
	public class UploadProfileImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both request codes are fixed here, so every photo from this screen returns through
			// the REQUEST_PROFILE_PIC_* cases of onActivityResult.
			showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY,
					"profile", activity);
		}
	}

	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the dialog and then calls finishAffinity, which ends this activity and those
			// below it in the task.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				finishAffinity();
			}

		}
	}

	private class AllowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the dialog before opening the app's settings page, where the permission can
			// be granted by hand.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				goToSettings();
			}
		}
	}

}

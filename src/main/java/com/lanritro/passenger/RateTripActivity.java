/*
 * Shows the passenger's rating screen for one finished trip: the driver's name, photo, trip time
 * and number, a star bar and a comment box. Trip data comes from a userTourJson extra parsed with
 * Gson or, without one, from an invoice request for the tourId extra. Both paths fill the screen
 * through setData and switch to read-only through setRatings when the trip is already rated.
 * Submitting sends the tourId, the trimmed comment and the star value. A success reply opens a
 * dialog whose "rating" action either returns RESULT_OK to the caller or moves on to the invoice
 * screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.util.HashMap;

public class RateTripActivity extends AbstractFragmentActivity {

	//UI
	private RatingBar ratingBar = null;
	private EditText etWriteComment = null;
	private Button btnSubmit = null;
	private TextView txtCharCount = null;
	private TextView txtTourId = null;
	private TextView txtUserName = null;
	private TextView txtDateTimeVal = null;

	private SimpleDraweeView imgProfilePic = null;

	/**
	 * Boxed star value, read from the bar on each submit and null before the first one.
	 */
	private Float rating = null;
	/**
	 * Trimmed comment from the last submit, sent with the rating.
	 */
	private String comment = null;
	/**
	 * Trip key for both the invoice and rating requests; it comes from the tourId extra and is
	 * replaced by the invoice's own tourId in setData.
	 */
	private String tourId = null;
	private Activity activity = null;
	/**
	 * Shown in the trip-number line; it holds "0" until setData copies it from the invoice.
	 */
	private String userTourId = "0";
	private ApiCallAsyncTask apiCallAsyncTask = null;

	private int defaultImageWidth = 0;

	/**
	 * Set from IS_FROM_INVOICE; it decides whether a successful rating closes this screen with
	 * RESULT_OK or opens the invoice screen.
	 */
	private boolean isFromInvoice = false;
	/**
	 * Null until the extra is parsed or the invoice request returns; goToInvoice and the read-only
	 * check both depend on it.
	 */
	private TripInvoiceModel tripInvoiceModel = null;

	private AlertDialogMessage alertDialogMessage = null;
	private String tripStatus = null;
	
	// Life Cycle Method

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_your_driver);

		activity = this;
		// The rating result handler later reads the passenger's first name from this manager, so
		// it has to exist before any request is sent.
		appPreferenceManager = new AppPreferenceManager(activity);
		initUI();

		setHeaderTypeface();
		setStatusBar();

		// Logged after initUI, so it shows the tourId read from the extras.
		Logger.debug("TripId--->" + tourId);
	}

	@Override
	public void initUI() {
		super.initUI();
		// The share button gets its icon but stays invisible, so it keeps its space in the header
		// without being shown.
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.icon_share);
		ibtnRight.setVisibility(View.INVISIBLE);
		ratingBar = (RatingBar) findViewById(R.id.rb_driver);
		// Starts at zero, so a submit without touching the stars ends in the rate-driver prompt.
		ratingBar.setRating(0.0f);
		etWriteComment = (EditText) findViewById(R.id.et_write_comment);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		txtCharCount = (TextView) findViewById(R.id.txt_character_count);
		txtTourId = (TextView) findViewById(R.id.txt_trip_id);
		txtUserName = (TextView) findViewById(R.id.txt_user_name);
		txtDateTimeVal = (TextView) findViewById(R.id.txt_trip_date);

		imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
		imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
		txtHeader.setText(getResources()
				.getString(R.string.header_rate_driver));

		// Listeners are attached before any data loads, so the text watcher also runs when
		// setRatings fills the comment box.
		setListeners();

		if (getIntent().hasExtra("tourId")) {
			tourId = getIntent().getExtras().getString("tourId");
		}
		if (getIntent().hasExtra("IS_FROM_INVOICE")) {
			isFromInvoice = getIntent().getExtras().getBoolean("IS_FROM_INVOICE", false);
		}
		// The userTourJson extra carries the whole invoice as JSON, and having it skips the
		// network request below.
		if (getIntent().hasExtra("userTourJson")) {
			tripInvoiceModel = new Gson().fromJson(getIntent().getExtras().getString("userTourJson"),TripInvoiceModel.class);
		}

		if (tripInvoiceModel == null) {
			// Uses the tourId extra. When this path is taken, a trip that is already rated is
			// shown read-only once the invoice loads.
			callTripInvoiceApi();
		} else {
			setData();
			// Only trips the passenger has already rated are locked; the others stay open for a
			// new rating.
			if(tripInvoiceModel != null && tripInvoiceModel.isPassengerRated()){
				setRatings();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The normal back handling runs first, then goToInvoice, which does nothing until invoice
		// data with a tourId has loaded.
		super.onBackPressed();
		goToInvoice();
	}

	// To set existing rating
	private void setRatings() {
		// A null or empty stored comment is replaced by the no-review text, so the locked box is
		// never blank.
		if (tripInvoiceModel.getPassengerComments() != null
				&& tripInvoiceModel.getPassengerComments().length() > 0) {
			etWriteComment.setText(tripInvoiceModel.getPassengerComments());
		} else {
			etWriteComment.setText(R.string.no_review_available);
		}
		ratingBar.setRating(tripInvoiceModel.getPassengerRatings());
		// The comment box stops taking taps and focus, the submit button is removed and the bar
		// becomes an indicator, so the stored rating can be seen but not changed or sent again.
		etWriteComment.setClickable(false);
		etWriteComment.setFocusable(false);
		etWriteComment.setOnLongClickListener(null);
		btnSubmit.setVisibility(View.GONE);
		ratingBar.setIsIndicator(true);
		ratingBar.setFocusable(false);
		txtCharCount.setVisibility(View.GONE);
	}

	private void setData() {
		// The invoice's tourId replaces the extra, so later rating and navigation use the loaded
		// trip.
		tourId = tripInvoiceModel.getTourId();
		userTourId = tripInvoiceModel.getUserTourId();
		txtUserName.setText(tripInvoiceModel.getFirstName());
		// The pattern puts the date on one line and the 12-hour time with its AM/PM marker on the
		// next.
		txtDateTimeVal.setText(""
				+ DateUtils.getInstance().getDateFromLong(
				        tripInvoiceModel.getDateTime(),
						"MM/dd/yyyy, \nhh:mm aa"));
		// userTourId must be a whole-number string for Integer.parseInt; leading zeros drop out,
		// so "0042" shows as 42 followed by a full stop.
		txtTourId.setText(getResources().getString(R.string.trip_id_msg) + " "
				+ (Integer.parseInt(userTourId)) + ".");

		loadProfileImage(tripInvoiceModel.getdPhotoUrl());
		
	}

	// Event Listeners

	private void setListeners() {
		ibtnRight.setOnClickListener(new ShareOnClickListener());
		btnSubmit.setOnClickListener(new SubmitOnClickListener());
		etWriteComment.addTextChangedListener(new CommentTextWatcher());
		ibtnLeft.setOnClickListener(new BackButtonPressed());
	}

	private class BackButtonPressed implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goToInvoice();
		}

	}

	private class ShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

	private class SubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Trimming makes a comment of only spaces count as empty.
			comment = (etWriteComment.getText().toString()).trim();
			Logger.debug("comment = " + comment + " rating =" + rating);
			rating = ratingBar.getRating();
			// Any value under 0.5, such as the starting 0.0, only shows the prompt dialog with an
			// empty action and sends nothing.
			if (rating < 0.5) {
				showDialog(getString(R.string.rate_driver_msg), "", true);
			} else {
				if (rating < 0.3
						&& comment.equalsIgnoreCase("")) {
					showDialog(activity.getResources().getString(
							R.string.rate_before_submit), "", false);
				} else {
					// The rating is sent as Float.toString, so 3.5 goes out as "3.5" and 4 as
					// "4.0".
					apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId,
							comment, rating.toString(), activity, new PassengerRatingApiResult());
					apiCallAsyncTask.execute(apiCallAsyncTask);
				}
				// The keyboard is hidden for any rating of 0.5 or more, once the request has been
				// started.
				hideKeyboard(btnSubmit);
			}
		}

	}

	private class CommentTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter shows 200 minus the current length, so 35 typed characters show "(165)".
			int charEnteredLength = s.length();
			txtCharCount.setText("(" + (200 - charEnteredLength)
					+ ")");
		}

	}

	// Private methods

	private void showDialog(String message, final String action,
			boolean cancelable) {
		// The action string goes to the dialog along with a new DialogDelegate; only the value
		// "rating" makes that delegate act.
		final CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message,
				action, new DialogDelegate());
		commonInfoDialog.show();
		// Cancelable is set after show; the success dialog passes false, so back and outside taps
		// do not dismiss it.
		commonInfoDialog.setCancelable(cancelable);
	}
	
	private void loadProfileImage(String imageUrl){
		
		// The server base address, the project name and the relative photo path are joined, but
		// the result is used only when that path is non-empty.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP +  AbstractApiModel.SERVER_BASE_PROJECT_NAME  + imageUrl;
		
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageUtils.setPlaceHolderFresco(imgProfilePic);
			imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
		}else{
			// A null or empty path falls back to the bundled driver picture.
			imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
		}
		
	
	}

	/**
	 * Use this class to perform actions after the rating submitted popup
	 * gets closed.
	 * 
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String value) {
			// Any other action, including the empty one from the prompt dialogs, is ignored.
			if (value.equalsIgnoreCase("rating")) {
				if (isFromInvoice) {
					// When opened from the invoice, the screen returns RESULT_OK and closes, so
					// the caller can react.
					setResult(RESULT_OK);
					activity.finish();
				}else{
					goToInvoice();
				}
			}
		}
	}

	private class PassengerRattingAlertDialoglistener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			activity.finish();
		}
	}

	// API's Stuff

	// API RESULT

	private class PassengerRatingApiResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String responseString) {
			// A null parsed model or a type other than SUCCESS leaves the screen unchanged and
			// shows no message.
			MessageModel messageModel = responseParser.getSuccessModel(responseString);
			if (messageModel != null) {
				if (messageModel.getType().equalsIgnoreCase(
						"SUCCESS")) {
					
					HashMap<String, String> eventProperties = new HashMap<String, String>();
					eventProperties.put("passenger_name",
							appPreferenceManager.getFirstName());
					eventProperties.put("trip_id", tourId);
					eventProperties.put("rating", "" + String.valueOf(rating));
					eventProperties.put("message", comment);
					// The server's message is shown with action "rating" and cannot be cancelled,
					// so closing it goes through DialogDelegate.
					showDialog(responseParser.getMessage(messageModel), "rating",
							false);
				}
			}
		}
	}

	/**
	 * GET THE INVOICES
	 */
	private void callTripInvoiceApi() {
		TripInvoiceApiCallResult quoteBookingDateListApiCallResult = new TripInvoiceApiCallResult();
		apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId,
				activity, quoteBookingDateListApiCallResult);
		// The reply arrives in TripInvoiceApiCallResult, which fills the screen.
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class TripInvoiceApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String responseString) {
			if (responseString != null) {

				// A reply that contains an HTML page header is treated as a server error page and
				// only raises a toast; a null reply is ignored.
				if (responseString.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				} else {
					TripInvoiceModel tempTripInvoiceModel = responseParser
							.getTripInvoiceModel(responseString);
					// A null parse result leaves tripInvoiceModel and the fields as they were.
					if (tempTripInvoiceModel != null) {
						tripInvoiceModel = tempTripInvoiceModel;
						// An already rated trip is shown read-only after the invoice loads.
						setData();
						if (tripInvoiceModel.isPassengerRated()) {
							setRatings();
						}
					}
				}
			}
		}

	}

	private void goToInvoice() {
		if (tripInvoiceModel != null) {
			// Navigation needs a non-empty tourId; without one, nothing is opened.
			if (!TextUtils.isEmpty(tripInvoiceModel.getTourId())) {
				// The invoice screen gets both tourId and userTourId under those keys.
				Bundle bundle = new Bundle();
				bundle.putString("tourId", (String) tripInvoiceModel.getTourId());
				bundle.putString("userTourId", (String) tripInvoiceModel.getUserTourId());
				switchToActivity(activity, BookingHistoryInvoiceActivity.class,
						bundle);
			}
		}
	}

}

/*
 * Shows a rating dialog for a tour: onCreate binds the views, attaches listeners and fills in the
 * driver's photo, name and tour id from the RateDailogModel. Pressing submit validates the rating
 * and comment and starts an asynchronous rating request. A successful response opens a
 * CommonInfoDialog whose DialogDelegate then closes this dialog and passes actionMessage to the
 * caller's CommunicationInterface. Cancel closes the dialog and sends the same actionMessage
 * directly.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.fragment.driver.CurrentJobsFragment;
import com.lanritro.model.MessageModel;
import com.lanritro.model.RateDailogModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

/**
 * Dialog that lets the passenger rate a tour and leave a comment
 */
public class RateDialog extends Dialog {

    private String message;
    private Activity activity;
    private TextView txtNotificationMsg;
    private Button btnCancel, btnOkay;
    private ResponseParser responseParser;
    private SimpleDraweeView profilePic;
    private String cancelMsg;
    private String okayMsg;
    private String actionMessage;
    private TextView txtUserName;
    RateDailogModel rateDailogModel;
    private EditText etComment;
    private String comment;
    private RatingBar ratingBar;
    /**
     * Boxed so that rating.toString() can turn it into the request parameter, for example 3.5f
     * becomes "3.5".
     */
    private Float rating;
    private Typeface typeFaceMyriad;
    CommunicationInterface communicationInterface;
    private String tourId;
    /**
     * Action tags given to CommonInfoDialog; DialogDelegate compares the returned value against
     * these two strings to decide what happens next.
     */
    private String RATE_ERROR = "rateError";
    private String RATE_SUCESS = "rateSucess";
    private RelativeLayout rltDriverdetail;
    private TextView txtCharCount;
    CurrentJobsFragment.DialogCommunicationDelegate dialogCommunicationDelegate;


    public RateDialog(Activity activity, String cancelMsg, String okayMsg, String message, String actionMessage, CommunicationInterface communicationInterface, RateDailogModel rateDailogModel) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.actionMessage = actionMessage;
        this.rateDailogModel = rateDailogModel;
        // The typeface is looked up by family name through Typeface.create, not loaded from an
        // asset file.
        typeFaceMyriad = Typeface.create("VarelaRound-Regular.ttf", Typeface.NORMAL);
        this.communicationInterface = communicationInterface;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // iniUI has to run first because setListeners and setDetails use the view fields it
        // assigns; calling them earlier would hit null fields.
        iniUI();
        setListeners();
        setDetails();
    }

    /**
     * Inititalization of the UI elements
     */
    private void iniUI() {
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);
        profilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        etComment = (EditText) findViewById(R.id.et_write_comment);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        rltDriverdetail = (RelativeLayout) findViewById(R.id.rlt_driverdetail);
        // Starts at zero stars, so submitting with no stars and no comment always takes the error
        // branch of the submit listener.
        ratingBar.setRating(0);
        responseParser = new ResponseParser(activity);
        btnOkay.setTypeface(typeFaceMyriad, Typeface.BOLD);
        btnCancel.setTypeface(typeFaceMyriad, Typeface.BOLD);
        txtNotificationMsg.setTypeface(typeFaceMyriad);
        btnOkay.setOnClickListener(new SubmitOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());
        rltDriverdetail.setOnClickListener(new HideKeyboardClickListener());
        txtNotificationMsg.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
    }

    /**
     * Loading all the details
     */
    private void setDetails() {
        loadProfileImage(rateDailogModel.getdPhotoUrl());
        txtUserName.setText(rateDailogModel.getFirstName());
        // tourId is only set here; if the model has no tour id, the submit button does nothing.
        tourId = rateDailogModel.getTourId();
    }


    private void setListeners() {
        etComment.addTextChangedListener(new CommentTextWatcher());
    }

    private class CommentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int charEnteredLength = s.length();
            // Shows how many characters are left out of 200: typing 35 characters displays
            // "(165)". The text is recomputed from the full length on every change, so deleting
            // text updates it as well.
            txtCharCount.setText("(" + (200 - charEnteredLength) + ")");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class SubmitOnClickListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(tourId)) {
                comment = etComment.getText().toString().trim();
                Logger.debug("comment = " + comment + " rating =" + String.valueOf(rating));
                rating = ratingBar.getRating();
                // A rating below 0.3 is treated as no stars. The request is blocked only when
                // there are no stars and the comment is also empty, so a comment with zero stars
                // is still sent.
                if (rating < 0.3 && comment.equalsIgnoreCase("")) {
                    showDialog(activity.getResources().getString(R.string.rate_before_submit), RATE_ERROR, true);
                } else {
                    // The result is delivered to PassengerRatingApiResult; this dialog stays open
                    // until that result leads to a success dialog.
                    ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId, comment, rating.toString(), activity, new PassengerRatingApiResult());
                    apiCallAsyncTask.execute(apiCallAsyncTask);
                    // The keyboard is hidden only when a request is sent, not when the validation
                    // error is shown.
                    hideKeyboard(etComment);
                }
            }
        }
    }

    private void hideKeyboard(View view) {
        // Uses the activity's input method service with the comment field's window token, so it
        // only hides a keyboard attached to this dialog's window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class HideKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(etComment);
        }
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Only a parsed model whose type is SUCCESS, ignoring case, shows a message; any other
            // response leaves the rating dialog open with nothing shown.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                // Not cancelable, so the user has to respond to this dialog, which routes
                // RATE_SUCESS back through DialogDelegate.
                showDialog(responseParser.getMessage(messageModel), RATE_SUCESS, false);
            }
        }
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            sendMessage();
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismisses first and then notifies the caller with the constructor's actionMessage,
            // the same order DialogDelegate uses after a success.
            dismiss();
            sendMessage();
        }
    }

    /**
     * This method communicates with the  Interface which is calling this dialog
     */
    public void sendMessage() {
        // Always sends the actionMessage given to the constructor, whichever path closed the
        // dialog.
        communicationInterface.setCommunication(actionMessage);
    }

    /**
     * loading profile Image
     */
    private void loadProfileImage(String imageUrl) {
        // The relative image path is appended to the server base address and project name without
        // any separator.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(profilePic);
            profilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            // An empty or null path falls back to the bundled placeholder drawable instead of
            // requesting the bare base URL.
            profilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }

    public class DialogDelegate implements CommunicationInterface {

        public DialogDelegate() {
        }

        @Override
        public void setCommunication(String value) {
            // On RATE_ERROR the rating dialog is left open so the user can add stars or a comment
            // and submit again.
            if (value.equalsIgnoreCase(RATE_ERROR)) {

            } else {
                if (value.equalsIgnoreCase(RATE_SUCESS)) {
                    // On RATE_SUCESS the rating dialog closes and then reports to the caller.
                    // Values that match neither tag are ignored.
                    dismiss();
                    sendMessage();
                }
            }
        }
    }

    private void showDialog(String message, String actionMsg, boolean isDialogCancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, actionMsg, new DialogDelegate());
        commonInfoDialog.show();
        // setCancelable is applied after show. Error dialogs pass true and can be dismissed with
        // back; success dialogs pass false.
        commonInfoDialog.setCancelable(isDialogCancelable);
    }
}

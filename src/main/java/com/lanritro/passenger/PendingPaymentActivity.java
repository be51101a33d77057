/*
 * Shows a pending trip payment and starts its CCAvenue checkout. The pending payment JSON from the
 * intent is parsed into details, which fill the trip id, addresses, amount, pickup time and driver
 * photo, and into the CCAvenue credentials checked by the Pay Now button. When the credentials are
 * complete and a tour id exists, an RSA key request runs in the background, and a usable key opens
 * CCAvenueWebViewActivity with the raw key response and the original pending payment string. The
 * system back key and the header back button both open a sign-out confirmation instead of leaving;
 * confirming calls the logout API, and a parsed success clears stored data and the activity stack
 * and opens the login screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.CCAvenuePayment.CCAvenueWebViewActivity;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.CCAvenueCredentialsModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

/**
 * This is the Pending Payment Activity.
 */
public class PendingPaymentActivity extends AbstractFragmentActivity {

    private Activity activity;
    private PendingPaymentDetailsModel pendingPaymentDetailsModel;
    /**
     * Stays null when the intent string is missing or unparsable, in which case Pay Now shows the
     * missing credentials toast.
     */
    private CCAvenueCredentialsModel ccAvenueCredentialsModel;
    private Button btnPayNow;
    private Bundle bundle;
    private double finalAmountCollected;
    /**
     * Filled from the details in setData; Pay Now with complete credentials does nothing while it
     * is empty.
     */
    private String tourId;
    private TextView txtTripIdValue, txtPickupValue, txtAmountToPayValue, txtDestinationValue, txtPickupTime;
    private SimpleDraweeView imgDriver;
    /**
     * Raw pending payment JSON, forwarded unchanged to the CCAvenue screen.
     */
    private String pendingPaymentResponseDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payments);
        // activity is set before initUI because initUI reads resources through it.
        activity = this;
        initUI();
        setStatusBar();
        setListeners();
        // Intent data is read last: setData writes into views found by initUI, so reversing the
        // order would leave those view fields null.
        getIntentData();


    }

    @Override
    public void initUI() {
        super.initUI();
        txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_title);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtAmountToPayValue = (TextView) findViewById(R.id.txt_amount_to_pay_value);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        btnPayNow = (Button) findViewById(R.id.btn_pay_now);
        imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
        txtPickupTime = (TextView) findViewById(R.id.txt_pickup_time);

        btnPayNow.setTypeface(typefaceRegularRound, Typeface.BOLD);

        // The header views come from the parent activity and are checked for null before use.
        if (txtHeader != null) {
            txtHeader.setText(activity.getResources().getString(R.string.pending_payment));

        }
        if (txtNotificationCount != null) {
            txtNotificationCount.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        btnPayNow.setOnClickListener(new PayNowClickListener());
        // The header back button shares the sign-out flow with the system back key.
        ibtnLeft.setOnClickListener(new onBackClickListener());

    }

    private void setData() {
        tourId = pendingPaymentDetailsModel.getTourId();
        finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();
        // The trip id line is hidden rather than left blank when the details carry no user tour
        // id.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId())) {
            txtTripIdValue.setText(String.format((activity.getResources().getString(R.string.trip_id_msg_format)), pendingPaymentDetailsModel.getUserTourId()));
        } else {
            txtTripIdValue.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress())) {
            txtPickupValue.setText(pendingPaymentDetailsModel.getSourceAddress());
        }

        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getDestinationAddress())) {
            txtDestinationValue.setText(pendingPaymentDetailsModel.getDestinationAddress());
        }

        // The amount text is the trimmed currency symbol from the stored app settings, one space,
        // then the amount formatted by CommonUtils.
        txtAmountToPayValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                + " " + CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected()));

        // A date time of zero or less leaves the pickup time untouched; otherwise the pattern puts
        // a line break after the date so the time shows on a second line.
        if (pendingPaymentDetailsModel.getDateTime() > 0) {
            txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(pendingPaymentDetailsModel.getDateTime(), "MM/dd/yyyy, \nhh:mm aa"));
        }
        loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
    }

    private void goToPayment(String result) {
        Bundle bundle = new Bundle();
        // The whole RSA response string is passed, not just the key, together with the original
        // pending payment details.
        bundle.putString("rsa_response", result);
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
        goToActivity(activity, CCAvenueWebViewActivity.class, bundle);

    }


    private void getIntentData() {
        bundle = getIntent().getExtras();
        pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            PendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getPendingPaymentResponseModel(pendingPaymentResponseDetails);
            if (pendingPaymentResponseModel != null) {
                pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
                ccAvenueCredentialsModel = pendingPaymentResponseModel.getCcAvenueDetails();
                // setData runs only after a successful parse, so a missing or unparsable extra
                // leaves the views at their layout defaults.
                setData();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks whether to sign out.
        signout();
    }

    private class PayNowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // All four credential values, access code, merchant id, live URL and test URL, must be
            // non-empty before the RSA key is requested.
            if (ccAvenueCredentialsModel != null && !TextUtils.isEmpty(ccAvenueCredentialsModel.getAccessCode()) && !TextUtils.isEmpty(ccAvenueCredentialsModel.getMerchantId())
                    && !TextUtils.isEmpty(ccAvenueCredentialsModel.getLiveURL()) && !TextUtils.isEmpty(ccAvenueCredentialsModel.getTestURL())) {

                // With complete credentials but an empty tour id the click does nothing.
                if (!TextUtils.isEmpty(tourId)) {
                    callGetRSAKeyApiTask();
                }
            } else {
                displayToastMessage(activity.getString(R.string.missing_ccavenue_credentials));
            }
        }
    }

    /**
     * This method loads the driver image from url
     */
    private void loadDriverImage(String url) {
        // The relative photo path is appended to the server base address and project name; the
        // full URL is used only when the path is non-empty, otherwise the bundled driver icon is
        // shown.
        String driverImageUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(driverImageUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }


    /**
     * This is the callback for the CCAvenue RSA key API.
     */
    private class GetRSAKeyApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // This HTML check is case-sensitive and runs on the raw body before parsing.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                RSAResponseModel receivedRSAResponseModel = responseParser.getRSAResponseModel(result);
                if (receivedRSAResponseModel != null) {

                    // The key is checked in order: an HTML page gives the generic error, text
                    // containing ERROR is shown to the user as is, an empty key asks to try later,
                    // and anything else proceeds to payment.
                    if (receivedRSAResponseModel.getRsaKey().contains("<!DOCTYPE html><html><head>")) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    } else if (receivedRSAResponseModel.getRsaKey().contains("ERROR")) {
                        displayToastMessage(receivedRSAResponseModel.getRsaKey());
                    } else if (TextUtils.isEmpty(receivedRSAResponseModel.getRsaKey())) {
                        displayToastMessage(activity.getResources().getString(R.string.try_after_sometime));
                    } else {
                        goToPayment(result);
                    }
                }
            }

        }
    }

    /**
     * This method implements the Network call for API request
     */
    public void callGetRSAKeyApiTask() {
        // The tour id identifies the trip for the key request, and the callback receives the raw
        // response body.
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getCCAVENUERSAKey(activity, new GetRSAKeyApiCallResult(), tourId);
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    /**
     * Asks the user to confirm signing out.
     */
    private void signout() {

        // The SIGN_OUT tag given here is the value DialogDelegate checks for when the dialog
        // reports back.
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
                activity.getResources().getString(R.string.no),
                activity.getResources().getString(R.string.yes),
                activity.getResources().getString(R.string.signout_msg), "SIGN_OUT", new DialogDelegate());
        commonMessageDialog.show();

    }


    /**
     * Calls the logout API when the sign-out dialog is confirmed.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String value) {
            // Only the SIGN_OUT value, compared ignoring case, starts the logout call.
            if (value.equalsIgnoreCase("SIGN_OUT")) {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(activity, new LogOutApiCallResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * This class is the callback for logout API
     */
    public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Logout Successful");
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Stored data is cleared and the login screen opened only when the result parses into
            // a success model; otherwise the user stays on this screen.
            if (messageModel != null) {
                appPreferenceManager.clearAllData();
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);
            }

        }
    }

    public class onBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            signout();

        }
    }

}

/*
 * Shows a trip that still awaits a mobile-money payment, and lets the passenger either go on to
 * pay it or sign out. The trip arrives as a JSON string in the intent. getIntentData parses it,
 * and setData fills in the trip id, addresses, amount, pickup time and driver photo. Pay Now
 * forwards the same raw string and the trip's tourId to MobileMoneySubscriberDetailsActivity. Back
 * press and the header's left button both open a sign-out confirmation instead of leaving.
 * Confirming runs the logout request, whose result clears stored data and the activity stack and
 * then opens the login screen.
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
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

public class MobileMoneyPendingPaymentActivity extends AbstractFragmentActivity {

    private Activity activity;
    private TextView txtTripIdValue, txtPickupValue, txtDestinationValue, txtAmountToPayValue, txtPickupTime;
    private Button btnPayNow;
    private Bundle bundle;
    /**
     * pendingPaymentResponseDetails keeps the unparsed JSON from the intent so it can be passed on
     * unchanged. setData fills tourId.
     */
    private String pendingPaymentResponseDetails, tourId;
    private PendingPaymentDetailsModel pendingPaymentDetailsModel;
    private double finalAmountCollected;
    private SimpleDraweeView imgDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_money_pending_payment);
        activity = this;
        initUI();
        setStatusBar();
        setListeners();
        // Runs after initUI, so the views already exist when setData writes to them.
        getIntentData();
    }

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
        if (txtHeader != null) {
            txtHeader.setText(activity.getResources().getString(R.string.pending_payment));
        }

        if (txtNotificationCount != null) {
            txtNotificationCount.setVisibility(View.GONE);
        }

    }

    private void setListeners() {
        btnPayNow.setOnClickListener(new PayNowClickListener());
        ibtnLeft.setOnClickListener(new onBackClickListener());
    }

    private void setData() {

        tourId = pendingPaymentDetailsModel.getTourId();
        finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();
        // An empty trip id hides its row rather than showing a blank value.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId())) {
            txtTripIdValue.setText(String.format(activity.getResources().getString(R.string.trip_id_msg_format), pendingPaymentDetailsModel.getUserTourId()));
        } else {
            txtTripIdValue.setVisibility(View.GONE);
        }

        // An empty address leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress()))
            txtPickupValue.setText(pendingPaymentDetailsModel.getSourceAddress());

        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getDestinationAddress()))
            txtDestinationValue.setText(pendingPaymentDetailsModel.getDestinationAddress());

        // The currency symbol comes from the app settings stored in preferences. It is trimmed,
        // then joined to the formatted amount with a single space.
        txtAmountToPayValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
                + CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected()));

        // A time of 0 or less leaves the pickup time text untouched.
        if (pendingPaymentDetailsModel.getDateTime() > 0) {
            txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(pendingPaymentDetailsModel.getDateTime(), "MM/dd/yyyy, hh:mm aa"));
        }

        loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
    }

    private class PayNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            goToConfirmAndPay();
        }
    }

    private void goToConfirmAndPay() {
        // With no payment details from the intent, the button does nothing.
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            Bundle bundle = new Bundle();
            bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
            bundle.putString("tourId", tourId);
            goToActivity(activity, MobileMoneySubscriberDetailsActivity.class, bundle);
        }
    }

    private void getIntentData() {
        // Without extras, or when parsing yields null, setData never runs. The views keep their
        // layout defaults and tourId stays null.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
            if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
                MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
                if (pendingPaymentResponseModel != null) {
                    pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
                    setData();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this screen. It asks the user to
        // sign out instead.
        signout();
    }

    private void loadDriverImage(String imageUrl) {

        // The server base address and project path are placed before the relative photo path from
        // the model.
        String absoluteUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;

        // An empty path falls back to the bundled driver picture.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(absoluteUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    private void signout() {

        CommonMessageDialog alert = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.signout_msg), "SIGN_OUT", new DialogDelegate());
        alert.show();
    }

    public class onBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            signout();
        }
    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

            // Any other message is ignored, and the user stays on this screen.
            if (message.equalsIgnoreCase("SIGN_OUT")) {
                ApiCallAsyncTask task = AsyncTaskForRequest.getLogoutApiTask(activity, new LogOutApiCallResult());
                task.execute(task);
            }
        }
    }

    public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Logout Successful");
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Stored data is cleared and login opened only when the response parses to a message
            // model. Otherwise the user stays on this screen.
            if (messageModel != null) {
                appPreferenceManager.clearAllData();
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }
}

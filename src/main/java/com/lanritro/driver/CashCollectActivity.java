/*
 * Shows the cash amount to collect at the end of a trip, then moves on once the user confirms. It
 * reads the end-trip data as JSON from the launching Intent and parses it with Gson into an
 * EndTripModel. It then fills in the amount to collect, invoice total, promo-code discounts,
 * wallet adjustment and tax, each prefixed with the app's currency symbol. The cash-collected
 * button either closes the screen, when the model reports other ride-share tours in progress, or
 * opens the invoice screen with the trip details from the Intent and marks the tour ended. The
 * back key only shows a toast. A dialog callback and an API result handler prepare a
 * cash-collection request and react to its response.
 */
package com.lanritro.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.EndTripModel;
import com.lanritro.model.EndTripPaymentModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CashCollectActivity extends AbstractFragmentActivity {

    private Button btnCashCollected;
    private EditText etActualAmount;
    private TextView txtCurrencyAmount;
    private TextView txtPromocodeDiscount;
    private TextView txtRemainingDiscount;
    private TextView txtWalletAdjustment;
    private TextView txtTotalInvoice;
    private TextView txtMinusSymbol;
    private TextView txtCardPaymentFailed;
    private TextView txtTotalTax;
    private TextView txtTotalTaxValue;
    private CommonMessageDialog commonMessageDialog;
    private DecimalFormat decimalFormat;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private String tripDateTime;
    private String passengerFirstName;
    private String passengerLastName;
    private double sLat;
    private double sLng;
    private double dLat;
    private double dLng;
    private double amountToCollect;
    private int invoiceTotal;
    private int promoCodeDiscount;
    private int remainingPromoDiscount;
    private int walletNegative;
    private String tourId;
    private String userTourId;
    private EndTripModel endTripModel;
    private Activity activity;

    private String tripStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_collect);
        String endTripJson = getIntent().getStringExtra("END_TRIP_JSON");
        String endTripResponse = getIntent().getStringExtra("END_TRIP_RESPONSE");

        Gson gson = new Gson();
        // The model must be parsed before initUI, which reads its payment status code to decide
        // whether to show the card-payment-failed notice.
        endTripModel = gson.fromJson(endTripJson, EndTripModel.class);
        activity = this;
        initUI();
        setListeners();
        getValueFromBundle();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // US symbols with an explicit '.' separator make amounts print the same on every device
        // locale. The "0.00" pattern always gives two decimals: 7.5 becomes "7.50", 12 becomes
        // "12.00" and 3.456 becomes "3.46".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.00",otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);
        amountToCollect = endTripModel.getAmountToCollect();
        // These local doubles share names with the int fields declared above; the values shown on
        // screen come from the locals, and the fields are not assigned here.
        double invoiceTotal = endTripModel.getInvoiceTotal();
        double promoCodeDiscount = endTripModel.getPromoCodeDiscount();
        double usedCredits = endTripModel.getUsedCredits();
        double remainingPromoDiscount = endTripModel.getRemainingPromoDiscount();
        // The wallet adjustment is read from getUsedCredits, the same source as usedCredits.
        double walletAdjustment = endTripModel.getUsedCredits();
        double taxvalue = endTripModel.getTotalTaxAmount();
        // Every amount label uses the trimmed currency symbol, one space, then the two-decimal
        // amount.
        txtCurrencyAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(amountToCollect));
        etActualAmount.setText("" + decimalFormat.format(amountToCollect));
        txtTotalInvoice.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(invoiceTotal));
        txtPromocodeDiscount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(promoCodeDiscount));
        txtRemainingDiscount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(remainingPromoDiscount));
        txtWalletAdjustment.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(walletAdjustment));

        // The tax row is made visible only for a positive tax; otherwise it keeps whatever
        // visibility the layout gives it.
        if (taxvalue > 0) {
            txtTotalTax.setVisibility(View.VISIBLE);
            txtTotalTaxValue.setVisibility(View.VISIBLE);
            txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(taxvalue));
        }

        // A positive adjustment shows "-" before the amount as is. A negative one shows "+" and
        // its absolute value, so -4.5 is displayed as "+" and "4.50". Zero hides the sign and
        // leaves the "0.00" set above.
        if (walletAdjustment > 0) {
            txtMinusSymbol.setText("-");
        } else {
            txtMinusSymbol.setText("+");
            walletAdjustment = -1 * walletAdjustment;
            if (walletAdjustment != 0) {
                txtWalletAdjustment.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(walletAdjustment));
            } else {
                txtMinusSymbol.setVisibility(View.INVISIBLE);
            }
        }


        // Stores the displayed amount on the model as the cash to be collected.
        endTripModel.setCashToBeCollected(amountToCollect);

        // Puts the cursor after the prefilled amount, so typing extends it instead of starting at
        // the front.
        etActualAmount.setSelection(etActualAmount.getText().length());
        setStatusBar();

    }

    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra("tourId");
        userTourId = getIntent().getStringExtra("userTourId");
        tripDateTime = getIntent().getStringExtra("tripDateTime");
        tripStatus = getIntent().getStringExtra("trip_status");
        // A missing trip status becomes an empty string. Missing coordinates fall back to 0.0
        // through the getDoubleExtra defaults.
        if (tripStatus == null) {
            tripStatus = "";
        }
        passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
        passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
        sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
        sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
        dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
        dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
    }

    private void setListeners() {
        btnCashCollected.setOnClickListener(new CashCollectedOnClickListener());
    }

    @Override
    public void initUI() {
        super.initUI();
        // Hides the inherited notification count, and further down the inherited left header
        // button, so this screen only offers the cash-collected action.
        txtNotificationCount.setVisibility(View.GONE);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        txtTotalInvoice = (TextView) findViewById(R.id.txt_invoice_total_value);
        txtPromocodeDiscount = (TextView) findViewById(R.id.txt_promocode_discount_value);
        txtWalletAdjustment = (TextView) findViewById(R.id.txt_wallet_deduction_value);
        txtRemainingDiscount = (TextView) findViewById(R.id.txt_remaining_promocode_discount_value);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        btnCashCollected = (Button) findViewById(R.id.btn_cash_collected);
        etActualAmount = (EditText) findViewById(R.id.et_actual_amount);
        txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
        txtCardPaymentFailed = (TextView) findViewById(R.id.txt_card_payment_failed);
        txtTotalTax = (TextView) findViewById(R.id.txt_total_tax);
        txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);
        ibtnLeft.setVisibility(View.GONE);
        btnCashCollected.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtHeader.setText(R.string.collect_cash);

        // Only code 400 shows the card-payment-failed notice; 201 and every other code hide it.
        if (endTripModel.getPaymentStatusCode() == 400) {
            txtCardPaymentFailed.setVisibility(View.VISIBLE);
        } else if (endTripModel.getPaymentStatusCode() == 201) {
            txtCardPaymentFailed.setVisibility(View.GONE);
        } else {
            txtCardPaymentFailed.setVisibility(View.GONE);
        }

    }

    private class CashCollectedOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // With other ride-share tours still counted on the model, the screen just finishes.
            // Otherwise it opens the invoice screen first and then marks this tour "ended".
            if (endTripModel.getTotalCurrentRideShareTours() > 0) {
                finish();
            } else {
                gotoTourInvoiceActivity(endTripModel);
                TourDetailModel.updateTourStatus(tourId, "ended");
            }
        }
    }

    /**
     * The bundle uses the same keys that getValueFromBundle read, so the invoice screen receives
     * the same trip identity, passenger name and coordinates. CARD set to false marks the trip as
     * paid in cash.
     */
    private void gotoTourInvoiceActivity(EndTripModel endTripModelRequest) {
        Bundle invoiceTourBundle = new Bundle();
        invoiceTourBundle.putString("tripDateTime", tripDateTime);
        invoiceTourBundle.putString("tourId", tourId);
        invoiceTourBundle.putString("userTourId", userTourId);
        invoiceTourBundle.putString("PASSENGER_FIRST_NAME", passengerFirstName);
        invoiceTourBundle.putString("PASSENGER_LAST_NAME", passengerLastName);
        invoiceTourBundle.putDouble("S_LAT", sLat);
        invoiceTourBundle.putDouble("S_LNG", sLng);
        invoiceTourBundle.putDouble("D_LAT", dLat);
        invoiceTourBundle.putDouble("D_LNG", dLng);
        invoiceTourBundle.putBoolean("CARD",false);
        switchToActivity(this, JobHistoryInvoiceActivity.class, invoiceTourBundle);
    }

    /**
     * Builds a cash-collection request: the displayed amount is used both as cash collected and as
     * cash to be collected, cash is marked received, and tour id, distance and waiting time are
     * copied from the parsed end-trip model.
     */
    private void callCashCollectApi() {
        EndTripModel cashCollectedEndTripRequestModel = new EndTripModel();
        cashCollectedEndTripRequestModel.setCashCollected(amountToCollect);
        cashCollectedEndTripRequestModel.setCashReceived(true);
        cashCollectedEndTripRequestModel.setCashToBeCollected(amountToCollect);
        cashCollectedEndTripRequestModel.setTourId(endTripModel.getTourId());
        cashCollectedEndTripRequestModel.setDistance(endTripModel.getDistance());
        cashCollectedEndTripRequestModel.setWaitingTime(endTripModel.getWaitingTime());
    }

    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private EndTripModel endTripModel;

        public EndTripApiCallResult(EndTripModel endTripModel) {
            this.endTripModel = endTripModel;
        }

        @Override
        public void apiCallResult(String result) {
            // A response containing an HTML page header is treated as a server error and only
            // shows a generic toast.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(CashCollectActivity.this,
                        CashCollectActivity.this.getResources()
                                .getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
            } else {
                // It goes on only when the parser yields a success model. The same JSON is then
                // parsed again as EndTripPaymentModel. Status 200 shows the server's message,
                // opens the invoice screen and marks the tour ended; any other status changes
                // nothing.
                MessageModel messageModel = responseParser.getSuccessModel(result);
                if (messageModel != null) {
                    Gson gson = new Gson();
                    EndTripPaymentModel endTripPaymentModel = gson.fromJson(result, EndTripPaymentModel.class);
                    if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                        Toast.makeText(CashCollectActivity.this, endTripPaymentModel.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        gotoTourInvoiceActivity(endTripModel);
                        TourDetailModel.updateTourStatus(tourId,"ended");
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves this screen; the toast tells the user
        // to finish the cash step instead.
        Toast.makeText(this, R.string.please_collect_cash_or_not_received_and_end_trip, Toast.LENGTH_SHORT).show();
    }

    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            try {
                // Any open message dialog is closed first, whatever the message is.
                if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
                    commonMessageDialog.dismiss();
                }
                // Only the "cash_collect" message with a non-blank amount field acts. It zeroes
                // the amount still to collect, clears the payment status and message, records the
                // cash as received and then builds the request.
                if (message.equalsIgnoreCase("cash_collect")) {
                    if (etActualAmount.getText().toString() != null &&
                            etActualAmount.getText().toString().trim().length() > 0) {
                        endTripModel.setAmountToCollect(0.0);
                        endTripModel.setPaymentStatusCode(null);
                        endTripModel.setMessage(null);
                        endTripModel.setCashToBeCollected(amountToCollect);
                        endTripModel.setCashReceived(true);
                        callCashCollectApi();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Only delegates to the superclass; nothing on the screen is recomputed when it resumes.
        super.onResume();
    }

}

/*
 * Collects a payment card's number, CVV and expiry, checks them locally and turns them into a
 * Stripe token using the publishable key passed in the launching intent. It then either hands the
 * masked number, expiry and token straight back to the caller, or first posts them to the server
 * and returns the masked number once the reply parses. onCreate must run initUi before setTypeface
 * and getBundleData, because those change views and a typeface that initUi looks up. A tap on save
 * runs validateForm, which fills the cardNumber, month and year fields that the token callback and
 * the server reply read later.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.CountryCodeAdapterAlternate;
import com.lanritro.model.AddCardAuthoResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

/**
 * Screen built on the app's fragment activity base, whose initUI supplies the header and
 * notification count views used below.
 */
public class AddStripeCardActivity extends AbstractFragmentActivity {
    private Activity activity;
    private ApiCallAsyncTask AddCardApiCallAsyncTask;

    private EditText etCardNumber, etCVV;
    private EditText etAddress, etCity, etZipCode;
    private Spinner spnMonth, spnYear, spnState;
    private boolean saveCard = false;
    /**
     * Set from the isWallet extra; when true the save button reads Done instead of add or update.
     */
    private boolean isWallet = false;
    /**
     * validateForm rejects shorter trimmed numbers before Stripe ever sees them, e.g. a 12-digit
     * entry.
     */
    private final int MIN_CARD_NUMBER_LENGTH = 13;
    private final int MIN_YEAR_LENGTH = 2;
    /**
     * validateForm rejects a trimmed CVV shorter than this.
     */
    private final int MIN_CVV_LENGTH = 3;
    private final String YEAR_PREFIX = "20";
    /**
     * Set only from the STRIPE_PUBLISHABLE_KEY extra; createToken builds its Stripe client from
     * it.
     */
    public String stripePublishableKey;
    private AppPreferenceManager appPreferenceManager;

    private ResponseParser responseParser;
    private Button btnSave;
    /**
     * Filled by validateForm on success; month keeps the raw spinner text, while year holds the
     * parsed number as text.
     */
    private String month;
    private String year;
    /**
     * Trimmed digits as typed, set by validateForm and later masked with getFormattedCardNo before
     * leaving this screen.
     */
    private String cardNumber;
    /**
     * Read from the ISCARD extra; when false the card is also sent to the server
     */
    private boolean isAddOrChangeCard;
    private ProgressDialog progressDialog;
    /**
     * Id of the last token Stripe returned; starts empty and is either returned to the caller or
     * sent to the server.
     */
    private String stripeToken = "";
    private CardDetailsModel cardDetailsModel;
    private Typeface typeFaceGeosansLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        setContentView(R.layout.activity_add_stripe_card);

        activity = this;
        // The launching intent must carry extras; a bundle without the ISCARD key reads as false
        // and takes the server path.
        isAddOrChangeCard = getIntent().getExtras().getBoolean("ISCARD");
        initUi();
        setStatusBar();
        setListener();
        setTypeface();
        // Runs after initUi because it sets the hint and text of views found there.
        getBundleData();

        appPreferenceManager = new AppPreferenceManager(activity);

        responseParser = new ResponseParser(activity);

        setMonthToSpinner();
        setYearToSpinner();
    }

    /**
     * get data from bundle
     */
    private void getBundleData() {

        // Without this extra stripePublishableKey stays null when createToken builds its client.
        if (getIntent().hasExtra("STRIPE_PUBLISHABLE_KEY")) {
            stripePublishableKey = getIntent().getStringExtra(
                    "STRIPE_PUBLISHABLE_KEY");
        }

        if (getIntent().hasExtra("cardNumber")) {
            // A non-empty cardNumber extra means a card already exists, so it becomes the hint and
            // the button reads update; an empty one reads add.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("cardNumber"))) {
                etCardNumber.setHint(getIntent().getStringExtra("cardNumber"));
                btnSave.setText(activity.getResources().getString(
                        R.string.update_card));
            } else {
                btnSave.setText(activity.getResources().getString(
                        R.string.add_card));
            }

        }
        // Checked after the card number extra, so Done replaces the add or update text when
        // isWallet is true.
        if (getIntent().hasExtra("isWallet")) {
            isWallet = getIntent().getExtras().getBoolean("isWallet");
            if (isWallet) {
                btnSave.setText(getString(R.string.done));
            }
        }
        if (getIntent().hasExtra("saveCard")) {
            saveCard = getIntent().getBooleanExtra("saveCard", false);
        }
    }

    private void initUi() {
        super.initUI();
        txtHeader.setText(R.string.add_card_details);
        txtNotificationCount.setVisibility(View.GONE);
        etCardNumber = (EditText) findViewById(R.id.et_card_no);
        etCVV = (EditText) findViewById(R.id.et_cvv);
        spnMonth = (Spinner) findViewById(R.id.spn_month);
        spnYear = (Spinner) findViewById(R.id.spn_card_year);
        btnSave = (Button) findViewById(R.id.btn_save);

        etAddress = (EditText) findViewById(R.id.et_address);
        etCity = (EditText) findViewById(R.id.et_city);
        etZipCode = (EditText) findViewById(R.id.et_zip_code);
        spnState = (Spinner) findViewById(R.id.spn_state);

        // Loaded here and applied by setTypeface, which therefore has to run after initUi.
        typeFaceGeosansLight = Typeface.createFromAsset(activity
                .getApplicationContext().getAssets(), "VarelaRound-Regular.ttf");

    }

    private void setListener() {

        btnSave.setOnClickListener(new SaveOnClickListener());
    }

    /**
     * Set the Type face of UI
     */
    private void setTypeface() {

        btnSave.setTypeface(typeFaceGeosansLight);

    }

    private class SaveOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // With no network only a toast is shown and nothing is validated or tokenized.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Hide the softKeyboard
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Service.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any toast or progress dialog appears over the form.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Both branches validate, build a Card and tokenize the same way; where the token
                // goes is decided later in onSuccess by this same flag.
                if (isAddOrChangeCard) {

                    try {
                        if (validateForm()) {
                            Card mCard = getCardDetails();
                            // Stripe's own card check runs only after the form's length and
                            // expiry-date checks have passed.
                            if (mCard.validateCard()) {
                                createToken(mCard);
                                // The card is marked available as soon as tokenizing starts,
                                // before Stripe or the server has answered.
                                appPreferenceManager.setIsCardAvailable(true);
                            } else {
                                Toast.makeText(
                                        activity,
                                        activity.getResources()
                                                .getString(
                                                        R.string.invalid_card_details),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                    }

                } else {
                    if (NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                        if (validateForm()) {
                            Card mCard = getCardDetails();
                            if (mCard.validateCard()) {
                                createToken(mCard);
                                appPreferenceManager.setIsCardAvailable(true);
                                Logger.debug("in api calll");
                            } else {
                                Toast.makeText(
                                        activity,
                                        activity.getResources()
                                                .getString(
                                                        R.string.invalid_card_details),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }

    /**
     * Only reached from onSuccess when ISCARD is false; builds a model with the masked number,
     * expiry and token, and AddCardDetailsApiResult handles the reply.
     */
    private void callAddCardDetailsApi() {

        CardDetailsModel cardDetailsModel = new CardDetailsModel();

        cardDetailsModel.setCardNumber(getFormattedCardNo(cardNumber));
        cardDetailsModel.setValidTillMonth(month);
        cardDetailsModel.setValidTillYear(year);
        cardDetailsModel.setToken(stripeToken);

        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsApiTask(
                cardDetailsModel, activity, new AddCardDetailsApiResult());

        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);

    }

    private void createToken(Card card) {
        // The dialog cannot be cancelled, so it stays up until onSuccess or onError dismisses it.
        showProgressDialog(activity.getResources().getString(R.string.registering_card));
        Stripe stripe = null;
        try {
            stripe = new Stripe(stripePublishableKey);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        // Stripe answers asynchronously; the form fields are not read again after this point, only
        // the stored cardNumber, month and year.
        stripe.createToken(card, new TokenCallback() {

            @Override
            public void onSuccess(Token token) {
                dismissProgressDialog();
                Logger.debug("Token received");
                Log.d("Stripe", "Stripe token received");
                // This is to save the card token.
                stripeToken = token.getId();
                if ((cardNumber != null) && (stripeToken != null)) {
                    // Records the masked number, the token and the card type Stripe reports in the
                    // field model.
                    cardDetailsModel = new CardDetailsModel();
                    cardDetailsModel
                            .setCardNumber(getFormattedCardNo(cardNumber));
                    cardDetailsModel.setToken(stripeToken);
                    cardDetailsModel.setCardType(token.getCard().getType());
                    Gson gson = new Gson();
                    String cardDetails = gson.toJson(cardDetailsModel,
                            CardDetailsModel.class);
                    // true returns the token to the caller directly; false registers the card with
                    // the server first.
                    if (isAddOrChangeCard) {
                        setResultDataAddCard(getFormattedCardNo(cardNumber));
                    } else {
                        callAddCardDetailsApi();
                    }

                }
            }

            @Override
            public void onError(Exception error) {
                dismissProgressDialog();
                // Shows Stripe's own message and leaves the form open so the user can retry.
                Toast.makeText(activity, error.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Masks all but the last four digits of the card number
     */
    @Override
    public String getFormattedCardNo(String cardNumber) {
            // A four-character input gets fourteen x characters in front, so a bare last four such
            // as 4242 comes back as an 18-character masked string.
            if(cardNumber.length()==4) {
                cardNumber="xxxxxxxxxxxxxx"+cardNumber;
            }else if (cardNumber != null && cardNumber.length() > 4) {
                // new char[n] is filled with null characters, and replacing each with x gives n x
                // characters; a 16-digit number yields 12 x then its last four digits, and inputs
                // shorter than four come back unchanged.
                String x = new String(new char[cardNumber.length() - 4])
                        .replace("\0", "x");
                cardNumber = x
                        + cardNumber.substring(cardNumber.length() - 4,
                        cardNumber.length());
        }
        return cardNumber;
    }

    /**
     * Validate the entry form
     */
    private boolean validateForm() {
        // Stays false on every early return, so each failed check reports false after setting its
        // own error.
        boolean isValidationSuccess = false;
        String cardNum = etCardNumber.getText().toString().trim();
        // Is card number field is not empty
        if (isEmpty(cardNum)) {
            etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
            Toast.makeText(activity, getString(R.string.msg_card_number),
                    Toast.LENGTH_SHORT).show();
            return isValidationSuccess;
        } else {
            if (cardNum.length() < MIN_CARD_NUMBER_LENGTH) {
                etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
                Toast.makeText(activity, getString(R.string.msg_card_number),
                        Toast.LENGTH_SHORT).show();
                return isValidationSuccess;
            }
        }
        // Stored as soon as the number passes, so it stays set even if a later CVV or date check
        // fails.
        cardNumber = cardNum;
        String localCvv = etCVV.getText().toString().trim();
        // Is cvv field is not empty
        if (isEmpty(localCvv)) {
            etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
            return isValidationSuccess;
        } else {
            if (localCvv.length() < MIN_CVV_LENGTH) {
                etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
                return isValidationSuccess;
            }
        }

        // Is Month Spinner Selected
        String sMonth = spnMonth.getSelectedItem().toString();
        // Stays -1 if the spinner text is not a whole number.
        int monthInteger = -1;
        try {
            monthInteger = Integer.parseInt(sMonth);
        } catch (Exception e) {
        }

        // Is Year Spinner Selected

        String sYear = spnYear.getSelectedItem().toString();
        int yearInteger = -1;
        try {
            yearInteger = Integer.parseInt(sYear);
        } catch (Exception e) {
        }

        // Holds the parsed value, so leading zeros in the spinner text are dropped; a failed parse
        // stores -1.
        year = "" + yearInteger;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1: in March it is 2, making currentMonth 3, so
        // month 2 of this year is rejected and month 3 is accepted.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        if (yearInteger == currentYear && monthInteger < currentMonth) {
            Toast.makeText(activity, getString(R.string.valid_month),
                    Toast.LENGTH_SHORT).show();
            return isValidationSuccess;
        }

        // Unlike year this keeps the spinner text as shown, without parsing.
        month = spnMonth.getSelectedItem().toString() + "";
        isValidationSuccess = true;
        return isValidationSuccess;

    }

    private boolean isEmpty(String s) {
        // Callers pass trimmed text, so whitespace-only input also counts as empty.
        return s == null || s.length() < 1;
    }

    private void showProgressDialog(String message) {
        // A new dialog is built on every call, replacing the reference held in the field.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards the case where dismiss runs before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set month to month spinner
     */
    private void setMonthToSpinner() {
        String[] monthList = activity.getResources().getStringArray(R.array.array_months);
        CountryCodeAdapterAlternate adapter = new CountryCodeAdapterAlternate(activity,
                monthList);
        spnMonth.setAdapter(adapter);
        // Calendar.MONTH is zero-based, so in January index 0 is selected, in December index 11.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        spnMonth.setSelection(currentMonth);
    }

    /**
     * Set year to year spinner
     */
    private void setYearToSpinner() {
        // The first entry of the year list starts out selected.
        String[] yearList = DateUtils.getValidityYearsForCard();
        CountryCodeAdapterAlternate adapter = new CountryCodeAdapterAlternate(activity,
                yearList);
        spnYear.setAdapter(adapter);
        spnYear.setSelection(0);
    }

    /**
     * Returns a JSON string to the caller under the cardDetailsJson key, then leaves through
     * onBackPressed.
     */
    private void setResultData(String CardDetailsJson) {
        Intent result = new Intent();
        result.putExtra("cardDetailsJson", CardDetailsJson);

        setResult(Activity.RESULT_OK, result);
        onBackPressed();
    }

    /**
     * To get the card detailed
     */
    private Card getCardDetails() {
        // Reads the fields again instead of the values validateForm stored; month and year fall
        // back to -1 if their text does not parse.
        String cardNum = etCardNumber.getText().toString().trim();

        String localCvv = etCVV.getText().toString().trim();

        // Is Month Spinner Selected
        String sMonth = spnMonth.getSelectedItem().toString();
        int monthInteger = -1;
        try {
            monthInteger = Integer.parseInt(sMonth);
        } catch (Exception e) {
        }

        // Is Year Spinner Selected

        String sYear = spnYear.getSelectedItem().toString();
        int yearInteger = -1;
        try {
            yearInteger = Integer.parseInt(sYear);
        } catch (Exception e) {
        }

        Card card = new Card(cardNum, monthInteger, yearInteger, localCvv);
        return card;

    }


    /**
     * Returns the tokenized card details to the caller
     */
    private void setResultDataAddCard(String cardNumber) {
        // The caller reads the masked number, expiry and token from these keys.
        Intent result = new Intent();
        result.putExtra("CARD_NUMBER", cardNumber);
        result.putExtra("MONTH", month);
        result.putExtra("YEAR", year);
        result.putExtra("TOKEN", stripeToken);
        setResult(Activity.RESULT_OK, result);
        onBackPressed();

    }

    /**
     * result data from api success
     */
    private void setResultDataChangeCard(String cardNumber) {
        // After a server success only the masked number is returned; no token or expiry goes back.
        Intent result = new Intent();
        result.putExtra("CARD_NUMBER", cardNumber);
        setResult(Activity.RESULT_OK, result);
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * A non-null parsed reply counts as success and closes the screen with the masked number; a
     * null one leaves the screen open with nothing shown.
     */
    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Response: " + result);

            AddCardAuthoResponseModel addCardAuthoResponseModel = responseParser
                    .getAddCardAuthoResponseModel(result);

            if (addCardAuthoResponseModel != null) {
                setResultDataChangeCard(getFormattedCardNo(cardNumber));
            }
        }
    }

}

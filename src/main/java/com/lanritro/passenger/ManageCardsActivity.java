/*
 * Shows the passenger's saved payment card and lets them add or change it through the Stripe card
 * screen. onCreate fires the prebooking request, and its result stores the model holding the
 * publishable key. With a card on file it shows the card number; with none it opens the Stripe
 * screen at once. The Stripe screen returns the card number and token to onActivityResult, which
 * hands them to callAddCardApi. The add-card result then updates the card text and the preferences
 * and shows a dialog. Cancelling the Stripe screen closes this activity. Card state is also
 * written to AppPreferenceManager.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

public class ManageCardsActivity extends AbstractFragmentActivity {

    private Activity activity;
    private TextView txtAvailableCard;
    private Button btnAddCard, btnChangeCard;
    private CardDetailsModel cardDetailsModel;
    /**
     * Null until the prebooking response parses. It supplies the Stripe publishable key that
     * navigateToStripe passes on.
     */
    private PreBookingResponseModel prebookingResponseModel;
    /**
     * Filled from the Stripe screen's result in onActivityResult. Of these, only cardNumber and
     * stripeToken are sent by callAddCardApi.
     */
    private String cardNumber, validTillMonth, validTillYear, cardCVV, stripeToken;
    private RelativeLayout rltCardView;
    private TextView cardHolderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manage_card);
        activity = this;
        initUi();
        setListener();
        setStatusBar();
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        // Runs after responseParser is assigned, because PrebookingApiCallResult parses with it.
        callPrebookingApi();
    }

    private void initUi() {
        super.initUI();
        txtHeader.setText(activity.getResources().getString(R.string.manage_cards));
        txtNotificationCount.setVisibility(View.GONE);
        txtAvailableCard = (TextView) findViewById(R.id.txt_card_no_temp);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);
        cardHolderName = (TextView) findViewById(R.id.txt_card_holder);
        rltCardView = (RelativeLayout) findViewById(R.id.rltCardView);

        String userName = appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName();
        if (cardHolderName != null) {
            cardHolderName.setText(userName);
        }
    }

    private void setListener() {

        // Both buttons open the Stripe screen. setAddCardView and setChangeCardView decide which
        // of the two is visible.
        btnChangeCard.setOnClickListener(new AddCardOnClickListener());
        btnAddCard.setOnClickListener(new AddCardOnClickListener());
    }

    @Override
    public void setStatusBar() {
        // setStatusBarColor exists only from Lollipop on. The colour shows only when system bar
        // backgrounds are drawn and the translucent status flag is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    //Prebooking API
    public void callPrebookingApi() {
        ApiCallAsyncTask task = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
        task.execute(task);
    }

    public void setFormattedCard(String cardNo) {
        String spaceAfter = "4";
        // Puts a space after each run of four characters, then trims the trailing one.
        // "4242424242424242" becomes "4242 4242 4242 4242", and "123456" becomes "1234 56".
        cardNo = cardNo.replaceAll("(.{" + spaceAfter + "})", "$1 ").trim();
        txtAvailableCard.setText(cardNo);
    }

    /**
     * Used when adding a card fails: only the add button shows, and the card text is hidden.
     */
    public void setAddCardView() {
        btnChangeCard.setVisibility(View.GONE);
        btnAddCard.setVisibility(View.VISIBLE);
        txtAvailableCard.setVisibility(View.GONE);
    }

    public void setChangeCardView() {
        btnChangeCard.setVisibility(View.VISIBLE);
        btnAddCard.setVisibility(View.GONE);
        txtAvailableCard.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the prebooking result when the server reports a card on file.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Clears the stored card state when the server reports no card.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    public void navigateToStripe() {
        Intent intent = new Intent(activity, AddStripeCardActivity.class);
        intent.putExtra("ISCARD", true);
        intent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
        // 9191 is the request code that onActivityResult matches to read the new card back.
        startActivityForResult(intent, 9191);
    }

    //Add card API call
    public void callAddCardApi() {
        // Reads cardNumber and stripeToken, so it must run only after onActivityResult has filled
        // them.
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);

        ApiCallAsyncTask task = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        task.execute(task);
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Response: " + result);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // The type is compared with "Success" ignoring case. Any other type, or a response
            // that fails to parse, puts the screen back into the add-card state.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
                // Shows the number held in cardDetailsModel, which onActivityResult built from the
                // Stripe result.
                txtAvailableCard.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                rltCardView.setVisibility(View.VISIBLE);

                //Display the message in dialog
                String messageToShow = "";
                for (String message : messageModel.getMessages()) {
                    messageToShow = message + ",";
                }
                // Drops the final comma, so "Card saved," becomes "Card saved". A string with no
                // comma is left unchanged.
                if (messageToShow.lastIndexOf(',') != -1) {
                    messageToShow = messageToShow.substring(0, messageToShow.lastIndexOf(','));
                }
                showDialog(messageToShow, "", true);
            } else {
                setAddCardView();
            }
        }
    }

    private void showDialog(String messageToShow, String title, boolean activityReq) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), messageToShow, title, new DialogDelegate());
        dialog.show();
        // The flag controls whether the dialog can be dismissed without its button. The only call
        // passes true.
        dialog.setCancelable(activityReq);
    }

    private class AddCardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // prebookingResponseModel is null until the prebooking response has parsed. A click
            // before that does nothing.
            if (prebookingResponseModel != null && prebookingResponseModel.getPkKey() != null) {
                navigateToStripe();
            }
        }
    }

    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Prebooking response :" + result);
            // A response containing the start of an HTML page is treated as an error page rather
            // than data. It is reported with a toast and not parsed.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                prebookingResponseModel = responseParser.getPreBookingResponseModel(result);
                if (prebookingResponseModel != null) {
                    // With a card on file, the number is formatted for display, and the card type
                    // and number are written to preferences.
                    if (prebookingResponseModel.isCardAvailable()) {
                        String cardNumber = prebookingResponseModel.getCardNumber();
                        String cardType = prebookingResponseModel.getCardType();
                        setFormattedCard(cardNumber);
                        setCardDetailsInPreference(cardNumber, cardType);
                        rltCardView.setVisibility(View.VISIBLE);
                    } else {
                        rltCardView.setVisibility(View.GONE);
                        // With no card on file, the Stripe screen opens right away when a key is
                        // present. startActivityForResult does not block, so the preferences are
                        // reset immediately afterwards.
                        if (prebookingResponseModel.getPkKey() != null)
                            navigateToStripe();
                        resetCardDetailsFromprefernce();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Managecards onActivityResult called");
        // The result code is checked first. A RESULT_OK for any request other than 9191 is
        // ignored. RESULT_CANCELED from any request finishes this screen, so backing out of the
        // Stripe screen also leaves this one.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 9191:
                        if (data != null) {
                            // Without a CARD_NUMBER extra, nothing is stored and no request is
                            // sent.
                            if (data.hasExtra("CARD_NUMBER")) {
                                cardDetailsModel = new CardDetailsModel();
                                cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                                cardDetailsModel.setCardType("");
                                cardNumber = data.getStringExtra("CARD_NUMBER");
                                validTillMonth = data.getStringExtra("MONTH");
                                validTillYear = data.getStringExtra("YEAR");
                                cardCVV = data.getStringExtra("CVV");
                                stripeToken = data.getStringExtra("TOKEN");
                                callAddCardApi();
                            }
                        }
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
        }
    }

    /**
     * Receives the dialog's callback but does nothing with it, so closing the dialog leaves the
     * screen as it is.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
        }
    }
}

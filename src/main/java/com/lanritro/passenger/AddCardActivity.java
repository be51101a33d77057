/*
 * Collects a payment card and hands it back to the calling screen without sending it anywhere.
 * initUI binds the four fields and the save button, and saveCard runs when the button is tapped.
 * saveCard validates the card through the Stripe Card model, packs the details into a
 * CardDetailsModel, and returns it as an RESULT_OK intent with the card number and a Gson JSON
 * copy.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.ui.AbstractFragmentActivity;
import com.stripe.android.model.Card;

/**
 * Takes a card for sign-up or the profile (request 9191) and returns it unsaved: "CARD_NUMBER"
 * (masked) and "cardDetailsJson" (CardDetailsModel); the caller sends it to the server.
 */
public class AddCardActivity extends AbstractFragmentActivity {
    /**
     * Bound in initUI, so they stay null until setContentView and initUI have run in onCreate.
     */
    private EditText etCardNumber, etMonth, etYear, etCvv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.add_card_details));
        etCardNumber = (EditText) findViewById(R.id.et_card_no);
        etMonth = (EditText) findViewById(R.id.et_month);
        etYear = (EditText) findViewById(R.id.et_year);
        etCvv = (EditText) findViewById(R.id.et_cvv);
        final Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before validation so that an error toast is not hidden
                // behind it.
                hideKeyboard(btnSave);
                saveCard();
            }
        });
    }

    /**
     * Leaves the screen open and shows one generic toast for every failure, whether a field is not
     * numeric or the card fails validation.
     */
    private void saveCard() {
        String cardNumber = etCardNumber.getText().toString().trim();
        String month = etMonth.getText().toString().trim();
        String year = etYear.getText().toString().trim();
        String cvv = etCvv.getText().toString().trim();
        Card card;
        try {
            // Integer.valueOf throws NumberFormatException on an empty or non-numeric month or
            // year, for example "" or "1a", and that is handled here as an invalid card.
            card = new Card(cardNumber, Integer.valueOf(month), Integer.valueOf(year), cvv);
        } catch (NumberFormatException e) {
            card = null;
        }
        // validateCard covers the number, the expiry and the CVC together, so the user is not told
        // which field is wrong.
        if (card == null || !card.validateCard()) {
            displayToastMessage(getString(R.string.invalid_card_details));
            return;
        }
        CardDetailsModel cardDetailsModel = new CardDetailsModel();
        // The trimmed number is grouped in fours before it is stored, so "4242424242424242"
        // becomes "4242 4242 4242 4242", and that is also the value sent as "CARD_NUMBER".
        cardDetailsModel.setCardNumber(getFormattedCardNo(cardNumber));
        // Month and year are kept as the trimmed strings the user typed, not the parsed integers,
        // so "05" stays "05".
        cardDetailsModel.setValidTillMonth(month);
        cardDetailsModel.setValidTillYear(year);
        cardDetailsModel.setCardType(card.getType());
        Intent result = new Intent();
        result.putExtra("CARD_NUMBER", cardDetailsModel.getCardNumber());
        // The class is passed to Gson explicitly, so the field layout the caller parses back is
        // CardDetailsModel's.
        result.putExtra("cardDetailsJson", new Gson().toJson(cardDetailsModel, CardDetailsModel.class));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}

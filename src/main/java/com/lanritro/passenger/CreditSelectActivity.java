/*
 * Offers four fixed credit amounts and hands the chosen one to CreditPaymentActivity as a wallet
 * payment. The result is relayed outward: when the payment screen returns RESULT_OK, this screen
 * also returns RESULT_OK and finishes, and any other outcome leaves it open so the user can pick
 * again.
 */
package com.lanritro.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * "Recharge now" from the booking screens (request 22222): pick a credit amount and pay it in
 * CreditPaymentActivity; a paid top-up returns RESULT_OK so the caller re-reads the balance.
 */
public class CreditSelectActivity extends AbstractFragmentActivity {
    /**
     * Request code used for the payment screen; onActivityResult only acts when it matches.
     */
    private static final int PAYMENT_PROCESS_RESULT = 9090;
    private RadioGroup rgAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_select);
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.app_credits));
        rgAmount = (RadioGroup) findViewById(R.id.rg_amount);
        ((Button) findViewById(R.id.btn_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditSelectActivity.this, CreditPaymentActivity.class);
                intent.putExtra("Amount", getSelectedAmount());
                // The flag is always true from this screen.
                intent.putExtra("isWallet", true);
                startActivityForResult(intent, PAYMENT_PROCESS_RESULT);
            }
        });
    }

    /**
     * Maps the checked radio button to an amount, for example rbtn_third gives 10000. The first
     * button, and also no checked button at all (getCheckedRadioButtonId returns -1), both fall
     * through to 2000.
     */
    private int getSelectedAmount() {
        int checkedId = rgAmount.getCheckedRadioButtonId();
        if (checkedId == R.id.rbtn_second) {
            return 5000;
        } else if (checkedId == R.id.rbtn_third) {
            return 10000;
        } else if (checkedId == R.id.rbtn_fourth) {
            return 15000;
        }
        return 2000;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed payment leaves both this screen and its own result untouched.
        if (requestCode == PAYMENT_PROCESS_RESULT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

/*
 * Pays a credit top-up whose amount and wallet flag arrive as intent extras. The screen shows the
 * amount with the currency symbol from the stored app settings. Tapping pay sends a
 * MakePaymentModel through makePaymentApiTask, and MakePaymentApiCallResult closes the screen with
 * RESULT_OK only when the reply's type is "SUCCESS".
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.MakePaymentModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

/**
 * Pays the credit top-up chosen in CreditFragment / CreditSelectActivity (extras "Amount",
 * "isWallet"; request 9090). RESULT_OK only when the server reports the payment done.
 */
public class CreditPaymentActivity extends AbstractFragmentActivity {
    private Activity activity;
    /**
     * Defaults to 0 when the "Amount" extra is absent, and that 0 is both shown and sent.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_payment);
        activity = this;
        amount = getIntent().getIntExtra("Amount", 0);
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        // The symbol comes from the saved settings JSON, and it is trimmed so that exactly one
        // space separates it from the amount, for example "₹ 5000".
        txtHeader.setText(getString(R.string.make_payment));
        ((TextView) findViewById(R.id.txt_amount)).setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + amount);
        ((Button) findViewById(R.id.btn_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakePaymentModel makePaymentModel = new MakePaymentModel();
                makePaymentModel.setAmount(amount);
                // The extra is read again at tap time rather than stored in onCreate, and it
                // defaults to false.
                makePaymentModel.setWallet(getIntent().getBooleanExtra("isWallet", false));
                ApiCallAsyncTask task = AsyncTaskForRequest.makePaymentApiTask(makePaymentModel, activity, new MakePaymentApiCallResult());
                task.execute(task);
            }
        });
    }

    private class MakePaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null reply is treated like an unparsable one; in either case no result is set and
            // the screen stays open.
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            // The comparison ignores case, so "success" also counts.
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                displayToastMessage(getString(R.string.payment_success));
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}

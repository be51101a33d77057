/*
 * Runs a wallet top-up through the CCAvenue web checkout that CCAvenueWebViewActivity provides.
 * loadPayment reads the recharge order from the intent, asks the server for an RSA key for that
 * order, and only then opens the gateway with the stored credentials and amount. When the gateway
 * returns, the order id is passed on to CCAvenueWalletStatusActivity, and this screen is finished.
 */
package com.lanritro.passenger;

import android.os.Bundle;

import com.lanritro.CCAvenuePayment.CCAvenueWebViewActivity;
import com.lanritro.R;
import com.lanritro.model.CCAvenueCredentialsModel;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CCAvenue web checkout of a wallet top-up (from WalletFragment, extra
 * "walletRechargeResponseModel"); the return from the gateway opens CCAvenueWalletStatusActivity.
 */
public class CCAvenueWalletActivity extends CCAvenueWebViewActivity {
    /**
     * Filled in loadPayment and read later in the RSA callback, so loadPayment must run before the
     * callback fires.
     */
    private CCAvenueCredentialsModel credentials;
    private String amount;

    @Override
    protected void loadPayment() {
        // The same JSON string is parsed twice: once through responseParser for the gateway
        // credentials and once directly for the order id and amount.
        String json = getIntent().getStringExtra("walletRechargeResponseModel");
        credentials = responseParser.getWalletRechargeResponse(json).getCcAvenueDetails();
        try {
            JSONObject recharge = new JSONObject(json);
            // optString returns an empty string, not null, when a key is absent, so a missing
            // order id reaches the RSA request as an empty value instead of ending the screen.
            orderId = recharge.optString("rechargeOrderId");
            amount = recharge.optString("rechargeAmount");
        } catch (JSONException e) {
            finish();
            return;
        }
        // The task receives itself as the execute argument, and the result arrives on
        // RSAKeyApiCallResult.
        ApiCallAsyncTask task = AsyncTaskForRequest.getCCAVENUERSAKey(activity, new RSAKeyApiCallResult(), orderId);
        task.execute(task);
    }

    @Override
    protected void onPaymentReturn() {
        Bundle bundle = new Bundle();
        // The order id is sent under the key "tourId", so the status screen has to read that key.
        bundle.putString("tourId", orderId);
        switchToActivity(activity, CCAvenueWalletStatusActivity.class, bundle);
    }

    private class RSAKeyApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            RSAResponseModel rsaResponseModel = result == null ? null : responseParser.getRSAResponseModel(result);
            // A null reply, a null key or a key containing "ERROR" all take the same path: a
            // retry-later toast, then the screen closes before the gateway opens.
            if (rsaResponseModel == null || rsaResponseModel.getRsaKey() == null || rsaResponseModel.getRsaKey().contains("ERROR")) {
                displayToastMessage(getString(R.string.try_after_sometime));
                finish();
            } else {
                openGateway(credentials, orderId, amount, rsaResponseModel.getRsaKey());
            }
        }
    }
}

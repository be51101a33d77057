/*
 * Builds a CCAvenue checkout request from the two intent extras, posts it inside a WebView, and
 * watches page loads for the moment the browser lands back on the server's status URL. loadPayment
 * parses the extras and passes the tour id, the amount and the server's RSA key to openGateway.
 * openGateway stores orderId and redirectUrl in fields for the later steps. GatewayWebViewClient
 * compares each finished page with redirectUrl, and the first match calls onPaymentReturn, whose
 * reply reaches TransactionStatusApiCallResult. initUI must run before loadPayment, because
 * openGateway posts into webView.
 */
package com.lanritro.CCAvenuePayment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanritro.R;
import com.lanritro.model.CCAvenueCredentialsModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragmentActivity;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * CCAvenue web checkout of a pending trip fare (from PendingPaymentActivity, extras
 * "rsa_response" and "PENDING_PAYMENT_RESPONSE_DETAILS"). The amount is RSA-encrypted with the
 * key the server issued for the order; when the gateway returns to the redirect URL the
 * transaction status is read from the server.
 */
public class CCAvenueWebViewActivity extends AbstractFragmentActivity {
    /**
     * Sent inside the encrypted enc_val next to the amount, never as a plain form field.
     */
    private static final String CURRENCY = "INR";
    protected Activity activity;
    protected WebView webView;
    /**
     * Set by openGateway and read later by onPaymentReturn, so the status query always names the
     * order that was posted.
     */
    protected String orderId;
    /**
     * Holds the return URL until the first matching page finishes, then is set to null so the
     * status lookup runs only once.
     */
    private String redirectUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_web_view);
        activity = this;
        initUI();
        setStatusBar();
        loadPayment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.make_payment));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is attached here, before loadPayment posts any URL, so no page finish is
        // missed.
        webView.setWebViewClient(new GatewayWebViewClient());
    }

    protected void loadPayment() {
        // responseParser is inherited. The tour id serves as the gateway order id, and the amount
        // is passed on as String.valueOf of the stored value.
        PendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getPendingPaymentResponseModel(getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS"));
        String rsaKey = responseParser.getRSAResponseModel(getIntent().getStringExtra("rsa_response")).getRsaKey();
        openGateway(pendingPaymentResponseModel.getCcAvenueDetails(), pendingPaymentResponseModel.getPendingPaymentDetails().getTourId(),
                String.valueOf(pendingPaymentResponseModel.getPendingPaymentDetails().getFinalAmountCollected()), rsaKey);
    }

    protected void openGateway(CCAvenueCredentialsModel credentials, String orderId, String amount, String rsaKey) {
        this.orderId = orderId;
        // The status URL with orderId appended. It is sent as both redirect_url and cancel_url, so
        // a cancelled payment also ends here and is settled by the same status lookup.
        redirectUrl = AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL + orderId;
        try {
            // Every field is URL-encoded as form data. Only amount and currency go through encrypt
            // and travel as enc_val.
            String postData = "access_code=" + URLEncoder.encode(credentials.getAccessCode(), "UTF-8")
                    + "&merchant_id=" + URLEncoder.encode(credentials.getMerchantId(), "UTF-8")
                    + "&order_id=" + URLEncoder.encode(orderId, "UTF-8")
                    + "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8")
                    + "&cancel_url=" + URLEncoder.encode(redirectUrl, "UTF-8")
                    + "&enc_val=" + URLEncoder.encode(encrypt("amount=" + amount + "&currency=" + CURRENCY, rsaKey), "UTF-8");
            // postUrl sends a POST with this form body to the address from getTestURL.
            webView.postUrl(credentials.getTestURL(), postData.getBytes("UTF-8"));
        } catch (Exception e) {
            displayToastMessage(getString(R.string.something_went_wrong));
            finish();
        }
    }

    private String encrypt(String plainText, String rsaKey) throws Exception {
        // The key string is decoded from Base64 as an X.509 public key; Base64.DEFAULT accepts
        // line breaks in it.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding limits the plaintext to the key size minus 11 bytes. For a 2048-bit
        // key that is 245 bytes, which fits the short "amount=...&currency=INR" text.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the ciphertext on one line before it is URL-encoded.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    protected void onPaymentReturn() {
        // The outcome is read from the server for orderId, not from the content of the gateway
        // page.
        ApiCallAsyncTask task = AsyncTaskForRequest.getCCAvenueTransactionStatusApiTask(orderId, activity, new TransactionStatusApiCallResult());
        task.execute(task);
    }

    private class GatewayWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // startsWith still matches when the gateway adds a query string after the order id. A
            // null redirectUrl means the return has already been handled.
            if (url != null && !TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl)) {
                redirectUrl = null;
                onPaymentReturn();
            }
        }
    }

    private class TransactionStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null result, meaning no reply, takes the failure branch.
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                displayToastMessage(getString(R.string.payment_success));
                // On success the activity stack is cleared and then the passenger menu opens. On
                // failure only this screen closes.
                clearActivityStack();
                switchToActivity(activity, PassengerMenuActivity.class, null);
            } else {
                displayToastMessage(getString(R.string.payment_failed));
                finish();
            }
        }
    }
}

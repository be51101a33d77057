/*
 * Shows one of four text pages in a WebView, chosen by the SCREEN_NAME extra. loadWebView sets the
 * header title from that name and then requests the content from the server. When the reply
 * parses, ApiCallResult loads the matching HTML field into the WebView. Names are compared
 * ignoring case, and any name other than PRIVACY_POLICY, ABOUT_US or REFUND_POLICY gets the
 * terms-and-conditions title and content. The reply parser gets a listener that closes the screen
 * when its error alert is acknowledged.
 */
package com.lanritro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanritro.model.MixResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;

public class TermsOfServiceActivity extends AbstractFragmentActivity {
    private WebView mWebView;
    /**
     * Sent to the server unchanged and also used to pick both the title and the reply field, with
     * the same comparisons in both places so they agree.
     */
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        if (getIntent().hasExtra("SCREEN_NAME")) {
            screenName = getIntent().getStringExtra("SCREEN_NAME");
        }
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        ibtnRight.setVisibility(View.INVISIBLE);
        txtNotificationCount.setVisibility(View.GONE);
        setHeaderTypeface();
        loadWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadWebView() {
        mWebView = (WebView) findViewById(R.id.wv_terms_of_use);
        // JavaScript is enabled before any content loads, so scripts inside the returned HTML can
        // run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (screenName.equalsIgnoreCase("PRIVACY_POLICY")) {
            txtHeader.setText(getResources().getString(R.string.privacy_policy));
        } else if (screenName.equalsIgnoreCase("ABOUT_US")) {
            txtHeader.setText(getResources().getString(R.string.about_us));
        } else if (screenName.equalsIgnoreCase("REFUND_POLICY")) {
            txtHeader.setText(getResources().getString(R.string.refund_policy));
        } else {
            txtHeader.setText(getResources().getString(R.string.terms_condition));
        }

        callApi();
    }

    private void callApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getAboutUsAsyncTaskModel(this, screenName, new ApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);

    }

    private class ApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // A new parser is built for each reply so that this screen's ErrorAlertDialogListener
            // is attached; pressing that alert's OK button finishes the activity.
            final ResponseParser responseParser = new ResponseParser(TermsOfServiceActivity.this);
            responseParser.setAlertDialogListener(new ErrorAlertDialogListener());
            MixResponseModel tempModel = responseParser.getResponseModel(json);
            if (tempModel != null) {
                if (screenName.equalsIgnoreCase("PRIVACY_POLICY")) {
                    // With a null base URL, the HTML string is rendered directly as UTF-8
                    // text/html. For example, a screenName of "about_us" matches ABOUT_US and
                    // loads getAboutUs().
                    mWebView.loadDataWithBaseURL(null, tempModel.getPrivacyPolicy(), "text/html", "UTF-8", null);
                } else if (screenName.equalsIgnoreCase("ABOUT_US")) {
                    mWebView.loadDataWithBaseURL(null, tempModel.getAboutUs(), "text/html", "UTF-8", null);
                } else if (screenName.equalsIgnoreCase("REFUND_POLICY")) {
                    mWebView.loadDataWithBaseURL(null, tempModel.getRefundPolicy(), "text/html", "UTF-8", null);
                } else {
                    mWebView.loadDataWithBaseURL(null, tempModel.getTermsConditions(), "text/html", "UTF-8", null);
                }
            }
        }
    }

    private class ErrorAlertDialogListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            finish();
        }
    }
}

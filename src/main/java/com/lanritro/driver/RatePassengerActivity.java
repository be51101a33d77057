/*
 * Reads the tour id and the display trip id from the intent, lets the driver pick a rating and
 * write a comment, and posts them with the driver-rating request. One CommonInfoDialog path serves
 * both the "pick a rating" prompt and the success message. Only the "rating" action, attached to
 * the success dialog, sets the result and closes the screen.
 */
package com.lanritro.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * The driver rates the passenger of an ended trip (from JobHistoryInvoiceActivity, request 9292);
 * RESULT_OK makes the invoice reload.
 */
public class RatePassengerActivity extends AbstractFragmentActivity {
    private Activity activity;
    private RatingBar ratingBar;
    private EditText etWriteComment;
    private Button btnSubmit;
    private String tourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_passenger);
        activity = this;
        // tourId is what goes to the server; the separate "userTourId" extra is only shown in the
        // trip id text.
        tourId = getIntent().getStringExtra("tourId");
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.scr_header_rate_passenger));
        ratingBar = (RatingBar) findViewById(R.id.rb_passenger);
        etWriteComment = (EditText) findViewById(R.id.et_write_comment);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ((TextView) findViewById(R.id.txt_trip_id)).setText(getString(R.string.trip_id_msg_driver) + " " + getIntent().getStringExtra("userTourId"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxed so that toString() gives the decimal text sent to the server; for example,
                // 3.5 gives "3.5" and 4 gives "4.0".
                Float rating = ratingBar.getRating();
                hideKeyboard(btnSubmit);
                // A value below 0.5 catches an untouched bar at 0. The prompt uses action "",
                // which DialogDelegate ignores, so OK just closes it.
                if (rating < 0.5) {
                    showDialog(getString(R.string.scr_rate_passenger_msg), "");
                } else {
                    ApiCallAsyncTask task = AsyncTaskForRequest.getRatingByDriverApiTask(tourId, etWriteComment.getText().toString().trim(),
                            rating.toString(), activity, new DriverRatingApiResult());
                    task.execute(task);
                }
            }
        });
    }

    private void showDialog(String message, String action) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        // Not cancelable, so the user has to press OK and the action reaches DialogDelegate
        // instead of being dropped by a back press.
        commonInfoDialog.setCancelable(false);
    }

    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // Only "rating" acts; every other action, including "", leaves the screen as it is.
            if (action.equalsIgnoreCase("rating")) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class DriverRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                // Any reply other than SUCCESS shows nothing, so the driver can submit again.
                showDialog(responseParser.getMessage(messageModel), "rating");
            }
        }
    }
}

/*
 * Shows the pickup, destination and, for a share ride, the seat count of a booking made for a
 * customer. It fetches a fare estimate when the screen opens and books when Confirm is pressed.
 * The estimate reply fills the fare label and estimatedCharges. The booking reply, on success,
 * saves the tour id, sets RESULT_OK and closes the screen; a business error shows the server's
 * messages.
 */
package com.lanritro.operator;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

/**
 * An operator or business owner confirms a ride booked for a customer (from BookACarFragment,
 * request 4328, same extras as ConfirmBookingActivity; a share ride adds "noOfSeats" and
 * "shareRideFare"). It shows the fare estimate, which a ride now is booked at. RESULT_OK lets
 * BookACarFragment show the booking view.
 */
public class OperatorConfirmBookingActivity extends AbstractFragmentActivity {
    private Activity activity;
    private Bundle bundle;
    /**
     * Null until an estimate reply is read; a ride-now booking confirmed before that sends null as
     * its charges.
     */
    private String estimatedCharges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_confirm_booking);
        activity = this;
        // Every field below is read from these extras, so the activity expects to be started with
        // them.
        bundle = getIntent().getExtras();
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.confirm_booking));
        ((TextView) findViewById(R.id.txt_pickup)).setText(bundle.getString("pickUpPlace"));
        ((TextView) findViewById(R.id.txt_destination)).setText(bundle.getString("destinationPlace"));
        TextView txtSeats = (TextView) findViewById(R.id.txt_seats);
        // A non-empty "noOfSeats" marks a share ride here, in the estimate request and in the
        // booking.
        if (!TextUtils.isEmpty(bundle.getString("noOfSeats"))) {
            txtSeats.setText(getString(R.string.scr_no_of_seats, bundle.getString("noOfSeats")));
            txtSeats.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.btn_confirm_booking)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBookACarApi();
            }
        });
        // Runs once, as soon as the views are set up; the fare label stays as the layout has it
        // until the reply arrives.
        callEstimateFareApi();
    }

    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setCarTypeId(bundle.getString("carId"));
        estimateFareRequestModel.setsLatitude(bundle.getString("pickUpLatitude"));
        estimateFareRequestModel.setsLongitude(bundle.getString("pickUpLongitude"));
        estimateFareRequestModel.setdLatitude(bundle.getString("destinationLatitude"));
        estimateFareRequestModel.setdLongitude(bundle.getString("destinationLongitude"));
        estimateFareRequestModel.setRideShareNoOfPassenger(bundle.getString("noOfSeats"));
        // The share flag and the seat count both come from the same extra, so they always agree.
        estimateFareRequestModel.setRideShareTour(!TextUtils.isEmpty(bundle.getString("noOfSeats")));
        ApiCallAsyncTask task = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        task.execute(task);
    }

    private void callBookACarApi() {
        BookACarModel bookACarModel = new BookACarModel();
        // Always a ride now; this screen never books for later.
        bookACarModel.setRideLater(false);
        bookACarModel.setCarTypeId(bundle.getString("carId"));
        bookACarModel.setSourceAddress(bundle.getString("pickUpPlace"));
        bookACarModel.setsLatitude(bundle.getString("pickUpLatitude"));
        bookACarModel.setsLongitude(bundle.getString("pickUpLongitude"));
        bookACarModel.setDestinationAddress(bundle.getString("destinationPlace"));
        bookACarModel.setdLatitude(bundle.getString("destinationLatitude"));
        bookACarModel.setdLongitude(bundle.getString("destinationLongitude"));
        // A share ride is charged the fare passed in the extras, and every other ride the estimate
        // from this screen.
        if (!TextUtils.isEmpty(bundle.getString("noOfSeats"))) {
            bookACarModel.setRideShareNoOfPassenger(bundle.getString("noOfSeats"));
            bookACarModel.setCharges(bundle.getString("shareRideFare"));
        } else {
            bookACarModel.setCharges(estimatedCharges);
        }
        // Each press of Confirm starts a separate booking request; nothing here disables the
        // button in between.
        ApiCallAsyncTask task = AsyncTaskForRequest.getBookACarOperatorApiTask(bookACarModel, activity, new BookACarApiCallResult());
        task.execute(task);
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null body or a reply the parser rejects leaves the fare label and estimatedCharges
            // unchanged.
            EstimateFareResponseModel estimate = result == null ? null : responseParser.getEstimateFareResponseModel(result);
            if (estimate != null) {
                // Stores the discounted estimate, so a ride-now booking is charged that figure.
                estimatedCharges = String.valueOf(estimate.getEstimateFareWithDiscount());
                ((TextView) findViewById(R.id.txt_fare)).setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                        .getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(estimate.getEstimateFareWithDiscount()));
            }
        }
    }

    private class BookACarApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            BookingResponseModel bookingResponseModel = result == null ? null : responseParser.getBookingResponseModel(result);
            // Only a type of "SUCCESS", in any case, counts as booked. The tour id is saved before
            // finish so the calling screen can read it.
            if (bookingResponseModel != null && "SUCCESS".equalsIgnoreCase(bookingResponseModel.getType())) {
                appPreferenceManager.setTourId(bookingResponseModel.getTourId());
                setResult(RESULT_OK);
                finish();
            } else if (bookingResponseModel != null && "ERROR-BUSSINESS".equalsIgnoreCase(bookingResponseModel.getType())) {
                displayToastMessage(bookingResponseModel.getMessages());
            }
        }
    }
}

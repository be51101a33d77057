/*
 * Supplies the ride-later variant of the booking list. The base class runs paging, refresh and
 * cancelling, and calls these overrides for its layout, header, page request, parsing and cancel
 * request.
 */
package com.lanritro.fragment.passenger;

import android.view.View;

import com.lanritro.R;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.TourResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;

import java.util.List;

/**
 * The passenger's ride-later bookings; cancelling one uses the ride-later cancel call.
 */
public class AdvanceBookingListFragment extends BookingHistoryListFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_advance_booking_list;
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.my_advance_booking);
    }

    @Override
    protected ApiCallAsyncTask getPageTask(int startIndex, ApiCallAsyncTaskDelegate delegate) {
        // Uses the same start-index paging as the base, which passes 0 on a reload and the loaded
        // row count for the next page.
        return AsyncTaskForRequest.getAdvanceBookingApiTask(activity, startIndex, delegate);
    }

    @Override
    protected List<TourDetailModel> parsePage(String result) {
        // Replies come wrapped in TourResponseModel; a null wrapper returns null, which the base
        // treats as no new rows.
        TourResponseModel responseModel = responseParser.getTourResponseModel(result);
        return responseModel == null ? null : responseModel.getTourList();
    }

    @Override
    protected ApiCallAsyncTask getCancelTask(String tourId, ApiCallAsyncTaskDelegate delegate) {
        return AsyncTaskForRequest.getCancelRideLaterTripPassengerApiTask(tourId, activity, delegate);
    }

    /**
     * Shows the no-data text only once the view exists and no booking is loaded.
     */
    public void showNoDataMessage() {
        if (txtMessage != null && tourDetailModels.isEmpty()) {
            txtMessage.setText(getString(R.string.data_unavailable));
            txtMessage.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Reuses the passenger booking history list and changes only its layout, its header text and the
 * request that fetches each page.
 */
package com.lanritro.operator;

import com.lanritro.R;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;

/**
 * The bookings an operator or business owner made for customers (operator menu 1).
 */
public class OperatorBookingHistoryFragment extends BookingHistoryListFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_operator_booking_history;
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.menu_operator_bookings);
    }

    @Override
    protected ApiCallAsyncTask getPageTask(int startIndex, ApiCallAsyncTaskDelegate delegate) {
        // Passes the start index from the base class straight through, along with the logged-in
        // user id from preferences.
        return AsyncTaskForRequest.getCurrentHistoryApiTask(activity, appPreferenceManager.getUserId(), startIndex, delegate);
    }
}

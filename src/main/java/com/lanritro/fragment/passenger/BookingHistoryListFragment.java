/*
 * Lists bookings in pages. onResume and pull-to-refresh restart from index 0, and scrolling near
 * the end requests the next page starting at the current row count. Each reply is appended to
 * tourDetailModels, the list the adapter shares, and the empty message and the list swap
 * visibility depending on whether anything is loaded. Cancelling from a row sends the cancel
 * request and, on a SUCCESS reply, reloads from the start. Subclasses change only the protected
 * hooks: layout, header, page request, parser and cancel request.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.adapter.BookingHistoryListAdapter;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The passenger's bookings, page by page with pull-to-refresh; a row with an invoice opens it and
 * the adapter's cancel button comes back through CancelTripDelegate. The operator history and the
 * advance bookings reuse it with their own request, parser and cancel call.
 */
public class BookingHistoryListFragment extends AbstractFragment {
    protected Activity activity;
    private PullToRefreshListView lvHistory;
    protected TextView txtMessage;
    /**
     * Shared with the adapter by reference, so changes show after notifyDataSetChanged.
     */
    protected ArrayList<TourDetailModel> tourDetailModels = new ArrayList<>();
    private BookingHistoryListAdapter bookingHistoryListAdapter;
    /**
     * Index of the first row of the page last requested.
     */
    private int start = 0;
    /**
     * Cleared while a next-page request is in flight and set again when a page arrives, so scroll
     * events don't send the same request twice.
     */
    private boolean loadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        super.initUI(view);
        txtHeader.setText(getHeaderText());
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        bookingHistoryListAdapter = new BookingHistoryListAdapter(activity, tourDetailModels, new TripCancelDelegate());
        lvHistory.setAdapter(bookingHistoryListAdapter);
        lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callBookingHistoryTask(false);
            }
        });
        lvHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the end of the list is near and the last page held more than
                // nine rows. Example: with start 0 and 10 rows, 10 > 9, so start becomes 10; if
                // that page brings 4 rows, 14 - 10 = 4 and paging stops.
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && loadMore && tourDetailModels.size() - start > 9) {
                    loadMore = false;
                    start = tourDetailModels.size();
                    // Next pages show the progress bar, unlike pull-to-refresh.
                    loadPage(true);
                }
            }
        });
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count its header views, so they are
                // shifted to index tourDetailModels; taps outside its range are ignored.
                int index = position - lvHistory.getRefreshableView().getHeaderViewsCount();
                // Only bookings flagged with an invoice open the invoice screen, which receives
                // both tour ids.
                if (index >= 0 && index < tourDetailModels.size() && tourDetailModels.get(index).isInvoice()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tourId", tourDetailModels.get(index).getTourId());
                    bundle.putString("userTourId", tourDetailModels.get(index).getUserTourId());
                    goToActivity(activity, BookingHistoryInvoiceActivity.class, bundle);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        callBookingHistoryTask(true);
    }

    protected int getLayoutId() {
        return R.layout.fragment_booking_history_list;
    }

    protected String getHeaderText() {
        return getString(R.string.menu_bookings);
    }

    protected ApiCallAsyncTask getPageTask(int startIndex, ApiCallAsyncTaskDelegate delegate) {
        return AsyncTaskForRequest.getPassengerHistoryApiTask(activity, startIndex, delegate);
    }

    protected List<TourDetailModel> parsePage(String result) {
        return responseParser.getPassengerBookingHistoryList(result);
    }

    protected ApiCallAsyncTask getCancelTask(String tourId, ApiCallAsyncTaskDelegate delegate) {
        return AsyncTaskForRequest.getCancelTripPassengerApiTask(tourId, activity, delegate);
    }

    /**
     * Resets paging and empties the list before the first page, notifying the adapter at once so
     * stale rows don't show while the request runs; the adapter check covers calls made before
     * onCreateView.
     */
    public void callBookingHistoryTask(boolean isProgressBarVisible) {
        start = 0;
        loadMore = true;
        tourDetailModels.clear();
        if (bookingHistoryListAdapter != null) {
            bookingHistoryListAdapter.notifyDataSetChanged();
        }
        loadPage(isProgressBarVisible);
    }

    /**
     * Same as a pull-to-refresh reload, without the progress bar.
     */
    public void updateBookingHistoyList() {
        callBookingHistoryTask(false);
    }

    private void loadPage(boolean isProgressBarVisible) {
        ApiCallAsyncTask task = getPageTask(start, new BookingHistoryApiCallResult());
        task.setProgressBarMessage(getString(R.string.book_history_wait));
        task.setProgressBarVisible(isProgressBarVisible);
        task.execute(task);
    }

    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            // Ends the pull-to-refresh spinner for every reply, including failures.
            lvHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            // txtMessage is handed to the parser for error text only while nothing is listed.
            responseParser.setTxtErrorMsg(tourDetailModels.isEmpty() ? txtMessage : null);
            List<TourDetailModel> page = result == null ? null : parsePage(result);
            // A null page, from no reply or a parse failure, leaves loadMore false, so scrolling
            // won't request again until a reload.
            if (page != null) {
                tourDetailModels.addAll(page);
                loadMore = true;
            }
            bookingHistoryListAdapter.notifyDataSetChanged();
            txtMessage.setText(getString(R.string.data_unavailable));
            txtMessage.setVisibility(tourDetailModels.isEmpty() ? View.VISIBLE : View.GONE);
            lvHistory.setVisibility(tourDetailModels.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private class TripCancelDelegate implements CancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            // position indexes tourDetailModels directly, since the adapter built its rows from
            // that list.
            ApiCallAsyncTask task = getCancelTask(tourDetailModels.get(position).getTourId(), new CancelTripApiCallResult());
            task.execute(task);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            // Unlike the list load, cancel errors are shown as a dialog.
            responseParser.setToShowErrorDialog(true);
            MessageModel successModel = responseParser.getSuccessModel(result);
            if (successModel != null && "SUCCESS".equalsIgnoreCase(successModel.getType())) {
                responseParser.showSuccessMsg(result);
                // Reloads from the first page so the cancelled booking's new state shows.
                callBookingHistoryTask(true);
            }
        }
    }

    /**
     * Handed to the adapter; it receives the row position whose booking should be cancelled.
     */
    public interface CancelTripDelegate {
        void cancelTripDelegate(int position);
    }
}

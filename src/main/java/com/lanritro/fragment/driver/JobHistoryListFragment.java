/*
 * Shows the driver's past jobs in pages from the history API, each fetched at offset start and
 * appended to tourDetailModels, which the adapter reads directly. A refresh, on resume or
 * pull-to-refresh, clears the list and reloads from offset zero; scrolling to the end requests the
 * next page only when the last one added ten or more rows. Tapping a row with an invoice opens
 * JobHistoryInvoiceActivity, and the adapter's cancel and passenger-unavailable buttons call their
 * APIs by row position and reload the whole list on success.
 */
package com.lanritro.fragment.driver;

import android.app.Activity;
import android.content.Intent;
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
import com.lanritro.adapter.JobHistoryListAdapter;
import com.lanritro.driver.JobHistoryInvoiceActivity;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.TourResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * The driver's job history, page by page with pull-to-refresh; a row with an invoice opens it, and
 * the adapter's cancel / passenger-unavailable actions come back through the two delegates.
 */
public class JobHistoryListFragment extends AbstractFragment {
    private Activity activity;
    private PullToRefreshListView lvHistory;
    private TextView txtMessage;
    /**
     * Shared with the adapter by reference: every change is a clear or addAll here, followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TourDetailModel> tourDetailModels = new ArrayList<>();
    private JobHistoryListAdapter jobHistoryListAdapter;
    /**
     * Offset of the last requested page, set to the list size when a page is requested.
     */
    private int start = 0;
    /**
     * Lets only one page request run at a time: cleared when a page is asked for and set again
     * only when a page arrives, so a failed page stops paging until the next refresh.
     */
    private boolean loadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_job_history_list, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_job_history));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        jobHistoryListAdapter = new JobHistoryListAdapter(activity, tourDetailModels, new TripCancelDelegate(), new PassUnavailableDelegate());
        lvHistory.setAdapter(jobHistoryListAdapter);
        lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callJobHistoryAsyncTask();
            }
        });
        lvHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs the last rows in view, no request pending, and more than nine rows added
                // since start. Example: first 5, visible 6, total 11 gives 12 > 11; start 0 and
                // size 10 gives 10 > 9, so start becomes 10. If that page adds 4, 14 − 10 = 4 and
                // paging stops.
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && loadMore && tourDetailModels.size() - start > 9) {
                    loadMore = false;
                    start = tourDetailModels.size();
                    loadPage();
                }
            }
        });
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts header views before the rows, so the position is
                // shifted by their count and bounds-checked before indexing.
                int index = position - lvHistory.getRefreshableView().getHeaderViewsCount();
                if (index >= 0 && index < tourDetailModels.size() && tourDetailModels.get(index).isInvoice()) {
                    goToInvoice(tourDetailModels.get(index));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        callJobHistoryAsyncTask();
    }

    public void callJobHistoryAsyncTask() {
        // Resets the offset, opens paging and empties the list so the reload starts from the first
        // page.
        start = 0;
        loadMore = true;
        tourDetailModels.clear();
        if (jobHistoryListAdapter != null) {
            // Notified right after clearing so the list never shows rows the adapter no longer
            // has.
            jobHistoryListAdapter.notifyDataSetChanged();
        }
        loadPage();
    }

    private void loadPage() {
        // Each page request carries the offset and the stored after-time preference.
        ApiCallAsyncTask task = AsyncTaskForRequest.getUserHistoryApiTask(activity, start, new JobHistoryApiCallResult(), appPreferenceManager.getAfterTime());
        task.setProgressBarMessage(getString(R.string.book_history_wait));
        task.execute(task);
    }

    private void goToInvoice(TourDetailModel model) {
        Intent intent = new Intent(activity, JobHistoryInvoiceActivity.class);
        intent.putExtra("tourId", model.getTourId());
        intent.putExtra("userTourId", model.getUserTourId());
        intent.putExtra("tripDateTime", model.getDateTime());
        intent.putExtra("trip_status", model.getStatus());
        intent.putExtra("PASSENGER_FIRST_NAME", model.getFirstName());
        intent.putExtra("PASSENGER_LAST_NAME", model.getLastName());
        intent.putExtra("D_LAT", model.getDestinationLatitude());
        intent.putExtra("D_LNG", model.getDestinationLongitude());
        startActivity(intent);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded()) {
                return;
            }
            // Ends the pull-to-refresh spinner whatever the result.
            lvHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            // The error text goes to txtMessage only when the list is empty, so a failed later
            // page leaves the loaded rows in view.
            responseParser.setTxtErrorMsg(tourDetailModels.isEmpty() ? txtMessage : null);
            TourResponseModel responseModel = responseParser.getTourResponseModel(result);
            if (responseModel != null && responseModel.getTourList() != null) {
                tourDetailModels.addAll(responseModel.getTourList());
                loadMore = true;
            }
            jobHistoryListAdapter.notifyDataSetChanged();
            // Shows the no-data message instead of the list when nothing has loaded.
            showNoDataMessage(tourDetailModels.size());
        }
    }

    private void showNoDataMessage(int size) {
        txtMessage.setText(getString(R.string.data_unavailable));
        txtMessage.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        lvHistory.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
    }

    private class TripCancelDelegate implements DriverCancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            // The adapter's position indexes tourDetailModels directly, with no header offset.
            ApiCallAsyncTask task = AsyncTaskForRequest.getCancelTripDriverApiTask(tourDetailModels.get(position).getTourId(), activity, new ActionApiCallResult());
            task.execute(task);
        }
    }

    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {
        @Override
        public void passengerUnavailableDelegate(int position) {
            ApiCallAsyncTask task = AsyncTaskForRequest.getpassengerUnavailableApiTask(tourDetailModels.get(position).getTourId(), activity, new ActionApiCallResult());
            task.execute(task);
        }
    }

    private class ActionApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            responseParser.setToShowErrorDialog(true);
            MessageModel successModel = responseParser.getSuccessModel(result);
            // Only a reply of type "SUCCESS" clears the stored tour id, shows the message and
            // reloads from the first page; the reload waits for the fragment to be attached.
            if (successModel != null && "SUCCESS".equalsIgnoreCase(successModel.getType())) {
                appPreferenceManager.setTourId("");
                responseParser.showSuccessMsg(result);
                if (isAdded()) {
                    callJobHistoryAsyncTask();
                }
            }
        }
    }

    /**
     * Implemented by the delegates above and handed to the adapter, which calls them with the
     * row's position.
     */
    public interface DriverCancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    public interface PassengerUnavailableDelegate {
        void passengerUnavailableDelegate(int position);
    }
}

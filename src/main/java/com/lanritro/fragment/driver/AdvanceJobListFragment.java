/*
 * Lists a driver's advance jobs page by page from the server, with pull-to-refresh, loading on
 * scroll, and row actions to cancel a trip or mark the passenger unavailable. Each onResume calls
 * initAdvanceJobBookingAPI, which resets paging and requests offset 0. callJobHistoryAsyncTask
 * sends start as the offset, and JobHistoryApiCallResult appends each page to tourDetailModels and
 * rebuilds the adapter over that list. The scroll listener and the result handler share start,
 * listPosition and loadMore. loadMore is cleared while a page is pending or after an empty page,
 * and set again when rows arrive.
 */
package com.lanritro.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.adapter.AdvanceJobListAdapter;
import com.lanritro.adapter.JobHistoryListAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.TourResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class AdvanceJobListFragment extends AbstractFragment {
    private Activity activity;
    /**
     * The list the adapter is built on. After setAdapter it is the same object as
     * tourDetailModels, so row positions from adapter callbacks index into it.
     */
    private List<TourDetailModel> driverJobHistoryList;
    private PullToRefreshListView lvMyHistory;
    private AdvanceJobListAdapter driverJobHistoryAdapter;
    /**
     * Rows gathered from all pages loaded so far. It is replaced by a new empty list on refresh or
     * reset, and stays null until the first reset.
     */
    private ArrayList<TourDetailModel> tourDetailModels;
    private ApiCallAsyncTask jobHistoryApiCallAsyncTask;
    private ApiCallAsyncTask cancelTripApiCallAsyncTask;
    /**
     * start is the offset sent with the next request. listPosition is the row to scroll to once
     * that page is shown.
     */
    private int listPosition = 0,start = 0;
    /**
     * Blocks further page requests while one is pending or after an empty page.
     */
    private boolean loadMore = true;
    private TextView txtMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_advance_job_history, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads the list from the first page.
        initAdvanceJobBookingAPI();
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(R.string.my_advance_jobs));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);

        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh empties the list and resets start, so the request begins from the first
                // page.
                tourDetailModels = new ArrayList<TourDetailModel>();
                start = 0;
                listPosition = 0;
                callJobHistoryAsyncTask();
            }
        });
        lvMyHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int itemPosition = firstVisibleItem + 1;
                // True once the visible rows reach the end. Example: with firstVisibleItem 6, 6
                // visible rows and 12 in total, 7 + 6 = 13 > 12.
                if (itemPosition + visibleItemCount > totalItemCount) {
                    // More than 9 new rows since start means the last page was full. Example:
                    // start 0 and size 10 give 10 > 9, so start becomes 10. A later page of 7 rows
                    // gives 17 − 10 = 7, and paging stops.
                    if (tourDetailModels != null && loadMore && tourDetailModels.size() - start > 9) {
                        listPosition = itemPosition;
                        start = tourDetailModels.size();
                        callJobHistoryAsyncTask();
                        // Cleared right after the request so further scroll events do not send
                        // duplicate requests before the reply.
                        loadMore = false;
                    }
                }
            }
        });
        driverJobHistoryList = new ArrayList<>();
        setAdapter();
    }

    private void setAdapter() {
        // When tourDetailModels is null, the adapter gets a fresh empty list instead.
        driverJobHistoryList = tourDetailModels;
        if (driverJobHistoryList == null) {
            driverJobHistoryList = new ArrayList<>();
        }
        driverJobHistoryAdapter = new AdvanceJobListAdapter(activity, driverJobHistoryList, new TripCancelDelegate(), new PassUnavailableDelegate());
        lvMyHistory.setAdapter(driverJobHistoryAdapter);
    }

    public void callJobHistoryAsyncTask() {
        boolean showProgressBar = true;
        String time = appPreferenceManager.getAfterTime();
        // When the stored after-time is "0", the local tour table is cleared before it is read
        // below.
        if (time.equalsIgnoreCase("0")) {
            TourDetailModel.clearHistoryTable();
        }
        ArrayList<TourDetailModel> tourModels = TourDetailModel.getTourDetailList();

        // The progress bar is hidden only when the local table returns a non-null list.
        if (tourModels != null) {
            showProgressBar = false;
        }
        // start selects which page the server returns.
        jobHistoryApiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingApiTask(getActivity(), start, new JobHistoryApiCallResult());
        jobHistoryApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        jobHistoryApiCallAsyncTask.setProgressBarVisible(showProgressBar);
        jobHistoryApiCallAsyncTask.execute(jobHistoryApiCallAsyncTask);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Stops the pull-to-refresh spinner for any reply, whether empty or failed.
            lvMyHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            // Parse errors go to txtMessage only when the list on screen is empty; otherwise they
            // are not shown, since dialogs are off.
            responseParser.setTxtErrorMsg(driverJobHistoryList.size() > 0 ? null : txtMessage);
            TourResponseModel responseModel = responseParser.getTourResponseModel(result);
            // A missing or empty page stops paging. The list is hidden only when no rows are
            // held, so earlier rows stay shown when a later page comes back empty.
            if (responseModel == null || ((responseModel != null && responseModel.getTourList() == null) || (responseModel.getTourList() != null && responseModel.getTourList().size() == 0))) {
                if (tourDetailModels == null || tourDetailModels.isEmpty()) {
                    lvMyHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            } else {
                // When tourDetailModels is still null, the page's rows are dropped, but the list
                // is still made visible.
                if (tourDetailModels != null)
                    tourDetailModels.addAll(responseModel.getTourList());
                lvMyHistory.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);
                // The adapter is rebuilt on every page, so the list scrolls back to listPosition,
                // which is 0 on a fresh load.
                setAdapter();
                lvMyHistory.getRefreshableView().setSelection(listPosition);
                loadMore = true;
            }
        }
    }

    /**
     * Receives the dialog's callback and does nothing with it.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {

        }
    }

    private void showDialog(String msgHeader, String message, boolean isCancelable) {
        CommonInfoDialog successMsgDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), msgHeader, message, new DialogDelegate());
        successMsgDialog.show();
        // Cancelability is applied after the dialog is shown.
        successMsgDialog.setCancelable(isCancelable);
    }

    /**
     * A size of 0 shows the "data unavailable" text; any other size hides it.
     */
    public void showNoDataMessage(int size) {
        if (size == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.data_unavailable));
        } else {
            txtMessage.setVisibility(View.GONE);
        }
    }

    // Driver Cancel Schedule Trip
    private class TripCancelDelegate implements DriverCancelTripDelegate {
        /**
         * Builds the cancel request with the tour id of the row at the position the adapter passes
         * in.
         */
        @Override
        public void cancelTripDelegate(int position) {
            cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripDriverApiTask(driverJobHistoryList.get(position).getTourId(), getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        int position;

        /**
         * The row position is kept so the reply handler can read that row when it arrives.
         */
        public CancelTripApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            // Unlike the list request, errors from this action are shown in dialogs.
            responseParser.setToShowErrorDialog(true);
            MessageModel successModel = responseParser.getSuccessModel(result);
            // A reply is acted on only when it parses with a type; otherwise nothing changes.
            if (successModel != null && ((successModel != null && successModel.getType() != null))) {
                if (successModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    map.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    map.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    map.put("destination", driverJobHistoryList.get(position).getDestinationAddress());
                    // On SUCCESS, the row is deleted from the local table before the list is
                    // refilled from that table.
                    TourDetailModel.deleteJobDetail(driverJobHistoryList.get(position).getTourId());
                    ArrayList<TourDetailModel> models = TourDetailModel.getTourDetailList();
                    if (models != null) {
                        driverJobHistoryList.clear();
                        driverJobHistoryList.addAll(models);
                        driverJobHistoryAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for any typed reply, not only SUCCESS, so the shown list mirrors the local
                // table.
                ArrayList<TourDetailModel> models = TourDetailModel.getTourDetailList();
                if (models != null) {
                    driverJobHistoryList.clear();
                    driverJobHistoryList.addAll(models);
                    driverJobHistoryAdapter.notifyDataSetChanged();
                }
                // After the local reload, the server list is fetched again from its first page and
                // the parser shows the reply message.
                initAdvanceJobBookingAPI();
                responseParser.showSuccessMsg(result);
            }
        }
    }

    // Passenger Unavailable Schedule Trip
    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {
        @Override
        public void passengerUnavailableDelegate(int position) {
            ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getpassengerUnavailableApiTask(driverJobHistoryList.get(position).getTourId(), getActivity(), new PassengerUnavailableApiCallResult(position));
            passengerUnavailableApiCallAsyncTask.execute(passengerUnavailableApiCallAsyncTask);
        }
    }

    private class PassengerUnavailableApiCallResult implements ApiCallAsyncTaskDelegate {
        int position;

        public PassengerUnavailableApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            // Errors from this action are shown in dialogs, and only a SUCCESS reply changes
            // anything.
            responseParser.setToShowErrorDialog(true);
            MessageModel successModel = responseParser.getSuccessModel(result);
            if (successModel != null && ((successModel != null && successModel.getType() != null))) {
                if (successModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    map.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    map.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    map.put("destination", driverJobHistoryList.get(position).getDestinationAddress());

                    // The stored tour id is cleared, and the list reloads from the first page.
                    appPreferenceManager.setTourId("");
                    initAdvanceJobBookingAPI();
                }
            }
        }
    }

    /**
     * Resets all paging state and sends the first-page request. The new empty list means earlier
     * rows are replaced when that reply arrives.
     */
    public void initAdvanceJobBookingAPI() {
        start = 0;
        listPosition = 0;
        loadMore = true;
        tourDetailModels = new ArrayList<>();
        callJobHistoryAsyncTask();
    }

    /**
     * Handed to the adapter in setAdapter. The position it reports is used as an index into
     * driverJobHistoryList.
     */
    public interface DriverCancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    public interface PassengerUnavailableDelegate {
        void passengerUnavailableDelegate(int position);
    }

}

/*
 * Shows notification history in pages of length items, fetched from offset start. Loading begins
 * in onResume and on pull-down, and both first reset paging through initNotificationAPI. Each page
 * that arrives is appended to notificationList. hideViews then shows either the list with the
 * Clear button or the message text, and a new adapter is bound followed by the unread-count reset.
 * The scroll listener asks for the next page at the end of the list, only when the last page was
 * full and no request is pending, with loadMore as the pending flag.
 */
package com.lanritro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.adapter.NotificationHistoryListAdapter;
import com.lanritro.application.ApplicationController;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.MessageModel;
import com.lanritro.model.NotificationHistoryModel;
import com.lanritro.model.NotificationModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationPaginationFragment extends AbstractFragment {

    private PullToRefreshListView lvNotificationsHistory;
    private Activity activity;
    private NotificationHistoryListAdapter notificationHistoryListAdapter;
    private List<NotificationModel> notificationList;
    private ApiCallAsyncTask resetNotificationsApiCallAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTask;
    protected Button btnClearAll;
    private TextView txtMessage;
    private NotificationHistoryModel notificationHistoryModel;
    /**
     * Passed to callNotificationApi, but the paged request is built only from start and length.
     */
    private long lastCreatedTime = 0;
    private boolean isFirstTimeApiCall = true;
    /**
     * Offset of the next page in notificationList. It is 0 for the first page and set to the list
     * size before each further page.
     */
    private int start = 0;
    /**
     * True while a further page may be requested. Cleared while a page request is pending or when
     * a response holds no list.
     */
    private boolean loadMore = true;
    private int listPosition = 0;
    /**
     * Page size. The scroll listener's check for more than 9 new items assumes pages of 10.
     */
    private int length = 10;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        onDestroyView();
        AlertDialogMessage.cancelPreviousAlertDialog();
        View view = inflater.inflate(R.layout.fragment_notification, null);
        activity = getActivity();
        initView(view);
        // No fetch starts here. onResume starts it, so every return to this screen reloads from
        // the first page.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initNotificationAPI();
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.header_notifocation_history));
        btnClearAll = (Button) view.findViewById(R.id.btn_clear_notifications);
        btnClearAll.setOnClickListener(new ClearAllOnclickListener());
        // The button stays hidden until hideViews(false) confirms there is at least one
        // notification.
        btnClearAll.setVisibility(View.GONE);
        lvNotificationsHistory = (PullToRefreshListView) view.findViewById(R.id.lv_notification);
        lvNotificationsHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initNotificationAPI();
                ApplicationController.BADGE_COUNT = 0;
            }
        });
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        notificationList = new ArrayList<NotificationModel>();
        setListeners();
    }

    private void setListeners() {

    }

    public String formatFigureToTwoPlaces(double d) {
        // Format the double to String with 2 places after decimal point.
        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
                Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String formattedString = myFormatter.format(d);

        return formattedString;
    }

    /**
     * Builds a new adapter over the current notificationList on every page, which also picks up a
     * list instance replaced by initNotificationAPI. The unread count is reset after each page.
     */
    private void setAdapter(){
        txtBadgeCount.setVisibility(View.INVISIBLE);
        notificationHistoryListAdapter = new NotificationHistoryListAdapter(activity,
                notificationList);
        lvNotificationsHistory.setAdapter(notificationHistoryListAdapter);
        resetNotificationCount();
    }

    private void callClearNotificationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .clearNotificationApiTask(activity,
                        new ClearNotificationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void callNotificationApi(long lastCreatedTime){
        apiCallAsyncTask = AsyncTaskForRequest.getPaginationNotificationApiTask(activity,
                new NotificationApiCallResult(), start, length);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void resetNotificationCount(){
        resetNotificationsApiCallAsyncTask = AsyncTaskForRequest
                .resetNotificationCountApiTask(activity,
                        new ResetNotificationCountApiCallResult());
        resetNotificationsApiCallAsyncTask
                .execute(resetNotificationsApiCallAsyncTask);
        ApplicationController.BADGE_COUNT = 0;
        if (activity instanceof PassengerMenuActivity) {
            ((PassengerMenuActivity) activity)
                    .setPassengerMenuNotificationCount();
        } else if (activity instanceof DriverMenuActivity) {
            ((DriverMenuActivity) activity).setDriverMenuNotificationCount();
        }
    }

    public void initNotificationAPI() {
        // Paging restarts from offset 0. The new list instance means the old adapter keeps its
        // items until the next setAdapter.
        start = 0;
        listPosition = 0;
        loadMore = true;
        notificationList = new ArrayList<NotificationModel>();
        callNotificationApi(lastCreatedTime);
    }

    private void hideViews(boolean isHide) {
        if (isHide) {
            // The paging state and list are cleared together, so a later load starts again from
            // offset 0.
            resetNotificationHistoryList();
            txtMessage.setVisibility(View.VISIBLE);
            lvNotificationsHistory.setVisibility(View.GONE);
            btnClearAll.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.GONE);
            lvNotificationsHistory.setVisibility(View.VISIBLE);
            btnClearAll.setVisibility(View.VISIBLE);
        }
    }

    private void resetNotificationHistoryList() {
        start = 0;
        loadMore = true;
        listPosition = 0;
        if (notificationList != null) {
            notificationList.clear();
        }
    }

    private class NotificationHistoryListScrollListener implements
            AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Fires only near the end of the list, with no request pending, and only if the last
            // page added more than 9 items, which is a full page of 10. For example, with start 0
            // and 10 items, 10 - 0 = 10 is more than 9, so start becomes 10 and the next page is
            // asked for. If that page adds 4, then 14 - 10 = 4 and paging stops.
            if (firstVisibleItem + 1 + visibleItemCount > totalItemCount
                    && notificationList != null
                    && loadMore
                    && ((notificationList.size() - start) > 9)) {
                // End of the list reached: load the next page
                listPosition = firstVisibleItem + 1;
                start = notificationList.size();
                callNotificationApi(lastCreatedTime);
                // Blocks further page requests while this one is pending. A page that arrives sets
                // it back to true.
                loadMore = false;
            }

        }

    }

    public class NotificationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A null result is otherwise ignored. The refresh indicator is completed in every
            // case.
            lvNotificationsHistory.onRefreshComplete();
            if (result != null) {
                // An HTML page in place of the API answer is shown as a generic error toast, and
                // the list is left as it was.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    responseParser.setToShowErrorDialog(false);
                    responseParser
                            .setTxtErrorMsg(notificationList.size() > 0 ? null : txtMessage);
                    NotificationHistoryModel notificationHistoryListModel = responseParser
                            .getNotificationHistoryModel(result);
                    List<NotificationModel> tempModels = notificationHistoryListModel.getNotificationList();

                    if (tempModels == null) {

                        // A response without a list ends paging until initNotificationAPI or
                        // resetNotificationHistoryList sets the flag again.
                        loadMore = false;

                    } else {

                        // Only an empty first page means there are no notifications at all. An
                        // empty later page keeps the list and the Clear button visible.
                        if (tempModels.size() == 0 && start == 0) {
                            hideViews(true);
                        } else {
                            hideViews(false);
                        }
                        notificationList.addAll(tempModels);
                        // Paging is re-enabled after every page. A short page still stops further
                        // requests, through the size check in the scroll listener.
                        loadMore = true;
                        setAdapter();
                    }
                }
            }
        }

    }

    private class ClearNotificationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A null result or an HTML page is reported with a generic error toast, and nothing is
            // cleared.
            if (result == null || result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
            } else {
                MessageModel messageModel = responseParser
                        .getSuccessModel(result);
                if (messageModel != null
                        && messageModel.getType().equalsIgnoreCase("Success")) {
                    // Only after the server confirms with a "Success" type are the local table,
                    // the list and the adapter emptied. After that a fetch is made with the
                    // current start and length.
                    NotificationModel.clearNotificationTable();
                    notificationList.clear();
                    notificationHistoryListAdapter.notifyDataSetChanged();
                    callNotificationApi(lastCreatedTime);
                }
            }

        }

    }

    private class ClearAllOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            callClearNotificationApi();
        }

    }

    // ------------- RESET NOTIFICATION COUNT API CALL RESULT ----------------//

    private class ResetNotificationCountApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

        }

    }

    private class ApiErrorOkButtonListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }

    }

}

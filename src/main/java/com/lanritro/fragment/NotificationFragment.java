/*
 * Shows the user's notification history in a pull-to-refresh list and lets the user clear it. On
 * creation the view is built and a fetch with a created time of 0 starts. Each non-empty response
 * is appended to notificationList and bound through a newly built adapter, then the unread count
 * is reset on the server and on the host menu activity. Pulling down starts over with a fresh list
 * and the last created time held by NotificationModel. The Clear button calls the clear endpoint,
 * and a "Success" reply empties the local table and the list and fetches again.
 */
package com.lanritro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NotificationFragment extends AbstractFragment {

    private PullToRefreshListView lvNotificationsHistory;
    private Activity activity;
    private NotificationHistoryListAdapter notificationHistoryListAdapter;
    private List<NotificationModel> notificationList;
    private ApiCallAsyncTask resetNotificationsApiCallAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTask;
    protected Button btnClearAll;
    private TextView txtMessage;
    private long lastCreatedTime = 0;

    private boolean isFirstTimeApiCall = true;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        onDestroyView();
        // Any dialog still open from an earlier screen is dismissed before this screen builds its
        // own views.
        AlertDialogMessage.cancelPreviousAlertDialog();
        View view = inflater.inflate(R.layout.fragment_notification, null);
        activity = getActivity();
        initView(view);
        // The field is still 0 here, so the first load passes 0 as the created time.
        callNotificationApi(lastCreatedTime);
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        // initUI from the base class must run first, because it supplies txtHeader, txtBadgeCount
        // and responseParser used throughout this fragment.
        txtHeader.setText(getResources().getString(R.string.header_notifocation_history));
        btnClearAll = (Button) view.findViewById(R.id.btn_clear_notifications);
        btnClearAll.setOnClickListener(new ClearAllOnclickListener());
        btnClearAll.setVisibility(View.VISIBLE);
        lvNotificationsHistory = (PullToRefreshListView) view.findViewById(R.id.lv_notification);
        lvNotificationsHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is replaced rather than cleared, so the current adapter keeps showing
                // the old items until the response builds a new adapter over the new list.
                notificationList = new ArrayList<NotificationModel>();
                // A refresh asks for notifications relative to the last created time held by
                // NotificationModel, not the local field used by the first load.
                callNotificationApi(NotificationModel.getLastCreatedTime());
                ApplicationController.BADGE_COUNT = 0;
            }
        });
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        // The list starts empty, so the first response decides whether the parser's error text
        // goes to txtMessage.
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
        // The "00.00" pattern pads the integer part to at least two digits, so 5.3 becomes "05.30"
        // and 123.456 becomes "123.46". US symbols with '.' keep the separator the same whatever
        // the device locale.
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String formattedString = myFormatter.format(d);

        return formattedString;
    }

    private void setAdapter(NotificationHistoryModel notificationHistoryModel){
        // Items are appended, so a refresh only avoids duplicates because onRefresh has already
        // swapped in an empty list.
        notificationList.addAll(notificationHistoryModel.getNotificationList());
        txtBadgeCount.setVisibility(View.INVISIBLE);
        // A new adapter is built on every successful load instead of reusing the old one, which
        // also re-points it at whatever list instance is current.
        notificationHistoryListAdapter = new NotificationHistoryListAdapter(activity,
                notificationList);
        lvNotificationsHistory.setAdapter(notificationHistoryListAdapter);
        notificationHistoryListAdapter.notifyDataSetChanged();
        // Every successful load marks the notifications as seen, both on the server and in the
        // menu badge.
        resetNotificationCount();
    }

    private void callClearNotificationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .clearNotificationApiTask(activity,
                        new ClearNotificationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void callNotificationApi(long lastCreatedTime){
        apiCallAsyncTask = AsyncTaskForRequest.getNotificationApiTask(activity,
                new NotificationApiCallResult(), lastCreatedTime);
        if (NotificationModel.getNotificationList() != null) {
        }
        // Only the very first fetch shows a progress bar. Later refreshes and the reload after
        // clearing run without one.
        apiCallAsyncTask.setProgressBarVisible(false);
        if (isFirstTimeApiCall) {
            apiCallAsyncTask.setProgressBarVisible(true);
            isFirstTimeApiCall = false;
        }
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void resetNotificationCount(){
        resetNotificationsApiCallAsyncTask = AsyncTaskForRequest
                .resetNotificationCountApiTask(activity,
                        new ResetNotificationCountApiCallResult());
        resetNotificationsApiCallAsyncTask
                .execute(resetNotificationsApiCallAsyncTask);
        // The global badge is zeroed before the host activity is told to redraw its count, so the
        // menu reads 0. Hosts other than the passenger or driver menu activity are not updated.
        ApplicationController.BADGE_COUNT = 0;
        if (activity instanceof PassengerMenuActivity) {
            ((PassengerMenuActivity) activity)
                    .setPassengerMenuNotificationCount();
        } else if (activity instanceof DriverMenuActivity) {
            ((DriverMenuActivity) activity).setDriverMenuNotificationCount();
        }
    }

    public class NotificationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // The pull indicator is stopped first, so it ends whatever the response holds.
            lvNotificationsHistory.onRefreshComplete();
            responseParser.setToShowErrorDialog(false);
            // Once items are on screen, the parser gets no error text view, so a failed refresh
            // leaves the list in place. With an empty list, parse errors can appear in txtMessage.
            responseParser
                    .setTxtErrorMsg(notificationList.size() > 0 ? null : txtMessage);
            NotificationHistoryModel notificationHistoryModel = responseParser
                        .getNotificationHistoryModel(result);
            // The condition reduces to a non-null model whose notification list is non-null and
            // has at least one item. Anything else, including a null model, takes the empty
            // branch.
            if (notificationHistoryModel != null && (notificationHistoryModel == null || notificationHistoryModel.getNotificationList() != null)
                    && (notificationHistoryModel.getNotificationList() == null || notificationHistoryModel.getNotificationList().size() != 0)) {
                responseParser.setTxtErrorMsg(null);
                setAdapter(notificationHistoryModel);
            } else {
                // An empty or failed answer is treated as no notifications: the Clear button is
                // hidden, the list is emptied and the locally stored notifications are deleted.
                btnClearAll.setVisibility(View.GONE);
                notificationList.clear();
                // The adapter does not exist yet if nothing has been loaded so far
                if (notificationHistoryListAdapter != null) {
                    notificationHistoryListAdapter.notifyDataSetChanged();
                }
                NotificationModel.clearNotificationTable();
            }
        }

    }

    private class ClearNotificationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A null result or an HTML page in place of the API answer is reported with a generic
            // error toast.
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
                    NotificationModel.clearNotificationTable();
                    notificationList.clear();
                    if (notificationHistoryListAdapter != null) {
                        notificationHistoryListAdapter.notifyDataSetChanged();
                    }
                    // The reload passes the local created time, which nothing shown here changes
                    // from 0.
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

        /**
         * The reply is ignored, because resetNotificationCount already zeroes the badge locally
         * when it starts the call.
         */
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

/*
 * Shows the driver's share ride tours, loaded from the server page by page. The list can be
 * refreshed by pulling it down, and the next page loads when it is scrolled to the end. Every row
 * button goes through an adapter listener. The listener stores the tapped tour in
 * shareRideTourModel and usually opens a confirmation dialog. The dialog sends back a type tag,
 * which DialogCommunicationDelegate turns into the matching trip API call. Most action results
 * either rebuild the list from the tours the server returns or reset it and fetch it again. Ending
 * a trip can open the cash collection screen instead. The paging state in start and loadMore is
 * shared by the scroll listener, the list result and every reset.
 */
package com.lanritro.fragment.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.adapter.ShareRideTourDetailAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.TwoButtonDialogVertical;
import com.lanritro.driver.CashCollectActivity;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.EndTripInputModel;
import com.lanritro.model.EndTripModel;
import com.lanritro.model.EndTripProcessModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.model.ShareRideTourResponseModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * Extends AbstractFragment, which supplies responseParser, displayToastMessage, goToActivity and
 * the header views used here.
 */
public class ShareRidesListFragment extends AbstractFragment {

    private View view;
    private Activity activity;
    private PullToRefreshListView lvShareRideDetails;
    private ShareRideTourDetailAdapter shareRideTourDetailAdapter;
    /**
     * Backing list for the adapter. A reset replaces it with a new instance instead of clearing
     * it, so the adapter keeps the old list until setAdapter builds a new one.
     */
    private ArrayList<ShareRideTourModel> shareRideTourModelsList;
    private ApiCallAsyncTask shareRideDetailsApiCallAsyncTask;
    private TextView txtMessage;
    /**
     * The tour most recently tapped. The dialog callbacks and API calls read it later, so a tap on
     * another row before confirming changes which tour the confirmed action applies to.
     */
    private ShareRideTourModel shareRideTourModel;
    private TwoButtonDialogVertical twoButtonDialogVertical;
    /**
     * Offset sent with the list request. It is 0 for the first page and becomes the current list
     * size when the next page is requested.
     */
    private int start = 0;
    /**
     * Lets the scroll listener request another page. A null list response turns it off, and a
     * usable response or a reset turns it back on.
     */
    private boolean loadMore = true;
    private int listPosition;
    //common confirmation dialog for the trip action buttons
    private CommonMessageDialog commonMessageDialog;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    //When pull to refresh manage boolean for set the adapter selection
    private boolean isFromPullToRefresh = false;
    //Dialog call back types

    private String TRIP_START = "TRIP_START";
    /**
     * These tags are given to CommonMessageDialog and come back through setCommunication, where
     * they are compared without regard to case to choose the API call.
     */
    private String TRIP_END = "TRIP_END";
    private String TRIP_REFUSE = "TRIP_REFUSE";
    private String TRIP_WAITING = "TRIP_WAITING";
    private String TRIP_CANCEL = "TRIP_CANCEL";
    private String TRIP_ACCEPT = "TRIP_ACCEPT";
    private PermissionUtil permissionUtil;
    private DriverMenuActivity driverMenuActivity;
    /**
     * Used twice: to look up the permission name in PermissionUtil and as the request code of the
     * permission prompt.
     */
    public static final int PERMISSION_REQUEST_CALL = 108;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setListeners, because the listeners are attached to the list
        // view that initView looks up.
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_share_rides, null);
        initView(view);
        setHeaderTypeface();
        setListeners();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This activity reference is what setAdapter passes to the adapter.
        this.activity = activity;
    }

    public void initView(View view) {
        // txtHeader, ibtnRight and ibtnRefresh are inherited fields that are used after this call.
        super.initUI(view);
        lvShareRideDetails = (PullToRefreshListView) view.findViewById(R.id.lv_share_ride_details);
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        shareRideTourModelsList = new ArrayList<>();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        txtHeader.setText(getResources().getString(R.string.menu_share_rides));
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);
        // The host activity must be a DriverMenuActivity, otherwise this cast throws. The call
        // permission check runs against it.
        driverMenuActivity = (DriverMenuActivity) getActivity();
        permissionUtil = new PermissionUtil();
    }

    @Override
    public void onResume() {
        // Every resume discards the loaded pages and reloads the first page with the progress bar
        // shown. isFromPullToRefresh is cleared so the selection logic treats the load as a normal
        // one.
        super.onResume();
        resetTourDetailList();
        isFromPullToRefresh = false;
        callRideShareDetailsApi(true);
    }

    private void setListeners() {
        // A pull resets paging and reloads from offset 0 without the task's progress bar.
        // ShareRidesDetailsApiCallResult calls onRefreshComplete to end the pull state.
        lvShareRideDetails.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resetTourDetailList();
                isFromPullToRefresh = true;
                callRideShareDetailsApi(false);
            }
        });
        // The scroll listener drives page-by-page loading.
        lvShareRideDetails.setOnScrollListener(new ShareRideDetailsListScrollListener());
    }

    /**
     * After a pull the list jumps to the top. Otherwise it jumps ten rows back from the end. For
     * example, with 20 loaded rows it selects index 10, the first row of a second ten-row page.
     */
    public void setListPosition(int size) {
        if (isFromPullToRefresh) {
            lvShareRideDetails.getRefreshableView().setSelection(0);
        } else {
            lvShareRideDetails.getRefreshableView().setSelection(size - 10);
        }
    }

    // Api call for Share Ride List
    public void callRideShareDetailsApi(boolean isProgressBarVisible) {
        // The request uses the current start offset. Its result is appended to the list, not put
        // in place of it, so callers reset first when they want a fresh list.
        shareRideDetailsApiCallAsyncTask = AsyncTaskForRequest.getShareRidesTourDetailsApiTask(getActivity(), start, new ShareRidesDetailsApiCallResult());
        shareRideDetailsApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        // The task is passed to its own execute call as the parameter.
        shareRideDetailsApiCallAsyncTask.execute(shareRideDetailsApiCallAsyncTask);
    }

    //Api Result for Share Rides Details
    private class ShareRidesDetailsApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // Ends the pull indicator first, so it stops even when the response cannot be parsed.
            lvShareRideDetails.onRefreshComplete();
            ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
            if (shareRideTourResponseModel != null && shareRideTourResponseModel.getCurrentTours() != null) {
                // An empty page at offset 0 means there are no tours, so the message is shown
                // instead of the list. An empty later page keeps the rows already shown.
                if (shareRideTourResponseModel.getCurrentTours().size() == 0 && start == 0) {
                    hideViews(true);
                } else {
                    hideViews(false);
                }
                // After an empty later page, size equals start, so the scroll listener's size -
                // start > 9 test fails and paging stops even though loadMore is true again.
                shareRideTourModelsList.addAll(shareRideTourResponseModel.getCurrentTours());
                loadMore = true;

                setAdapter();

            } else {
                // An unparsable response or a missing tour list turns paging off until the next
                // reset.
                loadMore = false;
            }
        }
    }

    //Reset paging state and list
    private void resetTourDetailList() {
        // Returns paging to the first page and re-enables loading. Callers fetch or add tours
        // afterward.
        start = 0;
        loadMore = true;
        listPosition = 0;
        shareRideTourModelsList = new ArrayList<>();
    }

    //Set the rides details adapter
    private void setAdapter() {
        // A new adapter is created on every load and action result rather than notifying the
        // existing one. All nine row listeners must be attached again each time.
        shareRideTourDetailAdapter = new ShareRideTourDetailAdapter(activity, shareRideTourModelsList);

        shareRideTourDetailAdapter.setAcknowledgeTripClickListener(new AcknowledgeTripClickListener());
        shareRideTourDetailAdapter.setAcceptTripClickListener(new AcceptTripClickListener());
        shareRideTourDetailAdapter.setRejectTripClickListener(new RejectTripClickListener());
        shareRideTourDetailAdapter.setArrivednWaitingTripClickListener(new ArrivednWaitingTripClickListener());
        shareRideTourDetailAdapter.setCancelAfterArrivedTripClickListener(new CancelAfterArrivedTripClickListener());
        shareRideTourDetailAdapter.setCancelAfterAcceptTripClickListener(new CancelAfterAcceptTripClickListener());
        shareRideTourDetailAdapter.setStartTripClickListener(new StartTripClickListener());
        shareRideTourDetailAdapter.setCallPassengerClickListener(new CallPassengerClickListener());
        shareRideTourDetailAdapter.setEndTripClickListener(new EndTripClickListener());
        lvShareRideDetails.setAdapter(shareRideTourDetailAdapter);
        // Setting the selection after setAdapter keeps the list from staying at the top after a
        // later page loads.
        setListPosition(shareRideTourModelsList.size());
    }

    // manage Text message and List view
    private void hideViews(boolean hide) {
        if (hide) {
            // Resetting here means the empty page appended next by the caller goes into a fresh
            // list.
            resetTourDetailList();
            txtMessage.setVisibility(View.VISIBLE);
            lvShareRideDetails.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.GONE);
            lvShareRideDetails.setVisibility(View.VISIBLE);
        }
    }

    // Click listener for acknowledge trip
    private class AcknowledgeTripClickListener implements ShareRideTourDetailAdapter.AcknowledgeTripClickListener {
        @Override
        public void onAcknowledgeTripClick(ShareRideTourModel shareRideTourModel) {
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                callAcknowledgeTripApi();
            }
        }
    }

    //Api for Acknowledge Trip
    private void callAcknowledgeTripApi() {
        // Does nothing without a stored tour. The result refreshes the list through
        // manageShareRidesList.
        if (shareRideTourModel != null) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getShareRidesAcknowledgeTripApiAsyncTask(getActivity(), shareRideTourModel.getTourId(),
                    new AcknowledgeTourTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Api call result for acknowledge Tour
    private class AcknowledgeTourTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // A response containing an HTML page header is treated as a server error page. It
            // produces a generic toast and is not parsed.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    // Click listener for accept trip
    private class AcceptTripClickListener implements ShareRideTourDetailAdapter.AcceptTripClickListener {
        @Override
        public void onAcceptTripClick(ShareRideTourModel shareRideTourModel) {
            // Any open confirmation dialog is dismissed before a new one is created, so only the
            // latest dialog can send back a tag. Confirming sends TRIP_ACCEPT, which leads to
            // callAcceptTripApi.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.accept_trip_msg), TRIP_ACCEPT, dialogCommunicationDelegate);
                commonMessageDialog.show();
            }

        }
    }

    //Click listener for driver reject trip
    private class RejectTripClickListener implements ShareRideTourDetailAdapter.RejectTripClickListener {

        @Override
        public void onRejectTripClick(ShareRideTourModel shareRideTourModel) {
            // Rejecting sends TRIP_REFUSE, which uses the same cancel endpoint as TRIP_CANCEL.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.reject_trip_msg), TRIP_REFUSE, dialogCommunicationDelegate);
                commonMessageDialog.show();

            }
        }
    }

    // Click for trip waiting
    private class ArrivednWaitingTripClickListener implements ShareRideTourDetailAdapter.ArrivednWaitingTripClickListener {

        @Override
        public void onArrivednWaitingTripClickListener(ShareRideTourModel shareRideTourModel) {
            // Confirming sends TRIP_WAITING, which leads to callWaitingTripApi.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.trip_waiting_msg), TRIP_WAITING, dialogCommunicationDelegate);
                commonMessageDialog.show();

            }


        }
    }


    // Click listener on cancel trip after accept trip
    private class CancelAfterAcceptTripClickListener implements ShareRideTourDetailAdapter.CancelAfterAcceptTripClickListener {
        @Override
        public void onCancelAfterAcceptTripClick(ShareRideTourModel shareRideTourModel) {
            // Cancelling after acceptance sends TRIP_CANCEL, which leads to callCancelTripApi.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.cancel_trip_msg), TRIP_CANCEL, dialogCommunicationDelegate);
                commonMessageDialog.show();

            }


        }
    }

    // Click listener on cancel trip after arrived trip
    private class CancelAfterArrivedTripClickListener implements ShareRideTourDetailAdapter.CancelAfterArrivedTripClickListener {
        @Override
        public void onCancelAfterArrivedTripClick(ShareRideTourModel shareRideTourModel) {
            // After arrival, the driver gets a two-button dialog instead of the yes/no one. The
            // first button reports a no-show and the second cancels the trip.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                twoButtonDialogVertical = new TwoButtonDialogVertical(getActivity(), getActivity().getResources().getString(R.string.no_show),
                        getString(R.string.cancel_trip), getString(R.string.reject_trip_msg),
                        new NoShowListener(), new CancelTripAfterArrivedListener());
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons.
                twoButtonDialogVertical.setCancelable(false);
                twoButtonDialogVertical.show();

            }
        }
    }

    // Click Listener for start trip
    private class StartTripClickListener implements ShareRideTourDetailAdapter.StartTripClickListener {
        @Override
        public void onStartTripClick(ShareRideTourModel shareRideTourModel) {
            // Confirming sends TRIP_START, which leads to callStartTripApi.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.trip_start_msg), TRIP_START, dialogCommunicationDelegate);
                commonMessageDialog.show();

            }

        }

    }

    //tour End listener
    private class EndTripClickListener implements ShareRideTourDetailAdapter.EndTripClickListener {
        @Override
        public void onEndTripClick(ShareRideTourModel shareRideTourModel) {
            // Confirming sends TRIP_END, which leads to callEndTripApi.
            ShareRidesListFragment.this.shareRideTourModel = shareRideTourModel;
            if (shareRideTourModel != null) {
                dismissDialog();
                commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                        getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.end_trip_msg), TRIP_END, dialogCommunicationDelegate);
                commonMessageDialog.show();

            }

        }
    }

    // Click listener call passenger
    private class CallPassengerClickListener implements ShareRideTourDetailAdapter.CallPassengerClickListener {

        @Override
        public void onCallPassengerClick(ShareRideTourModel shareRideTourModel) {
            // Both the code and the number must be non-empty. Unlike the other row actions, this
            // one does not store the tour in the shared field.
            if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getPassengerPhoneCode()) && !TextUtils.isEmpty(shareRideTourModel.getPassengerPhone())) {
                String phoneNumber;
                // The code is put in front only when it contains "+". For example, code "+44" with
                // number "7700" dials "+447700", while code "44" dials just "7700".
                if (shareRideTourModel.getPassengerPhoneCode().contains("+")) {
                    phoneNumber = shareRideTourModel.getPassengerPhoneCode() + shareRideTourModel.getPassengerPhone();
                } else {
                    phoneNumber = shareRideTourModel.getPassengerPhone();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // On API 23 and later without the call permission, this branch only asks for
                    // the permission and places no call. Tapping again after the grant takes the
                    // else branch.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL)) != PackageManager.PERMISSION_GRANTED) {
                        permissionUtil.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Colons are removed before the number is put into the tel: URI.
                        callIntent.setData(Uri.parse("tel:" + phoneNumber.replace(":", "")));
                        startActivity(callIntent);
                    }
                } else {
                    displayToastMessage("Number not available");
                }

            }
        }
    }


    // Dialog Communication delegate for all type button click
    public class DialogCommunicationDelegate implements CommunicationInterface {
        /**
         * Receives the tag of the confirmed dialog. A tag that matches none of the six constants
         * does nothing.
         */
        @Override
        public void setCommunication(String message) {
            // Any exception from the chosen API call is caught and dropped here, so a failed
            // confirmation shows nothing.
            try {
                if (message.equalsIgnoreCase(TRIP_END)) {
                    callEndTripApi();

                } else if (message.equalsIgnoreCase(TRIP_REFUSE)) {
                    callCancelTripApi();

                } else if (message.equalsIgnoreCase(TRIP_START)) {
                    callStartTripApi();

                } else if (message.equalsIgnoreCase(TRIP_CANCEL)) {
                    callCancelTripApi();

                } else if (message.equalsIgnoreCase(TRIP_WAITING)) {
                    callWaitingTripApi();

                } else if (message.equalsIgnoreCase(TRIP_ACCEPT)) {
                    callAcceptTripApi();
                }

            } catch (Exception e) {
            }
        }

    }

    //Click listener For No show
    private class NoShowListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the tour ID is checked, so it closes even when no
            // request is sent.
            if (twoButtonDialogVertical != null) {
                twoButtonDialogVertical.dismiss();
            }
            if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
                callPassengerUnavailableApi();
            }
        }
    }

    // Click listener for cancel trip after arrived
    private class CancelTripAfterArrivedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same order as the no-show button: the dialog closes first, and the cancel request
            // goes out only when the tour has an ID.
            if (twoButtonDialogVertical != null) {
                twoButtonDialogVertical.dismiss();
            }
            if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
                callCancelTripApi();
            }

        }
    }

    //Api for accept trip
    private void callAcceptTripApi() {
        // Each trip action API checks for a stored tour with a non-empty ID and otherwise sends
        // nothing.
        if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getShareRidesDriverAcceptTripApiAsyncTask(getActivity(), shareRideTourModel.getTourId(),
                    new AcceptTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Api for cancel or reject trip
    private void callCancelTripApi() {
        if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getShareRidesDriverCancelTripApiAsyncTask(getActivity(), shareRideTourModel.getTourId(),
                    new CancelTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    //Api for Waiting trip
    private void callWaitingTripApi() {
        if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getShareRidesDriverWaitingTripApiAsyncTask(getActivity(), shareRideTourModel.getTourId(),
                    new WaitingTripApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Api for Start Trip
    private void callStartTripApi() {
        if (shareRideTourModel != null && !TextUtils.isEmpty(shareRideTourModel.getTourId())) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getShareRidesDriverStartTripApiAsyncTask(getActivity(), shareRideTourModel.getTourId(),
                    new StartTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Api for End Trip
    private void callEndTripApi() {
        // Unlike the other action calls, this method does not check the stored tour, so it depends
        // on the click listener having set one.
        EndTripInputModel endTripInputModel = new EndTripInputModel();
        endTripInputModel.setTourId(shareRideTourModel.getTourId());
        // A share ride end is always sent with a distance of "0" and a waiting time of 0.
        endTripInputModel.setDistance("0");
        endTripInputModel.setWaitingTime(0L);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripInputModel,
                getActivity(), new EndTripApiCallResult(shareRideTourModel));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    //Api call result for Accept task tour
    private class AcceptTaskApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    // Reads the shared shareRideTourModel field when the response arrives and
                    // records its ID before the list is rebuilt.
                    TourDetailModel.insertCurrentTour(shareRideTourModel.getTourId());
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    //Api call result for cancel task tour
    private class CancelTaskApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    // Api call result for Start task
    private class StartTaskApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    // Api call result for Waiting trip
    private class WaitingTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    //Api call result For End trip
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Copy of the ended tour, taken when the request was sent.
         */
        private ShareRideTourModel shareRideTourModel;

        public EndTripApiCallResult(ShareRideTourModel shareRideTourModel) {
            this.shareRideTourModel = shareRideTourModel;
        }

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                // The response is checked with getSuccessModel first. The same JSON is then parsed
                // again with Gson into the full payment model.
                MessageModel messageModel = responseParser.getSuccessModel(json);
                if (messageModel != null) {
                    EndTripProcessModel endTripPaymentModel = new Gson().fromJson(json, EndTripProcessModel.class);
                    EndTripModel endTripModel = new EndTripModel();
                    endTripModel.setMessage(endTripPaymentModel.getMessage());
                    // The server's final collected amount becomes the amount to collect on the
                    // cash screen.
                    endTripModel.setAmountToCollect(endTripPaymentModel.getFinalAmountCollected());
                    endTripModel.setInvoiceTotal(endTripPaymentModel.getInvoiceTotal());
                    endTripModel.setPromoCodeDiscount(endTripPaymentModel.getPromoCodeDiscount());
                    endTripModel.setUsedCredits(endTripPaymentModel.getUsedCredits());
                    endTripModel.setRemainingPromoDiscount(endTripPaymentModel.getRemainingPromoDiscount());
                    endTripModel.setPaymentStatusCode(endTripPaymentModel.getPaymentStatusCode());
                    endTripModel.setTotalTaxAmount(endTripPaymentModel.getTotalTaxAmount());
                    endTripModel.setTotalCurrentRideShareTours(endTripPaymentModel.getTotalCurrentRideShareTours());
                    // Status 200 only shows the server message. Status 400 or 201 opens cash
                    // collection. Any other status does nothing visible, and the list is not
                    // refreshed in any of these cases.
                    if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                        displayToastMessage(endTripPaymentModel.getMessage());
                    } else if (endTripPaymentModel.getPaymentStatusCode() == 400 || endTripPaymentModel.getPaymentStatusCode() == 201) {
                        // The cash screen receives the fare as the Gson JSON of EndTripModel, not
                        // the raw response.
                        String endTripFareJson = new Gson().toJson(endTripModel);
                        gotoCashCollectedActivity(endTripFareJson, shareRideTourModel);
                    }
                }

            }
        }
    }

    //to go CashCollectActivity
    private void gotoCashCollectedActivity(String endtripFareJson, ShareRideTourModel shareRideTourModel) {
        // Passes the trip time, the fare JSON, both tour IDs and the passenger name under these
        // keys.
        Bundle bundle = new Bundle();
        bundle.putString("tripDateTime", shareRideTourModel.getDateTime());
        bundle.putString("END_TRIP_JSON", endtripFareJson);
        bundle.putString("tourId", shareRideTourModel.getTourId());
        bundle.putString("PASSENGER_FIRST_NAME", shareRideTourModel.getPassengerName());
        bundle.putString("userTourId", shareRideTourModel.getUserTourId());
        goToActivity(getActivity(), CashCollectActivity.class, bundle);
    }

    // Dismiss common dialog
    private void dismissDialog() {
        // Checking isShowing avoids dismissing a dialog that has already closed.
        if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
            commonMessageDialog.dismiss();
        }
    }

    //Api Call for no show
    private void callPassengerUnavailableApi() {
        // No check is made here. NoShowListener, its only caller, checks the tour and its ID
        // first.
        ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getShareRidesPassengerUnavailableApiTask(shareRideTourModel.getTourId(), getActivity(),
                new PassengerUnavailableApiCallResult());
        passengerUnavailableApiCallAsyncTask.execute(passengerUnavailableApiCallAsyncTask);

    }

    // Api call result for no show
    private class PassengerUnavailableApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // Handled like the other action results: an HTML error page gives a toast, and a
            // parsed response refreshes the list.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
            } else {
                ShareRideTourResponseModel shareRideTourResponseModel = responseParser.getShareRideTourResponseModel(json);
                if (shareRideTourResponseModel != null) {
                    manageShareRidesList(shareRideTourResponseModel);
                }
            }
        }
    }

    // Handle share ride action response
    private void manageShareRidesList(ShareRideTourResponseModel shareRideTourResponseModel) {
        // Any server message is shown whether the action succeeded or not.
        if (!TextUtils.isEmpty(shareRideTourResponseModel.getMessage())) {
            displayToastMessage(shareRideTourResponseModel.getMessage());
        }
        // On SUCCESS, compared after trimming and without regard to case, the tours sent back with
        // the action become the whole list. Any other type resets the list and fetches page one
        // again with no progress bar.
        if (shareRideTourResponseModel.getType().trim().equalsIgnoreCase("SUCCESS")) {
            resetTourDetailList();
            shareRideTourModelsList.addAll(shareRideTourResponseModel.getCurrentTours());
            setAdapter();
        } else {
            resetTourDetailList();
            // isFromPullToRefresh is not changed here, so the selection after this reload follows
            // the last load that set it.
            callRideShareDetailsApi(false);
        }
    }

    // Loads the next page when the list is scrolled to the end
    private class ShareRideDetailsListScrollListener implements AbsListView.OnScrollListener {
        /**
         * Nothing depends on scroll state changes. Only onScroll is used.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem + 1 + visibleItemCount > totalItemCount is true once the last row
            // is on screen. For example, first 11, visible 10, total 21 gives 22 > 21.
            int lastInScreen = firstVisibleItem + 1;

            // The size - start > 9 test asks for another page only when the last request added at
            // least ten rows. For example, start 0 with 10 rows passes, but start 10 with 15 rows
            // gives 5 and stops.
            if ((lastInScreen + visibleItemCount) > totalItemCount && shareRideTourModelsList != null && loadMore && (shareRideTourModelsList.size() - start) > 9) {
                listPosition = lastInScreen;
                // The next request starts after the rows already loaded. For example, with 10 rows
                // it asks from offset 10.
                start = shareRideTourModelsList.size();
                callRideShareDetailsApi(true);
                // Clearing loadMore blocks repeated requests while this one is in flight, because
                // onScroll fires many times per scroll. A usable page result or resetTourDetailList
                // turns it back on.
                loadMore = false;
                // Not a pull refresh, so setListPosition will select ten rows back from the new
                // end.
                isFromPullToRefresh = false;
            }
        }
    }


}

/*
 * Hosts the passenger side of the app (and the operator and business-owner variants) as a content
 * fragment beside a sliding side menu, swapping screens through onMenuSelected and remembering the
 * shown fragment in mContent. Most other methods route their work by checking mContent's type:
 * activity results, permission results, booking broadcasts and dialog callbacks. Trip-status
 * broadcasts drive a once-per-stage dialog flow guarded by static flags on ApplicationController.
 * An ended trip leads either to a pending-payment request or straight to a rate dialog. Receiver
 * registration is paired by lifecycle: onCreate registers two long-lived receivers and onDestroy
 * unregisters them, while onResume registers two more and onPause unregisters them.
 */
package com.lanritro.passenger;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.RateDialog;
import com.lanritro.fcm.RegisterDeviceToAppServer;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.SettingsFragment;
import com.lanritro.fragment.SupportFragment;
import com.lanritro.fragment.passenger.AdvanceBookingListFragment;
import com.lanritro.fragment.passenger.BookACarFragment;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;
import com.lanritro.fragment.passenger.EmergencyFragment;
import com.lanritro.fragment.passenger.FareCalculatorFragment;
import com.lanritro.fragment.passenger.FavouriteDriverFragment;
import com.lanritro.fragment.passenger.FavouriteLocationsFragment;
import com.lanritro.fragment.passenger.PassengerMenuListFragment;
import com.lanritro.fragment.passenger.ReferFriendsFragment;
import com.lanritro.lib.SlidingMenu;
import com.lanritro.listeners.MenuSelectedListener;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.RateDailogModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.operator.OperatorBookingHistoryFragment;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This activity is to hold the all modules for Passenger.
 */
public class PassengerMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Permission request codes. Each is passed to PermissionUtil.checkSelfPermission and to
     * getPermissionName to get the permission string, and comes back in
     * onRequestPermissionsResult, where it selects the follow-up action.
     */
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_PHONE_STATE = 106;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 123;

    /**
     * Holds only the rate dialog opened by the two pending-payment result handlers; showRateDialog
     * and showRateDialogAfterPaymentCompleted build theirs in local variables.
     */
    private RateDialog rateDialog;

    /**
     * Delegate to handle call back events for rate driver dialog
     */
    private PassengerDialogDelegate passengerDialogDelegate;
    /**
     * Last position passed to onMenuSelected. onCreate hands it to the PassengerMenuListFragment
     * constructor, so it is 3 there when the fare-calculator branch called onMenuSelected(3)
     * first, and 0 otherwise.
     */
    private int selectedItem;
    /**
     * These action strings, with EXIT_MESSAGE, are handed to the dialogs and compared
     * case-insensitively in PassengerDialogDelegate.setCommunication to pick the follow-up step.
     */
    private String DRIVER_CANCEL = "DRIVER_CANCEL";
    private String RATE_DRIVER = "RATE_DRIVER";
    private String TRIP_STARTED = "TRIP_STARTED";
    private String PAYMENT_COMPLETED = "PAYMENT_COMPLETED";
    /**
     * Flag to check whether to start location update Timer for driver location
     * Update
     */
    public static boolean isToStartTimerForDriverLocation = false;
    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so it
     * receives booking updates even while the activity is paused.
     */
    private PassengerCurrentBookingBroadcastReceiver passengerCurrentBookingBroadcastReceiver;
    private IntentFilter passengerCurrentBookingIntentFilter;
    /**
     * Registered in onResume and unregistered in onPause. It listens for the same action as the
     * receiver above, so while resumed, each booking broadcast reaches both receivers. This code
     * does not set which of the two runs first.
     */
    private PassengerCurrentBookingStatusBroadcastReceiver
            passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    /**
     * The fragment last put in content_frame by onCreate or onMenuSelected. loadFragment replaces
     * the frame without assigning it, so after loadFragment this still names the earlier fragment.
     */
    public Fragment mContent;
    public String currentBookingJson;
    public boolean notificationIntent;
    /**
     * Read from the stored UserModel in onCreate, and empty when there is no user data. It chooses
     * which position table onMenuSelected uses.
     */
    private String userRole;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;
    /**
     * Set true when the permission dialog is shown and false when its Allow button is tapped.
     * While it is true, onResume does not request location permission again.
     */
    private boolean isDialogShowing = false;
    /**
     * Set to this in onCreate. It serves as the Context for dialogs, API tasks and the inner
     * listener classes.
     */
    private PassengerMenuActivity activity;
    private TextView txtUserName;
    private TextView txtCurrentBalance;
    /**
     * Overwritten on every delayed credit request, so it refers only to the most recently started
     * one.
     */
    private ApiCallAsyncTask apiCallAsyncTask;
    private ApiCallAsyncTask carFareApiCallAsyncTask;
    private RegisterDeviceToAppServer registerDeviceToAppServer;
    private String EXIT_MESSAGE = "EXIT_MESSAGE";
    /**
     * Despite its name, this field holds the IntentFilter for credit updates; the receiver itself
     * is in updateBroadcastReveiver.
     */
    private IntentFilter updateCreditBroadcastReceiver;
    private UpdateCreditBroadcastReceiver updateBroadcastReveiver;
    /**
     * Created once with the activity, so the instance unregistered in onPause is the same one
     * registered in the preceding onResume.
     */
    private PaymentCompletedBroadcastReceiver paymentCompletedBroadcastReceiver = new PaymentCompletedBroadcastReceiver();
    private ImageView imgDriverImg, imgDriverImgHollow;
    private ImageView imgMenuLogo;
    /**
     * Reassigned by the trip-status receiver each time it shows a message dialog; onBackPressed
     * uses its own local dialog instead.
     */
    private CommonMessageDialog commonMessageDialog;

    private CommonInfoDialog commonInfoDialog;

    /**
     * Handles info dialog call backs.
     * <p>
     * On invalid session, resets user details and navigates user to login screen.
     */
    public class DialogDelegate implements CommunicationInterface {

        /**
         * Receives the action string of an info dialog built by showDialog. Only
         * "invalid_session", sent by onMenuSelected when the session key is empty, has an effect.
         * The empty action used by the trip-status alerts falls through.
         */
        @Override
        public void setCommunication(String communicationString) {
            if (communicationString.equalsIgnoreCase("invalid_session")) {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                // Stored data is cleared before clearActivityStack and before starting the login
                // screen, so that screen opens with no saved session.
                appPreferenceManager.clearAllData();
                clearActivityStack();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles accept trip alert ok button click.
     * <p>
     * Set menu selection to the booking history screen.
     */
    private class AcceptripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            // Position 1 opens booking history in both role tables: BookingHistoryListFragment for
            // passengers and OperatorBookingHistoryFragment for operator roles.
            onMenuSelected(1);
        }
    }

    /**
     * Handles start trip alert ok button click.
     */

    private class StartTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    /**
     * Handles end trip alert ok button click.
     * <p>
     * Do nothing.
     */

    private class EndTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    /**
     * Handles cancel trip alert ok button click.
     * <p>
     * Do nothing.
     */

    private class CancelByDriverTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }

    /**
     * Handles generic api error alert ok button click.
     * <p>
     * Do nothing.
     */

    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    /**
     * Handles exit confirmation alert ok button click.
     * <p>
     * Clears the activity stack.
     */

    private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            // Calls through the outer instance, so the activity stack the outer activity manages
            // is cleared.
            PassengerMenuActivity.this.clearActivityStack();
        }
    }

    /**
     * Handles invalid session alert ok button click.
     * <p>
     * Resets user details and navigate user to login screen which allows to
     * re-login.
     */

    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            // Unlike DialogDelegate, this path starts the login screen without calling
            // clearActivityStack first.
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the sliding-menu base class is set up before
        // getSlidingMenu and setBehindContentView are used below.
        super.onCreate(savedInstanceState);
        // Built on the application context rather than on the activity. startRegisteringDevice
        // runs on one of three paths: directly below API 23, directly when phone-state permission
        // is already granted, or later from onRequestPermissionsResult once the user grants it.
        registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
        permissionUtil = new PermissionUtil();
        activity = this;

        // Check whether app has READ_PHONE_STATE permission or not
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, phone-state permission is checked at runtime. If it is missing,
            // the request goes out with PERMISSION_REQUEST_PHONE_STATE and device registration
            // waits for the grant result.
            int callPermission = ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE));
            if (callPermission != PackageManager.PERMISSION_GRANTED) {
                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);

            } else {
                // Register notification token to the App server
                registerDeviceToAppServer.startRegisteringDevice();
            }
        } else {
            registerDeviceToAppServer.startRegisteringDevice();
        }

        // start location tracking service
        Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
        // LocationTracker runs as a service from here until onDestroy stops it with an Intent for
        // the same class.
        startService(intent);

        // set back stack change listener
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        // The back-stack listener is added before any fragment transaction, so it also sees the
        // pop done by the first onMenuSelected call.
        setContentView(R.layout.activity_menu);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        passengerDialogDelegate = new PassengerDialogDelegate();
        // The stored user JSON may give a null model. Status and userRole then fall back to empty
        // strings, which select the passenger table in onMenuSelected and skip the in-progress
        // broadcast below.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        String status = "";
        if (userModel != null) {
            status = userModel.getStatus();
        }

        userRole = userModel != null ? userModel.getUserRole() : "";

        // set the Above View
        if (findViewById(R.id.menu_frame) == null) {
            // Without a menu_frame in the inflated layout, the menu gets its own behind view and
            // opens by dragging from the screen margin.
            setBehindContentView(R.layout.menu_frame);

            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            // When the layout already contains menu_frame, the menu sits on screen next to the
            // content. A blank behind view is set and sliding is turned off.
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        }

        // set the Above View Fragment
        if (savedInstanceState != null) {
            // getFragment returns null when the bundle has no "mContent" key, and the code below
            // then picks a new fragment.
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        if (mContent == null) {
            // The fare-calculator flag is cleared before it is used, so only one launch opens the
            // fare calculator and later launches open Book a car.
            if (appPreferenceManager.getIsFromFareCalculatorPermission()) {
                appPreferenceManager.setIsFromFareCalculatorPermission(false);
                mContent = new FareCalculatorFragment();
                // onMenuSelected replaces mContent with a fragment of its own. For a passenger
                // that is a new FareCalculatorFragment; for operator roles position 3 is
                // SupportFragment. The commit just below then places that same instance.
                onMenuSelected(3);
            } else {
                mContent = new BookACarFragment();
            }
        }
        // replace new Content fragment

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        // set the Behind View Fragment
        passengerMenuListFragment = new PassengerMenuListFragment(this, selectedItem);
        // menu_frame exists in both branches above, either from the layout or from the behind view
        // set by setBehindContentView.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, passengerMenuListFragment).commit();

        // customize the SlidingMenu
        setSlidingMenu();

        // display Rating dialog if notification opened from the Rating
        // notification message
        Bundle bundle = getIntent().getExtras();

        // Extras come from whatever launched the activity, for example a tapped notification. With
        // no extras, no screen redirect or rate dialog happens.
        if (bundle != null) {

            // start Booking history list screen if notification opened from
            // the "My booking history" messages notification
            boolean isMyBookingHistoryNotification = bundle.getBoolean("MY_BOOKING_HISTORY");
            if (isMyBookingHistoryNotification) {
                // The menu fragment was committed just above, and commit runs asynchronously.
                // Selecting its item is therefore deferred by 500 ms.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        passengerMenuListFragment.setMenuItem(1);
                    }
                }, 500);
            } else {

                // To open notification page when clicking the push
                // notification which is related to news and offers
                boolean isNotical = bundle.getBoolean("IS_TO_NOTIFICATION", false);
                if (isNotical) {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Position 7 opens NotificationFragment in both role tables; operator
                            // roles accept 7 as an alias of their position 4.
                            passengerMenuListFragment.setMenuItem(7);
                        }
                    }, 500);
                }
            }

            boolean isPaymentCompleted = bundle.getBoolean("PAYMENT_COMPLETED", false);
            if (isPaymentCompleted) {
                // Resets the flag on the stored intent so later readers of getIntent() see false.
                // getExtras returned a copy, so the local bundle still holds the JSON read next.
                getIntent().putExtra("PAYMENT_COMPLETED", false);
                // Status is completed
                String paymentCompletedJson = bundle.getString("PAYMENT_COMPLETED_JSON", "");
                if (!TextUtils.isEmpty(paymentCompletedJson)) {
                    // The rate dialog is shown only when the JSON is non-empty and a response
                    // parser is available; otherwise the payment-completed extra is dropped.
                    if (responseParser != null) {
                        goToRateDialogAfterPaymentCompleted(paymentCompletedJson);
                    }
                }
            }
        }


        // BadgeCountService is started here and not stopped anywhere in this class.
        Intent intentBadge = new Intent(activity, BadgeCountService.class);
        startService(intentBadge);

        // Registers the long-lived pair of receivers; the trip-status pair waits for onResume.
        registerBroadCastReceivers();

        // Sends the in-progress broadcast only for an "inprogress" status (any case) and a role
        // that is neither operator nor business owner. For example, status "InProgress" with role
        // "passenger" broadcasts 500 ms later, while the same status with role "Operator" sends
        // nothing.
        if (userModel != null && userModel.getStatus() != null && !status.equals("") && status.equalsIgnoreCase("inprogress")
                && !userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPassengerRequestInProgressBroadcast();
                }
            }, 500);
        }

        // The status-bar setup comes after the content and menu are attached.
        setStatusBar();

        // The first credit request goes out 5 seconds from now, because creditApiCall delays its
        // task.
        creditApiCall();
    }

    /**
     * Sends the request-in-progress broadcast.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        // An implicit broadcast with no extras and no permission, addressed only by its action
        // string.
        Intent intent = new Intent();
        intent.setAction("com.lanritro.driver.RequestProcessBroadcastReceiver");
        sendBroadcast(intent);
    }

    private void registerBroadCastReceivers() {
        passengerCurrentBookingBroadcastReceiver = new PassengerCurrentBookingBroadcastReceiver();
        passengerCurrentBookingIntentFilter = new IntentFilter("com.lanritro.driver.PassengerCurrentBookingBrodcast");
        // Registered on the application context with AppConstants.BROADCAST_PERMISSION as the
        // required sender permission. The receiver outlives this activity's views until onDestroy
        // unregisters it through the same context.
        getApplicationContext().registerReceiver(passengerCurrentBookingBroadcastReceiver, passengerCurrentBookingIntentFilter, AppConstants.BROADCAST_PERMISSION, null);

        updateBroadcastReveiver = new UpdateCreditBroadcastReceiver();
        updateCreditBroadcastReceiver = new IntentFilter("com.lanritro.driver.CreditUpdateBrodcast");
        getApplicationContext().registerReceiver(updateBroadcastReveiver, updateCreditBroadcastReceiver, AppConstants.BROADCAST_PERMISSION, null);
    }

    /**
     * Unregisters broadcast receivers
     */
    private void unregisterBroadcastReceivers() {
        // Must use the application context, because the receivers were registered there.
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // has to stay paired with registerBroadCastReceivers.
        getApplicationContext().unregisterReceiver(passengerCurrentBookingBroadcastReceiver);
        getApplicationContext().unregisterReceiver(updateBroadcastReveiver);
    }

    /**
     * Register broadcast receivers
     */
    private void registerBroadcastreceiversTripStatus() {
        // A new status receiver is created on each onResume. Its action matches the long-lived
        // booking receiver, and payment-completed broadcasts are added under the same sender
        // permission.
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter("com.lanritro.driver.PassengerCurrentBookingBrodcast");
        getApplicationContext().registerReceiver(passengerCurrentBookingStatusBroadcastReceiver, passengerCurrentBookingStatusIntentFilter, AppConstants.BROADCAST_PERMISSION, null);
        getApplicationContext().registerReceiver(paymentCompletedBroadcastReceiver, new IntentFilter(AppConstants.PAYMENT_COMPLETED_BROADCAST), AppConstants.BROADCAST_PERMISSION, null);
    }

    /**
     * Unregisters broadcast receivers
     */
    private void unregisterBroadcastReceiversTripStatus() {
        // Called from onPause. Because onResume always registers both receivers, each pause
        // unregisters exactly what the last resume added.
        getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
        getApplicationContext().unregisterReceiver(paymentCompletedBroadcastReceiver);
    }


    /**
     * @Description : open the Book A Car fragment
     */
    public void setBookingScreen() {
        // Position 0 is BookACarFragment in both role tables, and it also schedules a credit
        // refresh.
        onMenuSelected(0);
    }

    /**
     * Fetches the car fare list.
     */
    public void callCarFareApiTask() {
        // No progress bar is shown. The task is passed itself as its execute argument, as every
        // API call in this class does.
        carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity, new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarVisible(false);
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Handles car fare api result.
     * <p>
     * Stores the car type data if the parsed list is not empty.
     */
    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            // Parses the raw response into car types; the raw JSON string, not the list, is what
            // gets stored.
            ArrayList<FareDetailModel> fareModelList = responseParser.getCarTypeList(result);

            // Stores only a non-null, non-empty list. A null parse or an empty array keeps
            // whatever car-type data was stored before.
            if (fareModelList != null && (fareModelList == null || fareModelList.size() != 0)) {
                appPreferenceManager.setCarTypeData(result);
            }
        }
    }

    /**
     * Customizes the SlidingMenu
     */
    private void setSlidingMenu() {
        // Visual settings only: the behind offset, a shadow edge, a parallax scroll scale of 0.7
        // and a 0.5 fade on the content.
        SlidingMenu menu = getSlidingMenu();
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindScrollScale(0.7f);
        menu.setFadeDegree(0.5f);
        menu.setFadeEnabled(true);

    }

    /**
     * Instance state is not saved.
     *
     * @param outState : saved state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Handles menu item selection. This method is used for fragment navigation
     * on clicking menu item.
     *
     * @param menuItemPostion : Selected menu item position which is used to identify
     *                        which menu item is clicked.
     */
    @Override
    public void onMenuSelected(int menuItemPostion) {
        // selectedItem is recorded even when the session check below blocks the screen change.
        selectedItem = menuItemPostion;
        Fragment fragment = null;
        // Pops the top back-stack entry synchronously, so any fragment pushed over the content is
        // gone before the replacement. This also triggers the back-stack listener.
        getSupportFragmentManager().popBackStackImmediate();
        // Roles "operator" and "business owner" (any case) use a six-screen table; every other
        // role, including an empty one, uses the nine-screen passenger table. For example,
        // position 4 gives NotificationFragment for an operator and EmergencyFragment for a
        // passenger. Positions outside a table leave fragment null.
        if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
            switch (menuItemPostion) {
                case 0:
                    fragment = new BookACarFragment();
                    mContent = fragment;
                    // Opening Book a car schedules a credit refresh, delivered 5 seconds later
                    // through PassengerCreditApiResult.
                    creditApiCall();
                    break;
                case 1:
                    fragment = new OperatorBookingHistoryFragment();
                    mContent = fragment;
                    break;
                case 2:
                    fragment = new FavouriteDriverFragment();
                    mContent = fragment;
                    break;
                case 3:
                    fragment = new SupportFragment();
                    mContent = fragment;
                    break;
                case 4:
                // Position 7 is accepted for operators too, so notification-driven calls with 7
                // reach the operator notification screen.
                case 7:
                    fragment = new NotificationFragment();
                    mContent = fragment;
                    break;
                case 5:
                    fragment = new SettingsFragment();
                    mContent = fragment;
                    break;
            }
        } else {
            switch (menuItemPostion) {
                case 0:
                    fragment = new BookACarFragment();
                    mContent = fragment;
                    creditApiCall();
                    break;
                case 1:
                    fragment = new BookingHistoryListFragment();
                    mContent = fragment;
                    break;
                case 2:
                    fragment = new AdvanceBookingListFragment();
                    mContent = fragment;
                    break;
                case 3:
                    fragment = new FareCalculatorFragment();
                    mContent = fragment;
                    break;
                case 4:
                    fragment = new EmergencyFragment();
                    mContent = fragment;
                    break;
                case 5:
                    fragment = new ReferFriendsFragment();
                    // Refer friends also refreshes credit, as Book a car does.
                    creditApiCall();
                    mContent = fragment;
                    break;
                case 6:
                    fragment = new SupportFragment();
                    mContent = fragment;
                    break;
                case 7:
                    fragment = new NotificationFragment();
                    mContent = fragment;
                    break;
                case 8:
                    fragment = new SettingsFragment();
                    mContent = fragment;
                    break;
            }
        }

        // On session expire any one of the module, show dialog in Passenger menu activity

        if (appPreferenceManager.getSessionKey().equals("")) {
            // With an empty session key, a non-cancelable info dialog with action
            // "invalid_session" replaces the screen change. Its callback in DialogDelegate wipes
            // stored data and opens login. mContent and selectedItem have already been changed by
            // this point.
            showDialog(activity.getResources().getString(R.string.session_expired), "invalid_session", false);
        } else {
            // replace new Content fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            // After a 50 ms delay the sliding menu closes to show the new content.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 50);
        }

    }

    /**
     * Created in onCreate. setMenuTitle, getTitle, setMenuItem and
     * setPassengerMenuNotificationCount all dereference it, so they must not run before onCreate
     * reaches that point.
     */
    private PassengerMenuListFragment passengerMenuListFragment;

    private FragmentManager.OnBackStackChangedListener getListener() {
        // On every back-stack change, calls onResume directly on the fragment now in
        // content_frame. The screen revealed by a pop, or the one placed by onMenuSelected's pop,
        // thus refreshes itself.
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    Logger.debug("Back stack changed.....");
                    Fragment currFrag = manager.findFragmentById(R.id.content_frame);
                    currFrag.onResume();
                }

            }
        };

        return result;
    }

    @Override
    public void onBackPressed() {

        // The default back behaviour never runs. On Book a car, or with no content, an exit
        // confirmation tagged EXIT_MESSAGE is shown, and its callback clears the activity stack.
        // Any other screen goes back to position 0 and highlights it in the menu.
        if (mContent != null) {
            if (mContent instanceof BookACarFragment) {
                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                        activity.getResources().getString(R.string.yes),
                        activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, passengerDialogDelegate);
                commonMessageDialog.show();

            } else {
                onMenuSelected(0);
                setMenuItem(0);
            }

        } else {
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                    activity.getResources().getString(R.string.yes),
                    activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, passengerDialogDelegate);
            commonMessageDialog.show();
        }

    }

    /**
     * Handles activity result from the started activity.
     *
     * @param requestCode : Request code which is used to identifying the activity.
     * @param resultCode  : result code which is used to identifying of result
     * @param data        : passed intent which contains data from the called activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            switch (requestCode) {
                // These codes are forwarded only while BookACarFragment is the current content; if
                // another screen is showing, the result is dropped.
                case 1020:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 1121:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                // These codes switch to menu position 2 or 3 and highlight it. What opens depends
                // on the role table used by onMenuSelected.
                case 8080:
                    onMenuSelected(2);
                    setMenuItem(2);
                    break;
                case 9090:
                    onMenuSelected(3);
                    setMenuItem(3);
                    break;
                case 22222:
                    loadBookACarFragment();
                    break;
                case 4328:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 4420:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 4421:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

                case 12346:
                    // Forwarded only to the emergency screen, and only while it is the current
                    // content.
                    if (mContent instanceof EmergencyFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

                case 1234:
                    if (mContent instanceof BookACarFragment) {
                        BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                        // Passes the picked place to Book a car's fare dialog. Latitude and
                        // longitude default to 0 when missing, and the destination flag defaults
                        // to false. A RESULT_OK result is assumed to carry data.
                        bookACarFragment.setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"), data.getBooleanExtra("IS_DESTINATION", false));
                    }
                    break;

                case 1235:
                    if (mContent instanceof FareCalculatorFragment) {
                        FareCalculatorFragment bookACarFragment = (FareCalculatorFragment) mContent;
                        // The same picked-place hand-off, aimed at the fare calculator; the local
                        // variable name does not match its type.
                        bookACarFragment.setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"), data.getBooleanExtra("IS_DESTINATION", false));
                    }
                    break;
            }
        }
    }

    /**
     * Registers broadcast receivers, when activity is resumed
     **/

    @Override
    protected void onResume() {
        /* For marshmallow location permission */
        if (mContent instanceof BookACarFragment) {
            // Location permission is checked only while Book a car is showing.
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "never ask again", so a request goes out only then, unless the permission
            // dialog is open. A plain earlier denial waits for the user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int locationPermission = ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION));
                if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION));
                        if (!showRationale && !isDialogShowing) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                        }
                    }
                } else {
                    // Once the permission is granted, or on pre-23 devices where it is granted at
                    // install, Book a car is told it can use location.
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent).setLocationPermission();
                    }
                }
            } else {

                if (mContent instanceof BookACarFragment) {
                    ((BookACarFragment) mContent).setLocationPermission();
                }
            }
        }
        // The receivers are registered and the profile refreshed on every resume, before
        // super.onResume runs.
        registerBroadcastreceiversTripStatus();
        getPassengerInfo();
        super.onResume();
    }

    /**
     * Un-registers broadcast receivers, when activity is paused.
     */
    @Override
    protected void onPause() {
        // Unregisters exactly the pair registered in onResume, so no status broadcast is handled
        // while the activity is not in front.
        unregisterBroadcastReceiversTripStatus();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent instead of the one
        // that created the activity.
        setIntent(intent);
        if (mContent instanceof BookACarFragment) {
            // While Book a car shows its request progress dialog, the whole new intent is ignored,
            // so a notification tap cannot navigate away mid-request.
            ProgressDialog progressDialog = ((BookACarFragment) mContent).requestingProgressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
        }
        // Only the first true flag acts, in this order: booking history, current booking,
        // notification, payment completed. For example, an intent with both MY_BOOKING_HISTORY and
        // PAYMENT_COMPLETED only opens history. Missing keys read as false.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Booking history menu selected.
            boolean isMyBookingHistoryNotification = bundle.getBoolean("MY_BOOKING_HISTORY");
            // Home menu selected.
            boolean isCurrentBookingNotification = bundle.getBoolean("CURRENT_BOOKING");
            // Notification menu selected
            boolean isToNotication = bundle.getBoolean("IS_TO_NOTIFICATION");
            bundle.getBoolean("com.lanritro.driver.CreditUpdateBrodcast");

            // Payment completed notification
            boolean isPaymentCompleted = bundle.getBoolean("PAYMENT_COMPLETED");
            // Booking history list screen if notification opened from
            // the "My booking history" messages notification

            if (isMyBookingHistoryNotification) {
                // When history is already showing, it reloads through callBookingHistoryTask(true)
                // instead of building a new fragment.
                if (mContent instanceof BookingHistoryListFragment) {
                    ((BookingHistoryListFragment) mContent).callBookingHistoryTask(true);
                } else {
                    passengerMenuListFragment.setMenuItem(1);
                }
            } else if (isCurrentBookingNotification) {
                onMenuSelected(0);
            } else if (isToNotication) {
                // An already-showing notification screen is left as is rather than recreated.
                if (!(mContent instanceof NotificationFragment)) {
                    onMenuSelected(7);
                    setMenuItem(7);
                }
            } else if (isPaymentCompleted) {
                // Status is completed
                String paymentCompletedJson = bundle.getString("PAYMENT_COMPLETED_JSON", "");

                if (!TextUtils.isEmpty(paymentCompletedJson)) {
                    if (responseParser != null) {
                        goToRateDialogAfterPaymentCompleted(paymentCompletedJson);
                    }
                }
            }
        }
    }

    /**
     * Parses the payment completed json and shows the rate dialog.
     * @param paymentCompletedJson
     */
    private void goToRateDialogAfterPaymentCompleted(String paymentCompletedJson) {
        // Shared by onCreate, onNewIntent and PaymentCompletedBroadcastReceiver. If parsing gives
        // null, no dialog appears.
        PaymentCompletedResponseModel paymentCompletedResponseModel =
                responseParser.getPaymentCompletedResponseModel(paymentCompletedJson);

        if(paymentCompletedResponseModel != null) {
            showRateDialogAfterPaymentCompleted(paymentCompletedResponseModel);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate and unregisters the long-lived receivers. The
        // onResume pair was already removed by onPause.
        Intent intent = new Intent(this, LocationTracker.class);
        stopService(intent);
        unregisterBroadcastReceivers();
        super.onDestroy();
    }

    /**
     * Sets title of the menu item.
     *
     * @param position : menu item position which is used to identify the menu item.
     * @param title    : new title to menu item.
     */

    public void setMenuTitle(int position, String title) {
        // Delegates to the menu fragment. Positions follow the menu list, with 0 being the Book a
        // car or Current booking entry retitled by the booking receiver.
        passengerMenuListFragment.setTitle(position, title);
    }

    /**
     * To get menu item title
     *
     * @param position : menu item position
     * @return String : title of the menu item
     */
    public String getTitle(int position) {
        return passengerMenuListFragment.getTitle(position);
    }

    /**
     * Method to set selected menu position.
     *
     * @param position : menu item position which is used to identify the menu item.
     */
    public void setMenuItem(int position) {
        // Only moves the menu highlight; callers pair it with onMenuSelected to change the content
        // as well.
        passengerMenuListFragment.setMenuItem(position);
    }

    /**
     * Formats double price value to two decimals
     *
     * @param value : passed single value
     * @return : formated two decimals value in String formate.
     */
    public String formatFigureToTwoPlaces(double value) {

        Locale.getDefault();
        // US symbols with '.' as separator keep the output independent of the device locale. The
        // "00.00" pattern gives at least two integer digits and exactly two decimals: 5.5 becomes
        // "05.50", 0 becomes "00.00" and 123.456 becomes "123.46".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String stringDouble = myFormatter.format(value);
        return stringDouble;
    }

    /**
     * Common method to show dialog.
     *
     * @param message   : message to show in the dialog
     */
    private void showDialog(String message, String action, boolean cancel) {
        dismissEarlierDialog();
        // Each call builds a new CommonInfoDialog with a single OK button. The action string is
        // passed to a fresh DialogDelegate, which acts only on "invalid_session".
        commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok),
                message, action, new PassengerMenuActivity.DialogDelegate());
        commonInfoDialog.show();
        // The session-expired dialog passes false, so it cannot be dismissed without OK; trip
        // alerts pass true.
        commonInfoDialog.setCancelable(cancel);
    }

    private void dismissEarlierDialog() {
    }

    /**
     * Unlike onMenuSelected, this skips the back-stack pop and the session check and leaves
     * mContent and selectedItem unchanged. It still closes the menu after 50 ms.
     */
    public void loadFragment(Fragment fragment) {
        // replace new Content fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }

    /**
     * This is to get the credit balance.
     */
    private void creditApiCall() {
        // The Handler is bound to the main looper, so the task starts on the UI thread 5000 ms
        // later. Each call schedules its own request: opening Book a car during onCreate's wait
        // produces two credit requests.
        Handler h = new Handler(getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }, 5000);
    }

    /**
     * Handles get credit data api result.
     * <p>
     * Stores credit details and updates the credit shown in sliding menu.
     */
    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A response Gson parses to null is ignored. Otherwise the raw JSON is stored, the
            // balance is stored formatted to two decimals by CommonUtils, and the menu is
            // refreshed.
            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                Log.d("CreditsCall", "PassengerCreditApiResult: credits --> " + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                updateCredit();
            }
        }
    }

    /**
     * To show the updated credit balance on the passenger menu list.
     */
    public void updateCredit() {
        // This local userRole comes from preferences and shadows the field set from UserModel in
        // onCreate. The menu credit is refreshed only when it equals "5" and the menu fragment
        // exists.
        String userRole = appPreferenceManager.getUserRole();
        if (userRole.equalsIgnoreCase("5") && passengerMenuListFragment != null)
            passengerMenuListFragment.updateMenuCredit();
    }


    /**
     * Setting the Notification count to passengerMenuListFragment here
     */
    public void setPassengerMenuNotificationCount() {
        // Resets the menu's notification badge to zero.
        passengerMenuListFragment.setNotificationCount(0);
    }

    public void loadEmergencyFragment() {
        // Position 4 is EmergencyFragment only in the passenger table; for operator roles the same
        // position opens notifications.
        onMenuSelected(4);
        setMenuItem(4);
    }

    /**
     * Method to show advance trip message in advance trip page.
     */
    public void showAdvanceTripMessage() {
        // Shows the empty-list message only if the advance-booking list is the current content.
        if (mContent != null) {
            if (mContent instanceof AdvanceBookingListFragment) {
                AdvanceBookingListFragment advanceBookingListFragment = (AdvanceBookingListFragment) mContent;
                advanceBookingListFragment.showNoDataMessage();
            }
        }
    }

    /**
     * Handles user collect user info api result.
     * <p>
     * Stores the user details and refreshes the profile data in the menu.
     */
    private class GetPassengerProfileApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            Logger.debug("User details:" + result);
            // A null result, or one containing the HTML document header, is treated as an error
            // page and ignored.
            if (result != null && !result.contains("<!DOCTYPE html><html><head>")) {
                UserModel userModel = responseParser.getUserModel(result);
                // On parsing user details, store them and refresh the menu profile.
                if (userModel != null) {
                    if (appPreferenceManager != null) {
                        // The raw response is stored as user data before the menu re-reads its
                        // profile from it.
                        appPreferenceManager.setUserData(result);
                    }
                    if (passengerMenuListFragment != null) {
                        passengerMenuListFragment.setProfileData();
                    }
                }
            }
        }
    }

    /**
     * Calls Get user info api to get user related information.
     */
    private void getPassengerInfo() {
        // Runs on every onResume without a progress bar, so the menu profile keeps up with server
        // changes.
        ApiCallAsyncTask passengerInfoApiCallAsyncTask = AsyncTaskForRequest.getUserInfoAsyncTask(
                activity, new GetPassengerProfileApiCallResult());
        passengerInfoApiCallAsyncTask.setProgressBarVisible(false);
        passengerInfoApiCallAsyncTask.execute(passengerInfoApiCallAsyncTask);
    }

    /**
     * Calls get pending payment details for Book a car request.
     */
    public void callPendingPaymentApiTask(boolean paymentTypeAfterTourEnded, DriverLocationModel driverLocationModel) {
        // Returns early when the activity is finishing, so no progress dialog or rate dialog is
        // attached to a closing window.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity,
                new PendingPaymentApiCallResult(paymentTypeAfterTourEnded, driverLocationModel));
        pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    /**
     * Handles pending payment details api call result.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        private boolean isTourEnded;
        private DriverLocationModel driverLocationModel;

        public PendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
            this.isTourEnded = isTourEnded;
            this.driverLocationModel = driverLocationModel;
        }

        @Override
        public void apiCallResult(String result) {
            // An HTML error page shows a toast and stops; nothing is stored and no dialog opens.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(result);

                // The CC Avenue path needs both the pending-payment details and the gateway
                // details. If either is missing, only the toast is shown.
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null &&
                        pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
                    // An empty tour id, or one that trims to "-1" (for example " -1 "), means
                    // nothing is owed. The rate dialog then appears, but only when the call came
                    // from an ended trip. Any other tour id opens the pending-payment screen.
                    if (TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId()) ||
                            pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {

                        // Show Rate dialog if there is no pending payments
                        if (isTourEnded) {
                            RateDailogModel rateDailogModel = new RateDailogModel();
                            rateDailogModel.setTourId(driverLocationModel.getTourId());
                            rateDailogModel.setFirstName(driverLocationModel.getFirstName());
                            rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());
                            rateDialog = new RateDialog(activity,
                                    activity.getResources().getString(R.string.rate_popup_later),
                                    activity.getResources().getString(R.string.rate_popup_submit),
                                    activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER, passengerDialogDelegate, rateDailogModel);
                            rateDialog.show();
                            // After the rate dialog opens, the map marker or the history list is
                            // refreshed, depending on which screen is current.
                            if (mContent != null && mContent instanceof BookACarFragment) {
                                BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                                bookACarFragment.setPassengerMarker();
                            } else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
                                ((BookingHistoryListFragment) mContent).updateBookingHistoyList();
                            }
                        }
                    } else {
                        goToPendingPayment(result);
                    }
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Launches the PendingPaymentActivity with details
     *
     * @param json
     */
    private void goToPendingPayment(String json) {

        if (activity != null) {
            // Removes this activity from ApplicationController.activityStack so it is not in that
            // list when clearActivityStack runs. The pending-payment screen is then opened in its
            // place.
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }

        Bundle bundle = new Bundle();
        // The whole raw response is passed on under PENDING_PAYMENT_RESPONSE_DETAILS for the next
        // screen to parse.
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    /**
     * Handles current booking socket event.
     * <p>
     * Passes the current booking information to the book a car screen and
     * updates the first menu title with respect to the booking status.
     */
    private class PassengerCurrentBookingBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
            Logger.debug("Passenger Current booking:" + currentBookingJson);
            // Book a car gets the raw JSON even if parsing fails here. The parsed status only
            // decides the first menu title and whether the trip socket stays open.
            DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);
            if (mContent instanceof BookACarFragment) {
                ((BookACarFragment) mContent).handleTripStatusResponse(currentBookingJson, false);
            }

            if (driverLocationModel != null && driverLocationModel.getStatus() != null) {
                String status = driverLocationModel.getStatus();

                // Accepted, started and arrived-and-waiting keep the "current booking" title and
                // the socket.
                if (status.equalsIgnoreCase("accepted")
                        || status.equalsIgnoreCase("started")
                        || status.equalsIgnoreCase("arrived & waiting")) {
                    setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
                    isToStartTimerForDriverLocation = false;
                } else if (status.equalsIgnoreCase("ended")) {
                    setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    isToStartTimerForDriverLocation = false;
                    SocketHelper.getInstance(activity).dissconnectSocket();
                } else if (status.equalsIgnoreCase("cancelled by passenger")
                        || status.equalsIgnoreCase("pending")
                        || status.equalsIgnoreCase("new")) {
                    // Pending and new also show "current booking" but leave the socket and the
                    // timer flag untouched. "Cancelled by passenger" goes back to Book a car and
                    // disconnects.
                    if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("new")) {
                        setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
                    } else {
                        setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                        isToStartTimerForDriverLocation = false;
                        SocketHelper.getInstance(activity).dissconnectSocket();
                    }
                } else {
                    // Any status not listed, ended included, resets the title and disconnects. A
                    // JSON that gives no model or status also does this, without touching the
                    // timer flag.
                    setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    isToStartTimerForDriverLocation = false;
                    SocketHelper.getInstance(activity).dissconnectSocket();
                }
            } else {
                setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                SocketHelper.getInstance(activity).dissconnectSocket();
            }
        }
    }

    /**
     * @Description : TripStatus checking
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each trip stage shows its dialog once, using ApplicationController flags that later
            // stages reset. For example, a second "accepted" broadcast does nothing, because
            // IS_JOB_ACCEPTED is already true.
            currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
            DriverLocationModel driverLocationModel = responseParser
                    .getDriverLocationModel(currentBookingJson);
            if (driverLocationModel != null && driverLocationModel.getStatus() != null) {
                String status = driverLocationModel.getStatus();
                Logger.debug("in end trip" + status);
                dismissEarlierDialog();
                if (status.equalsIgnoreCase("accepted")) {
                    ApplicationController.IS_JOB_STARTED = false;
                    if (!ApplicationController.IS_JOB_ACCEPTED) {
                        // On Book a car the screen refreshes itself through
                        // callRequestStatusApi(true). On any other screen a message dialog tagged
                        // TRIP_STARTED appears, and its callback returns to Book a car.
                        if (mContent instanceof BookACarFragment) {
                            ((BookACarFragment) mContent).callRequestStatusApi(true);
                        } else {
                            commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                                    activity.getResources().getString(R.string.yes),
                                    activity.getResources().getString(R.string.passenger_trip_acknowledge_msg), TRIP_STARTED, passengerDialogDelegate);
                            commonMessageDialog.show();
                        }
                        ApplicationController.IS_JOB_ACCEPTED = true;
                    }
                } else if (status.equalsIgnoreCase("arrived & waiting")) {
                    if (!ApplicationController.IS_JOB_WAITING) {
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        if (!ApplicationController.IS_JOB_WAITING) {
                            // String.format fills the resource's format placeholder with the
                            // stored first name. The alert is cancelable and carries an empty
                            // action, so dismissing it has no side effect.
                            String message = String.format(activity
                                            .getResources().getString(
                                                    R.string.arrived_waiting_msg),
                                    appPreferenceManager.getFirstName());
                            showDialog(message, "", true);
                            ApplicationController.IS_JOB_WAITING = true;
                            ApplicationController.IS_WAITING_ALERT_SHOWED = true;
                        }
                    }
                } else if (status.equalsIgnoreCase("started")) {
                    // Clearing the waiting flag lets a later "arrived & waiting" alert show again.
                    // The history list refreshes on every "started" broadcast, not only the first.
                    ApplicationController.IS_JOB_WAITING = false;
                    if (!ApplicationController.IS_JOB_STARTED) {
                        commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                                activity.getResources().getString(R.string.yes),
                                activity.getResources().getString(R.string.passenger_trip_started_msg), TRIP_STARTED, passengerDialogDelegate);
                        commonMessageDialog.show();
                        ApplicationController.IS_JOB_STARTED = true;
                    }

                    if (mContent instanceof BookingHistoryListFragment) {
                        ((BookingHistoryListFragment) mContent).updateBookingHistoyList();
                    }
                } else if (status.equalsIgnoreCase("ended")) {
                    // Acts only after a "started" was seen, and clears the flag at once, so a
                    // repeated or out-of-order "ended" does nothing. Payment type 2 goes to the
                    // provider's pending-payment check; if neither provider matches, nothing
                    // follows. Other types show the rate dialog directly.
                    if (ApplicationController.IS_JOB_STARTED) {
                        ApplicationController.IS_JOB_STARTED = false;
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        int paymentType = driverLocationModel.getPaymentType();
                        if (paymentType == 2) {
                            if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                                callPendingPaymentApiTask(true, driverLocationModel);
                            } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                                callMobileMoneyPendingPaymentApiTask(true, driverLocationModel);
                            }
                        } else {
                            showRateDialog(driverLocationModel);
                        }
                    }
                } else if (status.equalsIgnoreCase("cancelled by driver")) {
                    // All three stage flags are reset, so a new trip starts its dialog sequence
                    // fresh. The DRIVER_CANCEL callback then opens booking history.
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;

                    if (mContent != null && mContent instanceof BookACarFragment) {
                        BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                        bookACarFragment.resetAllViews();
                        bookACarFragment.setPassengerMarker();
                    }

                    commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                            activity.getResources().getString(R.string.yes),
                            activity.getResources().getString(R.string.passenger_trip_cancelled_by_driver_msg), DRIVER_CANCEL, passengerDialogDelegate);
                    commonMessageDialog.show();

                } else if (status.equalsIgnoreCase("passenger unavailable")) {
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;

                    // The flags are reset on every screen, but the request is cancelled, the map
                    // reset, the alert shown and the credit refreshed only while Book a car is
                    // current.
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent).cancelRequestingDialogAndApi();
                        ((BookACarFragment) mContent).resetAllViews();
                        ((BookACarFragment) mContent).setPassengerMarker();
                        showDialog(activity.getResources()
                                .getString(R.string.passenger_unavailable_socket_alert), "", true);

                        creditApiCall();
                    }
                }
            }
        }
    }

    /**
     * Handles call backs from the passenger dialogs.
     */
    public class PassengerDialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String communicationString) {

            // TRIP_STARTED and PAYMENT_COMPLETED both return to Book a car unless it is already
            // showing.
            if (communicationString.equalsIgnoreCase(TRIP_STARTED)) {
                if (mContent != null && !(mContent instanceof BookACarFragment)) {
                    onMenuSelected(0);
                    setMenuItem(0);
                }
            } else if (communicationString.equalsIgnoreCase(RATE_DRIVER)) {
                String tourId = "";
                // The tour id comes from Book a car's own field when it is current. Otherwise it
                // comes from the stored tour id, falling back to
                // ApplicationController.CURRENT_TOUR_ID when that is empty.
                if (mContent instanceof BookACarFragment) {
                    BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                    tourId = bookACarFragment.tourId;
                } else {
                    tourId = appPreferenceManager.getTourId();
                    if (TextUtils.isEmpty(tourId)) {
                        tourId = ApplicationController.CURRENT_TOUR_ID;
                    }
                }
                Logger.debug("Tour id :" + tourId);
                Bundle bundle = new Bundle();
                bundle.putString("tourId", tourId);
                // The chosen tour id goes to the invoice screen under the key "tourId".
                goToActivity(activity, BookingHistoryInvoiceActivity.class, bundle);

            } else if (communicationString.equalsIgnoreCase(DRIVER_CANCEL)) {
                onMenuSelected(1);
            } else if (communicationString.equalsIgnoreCase(EXIT_MESSAGE)) {
                clearActivityStack();
            } else if (communicationString.equalsIgnoreCase(PAYMENT_COMPLETED)) {
                if (mContent != null && !(mContent instanceof BookACarFragment)) {
                    onMenuSelected(0);
                    setMenuItem(0);
                }
            }
        }
    }

    /**
     * Slides side orientation view and shows/hides side panel.
     */
    private class SlidingViewOpenListener implements SlidingMenu.OnOpenListener {

        @Override
        public void onOpen() {

        }
    }

    /**
     * @Description:   updateCredit broadcastReceiver
     */

    private class UpdateCreditBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the menu credit from the balance PassengerCreditApiResult last stored; no
            // new request is made.
            updateCredit();
        }
    }

    /**
     * A payment completed while this screen is open shows the same rate dialog as the notification's tap.
     */
    private class PaymentCompletedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onResume and onPause, so a payment completed while another
            // screen is in front is handled through the notification intent instead.
            goToRateDialogAfterPaymentCompleted(intent.getStringExtra(AppConstants.PAYMENT_COMPLETED_JSON));
        }
    }

    /**
     * @Description : call the bookingCarFragment
     */
    public void loadBookACarFragment() {
        onMenuSelected(0);
        setMenuItem(0);
    }

    /**
     * When driver closes the trip, passenger rate dialog will appear.
     */
    public void showRateDialog(DriverLocationModel driverLocationModel) {
        // Schedules a credit refresh 5 seconds out, resets the Book a car map and refreshes the
        // history list, whichever is current. It then rates the driver named in the booking
        // update.
        creditApiCall();
        if (mContent instanceof BookACarFragment) {
            BookACarFragment bookACarFragment = (BookACarFragment) mContent;
            bookACarFragment.resetAllViews();
            bookACarFragment.setPassengerMarker();
        }

        if (mContent instanceof BookingHistoryListFragment) {
            ((BookingHistoryListFragment) mContent).updateBookingHistoyList();
        }
        RateDailogModel rateDailogModel = new RateDailogModel();

        rateDailogModel.setTourId(driverLocationModel.getTourId());
        rateDailogModel.setFirstName(driverLocationModel.getFirstName());
        rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());

        // A local dialog tagged RATE_DRIVER, so its callback opens the invoice screen for the
        // tour.
        RateDialog rateDialog = new RateDialog(activity,
                activity.getResources().getString(R.string.rate_popup_later),
                activity.getResources().getString(R.string.rate_popup_submit),
                activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER, passengerDialogDelegate,rateDailogModel);
        rateDialog.show();
    }


    /**
     * Passes the updated favourite location to the favourite locations screen.
     *
     * @param favouriteLocationModel
     * @param position
     */
    public void updateDeleteLocation(AddLocationModel favouriteLocationModel, int position) {

        // Forwards the changed location only while the favourite-locations screen is the current
        // content.
        if (mContent instanceof FavouriteLocationsFragment) {
            FavouriteLocationsFragment favouriteLocationsFragment = (FavouriteLocationsFragment) mContent;
            favouriteLocationsFragment.updateLocation(favouriteLocationModel, position);
        }
    }

    /**
     * Calls get pending payment details for Book a car request.
     */
    public void callMobileMoneyPendingPaymentApiTask(boolean paymentTypeAfterTourEnded,
                                                     DriverLocationModel driverLocationModel) {
        // The mobile money counterpart of callPendingPaymentApiTask, with the same guard against a
        // finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity,
                new MobileMoneyPendingPaymentApiCallResult(paymentTypeAfterTourEnded, driverLocationModel));
        pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    /**
     * Handles pending payment details api call result.
     */
    private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        private boolean isTourEnded;
        private DriverLocationModel driverLocationModel;

        public MobileMoneyPendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
            this.isTourEnded = isTourEnded;
            this.driverLocationModel = driverLocationModel;
        }

        @Override
        public void apiCallResult(String result) {
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            } else {
                MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel =
                        responseParser.getMobileMoneyPendingPaymentResponseModel(result);

                // Unlike the CC Avenue path, only the pending-payment details are required here;
                // no gateway details are checked.
                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                    // The same no-debt rule as the CC Avenue path: an empty tour id or "-1" means
                    // nothing is owed. Any other id opens the mobile money payment screen.
                    if (TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId()) ||
                            pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {

                        // Show Rate dialog if there is no pending payments
                        if (isTourEnded) {
                            RateDailogModel rateDailogModel = new RateDailogModel();
                            rateDailogModel.setTourId(driverLocationModel.getTourId());
                            rateDailogModel.setFirstName(driverLocationModel.getFirstName());
                            rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());
                            rateDialog = new RateDialog(activity,
                                    activity.getResources().getString(R.string.rate_popup_later),
                                    activity.getResources().getString(R.string.rate_popup_submit),
                                    activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER, passengerDialogDelegate, rateDailogModel);
                            rateDialog.show();
                            if (mContent != null && mContent instanceof BookACarFragment) {
                                BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                                bookACarFragment.setPassengerMarker();
                            } else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
                                ((BookingHistoryListFragment) mContent).updateBookingHistoyList();
                            }
                        }
                    } else {
                        goToMobileMoneyPendingPayment(result);
                    }
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Launches the MobileMoneyPendingPaymentActivity with details
     *
     * @param json
     */
    private void goToMobileMoneyPendingPayment(String json) {

        if (activity != null) {
            // Takes this activity out of the stack list before clearing it, then opens the mobile
            // money screen with the raw JSON.
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }

        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
        switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);
    }

    /**
     * Permission callback.
     *
     * @param requestCode  : request code
     * @param permissions  : array of permissions
     * @param grantResults : grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case follows one pattern. A grant resumes the action that needed the permission. A
        // denial with rationale true is a plain denial, and the request is repeated at once.
        // Rationale false means "never ask again", and the settings dialog is shown. The inner
        // rationale check repeats the same query.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CALL:
                // A call grant is used only if Book a car is current, which then dials the driver.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent).callDriverNumber();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (showRationale) {
                            // user denied without "never ask again", request again
                            permissionUtil.checkSelfPermission(activity,
                                    permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
                        } else {
                            // user checked "never ask again", direct to the app settings
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean showRationale1 = shouldShowRequestPermissionRationale(permissions[0]);
                                if (!showRationale1) {
                                    showPermissionDialog(activity.getResources().getString(R.string.call_permission));
                                }
                            }
                        }
                    }
                }
                break;

            case PERMISSION_REQUEST_PHONE_STATE:
                // A granted phone-state permission starts the device registration that onCreate
                // deferred.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerDeviceToAppServer.startRegisteringDevice();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (showRationale) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean showRationale1 = shouldShowRequestPermissionRationale(permissions[0]);
                                if (!showRationale1) {
                                    showPermissionDialog(activity.getResources().getString(R.string.phone_permission));
                                }
                            }
                        }
                    }
                }
                break;

            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                // grantResults can be empty when the request is interrupted, and this case then
                // does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (mContent instanceof BookACarFragment) {
                            ((BookACarFragment) mContent).setLocationPermission();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                            if (showRationale) {
                                permissionUtil.checkSelfPermission(activity,
                                        permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    boolean showRationale1 = shouldShowRequestPermissionRationale(permissions[0]);
                                    if (!showRationale1) {
                                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case PERMISSION_REQUEST_READ_CONTACTS:
                // A contacts grant is passed to the emergency screen, if it is current.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mContent instanceof EmergencyFragment) {
                        ((EmergencyFragment) mContent).setContactPermission();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (showRationale) {
                            permissionUtil.checkSelfPermission(activity,
                                    permissionUtil.getPermissionName(PERMISSION_REQUEST_READ_CONTACTS), PERMISSION_REQUEST_READ_CONTACTS);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean showRationale1 = shouldShowRequestPermissionRationale(permissions[0]);
                                if (!showRationale1) {
                                    showPermissionDialog(activity.getResources().getString(R.string.contacts_permission));
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Showing common permission dialog when user set permission denied for any of the permission like location, contacts etc.
     */
    private void showPermissionDialog(String permission) {
        // A new dialog is built on each call, so the isShowing check passes right after
        // construction. Setting isDialogShowing stops onResume from requesting location while the
        // dialog is open.
        permissionDialog = new PermissionDialog(activity, permission, new AllowClickListener(),
                new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            isDialogShowing = true;
        }
    }

    /**
     * Go to application settings for providing location or other permissions.
     */
    private void goToSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI opens this app's details page. NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep the settings page out of the back stack and recents, and onResume checks location
        // again when the user returns.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * On click of this listener dismisses the permission dialog and closes the app.
     */
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so declining the permission closes the app's screens.
                finishAffinity();
            }
        }
    }

    /**
     * On click of this listener navigates user to app settings for providing permission.
     */
    private class AllowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Clears the flag before leaving for settings, so the location check in the next
                // onResume can run again.
                isDialogShowing = false;
                goToSettings();
            }
        }
    }

    public void showRateDialogAfterPaymentCompleted(PaymentCompletedResponseModel paymentCompletedResponseModel) {
        RateDailogModel rateDailogModel = new RateDailogModel();
        // Takes the tour id, driver name and photo from the payment response rather than from a
        // booking update.
        rateDailogModel.setTourId(paymentCompletedResponseModel.getTourId());
        rateDailogModel.setFirstName(paymentCompletedResponseModel.getDriverName());
        rateDailogModel.setdPhotoUrl(paymentCompletedResponseModel.getDriverPhotoUrl());
        // Tagged PAYMENT_COMPLETED, so its callback returns to Book a car rather than opening the
        // invoice screen as RATE_DRIVER does.
        RateDialog rateDialog = new RateDialog(activity,
                activity.getResources().getString(R.string.rate_popup_later),
                activity.getResources().getString(R.string.rate_popup_submit),
                activity.getResources().getString(R.string.passenger_trip_ended_msg), PAYMENT_COMPLETED, passengerDialogDelegate, rateDailogModel);
        rateDialog.show();
    }

}

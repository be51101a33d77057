/*
 * Runs the driver's main screen: a sliding side menu and a content frame whose fragment is swapped
 * by menu index, with onMenuSelected as the central switch. onCreate first asks for phone-state
 * permission on Android M and later before registering the device. It also connects the socket,
 * starts the badge service and, when the driver is on duty, the location service. It then picks
 * the first content fragment from saved state, the global share-ride flag or notification extras.
 * The fields mContent and selectedItem are shared state: notifications (onNewIntent), broadcast
 * receivers, back presses, onResume and permission results read them to decide which fragment to
 * show or call into. Receivers are registered on each resume and released in onDestroy, and the
 * yes/no job dialogs are kept in fields so a new broadcast does not stack a second one.
 */
package com.lanritro.driver;

import android.app.Activity;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.ShareRidesNewJobDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.fcm.RegisterDeviceToAppServer;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.SettingsFragment;
import com.lanritro.fragment.SupportFragment;
import com.lanritro.fragment.driver.AdvanceJobListFragment;
import com.lanritro.fragment.driver.CurrentJobsFragment;
import com.lanritro.fragment.driver.DashboardSummaryFragment;
import com.lanritro.fragment.driver.DriverMenuListFragment;
import com.lanritro.fragment.driver.JobHistoryListFragment;
import com.lanritro.fragment.driver.ShareRidesJobsFragment;
import com.lanritro.fragment.driver.ShareRidesListFragment;
import com.lanritro.lib.SlidingMenu;
import com.lanritro.listeners.MenuSelectedListener;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;

/**
 * The menu fragment reports taps through MenuSelectedListener, and runtime permission answers
 * arrive through the ActivityCompat callback.
 */
public class DriverMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants, ActivityCompat.OnRequestPermissionsResultCallback
{

    public boolean notificationIntent;

    /**
     * Both fields hold this same instance; activity is the context used for dialogs, resources and
     * receivers.
     */
    private Activity activity;
    /**
     * Reference to the current Fragment attached to the Activity
     */
    private Fragment mContent;

    private ShareRidesNewJobDialog shareRidesNewJobDialog;

    private TextView txtUserName;

    private DriverMenuActivity driverMenuActivity;

    private ImageView imgMenuLogo, imgDriverImg, imgDriverImgHollow;

    // Key used to mark the exit message dialog
    private String EXIT_MESSAGE = "EXIT_MESSAGE";

    /**
     * {@link DriverMenuListFragment Reference} used to set the selected item in {@link DriverMenuListFragment}
     */
    private DriverMenuListFragment driverMenuListFragment;
    /**
     * Kept so the unregister methods can release the exact instances that were registered.
     */
    private AdvanceJobRequestBroadcastReceiver advanceJobRequestBroadcastReceiver;
    private ShareRidesBroadcastReceiver shareRidesBroadcastReceiver;

    /**
     * Null means no such dialog is open. The advance-job receiver checks for null so a second
     * broadcast does not open a second dialog.
     */
    private TwoButtonActionDialog advanceJobRequestActionDialog;
    private TwoButtonActionDialog shareRidesJobRequestActionDialog;
    private DialogCommunicationDelegate dialogCommunicationDelegate;

    /**
     * Request codes passed to PermissionUtil, both to look up the permission name and to tag the
     * request, and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_PHONE_STATE = 106;
    public static final int PERMISSION_REQUEST_CALL = 108;
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

    /**
     * Index of the menu entry whose fragment was last chosen through onMenuSelected. It starts at
     * 0 because nothing assigns it before the menu fragment is built in onCreate.
     */
    private int selectedItem;

    private PermissionDialog permissionDialog;
    private PermissionUtil permissionUtil;

    /**
     * Set by a new-job notification that arrives while the current-jobs screen is not shown. The
     * JSON is parsed and handed over by case 0 of onMenuSelected, which then clears the flag.
     */
    private boolean isFromNewJob;
    private String tourDetailJson;
    /**
     * True while the go-to-settings permission dialog is up. onResume reads it so it does not fire
     * a system location request on top of that dialog.
     */
    private boolean isDialogShowing = false;
    /**
     * Set when a share-ride notification has just rebuilt the share-rides screen in onNewIntent.
     * The next onResume sees it, skips a second rebuild and clears it.
     */
    private boolean isNewJobNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate comes first so the sliding-menu base class is set up before
        // setContentView and getSlidingMenu are used below.
        super.onCreate(savedInstanceState);


        /**
         * Reference to the driverMenuActivity activity
         */
        activity = this;
        driverMenuActivity = this;

        permissionUtil = new PermissionUtil();
        // From Android M on, phone-state permission is granted at run time. If it is missing,
        // registration waits until onRequestPermissionsResult reports a grant. Below M,
        // permissions come with installation, so registration runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE)) != PackageManager.PERMISSION_GRANTED)
            {
                //permission is denied
                permissionUtil.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);
            } else
            {
                registerDeviceToServer();
            }
        } else
        {
            registerDeviceToServer();
        }
        // The socket and the badge service start whatever the permission outcome is.
        connectSocket();
        startBadgeCountService();

        dialogCommunicationDelegate = new DialogCommunicationDelegate();

        // The menu fragment is built with selectedItem, which is still 0 at this point.
        driverMenuListFragment = new DriverMenuListFragment(this, selectedItem);

        //start location service if driver is on duty
        if (appPreferenceManager.getDriverOnDutyStatus())
        {
            startLocationService();
        }

        /**
         * FragmentManager on BackStackChangedListener add listener
         *
         */
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        /**
         * setContentView which inflate the given layout into Activity
         */
        setContentView(R.layout.activity_menu);

        // The layout decides the menu mode. Without a menu_frame view in the content layout, the
        // menu layout is placed behind and sliding is enabled. With one, an empty view goes behind
        // and sliding and touch are turned off.
        if (findViewById(R.id.menu_frame) == null)
        {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else
        {
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
        /**
         * Setting up content of the Activity
         */
        if (savedInstanceState != null)
        {
            // Reads back a fragment stored under the key "mContent". onSaveInstanceState below
            // writes nothing to the bundle.
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null)
        {
            // The default screen follows the global share-ride flag: the share-rides jobs screen
            // while a share-ride tour is in progress, otherwise current jobs.
            if (ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS)
            {
                mContent = new ShareRidesJobsFragment();
            } else
            {
                mContent = new CurrentJobsFragment();
            }

        }

        // Each notification extra is reset to false on the intent after it is read, so a later
        // look at the same intent does not act on it twice. The 500 ms delay runs setMenuItem(5)
        // after the fragment transactions committed at the end of this method.
        if (getIntent() != null && getIntent().getBooleanExtra("IS_TO_NOTIFICATION", false))
        {
            getIntent().putExtra("IS_TO_NOTIFICATION", false);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    driverMenuListFragment.setMenuItem(5);
                }
            }, 500);
        }

        // A ride-later notification selects index 3, the advance job list in onMenuSelected, with
        // the same delay.
        if (getIntent() != null && getIntent().getBooleanExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false))
        {
            getIntent().putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    driverMenuListFragment.setMenuItem(3);
                }
            }, 500);
        }

        // These two checks replace the default fragment directly. The share-rides check comes
        // last, so if both extras were true the share-rides screen wins.
        if (getIntent() != null && getIntent().getBooleanExtra("NEW_JOB_NOTIFICATION", false))
        {
            mContent = new CurrentJobsFragment();
            getIntent().putExtra("NEW_JOB_NOTIFICATION", false);
        }

        if (getIntent() != null && getIntent().getBooleanExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", false))
        {
            mContent = new ShareRidesJobsFragment();
            getIntent().putExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", false);
        }

        /**
         * replace the tab content with fragment
         */
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, driverMenuListFragment).commit();

        // The menu look is configured after setBehindContentView has given the sliding menu its
        // behind view.
        setSlidingMenu();

        setStatusBar();
    }

    /**
     * To start Location Service. to track user location.
     */
    private void startLocationService()
    {
        // Uses the application context. The same service class is stopped again in onDestroy.
        Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
        startService(intent);
    }

    /**
     * Method to register device to app server.
     */
    private void registerDeviceToServer()
    {
        // Built on the application context rather than the activity, so the registration work
        // holds no reference to this screen.
        RegisterDeviceToAppServer registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
        registerDeviceToAppServer.startRegisteringDevice();
    }

    private void connectSocket()
    {
        // Takes the shared SocketHelper instance for the application context and initialises it.
        SocketHelper socketHelper = SocketHelper.getInstance(getApplicationContext());
        socketHelper.initSocketHelper();
    }

    private void startBadgeCountService()
    {
        // Started on every onCreate; no matching stopService call appears in this class.
        Intent intentBadge = new Intent(activity, BadgeCountService.class);
        startService(intentBadge);
    }

    /**
     * Applies fixed appearance values to the sliding menu: offset and shadow width from dimension
     * resources, a shadow drawable, a behind scroll scale of 0.7 and a fade degree of 0.5 with
     * fading on.
     */
    private void setSlidingMenu()
    {
        /**
         * Get instance of getSlidingMenu
         */
        SlidingMenu slidingMenu = getSlidingMenu();

        /**
         * Set menu behind offset
         */
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        /**
         * Set offset shadow width
         */
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);

        /**
         * Set menu shadow drawable
         */
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        /**
         * Set scroll scale
         */
        slidingMenu.setBehindScrollScale(0.7f);

        /**
         * Set fade degree and enable fading
         */
        slidingMenu.setFadeDegree(0.5f);
        slidingMenu.setFadeEnabled(true);
    }

    /**
     * Left empty and without a super call, so neither this class nor the base activity adds
     * anything to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * The same index and a new index take separate paths. For the same index, a fresh instance
     * replaces four screen types (current jobs, share-rides jobs, advance list, share-rides list);
     * the other screens are kept as they are, and the menu closes either way. For a new index,
     * selectedItem is updated, the back stack is popped and index 0 to 7 is mapped to a fragment,
     * e.g. i=3 from 0 gives a new AdvanceJobListFragment.
     */
    @Override
    public void onMenuSelected(int i)
    {
        if (i == selectedItem)
        {
            // The four checks are separate ifs, but mContent has one runtime type, so at most one
            // of them replaces the fragment.
            if (mContent instanceof CurrentJobsFragment)
            {
                Fragment fragment = new CurrentJobsFragment();
                mContent = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            if (mContent instanceof ShareRidesJobsFragment)
            {
                Fragment fragment = new ShareRidesJobsFragment();
                mContent = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            if (mContent instanceof AdvanceJobListFragment)
            {
                Fragment fragment = new AdvanceJobListFragment();
                mContent = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            if (mContent instanceof ShareRidesListFragment)
            {
                Fragment fragment = new ShareRidesListFragment();
                mContent = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            Logger.debug("Already selected menu");
            // The 50 ms delay lets the replace transaction be queued before the menu slides
            // closed.
            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    getSlidingMenu().showContent();

                }
            }, 50);
            return;
        } else
        {
            {
                //Pop the back stack immediately
                selectedItem = i;
                Fragment fragment = null;
                // Pops the top back-stack entry synchronously before the new fragment replaces the
                // content. Any fragment pushed on top of the current screen is removed first.
                getSupportFragmentManager().popBackStackImmediate();
                switch (i)
                {
                    case 0:
                        // Index 0 follows the same global flag as onCreate, so the "current jobs"
                        // menu entry can open either jobs screen.
                        if (ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS)
                        {
                            fragment = new ShareRidesJobsFragment();
                            mContent = fragment;
                        } else
                        {
                            fragment = new CurrentJobsFragment();
                            mContent = fragment;
                            // A new-job notification that arrived while another screen was shown
                            // left its tour JSON here. Gson parses it into a TourDetailModel for
                            // the new fragment. Clearing the flag means only this one navigation
                            // uses that JSON.
                            if (isFromNewJob)
                            {
                                TourDetailModel tourDetailModel = new Gson().fromJson(tourDetailJson, TourDetailModel.class);
                                ((CurrentJobsFragment) mContent).tourDetailModel = tourDetailModel;
                                ((CurrentJobsFragment) mContent).isFromNewJob = isFromNewJob;
                                isFromNewJob = false;
                            }
                        }

                        break;
                    case 1:
                        fragment = new DashboardSummaryFragment();
                        mContent = fragment;
                        break;
                    case 2:
                        fragment = new JobHistoryListFragment();
                        mContent = fragment;
                        break;
                    case 3:
                        fragment = new AdvanceJobListFragment();
                        mContent = fragment;
                        break;
                    case 4:
                        fragment = new ShareRidesListFragment();
                        mContent = fragment;
                        break;
                    case 5:
                        fragment = new NotificationFragment();
                        mContent = fragment;
                        break;

                    case 6:
                        fragment = new SupportFragment();
                        mContent = fragment;
                        break;
                    case 7:
                        fragment = new SettingsFragment();
                        mContent = fragment;
                        break;
                }
                // With an empty stored session key, no fragment is committed and the
                // session-expired dialog is shown instead. Its OK path is handled by
                // DialogDelegate.
                if (appPreferenceManager.getSessionKey().equals(""))
                {
                    showDialog(activity.getResources().getString(R.string.session_expired));
                } else
                {
                    // fragment stays null for an index outside 0 to 7, and then nothing is
                    // replaced, but the menu still closes.
                    if (getSupportFragmentManager() != null && fragment != null)
                    {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                    }
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            getSlidingMenu().showContent();

                        }
                    }, 50);
                }
            }
        }
    }

    /**
     * The tag "invalid_session" is the message DialogDelegate matches to clear stored data and
     * open the login screen.
     */
    private void showDialog(String message)
    {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "invalid_session", new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Handles BackstackChanged Listener
     *
     * @return a listener
     */
    private FragmentManager.OnBackStackChangedListener getListener()
    {
        // The listener looks up the fragment currently in content_frame and calls its onResume
        // directly, so that screen reruns its resume logic after a pop or push.
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
        {

            @Override
            public void onBackStackChanged()
            {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null)
                {
                    Logger.debug("Back stack changed.....");
                    Fragment currFrag = manager.findFragmentById(R.id.content_frame);
                    currFrag.onResume();
                }
            }
        };

        return result;
    }

    /**
     * Only moves the highlight in the menu fragment. Callers that also need the screen changed
     * call onMenuSelected as well.
     */
    public void setMenuItem(int position)
    {
        driverMenuListFragment.setMenuItem(position);
    }

    /**
     * On either jobs screen, or when no content is set, back asks for exit confirmation tagged
     * EXIT_MESSAGE, which DialogCommunicationDelegate handles. On any other screen back goes to
     * menu index 0 instead of leaving.
     */
    @Override
    public void onBackPressed()
    {
        if (mContent != null)
        {
            if ((mContent instanceof CurrentJobsFragment) || (mContent instanceof ShareRidesJobsFragment))

            {
                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, dialogCommunicationDelegate);
                commonMessageDialog.show();
            } else
            {
                onMenuSelected(0);
                setMenuItem(0);
            }
        } else
        {
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        // The activity removes itself, calls clearActivityStack, then adds itself again, so it is
        // still in ApplicationController.activityStack afterwards.
        ApplicationController.activityStack.remove(this);
        clearActivityStack();
        ApplicationController.activityStack.add(this);
        // Resets the global new-job notification flag each time this screen comes to the front.
        ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = false;
        if (activity != null)
        {
            // Both receivers are registered on every resume. Each register method first
            // unregisters the instance it registered before, so a repeated resume does not leave
            // duplicates.
            registerBroadcastreceiversTripStatus();
            registerShareRidesBroadcast();

        }

        // Location handling depends on the version and the grant. On M and later without the
        // grant, a request is made only when no rationale is due (the first ask, or after "don't
        // ask again") and the settings dialog is not up; when a rationale is due, nothing happens
        // here. With the grant, or below M, a jobs screen whose map exists is told the permission
        // is there; if its map is still null, the screen is replaced by a fresh instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED)
            {

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)))
                {
                    if (!isDialogShowing)
                    {
                        permissionUtil.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    }
                }
            } else
            {
                if (mContent instanceof CurrentJobsFragment)
                {
                    if (((CurrentJobsFragment) mContent).mapCurrentBooking != null)
                    {
                        ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
                    } else
                    {
                        goToCurrentJobFragment();
                    }

                } else if (mContent instanceof ShareRidesJobsFragment)
                {
                    // After a share-ride notification, onNewIntent has already put a fresh
                    // share-rides screen in place. This resume skips the rebuild once and clears
                    // the flag.
                    if (!isNewJobNotification)
                    {
                        if (((ShareRidesJobsFragment) mContent).mapCurrentBooking != null)
                        {
                            ((ShareRidesJobsFragment) mContent).setLocationPermissionDriver();
                        } else
                        {
                            goToShareRidesJobFragment();
                        }
                    } else
                    {
                        isNewJobNotification = false;
                    }
                }
            }
        } else
        {
            if (mContent instanceof CurrentJobsFragment)
            {
                if (((CurrentJobsFragment) mContent).mapCurrentBooking != null)
                {
                    ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
                } else
                {
                    goToCurrentJobFragment();
                }
            } else if (mContent instanceof ShareRidesJobsFragment)
            {
                if (!isNewJobNotification)
                {
                    if (((ShareRidesJobsFragment) mContent).mapCurrentBooking != null)
                    {
                        ((ShareRidesJobsFragment) mContent).setLocationPermissionDriver();
                    } else
                    {
                        goToShareRidesJobFragment();
                    }
                } else
                {
                    isNewJobNotification = false;
                }
            }
        }


        // super.onResume is called last, after receivers are registered and the content fragment
        // is set up.
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Stops any alert sound started by the job dialogs when the screen leaves the foreground.
        CommonUtils.getInstance().stopMediaPlayer();
        super.onPause();
    }

    /*
    *ON NEW INTENT
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent makes getIntent return this newest intent rather than the one that started the
        // activity.
        setIntent(intent);

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Missing keys read as false. The else-if chain acts on the first true flag in this
            // order: new job, passenger cancel, announcement, ride-later, share-ride, foreground.
            // For example, an intent with both new job and cancel set only runs the new-job
            // branch.
            boolean isNewDriverJobNotification = bundle.getBoolean("NEW_JOB_NOTIFICATION");
            boolean isCancelJobNotification = bundle.getBoolean("CANCEL_JOB_BY_PASSENGER_NOTIFICATION");
            boolean isAnnouncementNotification = bundle.getBoolean("IS_TO_NOTIFICATION");
            boolean isNewRideLaterJobNotification = bundle.getBoolean("NEW_RIDE_LATER_JOB_NOTIFICATION");
            boolean isForegroundNotification = bundle.getBoolean("IS_FOREGROUND_NOTIFICATION");
            boolean isNewShareRidesJobNotification = bundle.getBoolean("NEW_SHARE_RIDES_JOB_NOTIFICATION");

            if (isNewDriverJobNotification)
            {

                isFromNewJob = true;
                // The JSON is stored in case the current-jobs screen is not shown; case 0 of
                // onMenuSelected consumes it there.
                tourDetailJson = intent.getStringExtra("TOUR_MODEL");

                // When current jobs is already shown, the parsed model is handed straight to it
                // and the stored flag is cleared, so case 0 will not apply it again.
                if ((mContent instanceof CurrentJobsFragment))
                {
                    TourDetailModel tourDetailModel = new Gson().fromJson(intent.getStringExtra("TOUR_MODEL"), TourDetailModel.class);
                    ((CurrentJobsFragment) mContent).tourDetailModel = tourDetailModel;
                    ((CurrentJobsFragment) mContent).isFromNewJob = true;
                    isFromNewJob = false;
                } else
                {

                    driverMenuListFragment.setMenuItem(0);

                }


            } else if (isCancelJobNotification)
            {
                // A passenger cancel refreshes the history list if it is shown, otherwise it
                // highlights menu index 2, the history entry in onMenuSelected.
                if ((mContent instanceof JobHistoryListFragment))
                {
                    ((JobHistoryListFragment) mContent).callJobHistoryAsyncTask();
                } else
                {
                    driverMenuListFragment.setMenuItem(2);
                }

            } else if (isAnnouncementNotification)
            {
                // An announcement needs no action when the notifications screen is already shown.
                // Otherwise index 5 is highlighted, once directly and once through setMenuItem,
                // which calls the same method.
                if (mContent instanceof NotificationFragment)
                {
                } else
                {
                    driverMenuListFragment.setMenuItem(5);
                    setMenuItem(5);
                }

            } else if (isNewRideLaterJobNotification)
            {
                // A ride-later notification opens the advance job list through onMenuSelected(3).
                loadAdvanceBooking();
            } else if (isNewShareRidesJobNotification)
            {
                // The flag tells the onResume that follows this intent not to rebuild the
                // share-rides screen a second time.
                isNewJobNotification = true;
                goToShareRidesJobFragment();
            } else if (isForegroundNotification)
            {
                driverMenuListFragment.setMenuItem(0);
                setMenuItem(0);
            }
        }
    }

    @Override
    protected void onDestroy()
    {

        // Stops the location service started in onCreate and releases both receivers registered in
        // onResume.
        Intent intent = new Intent(this, LocationTracker.class);
        stopService(intent);
        unregisterBroadcastReceiversTripStatus();
        unregisterShareRidesBroadcast();
        CommonUtils.getInstance().stopMediaPlayer();
        super.onDestroy();
    }

    /**
     * To set the notification count on menu
     */
    public void setDriverMenuNotificationCount()
    {
        // Always passes 0 to the menu fragment, whatever the count is.
        driverMenuListFragment.setNotificationCount(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * To hide or show slide menu
     *
     * @param toEnable boolean to hide or to show
     */
    public void setMenuSlide(boolean toEnable)
    {
        // Turns swiping of the side menu on or off from other screens.
        getSlidingMenu().setSlidingEnabled(toEnable);
    }


    /**
     * -------------------------------------------------------
     * ADVANCE BOOKING CODE
     * Registers to listen trip request broadcast receiver.
     * --------------------------------------------------------
     */

    private void registerBroadcastreceiversTripStatus()
    {
        // Unregistering first means only one advance-job receiver is ever registered. The receiver
        // sits on the application context and is given BROADCAST_PERMISSION, so only senders
        // holding that permission reach it. With a null scheduler, onReceive runs on the main
        // thread.
        unregisterBroadcastReceiversTripStatus();
        advanceJobRequestBroadcastReceiver = new AdvanceJobRequestBroadcastReceiver();
        IntentFilter advanceJobBroadcastFilter = new IntentFilter("com.lanritro.driver.AdvanceBookingBroadcast");
        getApplicationContext().registerReceiver(advanceJobRequestBroadcastReceiver, advanceJobBroadcastFilter, AppConstants.BROADCAST_PERMISSION, null);
    }

    /**
     * Ignores the intent's extras. It opens the yes/no dialog only when none is open, so repeated
     * broadcasts while one dialog is showing have no effect.
     */
    private class AdvanceJobRequestBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((activity != null) && (advanceJobRequestActionDialog == null))
            {
                showAdvanceJobRequestActionDialog(false);
            }
        }
    }

    /**
     * Unregisters trip status broadcast receiver.
     */
    private void unregisterBroadcastReceiversTripStatus()
    {
        if (advanceJobRequestBroadcastReceiver != null)
            getApplicationContext().unregisterReceiver(advanceJobRequestBroadcastReceiver);

    }

    /**
     * With no dialog stored, this builds a yes/no dialog, shows it and plays the alert sound. With
     * one stored, it dismisses that dialog instead. Any exception while building or showing the
     * dialog is printed and dropped.
     */
    private void showAdvanceJobRequestActionDialog(boolean cancelable)
    {
        try
        {
            if (advanceJobRequestActionDialog == null)
            {
                advanceJobRequestActionDialog = new TwoButtonActionDialog(
                        activity, activity.getResources().getString(R.string.yes),
                        getString(R.string.no), getString(R.string.new_ride_later_dialog_notification_msg), new AcceptAdvanceJobRequestListener(), new CancelAdvanceJobRequestListener());
                advanceJobRequestActionDialog.setCancelable(cancelable);
                advanceJobRequestActionDialog.show();
                CommonUtils.getInstance().playAlert(activity);

            } else
            {
                dismissAdvanceJobRequestDialog();

            }

        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Yes silences the alert, closes the dialog and opens the advance job list at index 3.
     */
    private class AcceptAdvanceJobRequestListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CommonUtils.getInstance().stopMediaPlayer();
            dismissAdvanceJobRequestDialog();
            loadAdvanceBooking();
        }
    }

    private class CancelAdvanceJobRequestListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismissAdvanceJobRequestDialog();

        }
    }

    /**
     * The field is cleared only when the dialog is showing. Once cleared, the receiver can open a
     * new dialog for the next broadcast.
     */
    private void dismissAdvanceJobRequestDialog()
    {
        if (advanceJobRequestActionDialog != null && advanceJobRequestActionDialog.isShowing())
        {
            advanceJobRequestActionDialog.dismiss();
            advanceJobRequestActionDialog = null;
            CommonUtils.getInstance().stopMediaPlayer();
        }
    }

    /**
     * The fragment is switched first, then the menu highlight is moved to the same index 3.
     */
    private void loadAdvanceBooking()
    {
        onMenuSelected(3);
        setMenuItem(3);
    }

    /**
     * Both this method and loadCurrentJobsFragment go to index 0; they differ only in whether the
     * highlight or the fragment change comes first.
     */
    public void loadCurrentJobs()
    {
        onMenuSelected(0);
        setMenuItem(0);
    }

    /**
     * Forwards the list size only while the advance job list is the shown screen; on any other
     * screen the call does nothing.
     */
    public void showAdvanceTripMessage(int listCount)
    {
        if (mContent != null)
        {
            if ((mContent instanceof AdvanceJobListFragment))
            {
                ((AdvanceJobListFragment) mContent).showNoDataMessage(listCount);
            }

        }
    }

    /**
     * Passes the call on to the menu fragment, which holds the driver profile views.
     */
    public void setProfileData()
    {
        driverMenuListFragment.setProfileData();
    }

    public void loadCurrentJobsFragment()
    {
        setMenuItem(0);
        onMenuSelected(0);
    }


    private class SlidingViewOpenListner implements SlidingMenu.OnOpenListener
    {

        @Override
        public void onOpen()
        {
        }
    }

    private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener
    {

        @Override
        public void onAlertDialogOkButtonListener()
        {
            clearActivityStack();
        }
    }

    /**
     * Class to handle invalid session.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener
    {

        @Override
        public void onAlertDialogOkButtonListener()
        {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
            appPreferenceManager.clearAllData();

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Call back method to call when user click on the ok button of invalid session dialog
     */
    public class DialogDelegate implements CommunicationInterface
    {

        @Override
        public void setCommunication(String message)
        {
            // Matches the tag given in showDialog. It clears all stored preferences, calls
            // clearActivityStack and opens LoginActivity in a new task.
            if (message.equalsIgnoreCase("invalid_session"))
            {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                appPreferenceManager.clearAllData();
                clearActivityStack();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Call back method to call when user confirms the exit message dialog
     */
    public class DialogCommunicationDelegate implements CommunicationInterface
    {

        @Override
        public void setCommunication(String message)
        {
            // Only the EXIT_MESSAGE tag set by onBackPressed leads to clearActivityStack; any
            // other message is ignored.
            if (message.equalsIgnoreCase(EXIT_MESSAGE))
            {
                clearActivityStack();
            }
        }
    }

    /**
     * Goes to index 0, which shows the share-rides jobs screen only while the global share-ride
     * flag is set, and current jobs otherwise.
     */
    private void loadShareRidesDetailBooking()
    {
        onMenuSelected(0);
        setMenuItem(0);
    }
    /*
    ================================================================
    APP NOTIFICATION
    ================================================================
     */

    private class ShareRidesBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The extra holds the share-ride tour as JSON. It is passed on unparsed, and parsing
            // happens in showShareRidesRequestActionDialog.
            String shareRideJob = intent.getStringExtra("SHARE_RIDES_MODEL");
            if ((activity != null))
            {
                showShareRidesRequestActionDialog(false, shareRideJob);
            }
        }
    }

    /**
     * Same pattern as the advance-job receiver: unregister the previous instance, then register a
     * new one on the application context with the same broadcast permission.
     */
    private void registerShareRidesBroadcast()
    {
        unregisterShareRidesBroadcast();
        shareRidesBroadcastReceiver = new ShareRidesBroadcastReceiver();
        IntentFilter advanceJobBroadcastFilter = new IntentFilter("com.lanritro.driver.ShareRidesBookingBroadcast");
        getApplicationContext().registerReceiver(shareRidesBroadcastReceiver, advanceJobBroadcastFilter, AppConstants.BROADCAST_PERMISSION, null);
    }

    private void unregisterShareRidesBroadcast()
    {
        if (shareRidesBroadcastReceiver != null)
            getApplicationContext().unregisterReceiver(shareRidesBroadcastReceiver);

    }

    /**
     * Gson returns null for a null extra, so a broadcast without a model falls back to the generic
     * yes/no dialog, which is opened at most once at a time. A parsed model opens
     * ShareRidesNewJobDialog as a non-cancelable local dialog, one per broadcast. Malformed JSON
     * makes Gson throw; the catch block prints the error and no dialog is shown.
     */
    private void showShareRidesRequestActionDialog(boolean cancelable, String shareRidesJson)
    {
        try
        {
            ShareRideTourModel shareRideTourModel = new Gson().fromJson(shareRidesJson, ShareRideTourModel.class);

            if (shareRideTourModel != null)
            {
                ShareRidesNewJobDialog shareRidesNewJobDialog = new ShareRidesNewJobDialog(
                        activity, shareRideTourModel);
                shareRidesNewJobDialog.setCancelable(false);
                shareRidesNewJobDialog.show();

            } else if (shareRidesJobRequestActionDialog == null)
            {
                shareRidesJobRequestActionDialog = new TwoButtonActionDialog(
                        activity, activity.getResources().getString(R.string.yes),
                        getString(R.string.no), getString(R.string.new_share_rides_dialog_notification_msg), new AcceptShareRidesJobRequestListener(), new CancelShareRidesRequestListener());
                shareRidesJobRequestActionDialog.setCancelable(cancelable);
                shareRidesJobRequestActionDialog.show();
                CommonUtils.getInstance().playAlert(activity);

            } else
            {
                dismissShareRidesRequestDialog();

            }

        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Yes silences the alert, closes the dialog and loads menu index 0.
     */
    private class AcceptShareRidesJobRequestListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CommonUtils.getInstance().stopMediaPlayer();
            dismissShareRidesRequestDialog();
            loadShareRidesDetailBooking();
        }
    }

    private class CancelShareRidesRequestListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismissShareRidesRequestDialog();

        }
    }

    /**
     * Each of the two dialog fields is dismissed and cleared only when it is showing, and the
     * alert sound is stopped with it.
     */
    private void dismissShareRidesRequestDialog()
    {
        if (shareRidesJobRequestActionDialog != null && shareRidesJobRequestActionDialog.isShowing())
        {
            shareRidesJobRequestActionDialog.dismiss();
            shareRidesJobRequestActionDialog = null;
            CommonUtils.getInstance().stopMediaPlayer();
        }

        if (shareRidesNewJobDialog != null && shareRidesNewJobDialog.isShowing())
        {
            shareRidesNewJobDialog.dismiss();
            shareRidesNewJobDialog = null;
            CommonUtils.getInstance().stopMediaPlayer();
        }
    }

    /**
     * Replaces the content directly, without popping the back stack or changing selectedItem, and
     * only moves the menu highlight to 0.
     */
    public void goToShareRidesJobFragment()
    {
        Fragment fragment = new ShareRidesJobsFragment();
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        driverMenuListFragment.setMenuItem(0);
    }

    /**
     * Also used by onResume to rebuild the current-jobs screen when its map is still null.
     */
    public void goToCurrentJobFragment()
    {
        Fragment fragment = new CurrentJobsFragment();
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        driverMenuListFragment.setMenuItem(0);
    }

    /**
     * Like the other goTo methods it leaves selectedItem unchanged; the highlight moves to index
     * 4.
     */
    public void goToShareRidesListFragment()
    {
        Fragment fragment = new ShareRidesListFragment();
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        driverMenuListFragment.setMenuItem(4);
    }

    /**
     * Each request code follows the same pattern and reads only the first result. Empty results
     * mean the request was cancelled. A grant runs the pending action; a denial with a rationale
     * due asks again. A denial with no rationale due (after "don't ask again") opens the
     * PermissionDialog, which offers app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {

            /**
             * To ask for phone state permission
             */
            case PERMISSION_REQUEST_PHONE_STATE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0)
                {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    registerDeviceToServer();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) && shouldShowRequestPermissionRationale(permissions[0]))
                {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE), PERMISSION_REQUEST_PHONE_STATE);
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !shouldShowRequestPermissionRationale(permissions[0]))
                {
                    showPermissionDialog(activity.getResources().getString(R.string.phone_permission));
                }
                return;
            }

            // A granted call permission makes the current-jobs screen call the passenger; on any
            // other screen the grant causes no action.
            case PERMISSION_REQUEST_CALL:
            {
                if (grantResults.length == 0)
                {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (mContent instanceof CurrentJobsFragment)
                    {
                        ((CurrentJobsFragment) mContent).callPassengerNumber();
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) && shouldShowRequestPermissionRationale(permissions[0]))
                {
                    permissionUtil.checkSelfPermission(driverMenuActivity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !shouldShowRequestPermissionRationale(permissions[0]))
                {
                    showPermissionDialog(activity.getResources().getString(R.string.call_permission));
                }
                return;
            }

            /**
             * To ask permissions for location
             */
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
            {


                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0)
                {
                    // A granted location permission is passed to whichever jobs screen is shown.
                    // The location case is the last in the switch, so it needs no return.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        if (mContent instanceof CurrentJobsFragment)
                        {
                            ((CurrentJobsFragment) mContent).setLocationPermissionDriver();
                        } else if (mContent instanceof ShareRidesJobsFragment)
                        {
                            ((ShareRidesJobsFragment) mContent).setLocationPermissionDriver();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ) && shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                    }
                }
            }
        }
    }

    /**
     * Allow clears isDialogShowing so a later onResume may request location again, then opens app
     * settings.
     */
    private class AllowClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if ((permissionDialog != null) && permissionDialog.isShowing())
            {
                permissionDialog.dismiss();
                isDialogShowing = false;

                goToSettings();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if ((permissionDialog != null) && permissionDialog.isShowing())
            {
                permissionDialog.dismiss();
                // Cancel finishes this activity and those below it in the same task affinity, so
                // denying the permission closes the app screens.
                finishAffinity();
            }
        }
    }

    /**
     * To show permission dialog.
     *
     * @param permissionMessage String declaring permission message.
     */
    private void showPermissionDialog(String permissionMessage)
    {
        // Builds a new dialog on every call. isDialogShowing is set so onResume does not send a
        // system request while the dialog is open.
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
        if ((permissionDialog != null) && !permissionDialog.isShowing())
        {
            permissionDialog.show();
            isDialogShowing = true;
        }
    }

    /**
     * This method will redirect the user to app settings.
     */
    private void goToSettings()
    {
        // Opens the app-details settings page for this package. NEW_TASK, NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of this app's stack and the recents
        // list. Coming back triggers onResume, which checks location permission again.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }
}

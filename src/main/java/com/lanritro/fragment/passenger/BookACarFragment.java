package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lanritro.R;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.DriverOnRouteNotificationDialog;
import com.lanritro.dialogs.FareCalculatorDialog;
import com.lanritro.dialogs.NoCarNotificationDialog;
import com.lanritro.googleplacemodels.PredictionModel;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.GPSTracker;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment
        extends AbstractFragment
        implements AppConstants,OnMapReadyCallback {


    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    public static final int PERMISSION_REQUEST_CALL = 108;

    private Handler ETAHandler;
    private PassengerMenuActivity activity;
    private Animation animationSequence;
    private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch;
    private BookingStatusResponseModel bookingStatusResponseModel;
    private Button btnCallDriver;
    private Button btnCancelTrip;
    private Button btnNextShareRide;
    private Button btnRideLater;
    private Button btnRideNow;
    private Marker carActiveTripMarker;
    private String carId;
    private ArrayList<Marker> carMarkerList;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    private Double currentLatForDestScreen;
    private Double currentLatitude;
    private Double currentLngForDestScreen;
    private Double currentLongitude;
    private CardView cvLayoutDestination;
    private CardView cvLayoutPickup;
    private int defaultImageWidth;
    private Double destinationLatitude;
    private Double destinationLongitude;
    private Marker destinationMarker;
    private String destinationPlace;
    private FareCalculatorDialog dialogFareCalculator;
    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;
    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;
    private NumberFormat formatter;
    private ImageButton iBtnShareRideFareSeatOne;
    private ImageButton iBtnShareRideFareSeatTwo;
    private ImageButton iBtnShareRideWindowClose;
    private ImageButton ibtnClearTextField;
    private ImageButton ibtnDestClearTextField;
    private ImageButton ibtnMenu;
    private ImageButton ibtnRefresh;
    public ImageButton ibtnVehicle1;
    public ImageButton ibtnVehicle2;
    public ImageButton ibtnVehicle3;
    public ImageButton ibtnVehicle4;
    public ImageButton ibtnVehicle5;
    private SimpleDraweeView imgDriver;
    private ImageView imgEmergency;
    private ImageView imgPassengerIcon;
    private ImageView imgTelecallerSupportCall;
    private boolean isCurrentBooking;
    private boolean isIgnore;
    private boolean isPlaceSearch;
    private Polyline livePolyline;
    private LinearLayout lnOverlay;
    private IntentFilter locationBroadcastFilter;
    private AddressAutoCompleteAdapter mAdapter;
    private GoogleApiClient mGoogleApiClient;
    private Handler mLocationUpdateHandler;
    private Handler mSeacrhNearByCarsHandler;
    private Handler mTripExpireHandler;
    private SupportMapFragment mapFragment;
    private MapView mapView;
    private PointF mid;
    private String mode;
    private Double newLatitude;
    private Double newLongitude;
    private NoCarNotificationDialog noCarNotificationDialog;
    private float oldDist;
    private PointF oldDistPoint;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private PermissionUtil permissionUtil;
    private Marker pickupActiveTripMarker;
    private Double pickupLatitude;
    private Double pickupLongitude;
    private String pickupPlace;
    private String placeToSearch;
    private List<List<HashMap<String, String>>> polylineResult;
    private ArrayList<PredictionModel> predictionList;
    private Double receiverLat;
    private Double receiverLng;
    private IntentFilter requestProcessIntentFilter;
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    public ProgressDialog requestingProgressDialog;
    private RelativeLayout rltLayoutCarDetails;
    private RelativeLayout rltLayoutFareCalculator;
    private RelativeLayout rltLayoutFareCalculatorChild;
    private RelativeLayout rltLayoutLocation;
    private RelativeLayout rltLayoutMapOverlay;
    private RelativeLayout rltLayoutShareRides;
    private RelativeLayout rltLayoutTaxi;
    private String shareRideDoubleFare;
    private String shareRideSingleFare;
    private SlidingFragmentActivity slidingFragmentActivity;
    private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
    private IntentFilter socketStatusIntentFilter;
    private PointF start;
    public String tourId;
    private String tripStatus;
    private AutoCompleteTextView txtAddDestination;
    private AutoCompleteTextView txtAddPickup;
    private TextView txtCarColor;
    private TextView txtCarDetails;
    private TextView txtCarName;
    private TextView txtCarNo;
    private TextView txtDestinationHighlight;
    private TextView txtDriverName;
    private TextView txtETA;
    private TextView txtETAHead;
    private TextView txtInfoWindow;
    private TextView txtNoServiceAvailable;
    private TextView txtPickupHighlight;
    private TextView txtShareRideFareSeatOne;
    private TextView txtShareRideFareSeatTwo;
    private TextView txtShareRideSeatOne;
    private TextView txtShareRideSeatTwo;
    private TextView txtSurgePrice;
    private TextView txtVehicle1;
    private TextView txtVehicle2;
    private TextView txtVehicle3;
    private TextView txtVehicle4;
    private TextView txtVehicle5;
    private View view;
    private View viewSeparator;
    private boolean isSearching = true;
    private String place_id = "";
    private boolean flagWaiting = false;
    private boolean focusOnCar = true;
    // False until a first nearby car search has been started.
    private boolean canContinueSearching = false;
    private boolean isAddressLoaded = false;
    private boolean isZooming = false;
    private String DRAG = "DRAG";
    private String NONE = "NONE";
    private String ZOOM = "ZOOM";
    private boolean isRunningTrip = false;
    private boolean isTripAcceptedPathDrawn = false;
    private boolean isTripWaitingPathDrawn = false;
    private String locationJson = "";
    private int noOfSelectedSeats = 1;
    private boolean isGooglePlaceWidget = false;
    boolean isFromFavorite = false;
    boolean isFromLocationSelection = false;
    boolean isDestination = false;


    private Marker passengerMarker;
    private GoogleMap mapBookCar;
    private boolean firstTime = true;
    private float zoomLevel = 16;




    private Toast singleToast;

    private LocationBroadcastReceiver broadCastReciver;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;


    // Driver ETA value, starting at 0.
    private int ETADriver = 0;

    private String userRole;
    private PermissionDialog permissionDialog;
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars;
    private View fragmentView;





    // Both stay 0.0 until a driver position is received; the ETA runnable reads 0.0 as unknown.
    private double driverLat, driverLng;  //driver location


    // Hides the map overlay and starts the first nearby car search
    private Runnable startMapSearchRunnable = new Runnable() {
        @Override
        public void run() {
            lnOverlay.setVisibility(View.GONE);
            if (currentLatitude != null && currentLongitude != null) {
                canContinueSearching = true;
                showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
            } else if (newLatitude != null && newLongitude != null) {
                canContinueSearching = true;
                showNearbyCars(newLatitude, newLongitude, 0.0, 0.0, carId);
            }
        }
    };

    private Runnable tripExpireRunnable = new Runnable() {
        @Override
        public void run() {
            // The expire call is sent only while the requesting dialog is still showing; the
            // progress timer is cancelled either way.
            if (requestingProgressDialog != null && requestingProgressDialog.isShowing()) {
                TripExpireApi(ApplicationController.CURRENT_TOUR_ID);
            }
            cancelRequestProgressTimer();
        }
    };

    // Recalculates the driver route and reschedules itself
    private Runnable DriverETARunnable = new Runnable() {
        @Override
        public void run() {
            // A driver position of exactly 0.0 is treated as not yet received, so no route is
            // requested for it.
            if (currentLatitude != null && currentLongitude != null && driverLng != 0.0 && driverLat != 0.0) {
                calculateRoute(currentLatitude, currentLongitude, driverLat, driverLng);
            }
            // Polls every 90 seconds once a driver position is known, and every 180 seconds while
            // it is still 0.0, so the loop keeps running even before the first driver location
            // arrives.
            if (driverLat != 0.0 && driverLng != 0.0) {
                ETAHandler.postDelayed(DriverETARunnable, 90000);
            } else {
                ETAHandler.postDelayed(DriverETARunnable, 180000);
            }
        }
    };

    private Runnable searchNearByCarsRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before the booking check, so it is true even when an active booking skips the
            // search.
            canContinueSearching = true;
            try {
                // Nearby cars are searched only while there is no current booking.
                if (!isCurrentBooking) {
                    if (currentLatitude != null && currentLongitude != null) {
                        showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
                    } else if (newLatitude != null && newLongitude != null) {
                        showNearbyCars(newLatitude, newLongitude, 0.0, 0.0, carId);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private Runnable locationUpdatesRunnable = new Runnable() {
        @Override
        public void run() {
            // Any failure in updateLocation is swallowed.
            try {
                updateLocation();
            } catch (Exception e) {
            }
        }
    };


    // Each tick polls the request status without the flag set; onFinish does nothing, so polling
    // stops once the given duration runs out.
    private class RequestProgressCountDownTimer extends CountDownTimer {

        public RequestProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            callRequestStatusApi(false);
        }

        @Override
        public void onFinish() {

        }
    }

    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as disconnected, which can start the polling timer.
            boolean isConnected = intent.getBooleanExtra("SOCKET_BROADCAST_STATUS", false);
            if (isConnected) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
                startDriverLocationApiCountDownTimer();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The location receiver is registered before the activity field and view exist, so it may
        // fire while they are still unset.
        registerLocationBroadCastReceiver();
        activity = (PassengerMenuActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_book_a_car, null);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .build();
        // Defaults to the first vehicle type, matching the vehicle button selected below.
        carId = "1";
        permissionUtil = new PermissionUtil();
        initView(view);
        // Ride Now starts disabled until something else enables it.
        disableRideNowButton();
        mTripExpireHandler = new Handler();
        mSeacrhNearByCarsHandler = new Handler();
        mLocationUpdateHandler = new Handler();
        ibtnVehicle1.setSelected(true);
        registerBroadcastReceiver();
        registerBroadcastreceiversTripStatus();
        bookingStatusResponseModel = new BookingStatusResponseModel();
        // Low credit flags are reset on every view creation, before the credit call below.
        appPreferenceManager = new AppPreferenceManager(activity);
        appPreferenceManager.setLowCreditStatus(false);
        appPreferenceManager.setIsLowCreditUpdate(false);
        userRole = appPreferenceManager.getUserRole();
        ETAHandler = new Handler();
        // The first nearby car search is delayed 2 seconds so a location has time to arrive before
        // the overlay is removed.
        new Handler().postDelayed(startMapSearchRunnable, 2000);
        creditApiCall();
        setVehicleCarText();
        sendLocationUpdatesToServer();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects and disconnects with onStart and onStop so the Places client is live only while
        // the fragment is visible.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    // Order of sources: the map's own location, then GPSTracker, then a delayed fallback to
    // addDefaultMaker if using the GPS fix throws.
    private void setGoogleMapLocation() {
        try {
            if (mapBookCar != null && mapBookCar.getMyLocation() != null) {
                // Both the current and the last map position are overwritten from the map
                // location.
                newLatitude = mapBookCar.getMyLocation().getLatitude();
                newLongitude = mapBookCar.getMyLocation().getLongitude();
                currentLatitude = newLatitude;
                currentLongitude = newLongitude;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A coordinate of exactly 0 is treated as no location and falls through to GPSTracker.
        if (currentLatitude != null && currentLongitude != null
                && currentLatitude != 0 && currentLongitude != 0) {
            setCurrentLocationMarker(currentLatitude, currentLongitude);
            showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
            callReverseGeoLocationApi(currentLatitude, currentLongitude);
        }
        else {
            GPSTracker tracker = new GPSTracker(activity);

            Location loc = tracker.getLocation();
            if (loc != null) {
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();
                try {
                    currentLatitude = newLatitude = latitude;
                    currentLongitude = newLongitude = longitude;
                    setCurrentLocationMarker(latitude, longitude);
                    showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                    callReverseGeoLocationApi(latitude, longitude);

                } catch (Exception e) {
                    // Retries after 2 seconds with the fallback marker rather than failing
                    // outright.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            addDefaultMaker();
                        }
                    },2000);
                }
            } else {

                // With no GPS fix, only a toast is shown; no marker is placed and no search
                // starts.
                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
            }


        }
    }

    // Uses fixed coordinates only when GPSTracker returns no location; with a fix,
    // ApplicationController's passenger coordinates take precedence over the GPS values when both
    // are non-null.
    public void addDefaultMaker() {
        double latitude=-6.806301;
        double longitude=39.176455;
        GPSTracker tracker = new GPSTracker(activity);

        Location loc = tracker.getLocation();
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            if(ApplicationController.PASSENGER_CURRENT_LAT!=null && ApplicationController.PASSENGER_CURRENT_LNG!=null){
                latitude=ApplicationController.PASSENGER_CURRENT_LAT;
                longitude=ApplicationController.PASSENGER_CURRENT_LNG;
            }
            try {
                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                callReverseGeoLocationApi(latitude, longitude);
                // Unlike setGoogleMapLocation, the marker is placed after the search and reverse
                // geocode calls.
                setCurrentLocationMarker(latitude, longitude);
            } catch (Exception e) {
                // On failure this method reposts itself every 2 seconds with no limit, so a call
                // that keeps throwing keeps retrying.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        addDefaultMaker();
                    }
                },2000);
            }
        } else {
            // In the no-fix branch, currentLatitude and currentLongitude stay unchanged and no
            // passenger marker is placed; only the last map position is set to the fixed
            // coordinates.
            try {
                showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                newLatitude=latitude;
                newLongitude=longitude;

                callReverseGeoLocationApi(latitude, longitude);
            } catch (Exception e) {
            }
            Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
        }

    }

    private void registerBroadcastReceiver() {
        socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
        socketStatusIntentFilter = new IntentFilter("com.lanritro.driver.SocketStatusBroadcast");
        // Receivers are registered on the application context, so they outlive the fragment unless
        // unregisterBroadcastReceiver runs with the same instances.
        getActivity().getApplicationContext().registerReceiver(socketStatusBroadcastReceiver, socketStatusIntentFilter);

        requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
        requestProcessIntentFilter = new IntentFilter("com.lanritro.driver.RequestProcessBroadcastReceiver");
        getActivity().getApplicationContext().registerReceiver(requestSuccessBroadcastReceiver, requestProcessIntentFilter);
    }

    private void unregisterBroadcastReceiver() {
        // Uses getActivity, so this must run while the fragment is still attached; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        getActivity().getApplicationContext().unregisterReceiver(socketStatusBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(requestSuccessBroadcastReceiver);
    }

    private void startDriverLocationApiCountDownTimer() {
        // Cancels any running timer first so only one polling timer exists at a time.
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        // The timer length is effectively unbounded, so it acts as a repeating 10-second poll of
        // the driver location until cancelled; onFinish also polls in case it is ever reached.
        driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(99999999999999L, 10000);
        driverLocationApiCountDownTimer.start();
    }


    private class DriverLocationApiCountDownTimer extends CountDownTimer {


        public DriverLocationApiCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            callDriverLocationApi();
        }

        @Override
        public void onFinish() {
            callDriverLocationApi();
        }
    }


    // Only onFinish acts: after the delay it turns car focus back on and moves the camera to the
    // active car marker, if there is one.
    private class FocusOnCarCountDownTimer extends CountDownTimer {

        public FocusOnCarCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            // Set even when there is no car marker, so the next car update can take focus again.
            focusOnCar = true;

            if (carActiveTripMarker != null) {
                LatLng myLocation = carActiveTripMarker.getPosition();
                animateCameraOnMarker(myLocation);
            }
        }
    }

}

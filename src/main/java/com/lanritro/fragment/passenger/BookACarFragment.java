package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.delegate.CommunicationInterfaceBoth;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.DriverOnRouteNotificationDialog;
import com.lanritro.dialogs.EmergencyCallDialog;
import com.lanritro.dialogs.FareCalculatorDialog;
import com.lanritro.dialogs.NoCarNotificationDialog;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.googleplacemodels.PredictionModel;
import com.lanritro.googleplacemodels.ResultGeoCodeModel;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.ChargesModel;
import com.lanritro.model.ContactModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.model.ExpireResponseModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.NearbyCarResponseModel;
import com.lanritro.model.NearbyCarsModel;
import com.lanritro.model.RideShareFareReponseModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.models.ElementModel;
import com.lanritro.models.RowsModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.operator.OperatorConfirmBookingActivity;
import com.lanritro.passenger.BusBookingActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.LocationListActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectDestinationActivity;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.socket.SocketHelper;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DirectionsJSONParser;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * This Fragment handles passengers booking a ride.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
@SuppressWarnings({ "deprecation", "unused", "ResourceType" })
public class BookACarFragment
        extends AbstractFragment
        implements AppConstants,OnMapReadyCallback {


    // Same value as the literal 113 that the location permission checks in onMapReady,
    // setLocationPermission, updateLocation and the my-location button listener pass to
    // permissionUtil.
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    // Same value as the literal 108 that the phone call permission checks in
    // CallDriverOnClickListener and SendSMSApiCallResult pass to permissionUtil.
    public static final int PERMISSION_REQUEST_CALL = 108;

    // Carries DriverETARunnable, which reposts itself after every run; setCarDetailLayout removes
    // any pending run before it decides what the ETA text shows, and removeCallbacks is the only
    // way the loop stops.
    private Handler ETAHandler;
    // Host activity, cast once in onCreateView. The cast fails if the fragment is placed in any
    // other activity, and later calls such as loadEmergencyFragment, updateCredit and setMenuTitle
    // depend on this type.
    private PassengerMenuActivity activity;
    private Animation animationSequence;
    private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch;
    // Details of the active booking. Every non-null status parse replaces it, and
    // visibleBookingView resets it to an empty model; the call, marker, route and ETA code all
    // read it.
    private BookingStatusResponseModel bookingStatusResponseModel;
    private Button btnCallDriver;
    private Button btnCancelTrip;
    private Button btnNextShareRide;
    private Button btnRideLater;
    private Button btnRideNow;
    // Marker for the driver's car during a booking. FocusOnCarCountDownTimer recentres on it, and
    // handleTripStatusResponse clears it when the server reports that no trip exists.
    private Marker carActiveTripMarker;
    // Selected vehicle type, held as one of the strings "1" to "5". setListeners parses it with
    // Integer.parseInt, so it must stay numeric. Vehicle buttons, trip status responses and the
    // values returned by the location screens all overwrite it.
    private String carId;
    // Markers of the nearby cars from the last search. clearCarPins removes them from the map and
    // empties the list. Info window times are measured to its first element, and search results
    // measure to its last.
    private ArrayList<Marker> carMarkerList;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    // Copies of the passenger location made by LocationBroadcastReceiver and sent to the
    // confirmation screens as "currentLatitude" and "currentLongitude". Until that receiver runs
    // with a known location they stay null and are sent as the text "null".
    private Double currentLatForDestScreen;
    // Centre used for pickup searches. GPS, the map centre, favourites and returned locations all
    // set it, and the search runnables prefer it over newLatitude. setGoogleMapLocation and
    // callReverseGeoLocationApi treat zero as unknown.
    private Double currentLatitude;
    private Double currentLngForDestScreen;
    private Double currentLongitude;
    private CardView cvLayoutDestination;
    private CardView cvLayoutPickup;
    private int defaultImageWidth;
    // Destination coordinates, where 0.0 means that no destination is chosen. Every booking check
    // rejects zero, so the code that clears a destination writes 0.0 rather than null.
    private Double destinationLatitude;
    private Double destinationLongitude;
    private Marker destinationMarker;
    private String destinationPlace;
    // Created by setListeners on every initView call, so a second initView replaces the instance.
    // hideBookingViews dismisses it when a booking becomes active.
    private FareCalculatorDialog dialogFareCalculator;
    // Repeating poll of the driver location API that runs while the socket is disconnected. Each
    // start cancels the previous instance, and a connected socket cancels it.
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
    // Public so that other classes can drive the selection. onResume, setPassengerMarker,
    // CloseShareRidesClick and the share ride Next button call performClick on ibtnVehicle1 to
    // rerun the type 1 selection and its search.
    public ImageButton ibtnVehicle1;
    public ImageButton ibtnVehicle2;
    public ImageButton ibtnVehicle3;
    public ImageButton ibtnVehicle4;
    public ImageButton ibtnVehicle5;
    private SimpleDraweeView imgDriver;
    private ImageView imgEmergency;
    private ImageView imgPassengerIcon;
    private ImageView imgTelecallerSupportCall;
    // Set by hideBookingViews once a booking is active. While it is true, searches, camera
    // handling, address updates and location broadcasts do nothing; only visibleBookingView sets
    // it back to false.
    private boolean isCurrentBooking;
    private boolean isIgnore;
    // Read by LocationBroadcastReceiver: when true and no pickup is known yet, coordinates are
    // taken from the broadcast instead of the fields.
    private boolean isPlaceSearch;
    // Route line drawn last; removed before a new directions download starts.
    private Polyline livePolyline;
    private LinearLayout lnOverlay;
    private IntentFilter locationBroadcastFilter;
    private AddressAutoCompleteAdapter mAdapter;
    private GoogleApiClient mGoogleApiClient;
    // Posts locationUpdatesRunnable every sixty seconds through sendLocationUpdatesToServer;
    // onPause clears it.
    private Handler mLocationUpdateHandler;
    // Posts searchNearByCarsRunnable thirty seconds after a search result arrives;
    // hideBookingViews and onPause clear it.
    private Handler mSeacrhNearByCarsHandler;
    // Posts tripExpireRunnable 190 seconds after a ride request is sent;
    // RequestSuccessBroadcastReceiver and onDestroyView remove it.
    private Handler mTripExpireHandler;
    private SupportMapFragment mapFragment;
    private MapView mapView;
    private PointF mid;
    private String mode;
    // Latest map centre or chosen pickup. clearCarPins and the ETA code prefer it over
    // currentLatitude, and most writers set both fields together.
    private Double newLatitude;
    private Double newLongitude;
    private NoCarNotificationDialog noCarNotificationDialog;
    // Pinch state for the overlay: the distance and the signed offset between the first two
    // fingers, taken when the second finger goes down.
    private float oldDist;
    private PointF oldDistPoint;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private PermissionUtil permissionUtil;
    private Marker pickupActiveTripMarker;
    private Double pickupLatitude;
    private Double pickupLongitude;
    private String pickupPlace;
    private String placeToSearch;
    // Routes parsed by ParserTask. Each route is a list of points stored as maps with "lat" and
    // "lng" strings. They are kept so that later status updates can redraw the route without
    // downloading it again.
    private List<List<HashMap<String, String>>> polylineResult;
    private ArrayList<PredictionModel> predictionList;
    private Double receiverLat;
    private Double receiverLng;
    private IntentFilter requestProcessIntentFilter;
    // Polls the request status every ten seconds while a request waits for a driver.
    // RequestSuccessBroadcastReceiver starts it and cancelRequestProgressTimer stops it.
    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    // Kept so that a status call triggered by the socket can cancel the call still in flight.
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    // Shown by RequestSuccessBroadcastReceiver. tripExpireRunnable expires the trip only if the
    // dialog is still showing, so dismissing it also ends the wait.
    public ProgressDialog requestingProgressDialog;
    private RelativeLayout rltLayoutCarDetails;
    private RelativeLayout rltLayoutFareCalculator;
    private RelativeLayout rltLayoutFareCalculatorChild;
    private RelativeLayout rltLayoutLocation;
    private RelativeLayout rltLayoutMapOverlay;
    private RelativeLayout rltLayoutShareRides;
    private RelativeLayout rltLayoutTaxi;
    // One-seat and two-seat share ride fares from the last share ride search, already formatted to
    // two places. They are shown with the currency symbol and sent to the confirmation screen with
    // the chosen seat count.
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
    // Root view inflated in onCreateView; MenuButtonOnClickListener hides the keyboard through it.
    private View view;
    private View viewSeparator;
    // Chooses between the "searching" and "no cars" text when the info window has no car marker to
    // measure to. setCurrentLocationMarker sets it to true, and search results set it to false.
    private boolean isSearching = true;
    // Place id sent by callGeoLocationApi; it starts empty.
    private String place_id = "";
    // Set when the status call reports "accepted". The first "arrived & waiting" broadcast after
    // that clears it and shows the arrival dialog, so the dialog appears once per acceptance.
    private boolean flagWaiting = false;
    // When true, each driver position update recentres the camera on the car;
    // FocusOnCarCountDownTimer sets it back to true.
    private boolean focusOnCar = true;
    // One-shot gate. showNearbyCars and showNearbyShareRideCars do nothing unless it is true, and
    // they reset it to false after sending a request, so each caller must set it just before
    // calling.
    private boolean canContinueSearching = false;
    // Reverse geocoding runs only once this is true. Map setup, the my-location button, marker
    // drags and setPassengerMarker set it.
    private boolean isAddressLoaded = false;
    private boolean isZooming = false;
    // Gesture modes for the overlay pinch. mode is only ever assigned from these three fields, so
    // the == and != reference checks in the touch listener compare equal whenever the same mode
    // was set.
    private String DRAG = "DRAG";
    private String NONE = "NONE";
    private String ZOOM = "ZOOM";
    private boolean isRunningTrip = false;
    // Make each route download run once per booking phase; later status updates redraw the stored
    // polylineResult. resetLiveDrawPathFlags clears both.
    private boolean isTripAcceptedPathDrawn = false;
    private boolean isTripWaitingPathDrawn = false;
    // Favourite location JSON forwarded to the confirmation screens as "PickupLocationJson".
    // onMapReady sets it to null, and favLocationProcessing replaces it.
    private String locationJson = "";
    // Seat count sent as text with every nearby car request. It starts at 1; a share ride reset
    // sets it to 0, and the seat buttons set it to 1 or 2.
    private int noOfSelectedSeats = 1;
    // While true, camera changes are ignored, so the camera moves the code itself makes after a
    // selection do not move the pickup or destination. Every setter clears it again one second
    // later.
    private boolean isGooglePlaceWidget = false;
    // Set when a favourite is chosen. onResume and onMapReady then skip their reset, and
    // setAutoTextAndClearFocus consumes it by skipping one address update.
    boolean isFromFavorite = false;
    // Set before the location selection screen opens, so that onResume and onMapReady keep the
    // chosen locations instead of resetting them; only ShareRideNextButtonListener clears it.
    boolean isFromLocationSelection = false;
    // True while the destination field is active. Camera moves then move the destination, and
    // showNearbyCars does nothing.
    boolean isDestination = false;


    // Hidden, draggable marker placed at the passenger position during a booking; the info window
    // adapter measures times from it.
    private Marker passengerMarker;
    private GoogleMap mapBookCar;
    // Makes handlePickupCameraChange skip writing the address the first time a lookup finishes.
    private boolean firstTime = true;
    // Zoom used by every camera animation. CameraChangedListener keeps it at the user's current
    // zoom, and map setup raises it to 18.
    private float zoomLevel = 16;




    // A single toast that showAToast reuses, so repeated messages replace each other instead of
    // queueing.
    private Toast singleToast;

    private LocationBroadcastReceiver broadCastReciver;
    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;


    private int ETADriver = 0;

    // Role read from preferences. "operator" and "business owner" open the operator confirmation
    // screen, and the booking view is reset when that screen returns.
    private String userRole;
    private PermissionDialog permissionDialog;
    // Trips/nearbycars api call async task
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars;
    private View fragmentView;





    // Driver position, where 0.0 means unknown; the ETA runnable and setCarDetailLayout check for
    // that. Before a booking, it holds the first car from the last search and is sent to the
    // confirmation screens.
    private double driverLat, driverLng;  //driver location


    // Hides the map overlay and starts the first nearby car search
    private Runnable startMapSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted two seconds after the view is created. It opens the gate because
            // showNearbyCars ignores every call while canContinueSearching is false.
            lnOverlay.setVisibility(View.GONE);
            // Prefers currentLatitude and falls back to newLatitude; if neither is known yet, no
            // search runs.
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
            // A status reply or a cancellation dismisses the dialog first, so only a request still
            // unanswered after 190 seconds is expired.
            if (requestingProgressDialog != null && requestingProgressDialog.isShowing()) {
                TripExpireApi(ApplicationController.CURRENT_TOUR_ID);
            }
            // Stops the status poll and closes the dialog whether or not the expire call was sent.
            cancelRequestProgressTimer();
        }
    };

    // Recalculates the driver route and reschedules itself
    private Runnable DriverETARunnable = new Runnable() {
        @Override
        public void run() {
            // An ETA needs both the passenger and the driver position; a driver at 0.0 means no
            // position has arrived yet.
            if (currentLatitude != null && currentLongitude != null && driverLng != 0.0 && driverLat != 0.0) {
                calculateRoute(currentLatitude, currentLongitude, driverLat, driverLng);
            }
            // Repeats every 90 seconds once the driver is known and every 180 seconds otherwise.
            // Only ETAHandler.removeCallbacks stops the loop.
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
            // Opens the gate before searching. Exceptions are swallowed, and because only a search
            // result reschedules this runnable, a failure ends the loop until another search
            // completes.
            canContinueSearching = true;
            try {
                // No search runs while a booking is active, and nothing reschedules the loop from
                // here.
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
            try {
                // updateLocation reschedules itself before it does anything else, so the
                // sixty-second loop continues even when the upload part throws.
                updateLocation();
            } catch (Exception e) {
            }
        }
    };


    // Used with a very long duration as an endless ten-second ticker. Each tick asks for the
    // request status without cancelling a call that is still in flight.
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

    // Hands driver tracking to the socket: a connected report stops the polling timer, and a
    // disconnected report restarts polling when the activity's flag asks for it.
    private class SocketStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra(SOCKET_STATUS_BROADCAST, false);
            if (isConnected) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
                startDriverLocationApiCountDownTimer();
            }
        }
    }

    // Setup order matters here. The activity is cast before initView uses it, carId is "1" before
    // setListeners parses it, the views exist before disableRideNowButton and the vehicle
    // selection touch them, and the handlers exist before the first runnables are posted.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered on the application context with the app's broadcast permission;
        // unregisterLocationBroadcastReceiver removes it in onDestroyView.
        registerLocationBroadCastReceiver();
        activity = (PassengerMenuActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_book_a_car, null);
        // Places client; onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .build();
        // Must hold a number before initView runs, because setListeners parses it with
        // Integer.parseInt to build the fare dialog.
        carId = "1";
        permissionUtil = new PermissionUtil();
        initView(view);
        // Ride Now stays disabled until a search returns cars.
        disableRideNowButton();
        mTripExpireHandler = new Handler();
        mSeacrhNearByCarsHandler = new Handler();
        mLocationUpdateHandler = new Handler();
        ibtnVehicle1.setSelected(true);
        registerBroadcastReceiver();
        registerBroadcastreceiversTripStatus();
        // Starts with an empty model so that the status and call code do not begin with null.
        bookingStatusResponseModel = new BookingStatusResponseModel();
        appPreferenceManager = new AppPreferenceManager(activity);
        // Credit warning flags are reset each time the view is created, before creditApiCall
        // fetches the balance.
        appPreferenceManager.setLowCreditStatus(false);
        appPreferenceManager.setIsLowCreditUpdate(false);
        userRole = appPreferenceManager.getUserRole();
        ETAHandler = new Handler();
        // The first search waits two seconds, giving the map and the location time to arrive;
        // startMapSearchRunnable also hides the overlay.
        new Handler().postDelayed(startMapSearchRunnable, 2000);
        creditApiCall();
        setVehicleCarText();
        // Starts the sixty-second location upload loop.
        sendLocationUpdatesToServer();
        return view;
    }

    // Connect and disconnect pair with start and stop, so the Places client is connected only
    // while the fragment is started.
    @Override
    public void onStart() {
        super.onStart();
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

    // Chooses the passenger location: the map's my-location fix first, then GPSTracker. On success
    // it marks that point, searches for cars and reverse-geocodes it; with no fix at all it shows
    // a toast.
    private void setGoogleMapLocation() {
        try {
            // Exceptions from reading the map's fix are logged, and the checks below then fall
            // through to GPSTracker.
            if (mapBookCar != null && mapBookCar.getMyLocation() != null) {
                newLatitude = mapBookCar.getMyLocation().getLatitude();
                newLongitude = mapBookCar.getMyLocation().getLongitude();
                currentLatitude = newLatitude;
                currentLongitude = newLongitude;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero coordinates count as unknown and fall through to the GPSTracker branch.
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
                    // A failure while marking or searching retries through addDefaultMaker two
                    // seconds later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            addDefaultMaker();
                        }
                    },2000);
                }
            } else {

                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
            }


        }
    }

    // Picks a starting location in this order: the stored ApplicationController position when GPS
    // also has a fix, then the GPS fix, else the fixed fallback coordinates. It then searches and
    // reverse-geocodes at that point.
    public void addDefaultMaker() {
        double latitude=-6.806301;
        double longitude=39.176455;
        GPSTracker tracker = new GPSTracker(activity);

        Location loc = tracker.getLocation();
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            // The stored passenger position overrides the fresh GPS reading, but only when GPS
            // also returned a fix.
            if(ApplicationController.PASSENGER_CURRENT_LAT!=null && ApplicationController.PASSENGER_CURRENT_LNG!=null){
                latitude=ApplicationController.PASSENGER_CURRENT_LAT;
                longitude=ApplicationController.PASSENGER_CURRENT_LNG;
            }
            try {
                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                showNearbyCars(latitude, longitude, 0.0, 0.0, carId);
                callReverseGeoLocationApi(latitude, longitude);
                setCurrentLocationMarker(latitude, longitude);
            } catch (Exception e) {
                // Retries itself every two seconds until the marking, search and geocoding calls
                // stop throwing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        addDefaultMaker();
                    }
                },2000);
            }
        } else {
            // Without a GPS fix only newLatitude and newLongitude are set; currentLatitude keeps
            // its value, and the search runs at the fallback point.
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

    // Both receivers use the application context and the app's broadcast permission, so only
    // senders holding that permission reach them. unregisterBroadcastReceiver must use the same
    // context.
    private void registerBroadcastReceiver() {
        socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
        socketStatusIntentFilter = new IntentFilter("com.lanritro.driver.SocketStatusBroadcast");
        getActivity().getApplicationContext().registerReceiver(socketStatusBroadcastReceiver, socketStatusIntentFilter, AppConstants.BROADCAST_PERMISSION, null);

        requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
        requestProcessIntentFilter = new IntentFilter("com.lanritro.driver.RequestProcessBroadcastReceiver");
        getActivity().getApplicationContext().registerReceiver(requestSuccessBroadcastReceiver, requestProcessIntentFilter, AppConstants.BROADCAST_PERMISSION, null);
    }

    // Pairs with registerBroadcastReceiver on the same application context; onDestroyView calls it
    // once when the view goes away.
    private void unregisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(socketStatusBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(requestSuccessBroadcastReceiver);
    }

    // Cancels any running timer first, so at most one poll loop exists.
    private void startDriverLocationApiCountDownTimer() {
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        // 99999999999999 ms is about 3,170 years, so onFinish is practically unreachable; the
        // timer ticks every 10,000 ms until it is cancelled.
        driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(99999999999999L, 10000);
        driverLocationApiCountDownTimer.start();
    }


    // Each tick, and the finish, asks the server for the driver location;
    // DriverLocationApiCallResult handles the reply.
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


    // Its ticks do nothing. On finish it re-enables camera focus on the car and recentres on the
    // driver's marker if one exists.
    private class FocusOnCarCountDownTimer extends CountDownTimer {

        public FocusOnCarCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            focusOnCar = true;

            if (carActiveTripMarker != null) {
                LatLng myLocation = carActiveTripMarker.getPosition();
                animateCameraOnMarker(myLocation);
            }
        }
    }


    // Passes each reply to handleTripStatusResponse as API data. Exceptions are swallowed so that
    // one bad reply does not stop later ticks.
    private class DriverLocationApiCallResult implements ApiCallAsyncTaskDelegate
    {

        @Override
        public void apiCallResult(String result)
        {
            try
            {
                handleTripStatusResponse(result, true);
            }
            catch (Exception e)
            {

            }
        }

    }

    private void callDriverLocationApi()
    {
        // Error toasts are suppressed because this call repeats every ten seconds.
        responseParser.setToNoShowErrorToast(true);
        responseParser.setToShowErrorToast(false);
        ApiCallAsyncTask driverLocationHistoryApiCall = AsyncTaskForRequest.getDriverLocationApi(activity, new DriverLocationApiCallResult());
        driverLocationHistoryApiCall.execute(driverLocationHistoryApiCall);
    }

    /**
     * Handles a trip status response from the API or the socket and updates the map and booking views.
     * 
     * @param result
     * @param isFromApi
     * */
    public void handleTripStatusResponse(String result, boolean isFromApi)
    {
        // Ignored until the fragment is attached and the map exists, so replies that arrive
        // earlier are dropped.
        if (getActivity() != null && mapBookCar != null)
        {
            // Error dialogs stay off only while both models are parsed from the same payload, and
            // are switched back on afterwards.
            responseParser.setToShowErrorDialog(false);
            DriverLocationModel model = responseParser.getDriverLocationModel(result);
            BookingStatusResponseModel tempBookingStatusResponseModel = responseParser.getBookingStatusResponse(result);

            // A failed parse keeps the previous model. The JSON copy saved in preferences is what
            // setCarDetailLayout reads back.
            if (tempBookingStatusResponseModel != null)
            {
                bookingStatusResponseModel = tempBookingStatusResponseModel;
                Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));
                String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
                appPreferenceManager.setCarDetailsData(carDetailsData);

            }

            responseParser.setToShowErrorDialog(true);

            // With no driver model, a business error with status 400 means the server has no
            // active trip: polling stops, the trip markers are forgotten and the booking view
            // returns if it is hidden. Any other failure leaves the screen unchanged.
            if (model == null)
            {
                MessageModel errorModel = responseParser.getErrorModel(result);

                if (errorModel != null)
                {
                    if (errorModel.getType() != null && errorModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")&& errorModel.getStatusCode()==400)
                    {
                        if (driverLocationApiCountDownTimer != null)
                        {
                            driverLocationApiCountDownTimer.cancel();
                        }
                        pickupActiveTripMarker = carActiveTripMarker = null;
                        if (getActivity() != null)
                        {

                            ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                            if (!txtAddPickup.isShown())
                            {
                                visibleBookingView();
                            }
                        }
                    }
                }
                return;
            }

            // API replies are rebroadcast as the current booking broadcast.
            // PassengerCurrentBookingStatusBroadcastReceiver calls back here only with isFromApi
            // false, so the two cannot loop.
            if (isFromApi)
            {
                Intent i = new Intent();
                i.setAction("com.lanritro.driver.PassengerCurrentBookingBrodcast");
                model.setLatitude(model.getLatitude());
                model.setLongitude(model.getLongitude());
                model.setSlatitude(Double.valueOf(model.getSlatitude()));
                model.setSlongitude(Double.valueOf(model.getSlongitude()));
                model.setStatus(model.getStatus());
                i.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(model));
                activity.sendBroadcast(i);
            }

            // A connected socket takes over tracking and stops polling; otherwise the socket is
            // reinitialised while polling continues.
            if (SocketHelper.getInstance(activity).isConnected())
            {
                if (driverLocationApiCountDownTimer != null)
                {
                    driverLocationApiCountDownTimer.cancel();
                }
            }
            else
            {
                SocketHelper.getInstance(activity).initSocketHelper();
            }

            clearCarPins();

            tripStatus = model.getStatus();
            tourId  =  model.getTourId();

            // A missing status, or any status other than the six listed below, returns the screen
            // to booking mode.
            if (tripStatus == null)
            {
                visibleBookingView();
                return;
            }

            if (!tripStatus.equalsIgnoreCase("accepted") && !tripStatus.equalsIgnoreCase("assigned") && !tripStatus.equalsIgnoreCase("started") && !tripStatus.equalsIgnoreCase("new") && !tripStatus.equalsIgnoreCase("pending") && !tripStatus.equalsIgnoreCase("arrived & waiting"))
            {

                visibleBookingView();
                return;
            }
            else
            {
                hideBookingViews();
            }

            // Clears every pin before the car marker and route for this update are drawn.
            if (mapBookCar != null) mapBookCar.clear();

            // -1 marks a missing driver position; the update then draws no car marker and no route
            // to the pickup.
            if (model.getLatitude() != -1 && model.getLongitude() != -1)
            {
                driverLat = model.getLatitude();
                driverLng = model.getLongitude();

                // Car types "1" to "4" have their own pins, any other non-null id uses the type 5
                // pin, and a null id keeps the type 1 pin.
                int carResourceId = R.drawable.pin_vehicle_type_1;
                if (model.getCarTypeId() != null)
                {
                    carId = model.getCarTypeId();

                    if (model.getCarTypeId().equalsIgnoreCase("1"))
                    {
                        carResourceId = R.drawable.pin_vehicle_type_1;
                    }
                    else if (model.getCarTypeId().equalsIgnoreCase("2"))
                    {
                        carResourceId = R.drawable.pin_vehicle_type_2;
                    }
                    else if (model.getCarTypeId().equalsIgnoreCase("3"))
                    {
                        carResourceId = R.drawable.pin_vehicle_type_3;
                    }
                    else if (model.getCarTypeId().equalsIgnoreCase("4"))
                    {
                        carResourceId = R.drawable.pin_vehicle_type_4;
                    }
                    else
                    {
                        carResourceId = R.drawable.pin_vehicle_type_5;
                    }

                }

                carActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(new LatLng(model.getLatitude(), model.getLongitude())).icon(BitmapDescriptorFactory.fromResource(carResourceId)));
                if (focusOnCar)
                {
                    animateCameraOnMarker(carActiveTripMarker.getPosition());
                }

                // Accepted: the route goes from the driver to the pickup, using the s coordinates.
                if (tripStatus.equalsIgnoreCase("accepted"))
                {
                    LatLng originLatLng = new LatLng(driverLat, driverLng);
                    LatLng destinationLatLng = new LatLng(model.getSlatitude(), model.getSlongitude());
                    if (originLatLng != null && destinationLatLng != null)
                    {
                        startTripAcceptRouteDrawProcess(originLatLng, destinationLatLng);
                    }
                }
            }

            // Started or waiting: the route goes from the driver to the destination, using the d
            // coordinates. If this update had no position, driverLat and driverLng still hold the
            // previous one.
            if (tripStatus.equalsIgnoreCase("started") || tripStatus.equalsIgnoreCase("arrived & waiting"))
            {
                LatLng originLatLng = new LatLng(driverLat, driverLng);
                LatLng destinationLatLng = new LatLng(model.getDlatitude(), model.getDlongitude());
                if (originLatLng != null && destinationLatLng != null)
                {
                    startTripWaitingRouteDrawProcess(originLatLng, destinationLatLng);
                }
            }

            mapBookCar.setOnMarkerDragListener(null);

        }
    }

    /**
     * show the booking views and reset the current trip state
     */
    private void visibleBookingView()
    {
        // Disconnects the socket, shows the booking controls and forgets the booking. It then
        // reruns initView, which rebinds the listeners, recreates the fare dialog and
        // carMarkerList, and requests the map again, so onMapReady runs once more.
        SocketHelper.getInstance(activity).dissconnectSocket();

        rltLayoutLocation.setVisibility(View.VISIBLE);
        bookingStatusResponseModel = new BookingStatusResponseModel();
        rltLayoutCarDetails.setVisibility(View.VISIBLE);
        isCurrentBooking = false;
        carActiveTripMarker = passengerMarker = null;
        tripStatus = null;
        txtHeader.setText(getActivity().getResources().getString(R.string.book_a_car));

        txtAddPickup.setVisibility(View.VISIBLE);
        ibtnRight.setVisibility(View.VISIBLE);
        ibtnVehicle3.setVisibility(View.VISIBLE);
        ibtnVehicle2.setVisibility(View.VISIBLE);
        ibtnVehicle1.setVisibility(View.VISIBLE);
        ibtnVehicle4.setVisibility(View.VISIBLE);
        ibtnVehicle5.setVisibility(View.VISIBLE);
        ibtnLocation.setVisibility(View.GONE);
        rltLayoutTaxi.setVisibility(View.VISIBLE);
        btnCancelTrip.setVisibility(View.GONE);
        btnCallDriver.setVisibility(View.GONE);
        ibtnClearTextField.setVisibility(View.VISIBLE);
        initView(fragmentView);
        
        // Set default action bar title
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
    }

    /**
     * hide the booking views and show the current booking views
     */
    private void hideBookingViews()
    {
        // Marked first so that searches and camera handlers started afterwards see the active
        // booking.
        isCurrentBooking = true;
        rltLayoutLocation.setVisibility(View.GONE);
        if (mapBookCar != null) mapBookCar.clear();
        if (getActivity() != null)
        {
            // Stops the thirty-second nearby search loop.
            removeNearByCarsHandler();
            
            imgPassengerIcon.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.GONE);
            ibtnLocation.setVisibility(View.GONE);

            // Set action bar title
            ((PassengerMenuActivity) getActivity()).setMenuTitle(0, getActivity().getResources().getString(R.string.current_booking));
            rltLayoutTaxi.setVisibility(View.GONE);
            txtHeader.setText(getActivity().getResources().getString(R.string.current_booking));
            
            txtAddPickup.setVisibility(View.GONE);
            ibtnRight.setVisibility(View.INVISIBLE);
            
            ibtnVehicle1.setVisibility(View.GONE);
            ibtnVehicle3.setVisibility(View.GONE);
            ibtnVehicle2.setVisibility(View.GONE);
            ibtnVehicle4.setVisibility(View.GONE);
            ibtnVehicle5.setVisibility(View.GONE);
            
            btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);
            ibtnClearTextField.setVisibility(View.GONE);
            
            if (dialogFareCalculator != null)
            {
                dialogFareCalculator.dismiss();                
            }            
            
            btnCallDriver.setVisibility(View.VISIBLE);
            btnCancelTrip.setVisibility(View.VISIBLE);
            // Fills the driver and car card from the status JSON cached in preferences.
            setCarDetailLayout();
        }

    }

    /**
     * auto animate camera on current marker location
     * 
     * @param currentLocation
     * */
    private void animateCameraOnMarker(LatLng currentLocation)
    {
        // Resets the bearing to north and keeps the zoom stored in zoomLevel.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocation).zoom(zoomLevel).bearing(0).build();
        mapBookCar.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * 
     * initialize variables and views
     * 
     * @param view
     */
    private void initView(View view)
    {
        // Runs when the view is created and again from visibleBookingView, so every listener and
        // several objects are rebuilt each time.
        super.initUI(view);
        fragmentView = view;
        ibtnLocation.setVisibility(View.GONE);

        txtHeader.setText(activity.getResources().getString(R.string.header_book_a_car));
        txtHeader.setVisibility(View.GONE);
        ivHeaderAppLogo.setVisibility(View.VISIBLE);

        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // Requests the map asynchronously; onMapReady runs on every initView call.
        mapFragment.getMapAsync(this);
        imgPassengerIcon = (ImageView) view.findViewById(R.id.img_user_map_icon);
        lnOverlay = (LinearLayout) view.findViewById(R.id.ln_overlay);

        btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
        btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);
        btnRideNow = (Button) view.findViewById(R.id.btn_ride_now);
        btnRideLater = (Button) view.findViewById(R.id.btn_ride_later);
        ibtnVehicle1 = (ImageButton) view.findViewById(R.id.ibtn_vehicle1);
        ibtnVehicle2 = (ImageButton) view.findViewById(R.id.ibtn_vehicle2);
        ibtnVehicle3 = (ImageButton) view.findViewById(R.id.ibtn_vehicle3);
        ibtnVehicle4 = (ImageButton) view.findViewById(R.id.ibtn_vehicle4);
        ibtnVehicle5 = (ImageButton) view.findViewById(R.id.ibtn_vehicle5);

        txtETA = (TextView) view.findViewById(R.id.txt_eta);
        txtETAHead = (TextView) view.findViewById(R.id.txt_eta_head);
        txtInfoWindow = (TextView) view.findViewById(R.id.txt_info_window);
        
        txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
        txtCarDetails = (TextView) view.findViewById(R.id.txt_car_details);
        txtCarColor = (TextView) view.findViewById(R.id.txt_car_color);
        txtCarName = (TextView) view.findViewById(R.id.txt_car_name);
        txtCarNo = (TextView) view.findViewById(R.id.txt_car_number);
        
        imgDriver = (SimpleDraweeView) view.findViewById(R.id.img_driver);
        rltLayoutCarDetails = (RelativeLayout) view.findViewById(R.id.rlt_layout_cardetails);
        rltLayoutCarDetails.setVisibility(View.GONE);
        rltLayoutTaxi = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype);
        ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);
        txtAddPickup = (AutoCompleteTextView) view.findViewById(R.id.txt_add_source);
        ibtnRight.setVisibility(View.GONE);
        ibtnRight.setImageResource(R.drawable.btn_done);
        rltLayoutFareCalculator = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator);
        rltLayoutFareCalculatorChild = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator_child);
        ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
        ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
        rltLayoutMapOverlay = (RelativeLayout) view.findViewById(R.id.rlt_layout_map_overlay);
        // A new empty list. Markers from before stay on the map until the map is cleared.
        carMarkerList = new ArrayList<Marker>();
        rltLayoutLocation = (RelativeLayout) view.findViewById(R.id.rlt_layout_location);
        txtVehicle1 = (TextView)view.findViewById(R.id.txt_vehicle_1);

        txtVehicle2 = (TextView)view.findViewById(R.id.txt_vehicle_2);
        txtVehicle3 = (TextView)view.findViewById(R.id.txt_vehicle_3);
        txtVehicle4 = (TextView)view.findViewById(R.id.txt_vehicle_4);
        txtVehicle5 = (TextView)view.findViewById(R.id.txt_vehicle_5);

        imgEmergency = (ImageView)view.findViewById(R.id.img_emergency);
        
        viewSeparator = view.findViewById(R.id.view_separator);
        txtNoServiceAvailable = (TextView)view.findViewById(R.id.txt_no_service_available);

        txtSurgePrice = (TextView)view.findViewById(R.id.txt_surge_price);
        
        cvLayoutPickup = (CardView) view.findViewById(R.id.cv_layout_source);
        cvLayoutDestination = (CardView) view.findViewById(R.id.cv_layout_destination);
        txtPickupHighlight = (TextView)view.findViewById(R.id.txt_pickup_highlight);   
        txtDestinationHighlight = (TextView)view.findViewById(R.id.txt_destination_highlight); 
        txtAddDestination  	   = (AutoCompleteTextView) view.findViewById(R.id.txt_add_destination);
        ibtnDestClearTextField = (ImageButton)view.findViewById(R.id.ibtn_dest_clear_text_field);
        
        //ShareRide
        rltLayoutShareRides =  (RelativeLayout)view.findViewById(R.id.rlt_layout_share_rides);
        btnNextShareRide    =  (Button)view.findViewById(R.id.btn_next_share_ride);
        txtShareRideSeatOne =  (TextView)view.findViewById(R.id.txt_seat_one);
        txtShareRideSeatTwo =  (TextView)view.findViewById(R.id.txt_seat_two);
        txtShareRideFareSeatOne =  (TextView)view.findViewById(R.id.txt_fare_seat_one);
        txtShareRideFareSeatTwo =  (TextView)view.findViewById(R.id.txt_fare_seat_two);
        iBtnShareRideFareSeatOne =  (ImageButton)view.findViewById(R.id.ibtn_seat_one);
        iBtnShareRideFareSeatTwo =  (ImageButton)view.findViewById(R.id.ibtn_seat_two);
        iBtnShareRideWindowClose =  (ImageButton)view.findViewById(R.id.ibtn_close_share_rides);
        
        txtSurgePrice.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtInfoWindow.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtInfoWindow.setTextSize(10.0f);
        btnRideNow.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnRideLater.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnNextShareRide.setTypeface(typefaceRegularRound, Typeface.BOLD);
        
        // Removing the key listener makes both fields read-only; tapping them opens the location
        // selection screen instead.
        txtAddDestination.setKeyListener(null);
        txtAddPickup.setKeyListener(null);
        setListeners();
    }

    // Replaces every listener set by an earlier initView call with a new instance.
    private void setListeners() {

        txtAddPickup.setOnClickListener(new SelectPickupListener());
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        btnRideNow.setOnClickListener(new RideNowButtonOnClickListener());
        ibtnVehicle1.setOnClickListener(new VehicleTypeOneButtonClickListener());
        ibtnVehicle2.setOnClickListener(new VehicleTypeTwoButtonClickListener());
        ibtnVehicle3.setOnClickListener(new VehicleTypeThreeButtonClickListener());
        ibtnVehicle4.setOnClickListener(new VehicleTypeFourButtonClickListener());
        ibtnVehicle5.setOnClickListener(new VehicleTypeFiveButtonClickListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
        btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
        btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
        btnRideLater.setOnClickListener(new RideLaterButtonClickListener());
        rltLayoutFareCalculator.setOnClickListener(new FareCalculatorLayoutOnClick());
        rltLayoutFareCalculator.setClickable(true);
        // Built with the current coordinates, which may still be null when the view is first
        // created.
        dialogFareCalculator = new FareCalculatorDialog(slidingFragmentActivity, rltLayoutFareCalculator, Integer.parseInt(carId), currentLatitude, currentLongitude);
        rltLayoutFareCalculatorChild.setOnClickListener(new FareCalculatorInnerLayoutOnClick());
        ibtnLocation.setOnClickListener(new favLocationIconClick());

        txtPickupHighlight.setOnClickListener(new PickupHighlightClickListener());
        txtDestinationHighlight.setOnClickListener(new DestinationHighlightClickListener());
        txtAddDestination.setOnClickListener(new SelectDestinationListener());

        btnNextShareRide.setOnClickListener(new ShareRideNextButtonListener());
        iBtnShareRideFareSeatOne.setOnClickListener(new ShareRideOneSeatClickListener());
        iBtnShareRideFareSeatTwo.setOnClickListener(new ShareRideTwoSeatClickListener());

        imgEmergency.setOnClickListener(new EmergencyOnClickListener());

        //To close shared ride layout
        iBtnShareRideWindowClose.setOnClickListener(new CloseShareRidesClick());

        ibtnDestClearTextField.setOnClickListener(new ClearDestTextFieldOnClickListener());

        //Pinch zoom for the map overlay
        lnOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handle multi-touch
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the start point only when start already exists; this listener
                        // does not create it.
                        if (null!=start) {
                            start.set(event.getX(), event.getY());
                            mode = DRAG;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only a pair of fingers more than 10 px apart counts as a pinch, and only
                        // when mid already exists.
                        oldDist = spacing(event);
                        oldDistPoint = spacingPoint(event);
                        if (oldDist > 10f && null!=mid) {
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        System.out.println("current time :" + System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // mode is only assigned from DRAG, NONE and ZOOM, so these reference
                        // comparisons match the mode that was set.
                        if (mode != DRAG) {
                            if (mode == ZOOM) {
                                PointF newDist = spacingPoint(event);
                                float newD = spacing(event);
                                float scale = (newD / oldDist);
                                float scaleX = (newDist.x / oldDistPoint.x);
                                float scaleY = (newDist.y / oldDistPoint.y);
                                // Scales uniformly by the ratio of finger distances around start.
                                // Fingers moving from 100 px to 150 px apart give a scale of 1.5.
                                zoom(scale, scale, start);
                            }
                        }
                        break;
                }

                // Consumes every touch, so nothing beneath the overlay receives it.
                return true;

            }

        });


    }

    // pivot must not be null. The scale values are absolute, not multiplied onto earlier scales.
    public void zoom(Float scaleX, Float scaleY, PointF pivot) {
        lnOverlay.setPivotX(pivot.x);
        lnOverlay.setPivotY(pivot.y);
        lnOverlay.setScaleX(scaleX);
        lnOverlay.setScaleY(scaleY);
    }

    // Straight-line distance between the first two pointers; offsets of 30 and 40 give 50.
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double value = (x * x) + (y * y);
        return (float) (Math.sqrt(value));
    }

    // Signed x and y offsets between the first two pointers, not a distance.
    private PointF spacingPoint(MotionEvent event) {
        PointF f = new PointF();
        f.x = event.getX(0) - event.getX(1);
        f.y = event.getY(0) - event.getY(1);
        return f;
    }

    /**
     * Calculate the mid point of the first two fingers
     *
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two finger positions; (0,0) and (100,40) give (50,20).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Formats with US symbols and at least two integer digits, so 5.5 gives "05.50" and 123.456
    // gives "123.46".
    public String formatFigureToTwoPlaces(double value) {
        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String output = myFormatter.format(value);
        return output;

    }

    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the keyboard before the sliding menu opens.
            hideKeyboard(view);
            slidingFragmentActivity.toggle();

        }
    }

    private class CancelTripOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancelling takes two steps. The charges reply shows a confirmation dialog, and its
            // "call_cancel_trip" answer calls TripCancelApi.
            getCancellationChargesApi();
        }
    }

    private class VehicleTypeFiveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("Vehicle type 5 Button on Click");
            manageVehicleSelections("5");
        }
    }

    private class VehicleTypeFourButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("Vehicle type 4 Button on Click");
            manageVehicleSelections("4");
        }
    }

    private class EmergencyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Asks the server to send the emergency message. SendSMSApiCallResult then shows the
            // contacts, or sends the passenger to set some up.
            sendSMS("");

        }
    }

    // Sends one nearby car request when no booking is active, the destination field is not active,
    // the gate is open and the type is not "4" or "5". Share rides use showNearbyShareRideCars,
    // and type 5 opens bus booking instead.
    private void showNearbyCars(Double slatitude, Double slongitude, Double dlatitude, Double dlongitude, String carTypeId) {
        if (isCurrentBooking) {
            txtInfoWindow.setVisibility(View.GONE);
        } else if (canContinueSearching && !isDestination && !carTypeId.equalsIgnoreCase("4") && !carTypeId.equalsIgnoreCase("5")) {
            // Cancels the previous request, so only the newest result draws pins.
            if (apiCallAsyncTaskGetNearbyCars != null) {
                apiCallAsyncTaskGetNearbyCars.cancel(true);
            }

            pickupLatitude = slatitude;
            pickupLongitude = slongitude;

            // Wipes the whole map before the new result arrives.
            clearMapPins(slatitude, slongitude);
            if (carTypeId == null || carTypeId.length() == 0) {
                carTypeId = carId;
            }

            if (slatitude != null && slongitude != null) {
                // Zero coordinates skip the marker and camera move but still send the request.
                if (slatitude != 0 && slongitude != 0)
                    setCurrentLocationMarker(slatitude, slongitude);
                responseParser.setToNoShowErrorToast(true);
                // The request carries the destinationLatitude and destinationLongitude fields, not
                // the dlatitude and dlongitude parameters, and sends the seat count as text.
                apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest.getNearByCarsApiCallAsyncTask(slatitude, slongitude, destinationLatitude, destinationLongitude, activity, new GetNearbyCarsApiResultDelegate(carTypeId), carTypeId, noOfSelectedSeats + "");
                apiCallAsyncTaskGetNearbyCars.execute(apiCallAsyncTaskGetNearbyCars);
            }
            // Closes the gate whether or not a request was sent.
            canContinueSearching = false;
        }
    }

    // Removes each car marker, then clears the whole map through clearMapPins, so the passenger
    // and destination markers disappear too.
    private void clearCarPins() {
        if (!carMarkerList.isEmpty()) {
            for (Marker marker : carMarkerList) {
                marker.remove();
            }
        }
        if (newLatitude != null) {
            clearMapPins(newLatitude, newLongitude);
        } else {
            clearMapPins(currentLatitude, currentLongitude);
        }
        carMarkerList.clear();
    }

    // The icon follows the car type: "1" to "4" have their own pins, and anything else gets the
    // type 5 pin.
    private Marker addNearbyCabMapPins(Double latitude, Double longitude, String carTypeId) {
        Marker myMarker = null;
        LatLng currentLocation = new LatLng(latitude, longitude);
        if (latitude != null && longitude != null) {
            myMarker = mapBookCar.addMarker(
                    new MarkerOptions().position(currentLocation)
                            .icon(BitmapDescriptorFactory.fromResource(carTypeId.equalsIgnoreCase("1") ?
                                    R.drawable.pin_vehicle_type_1 : carTypeId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 :
                                    carTypeId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 :
                                            carTypeId.equalsIgnoreCase("4") ?
                                                    R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5)));

        }
        return myMarker;
    }

    // Estimates minutes at a fixed speed and rounds up. 1000 m takes 203.4 s, which is 3 min 23 s
    // and is shown as "4" over the plural label; a distance of zero shows "1" with the singular
    // label.
    private String calculateReachingTime(Double passengerLattitude, Double passsengerLongitude, Double carLattitude, Double carLongitude) {
        double distanceInMeters = CommonUtils.distFrom(passengerLattitude, passsengerLongitude, carLattitude, carLongitude);
        double speedMeterPerSec = 4.91744; // 11 miles per hour
        double timeInSeconds = distanceInMeters / speedMeterPerSec;
        int minRequired = (int) (timeInSeconds / 60);
        int secRequired = (int) (timeInSeconds % 60);
        String reachingTime;
        String minTime;
        if (minRequired == 1) {
            minTime = getResources().getString(R.string.min_caps);
        } else {
            minTime = getResources().getString(R.string.mins_caps);
        }

        // Arabic formats the digits with the shared NumberFormat set in onMapReady; other
        // languages concatenate the int directly.
        if (!Locale.getDefault().getLanguage().equals("ar")) {
            reachingTime = minRequired + "\n" + minTime;
        } else {
            reachingTime = formatter.format(minRequired) + "\n" + minTime;
        }

        // Leftover seconds add a minute, so 120.0 s stays at 2 while 120.5 s becomes 3.
        if (secRequired != 0) {
            minRequired++;
            if (minRequired == 1) {
                minTime = getResources().getString(R.string.min_caps);
            } else {
                minTime = getResources().getString(R.string.mins_caps);
            }
            if (!Locale.getDefault().getLanguage().equals("ar")) {
                reachingTime = minRequired + "\n" + minTime;
            } else {
                reachingTime = formatter.format(minRequired) + "\n" + minTime;
            }
        }

        // Zero minutes, which only a distance under one second's travel gives, still shows one
        // minute.
        if (minRequired == 0) {
            reachingTime = "1" + "\n" + getResources().getString(R.string.min_caps);
        }
        return reachingTime;

    }

    // A resume after a favourite or location selection keeps the state. Any other resume clears
    // the map and reruns the type 1 selection, which also searches.
    @Override
    public void onResume() {
        super.onResume();

        if (!isFromLocationSelection && !isFromFavorite) {
            if (mapBookCar != null) {
                mapBookCar.clear();
            }

            ibtnVehicle1.performClick();
            resetAddressText();
        }
        // Restarts the location upload loop that onPause stopped.
        sendLocationUpdatesToServer();
    }

    // Restores the pickup text and clears the destination to its 0.0 unset state.
    public void resetAddressText() {
        if (txtAddPickup != null && pickupPlace != null) {
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            cvLayoutPickup.bringToFront();
        }
        if (txtAddDestination != null && txtDestinationHighlight != null) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationPlace = "";
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    // Registered with the app's broadcast permission on the application context;
    // unregisterLocationBroadcastReceiver removes it.
    private void registerLocationBroadCastReceiver() {
        broadCastReciver = new LocationBroadcastReceiver();
        locationBroadcastFilter = new IntentFilter(LOCATION_BROADCAST);
        getActivity().getApplicationContext().registerReceiver(broadCastReciver, locationBroadcastFilter, AppConstants.BROADCAST_PERMISSION, null);
    }

    // Clears every vehicle button, so exactly one is selected once the caller selects its own.
    private void setCarButtons() {
        ibtnVehicle1.setSelected(false);
        ibtnVehicle2.setSelected(false);
        ibtnVehicle3.setSelected(false);
        ibtnVehicle4.setSelected(false);
        ibtnVehicle5.setSelected(false);
    }

    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
                .getCancellationChargesApiTask(getActivity(),
                        new CancellationChargesApiCallResult());
        cancelTripApiCallAsyncTask
                .execute(cancelTripApiCallAsyncTask);
    }

    // Resolves place_id to coordinates; GeoCodeApiCallResult then searches there.
    private void callGeoLocationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, place_id, new GeoCodeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Skipped until isAddressLoaded is set and both coordinates are non-zero; the request runs
    // without a progress bar.
    private void callReverseGeoLocationApi(Double currentLatitude, Double currentLongitude) {
        if (isAddressLoaded && currentLatitude != null && currentLatitude != 0 && currentLongitude != null && currentLongitude != 0) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, currentLatitude, currentLongitude, new ReverseGeoCodeApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Stops the search and upload loops while the fragment is hidden. onResume restarts only the
    // upload loop; the next search result restarts the search loop.
    @Override
    public void onPause() {
        mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
            mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
        }
        super.onPause();
    }

    // Stops every timer and handler and unregisters every receiver, so that none fires into a
    // destroyed view.
    @Override
    public void onDestroyView() {
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        cancelRequestProgressTimer();
        if (mTripExpireHandler != null) {
            mTripExpireHandler.removeCallbacks(tripExpireRunnable);
        }
        removeMapFragment();
        unregisterLocationBroadcastReceiver();
        unregisterBroadcastReceiver();
        unregisterBroadcastReceiversTripStatus();
        super.onDestroyView();
    }

    private void unregisterLocationBroadcastReceiver() {
        if (broadCastReciver != null) {
            getActivity().getApplicationContext().unregisterReceiver(broadCastReciver);
        }
    }

    // Looks up R.id.map through the activity's fragment manager, not the child map fragment that
    // initView uses.
    public void removeMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mapFragment)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Clears the entire map whenever both coordinates are present; their values are not used
    // otherwise.
    private void clearMapPins(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            final LatLng currentLocation = new LatLng(latitude, longitude);
            if (latitude != null && longitude != null) {
                mapBookCar.clear();
            }
        }
    }

    // Recentres the camera on the point. During a booking it also adds a hidden, draggable
    // passenger marker for the info window. It sets isSearching so the info window reads
    // "searching" until a result arrives.
    private void setCurrentLocationMarker(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            LatLng currentLocation = new LatLng(latitude, longitude);
            ibtnLocation.setVisibility(View.GONE);
            if (isCurrentBooking) {
                ibtnLocation.setVisibility(View.GONE);
                passengerMarker = mapBookCar.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(true));
                passengerMarker.setVisible(false);
                passengerMarker.showInfoWindow();
            }
            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation).zoom(zoomLevel)
                    .bearing(0).build();

            mapBookCar.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            isSearching = true;
        }
    }

    // Forwards to the fare dialog, which setListeners creates on each initView.
    public void setLatLngDataToFareDialog(Double lat, Double lng,
                                          String address, boolean isDestination) {
        dialogFareCalculator.setLatLngDataToFareDialog(lat, lng, address, isDestination);
    }

    // Reuses the toast while one exists. When none exists yet, the access on null throws, and the
    // catch creates the toast.
    public void showAToast(String msg) {
        try {
            singleToast.getView().isShown();
            singleToast.setText(msg);
        } catch (Exception e) {
            singleToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        }
        singleToast.show();

    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {

        }
    }

    // A call triggered by the socket cancels the request still in flight; timer ticks leave it
    // running.
    public void callRequestStatusApi(boolean isFromSocket) {
        if (isFromSocket && requestStatusApiCallAsyncTask != null) {
            requestStatusApiCallAsyncTask.cancel(true);
        }
        responseParser.setToNoShowErrorToast(true);

        requestStatusApiCallAsyncTask = AsyncTaskForRequest.getRequestStatusApiCallAsyncTask(activity, new StatusApiCallResult());
        requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
    }

    // Stops the request poll and its dialog, sets the menu title, and returns to the booking view
    // if the pickup field is hidden.
    public void cancelRequestingDialogAndApi() {
        new AlertDialogMessage();
        cancelRequestProgressTimer();
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
        if (!txtAddPickup.isShown()) {
            visibleBookingView();
        }
    }

    // Dismissing the dialog here also means tripExpireRunnable will not call the expire API.
    private void cancelRequestProgressTimer() {
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        if (requestingProgressDialog != null) {
            requestingProgressDialog.dismiss();
        }
    }

    // Listens for the current booking broadcast that handleTripStatusResponse sends; registered
    // with the app's broadcast permission.
    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter("com.lanritro.driver.PassengerCurrentBookingBrodcast");
        getActivity().getApplicationContext().registerReceiver(passengerCurrentBookingStatusBroadcastReceiver, passengerCurrentBookingStatusIntentFilter, AppConstants.BROADCAST_PERMISSION, null);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        getActivity().getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
    }

    // Resets the type to 1 and relocates the passenger from a fresh GPS fix, else from the stored
    // current or new coordinates. performClick runs manageVehicleSelections("1") and so a search.
    // Failures are swallowed.
    public void setPassengerMarker() {
        try {
            if (activity != null) {

                carId = "" + 1;
                GPSTracker gpsTracker = new GPSTracker(activity);
                Location location = gpsTracker.getLocation();
                if (location != null) {
                    // Enables reverse geocoding before it is called.
                    isAddressLoaded = true;
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    newLatitude = currentLatitude;
                    newLongitude = currentLongitude;

                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                    ibtnVehicle1.performClick();

                } else if (currentLatitude != null && currentLongitude != null) {
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                    ibtnVehicle1.performClick();
                } else if (newLatitude != null && newLongitude != null) {
                    callReverseGeoLocationApi(newLatitude, newLongitude);
                    ibtnVehicle1.performClick();
                }

            }
        } catch (Exception e) {

        }
    }

    private void TripCancelApi(String tourId) {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(tourId, getActivity(), new CancelTripApiCallResult());
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);

    }

    // Closes any dialog that is already open so only one is visible; cancelability is set after
    // showing.
    private void showDialog(String messgage, String action, boolean isCancel) {
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), messgage, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancel);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }

        if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
            commonMessageDialog.dismiss();
        }
    }

    // The action string comes back to TwoButtonDialog when the passenger answers.
    private void showTwoButtonDialog(String messgage, String action, boolean isCancel) {
        dismissEarlierDialog();
        commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), messgage, action, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(isCancel);
    }

    // Reads the cached status JSON. The driver card is shown unless the car colour is "-1" or the
    // status is "pending" or "assigned"; otherwise the ETA is cleared and the card hidden. Any
    // exception, such as a missing status, leaves the views as they were.
    private void setCarDetailLayout() {
        try {
            String carDetailsData = appPreferenceManager.getCarDetailsData();
            if (carDetailsData != null && carDetailsData.length() > 0) {
                bookingStatusResponseModel = new Gson().fromJson(carDetailsData, BookingStatusResponseModel.class);
            }
            if (bookingStatusResponseModel != null && !bookingStatusResponseModel.getCarColor().equalsIgnoreCase("-1")
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("pending")
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("assigned")) {
                rltLayoutCarDetails.setVisibility(View.VISIBLE);
                txtDriverName.setText(bookingStatusResponseModel.getFirstName());
                if (bookingStatusResponseModel.getModelName() != null) {
                    txtCarDetails.setText(bookingStatusResponseModel.getModelName() + ", "
                            + bookingStatusResponseModel.getCarColor() + ", "
                            + bookingStatusResponseModel.getCarPlateNo());
                }
                loadDriverImage(bookingStatusResponseModel.getdPhotoUrl());
                if (bookingStatusResponseModel.isSurgePriceApplied() && bookingStatusResponseModel.getSurgePrice() != null) {
                    txtSurgePrice.setVisibility(View.VISIBLE);
                    txtSurgePrice.setText(String.format(activity.getString(R.string.msg_surge_applied), "" + bookingStatusResponseModel.getSurgePrice()));
                } else {
                    txtSurgePrice.setVisibility(View.GONE);
                }
                // Driver can only be called or the trip cancelled while the driver is on the way or waiting
                if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")
                        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                    btnCallDriver.setVisibility(View.GONE);
                    btnCancelTrip.setVisibility(View.GONE);
                }
                // Cancels pending ETA updates; only "accepted" recomputes the ETA here.
                ETAHandler.removeCallbacks(DriverETARunnable);
                if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")) {
                    if (bookingStatusResponseModel.getSlatitude() != 0.0 && bookingStatusResponseModel.getSlongitude() != 0.0
                            && driverLng != 0.0 && driverLat != 0.0) {
                        // ETA from the pickup to the driver, computed only when both points are
                        // non-zero.
                        calculateRoute(bookingStatusResponseModel.getSlatitude(), bookingStatusResponseModel.getSlongitude(), driverLat, driverLng);
                    }
                } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                    txtETA.setText(getString(R.string.car_arrived_waiting));
                    txtETAHead.setVisibility(View.GONE);
                } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")) {
                    txtETA.setText(getString(R.string.msg_trip_started));
                    txtETAHead.setVisibility(View.GONE);
                } else {
                    txtETA.setVisibility(View.GONE);
                    txtETAHead.setVisibility(View.GONE);
                    ETAHandler.removeCallbacks(DriverETARunnable);
                }
            } else {
                txtETA.setText("");
                txtETAHead.setVisibility(View.VISIBLE);
                txtETA.setVisibility(View.VISIBLE);
                rltLayoutCarDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // Runs without a progress bar; RouteCalculateApiCallResult writes the reply into txtETA.
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    // The relative path is appended to the server base and project name; an empty path shows the
    // bundled placeholder.
    private void loadDriverImage(String imageUrl) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    private void TripExpireApi(String tripId) {
        ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest.getExpireTripPassengerApiTask(tripId, getActivity(), new ExpireTripApiCallResult());
        expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
    }

    // Restarts the nearby cars search, running it again after 30 seconds
    private void resetSearchHandler() {
        // Removes the pending run before posting, so at most one search is queued.
        if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
            mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable, 30000L);
        }
    }

    // The request codes match those this class starts activities with: 4328 for confirmation, 1121
    // for the favourites list, 4420 for pickup and 4421 for destination selection. Cancelled
    // results are ignored.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideKeyboard(rltLayoutCarDetails);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4328) {
                // Only the operator and business owner roles get the booking view reset after
                // confirmation.
                if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
                    visibleBookingView();
                }

            } else if (requestCode == 1121) {
                favLocationProcessing(data);
            } else if (requestCode == 4420) {
                setPickupData(data);
            } else if (requestCode == 4421) {
                setDestinationData(data);
            }
        }
    }

    // Moves the pickup only when the map centre is more than 200 m from it. A 150 m pan does
    // nothing; a 250 m pan moves the pickup, searches and geocodes the new centre.
    private void handlePickupCameraChange() {
        if (currentLatitude != null && currentLongitude != null) {
            LatLng center = mapBookCar.getCameraPosition().target;
            Location current_location = new Location("locationA");
            current_location.setLatitude(currentLatitude);
            current_location.setLongitude(currentLongitude);
            Location new_location = new Location("locationB");

            new_location.setLatitude(center.latitude);
            new_location.setLongitude(center.longitude);
            double distance = current_location.distanceTo(new_location);
            if (distance > 200) {
                canContinueSearching = true;
                currentLatitude = newLatitude = center.latitude;
                currentLongitude = newLongitude = center.longitude;
                showNearbyCars(newLatitude, newLongitude, destinationLatitude, destinationLongitude, carId);
                try {
                    // Geocoder blocks, so the lookup runs on its own thread and posts the address
                    // back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pickupPlace = getGeoAddress(newLatitude, newLongitude);
                            Log.i("qwert", "passed to geo address" + String.valueOf(newLatitude) + " " + String.valueOf(newLongitude));
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first lookup result is not written, and firstTime is
                                        // cleared.
                                        if (!firstTime && txtAddPickup != null)
                                            setAutoTextAndClearFocus(pickupPlace);
                                        firstTime = false;
                                    }
                                });
                        }
                    }).start();
                } catch (Exception e) {

                }

            }
        }
    }

    // The destination follows the map centre on every call. Its address is looked up only after a
    // move of more than 50 m from the previous destination, or from the current location when no
    // destination is set.
    private void handleDestinationCameraChange() {
        if (currentLatitude != null && currentLongitude != null) {
            LatLng center = mapBookCar.getCameraPosition().target;
            Location location_previous = new Location("locationA");
            if (destinationLatitude != 0 && destinationLongitude != 0) {
                location_previous.setLatitude(destinationLatitude);
                location_previous.setLongitude(destinationLongitude);
            } else {
                location_previous.setLatitude(currentLatitude);
                location_previous.setLongitude(currentLongitude);
            }
            Location location_new = new Location("locationB");
            destinationLatitude = center.latitude;
            destinationLongitude = center.longitude;
            location_new.setLatitude(destinationLatitude);
            location_new.setLongitude(destinationLongitude);
            double distance = location_previous.distanceTo(location_new);
            if (distance > 50) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            destinationPlace = getGeoAddress(destinationLatitude, destinationLongitude);
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAutoTextAndClearFocus(destinationPlace);
                                    }
                                });
                        }
                    }).start();
                } catch (Exception e) {

                }
            }

        }
    }

    // Blocking lookup of one address, with its lines joined by ", "; two lines give "line0,
    // line1". No result or an IOException yields the unknown location text.
    private String getGeoAddress(double latitude, double longitude) {
        String placeAddress = activity.getResources().getString(R.string.unknown_location);
        if (getActivity() != null) {
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                try {

                    List<Address> addresses = geoCoder.getFromLocation
                            (latitude,
                                    longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);

                        if (address != null) {
                            placeAddress = "";
                            // getMaxAddressLineIndex is inclusive, hence <=; it returns -1 when
                            // the address has no lines, which leaves the text empty.
                            for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                                placeAddress += address.getAddressLine(index);
                                if (index < address.getMaxAddressLineIndex()) {
                                    placeAddress += ", ";
                                }
                            }
                        } else {
                            placeAddress = activity.getResources().getString(R.string.unknown_location);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    placeAddress = activity.getResources().getString(R.string.unknown_location);
                }
            } catch (Throwable e) {

            }
        }
        return placeAddress;
    }

    // Suppresses error toasts; PassengerCreditApiResult stores the balance.
    private void creditApiCall() {

        responseParser.setToNoShowErrorToast(true);
        ApiCallAsyncTask passengerCreditApiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
        passengerCreditApiCallAsyncTask.execute(passengerCreditApiCallAsyncTask);
    }

    // Writes a geocoded address into whichever field is active. It does nothing during a booking,
    // and in favourite mode it consumes isFromFavorite instead of overwriting the chosen address.
    private void setAutoTextAndClearFocus(String address) {

            if (!isCurrentBooking) {
                if (!isFromFavorite) {
                    if (isDestination) {
                        txtAddDestination.setText(address);
                        txtDestinationHighlight.setText(address);
                        txtInfoWindow.setVisibility(View.GONE);
                        imgPassengerIcon.setVisibility(View.GONE);
                        txtAddDestination.clearFocus();
                        txtAddDestination.setCursorVisible(false);
                        setDestinationMarker(destinationLatitude, destinationLongitude);
                    } else {
                        // The pickup becomes the latest map centre together with the text.
                        pickupLatitude = newLatitude;
                        pickupLongitude = newLongitude;
                        txtAddPickup.setText(address);
                        txtPickupHighlight.setText(address);
                        txtInfoWindow.setVisibility(View.VISIBLE);
                        imgPassengerIcon.setVisibility(View.VISIBLE);
                        if (destinationMarker != null) {
                            destinationMarker.remove();
                        }

                    }
                } else {
                    isFromFavorite = false;
                }
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
        }

    }

    // Returns null after a toast when the pickup is empty, unknown or still "searching", or the
    // destination is unset or unknown. Otherwise it returns the bundle the confirmation screens
    // read.
    private Bundle setBundleData() {
        Bundle bundle = null;

        if (pickupLatitude != null && pickupLongitude != null
                && !pickupPlace.equalsIgnoreCase("")
                && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
            if (pickupPlace.equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
                displayToastMessage(activity.getString(R.string.wait_fetching_location));
                return bundle;
            }

            destinationPlace = txtAddDestination.getText().toString().trim();

            if ((destinationLatitude != null) && (destinationLongitude != null)
                    && ((destinationLatitude != 0.0) && (destinationLongitude != 0.0))
                    && (!destinationPlace.equalsIgnoreCase(""))
                    && (!destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location)))) {


                // carId is taken from the selected button, so the bundle matches the type the
                // passenger sees.
                if (ibtnVehicle1.isSelected()) {
                    carId = "1";
                } else if (ibtnVehicle2.isSelected()) {
                    carId = "2";
                } else if (ibtnVehicle3.isSelected()) {
                    carId = "3";
                } else if (ibtnVehicle4.isSelected()) {
                    carId = "4";
                } else if (ibtnVehicle5.isSelected()) {
                    carId = "5";
                }


                bundle = new Bundle();
                bundle.putString("pickUpPlace", pickupPlace);


                bundle.putString("pickUpLatitude", pickupLatitude + "");
                bundle.putString("pickUpLongitude", pickupLongitude + "");

                bundle.putString("currentLatitude", currentLatForDestScreen + "");
                bundle.putString("currentLongitude", currentLngForDestScreen + "");

                bundle.putString("carId", carId);

                bundle.putDouble("driverLocationLat", driverLat);
                bundle.putDouble("driverLocationLng", driverLng);

                bundle.putString("destinationPlace", destinationPlace);

                bundle.putString("destinationLatitude", destinationLatitude + "");
                bundle.putString("destinationLongitude", destinationLongitude + "");

                if (locationJson != null && locationJson.length() > 0) {
                    bundle.putString("PickupLocationJson", locationJson);
                }
            } else {
                displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
            }
        } else {
            displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
        }

        return bundle;
    }

    // Highlights the label that matches carId; any other value leaves the labels unchanged.
    public void setVehicleCarText() {
        if (carId.trim().equalsIgnoreCase("1")) {
            txtVehicle1.setSelected(true);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("2")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(true);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("3")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(true);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("4")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(true);
            txtVehicle5.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("5")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(true);
        }
    }

    // contactId goes unchanged into the request; SendSMSApiCallResult handles the reply.
    private void sendSMS(String contactId) {
        ApiCallAsyncTask apiCallAsyncTask =
                AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void showEmergencyContactDialog(ArrayList<ContactModel> contactNumberList) {
        final EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog(activity, new EmergencyDialogDelegate(), contactNumberList);
        emergencyCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emergencyCallDialog.show();
    }

    // Unlike disableRideNowButton, it leaves the alpha and background unchanged.
    public void disableRideNow() {

        Logger.debug("Disabling ride buttons");
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
    }

    //draws the live google route path
    private void startTripAcceptRouteDrawProcess(LatLng origin, LatLng dest) {
        // Downloads the route once per acceptance; later updates redraw the stored polylineResult.
        if (!isTripAcceptedPathDrawn) {
            isTripAcceptedPathDrawn = true;
            if (livePolyline != null) {
                livePolyline.remove();
            }

            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }

    }

    private void startTripWaitingRouteDrawProcess(LatLng origin, LatLng dest) {
        // Clears the map before the first waiting route download, then downloads once; later
        // updates redraw the stored route.
        if (!isTripWaitingPathDrawn) {
            isTripWaitingPathDrawn = true;

            mapBookCar.clear();
            if (livePolyline != null) {
                livePolyline.remove();
            }

            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }

    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches over HTTP off the UI thread. On error the result is empty, ParserTask fails to
         * parse it, and nothing is drawn.
         */
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Chains to ParserTask, which also runs in the background.
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    // Builds a directions request with "origin=lat,lng", "destination=lat,lng", the sensor flag
    // and the key, under GOOGLE_API_BASE followed by "/api/directions/json".
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + AbstractApiModel.getPlaceApiKey();

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = AbstractApiModel.GOOGLE_API_BASE + "/api/directions/" + output + "?" + parameters;

        return url;
    }

    // Reads the whole body and joins lines without separators. Any failure returns what was read,
    // usually "", and the stream and connection are closed in finally.
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            // on failure the data read so far (empty) is returned
        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Lets the next status update download its route again.
    private void resetLiveDrawPathFlags() {
        isTripAcceptedPathDrawn = false;
        isTripWaitingPathDrawn = false;
    }

    // Draws each parsed route as a 10 px line in the theme colour and marks its last point.
    // "started" or "arrived & waiting" get a destination pin plus the booking's pickup pin; other
    // statuses get a user pin stored as pickupActiveTripMarker. Only the last route's options
    // reach addPolyline.
    private void drawOngoingTripPath() {
        // Traversing through all the routes
        if (bookingStatusResponseModel != null) {
            PolylineOptions lineOptions = null;
            if (polylineResult != null && !polylineResult.isEmpty()) {

                for (int i = 0; i < polylineResult.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = polylineResult.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                        // this will change based on the active trip status
                        if (pickupActiveTripMarker != null) {
                            pickupActiveTripMarker.remove();
                        }
                        if (j == (path.size() - 1)) {
                            if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")
                                    || bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                                mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)));
                                setPickupMarker();
                            } else {
                                pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
                            }
                        }
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(10);

                    if (getActivity() != null) {
                        lineOptions.color(getActivity().getResources().getColor(R.color.app_theme_color));
                    }

                }
            }

            // Drawing the polyline in the Google Map
            if (lineOptions != null) {
                livePolyline = mapBookCar.addPolyline(lineOptions);
            }
        }
    }

    // Places the pickup marker at the booking's s coordinates.
    private void setPickupMarker() {
        if (bookingStatusResponseModel != null) {
            LatLng pickUpLocation = new LatLng(bookingStatusResponseModel.getSlatitude(),bookingStatusResponseModel.getSlongitude());
            pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(pickUpLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        }
    }

    // to remove near by cars handler callbacks
    private void removeNearByCarsHandler() {
        // Stops the thirty-second search loop; hideBookingViews calls it when a booking becomes
        // active.
        if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        }
    }

    //to align my Location Button
    private void alignMyLocation(View mapView) {
        // Finds two views by fixed numeric ids in the map view hierarchy and moves the second to
        // the top, with a top margin of the destination field's height plus 155 px.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it at the top, below the destination field
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddDestination) + 155, 30, 30);
        }
    }

    // Applies a favourite from LocationListActivity. It sets isFromFavorite so the next address
    // update is skipped, copies the coordinates into every pickup field and searches there.
    private void favLocationProcessing(Intent data) {
        if (activity != null && data.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = data.getStringExtra("LocationJson");

            FavouriteLocationModel addLocationModel = new Gson().fromJson(locationJson, FavouriteLocationModel.class);
            pickupPlace = addLocationModel.getFavouriteAddress();
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);

            newLatitude = currentLatitude = pickupLatitude = addLocationModel.getFavouriteLatitude();
            newLongitude = currentLongitude = pickupLongitude = addLocationModel.getFavouriteLongitude();
            setCurrentLocationMarker(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
            showNearbyCars(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude(), destinationLatitude, destinationLongitude, carId);
        }
    }

    // To Show Pickup Destination View
    private void showPickupDestinationView(boolean show) {
        // Shows one field at a time. Destination mode blocks showNearbyCars and disables the
        // my-location button; pickup mode restores both.
        if (show) {
            isDestination = true;
            cvLayoutDestination.setVisibility(View.VISIBLE);
            txtPickupHighlight.setVisibility(View.VISIBLE);
            cvLayoutDestination.bringToFront();
            cvLayoutPickup.setVisibility(View.GONE);
            txtDestinationHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(destinationPlace)) {
                txtAddDestination.setText(destinationPlace);
                txtDestinationHighlight.setText(destinationPlace);
                txtAddDestination.setSelection(0);
                txtAddDestination.clearFocus();
                txtAddDestination.setCursorVisible(false);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } else {
            isDestination = false;
            cvLayoutPickup.setVisibility(View.VISIBLE);
            txtDestinationHighlight.setVisibility(View.VISIBLE);
            cvLayoutPickup.bringToFront();
            cvLayoutDestination.setVisibility(View.GONE);
            txtPickupHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pickupPlace)) {
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
                txtAddPickup.setText(pickupPlace);
                txtPickupHighlight.setText(pickupPlace);
                txtAddPickup.setSelection(0);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
        }
    }

    //To Navigate To select Location Screen
    private void navigateToSelectLocation(boolean isPickup) {
        // Opens SelectDestinationActivity with the current type. The result returns to
        // onActivityResult under 4420 for pickup or 4421 for destination, and the flag stops
        // onResume from resetting in between.
        if (isPickup) {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.VISIBLE);
            txtInfoWindow.setVisibility(View.VISIBLE);

            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
            Intent intent = new Intent(activity, SelectDestinationActivity.class);
            intent.putExtra("IS_DESTINATION", false);
            intent.putExtra("CAR_TYPE_ID", carId);
            activity.startActivityForResult(intent, 4420);
        } else {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.GONE);
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
            Intent intent = new Intent(activity, SelectDestinationActivity.class);
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("CAR_TYPE_ID", carId);
            activity.startActivityForResult(intent, 4421);
        }
    }

    // setting pickup value returned from the select destination screen
    private void setPickupData(Intent pickupData) {
        // Ignores results with an empty address or a zero coordinate; a returned car type replaces
        // carId.
        if (pickupData != null) {
            double latitude = pickupData.getDoubleExtra("latitude", 0.0);
            double longitude = pickupData.getDoubleExtra("longitude", 0.0);
            String address = pickupData.getStringExtra("ADDRESS");
            String carTypeId = pickupData.getStringExtra("CAR_TYPE_ID");
            if (!TextUtils.isEmpty(carTypeId))
                carId = carTypeId;
            if (isDestination) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);
            }
            if (!TextUtils.isEmpty(address) && latitude != 0.0 && longitude != 0.0) {
                // Blocks camera handling for one second, so the camera move that follows does not
                // overwrite the chosen place.
                isGooglePlaceWidget = true;
                setLocationDetails(true, latitude, longitude, address);
            }
        }
    }

    // setting destination value returned from the select destination screen
    private void setDestinationData(Intent destinationData) {
        // Same rules as setPickupData; the my-location button stays off while the destination is
        // being chosen.
        if (destinationData != null) {
            double latitude = destinationData.getDoubleExtra("latitude", 0.0);
            double longitude = destinationData.getDoubleExtra("longitude", 0.0);
            String address = destinationData.getStringExtra("ADDRESS");
            String carTypeId = destinationData.getStringExtra("CAR_TYPE_ID");
            if (!TextUtils.isEmpty(carTypeId))
                carId = carTypeId;
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
            }
            if (!TextUtils.isEmpty(address) && latitude != 0.0 && longitude != 0.0) {
                isGooglePlaceWidget = true;
                setLocationDetails(false, latitude, longitude, address);
            }
        }
    }

	// Records the zoom on every move. Moves made by the code and moves during a booking are
	// otherwise ignored; all others go to the active field's handler.
	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			zoomLevel = cameraPosition.zoom;
			if (!isGooglePlaceWidget && !isCurrentBooking) {
				if (isDestination) {
					handleDestinationCameraChange();
				} else {
					handlePickupCameraChange();
				}
			}
		}
	}

	// Shows info windows only for the pickup and passenger markers, and not once the driver has
	// arrived or the trip has started. Returning true stops the map's default marker handling.
	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker markerClicked) {
			if (tripStatus == null
					|| !(tripStatus.equalsIgnoreCase("arrived & waiting") || tripStatus
							.equalsIgnoreCase("started"))) {
				if (markerClicked.equals(pickupActiveTripMarker)) {
					markerClicked.showInfoWindow();
				} else if (markerClicked.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}

			return true;
		}
	}

	/*
	 * Reschedules the location update runnable after one minute.
	 */

	private void sendLocationUpdatesToServer() {
		// Replaces any pending run with one sixty seconds out, so repeated calls do not stack
		// uploads.
		if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
			mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
			mLocationUpdateHandler.postDelayed(locationUpdatesRunnable,
					60000);
		}
	}

	// Stores a chosen place. A pickup updates all three pickup copies and searches; a destination
	// is stored, marked and used in the search. Type "4" uses the share ride search.
	private void setLocationDetails(boolean isPickup, double lattitude,
			double longitude, String address) {

		if (isPickup) {
			currentLatitude = pickupLatitude = newLatitude = lattitude;
			currentLongitude = pickupLongitude = newLongitude = longitude;
			pickupPlace = address;
			// Only the pickup branch opens the gate; the destination branch searches only if the
			// gate is already open.
			canContinueSearching = true;
			txtPickupHighlight.setText(pickupPlace);
			txtAddPickup.setText(pickupPlace);
			if (carId != null && !carId.trim().equalsIgnoreCase("4")) {
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0,carId);
			} else {
				showNearbyShareRideCars(currentLatitude, currentLongitude,
						destinationLatitude, destinationLongitude, carId);
			}
		} else {
			destinationLatitude = lattitude;
			destinationLongitude = longitude;
			destinationPlace = address;
			txtAddDestination.setText(destinationPlace);
			txtDestinationHighlight.setText(destinationPlace);
			if (carId != null) {
				if (!carId.trim().equalsIgnoreCase("4")) {
					showNearbyCars(currentLatitude, currentLongitude,
							destinationLatitude, destinationLongitude, carId);
				} else {
					showNearbyShareRideCars(currentLatitude, currentLongitude,
							destinationLatitude, destinationLongitude, carId);
				}
			}
			setDestinationMarker(destinationLatitude, destinationLongitude);
		}
		// Camera handling resumes one second later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isGooglePlaceWidget = false;
			}
		}, 1000);
	}

	// Replaces the single destination marker and centres the camera on it.
	private void setDestinationMarker(double lat, double lon) {
		if (destinationMarker != null)
			destinationMarker.remove();
		destinationMarker = mapBookCar
				.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lon))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.destination_pin))
						.draggable(false));
		destinationMarker.setVisible(true);
		animateCameraOnMarker(destinationMarker.getPosition());
	}

	// flushAll shows both fares unselected and sets zero seats, so Next warns until a seat is
	// picked. Otherwise true selects the one-seat option and false selects the two-seat option.
	private void manageShareRidesSeatSelection(boolean isSecondSeat,
			boolean flushAll) {
		if (flushAll) {
			txtShareRideFareSeatOne
					.setText(CommonUtils
							.getSettingsApiModel(
									appPreferenceManager.getAppSettingsData())
							.getCurrencySymbol().trim() + " "
							+ shareRideSingleFare);
			txtShareRideFareSeatTwo
					.setText(CommonUtils
							.getSettingsApiModel(
									appPreferenceManager.getAppSettingsData())
							.getCurrencySymbol().trim() + " "
							+ shareRideDoubleFare);

			iBtnShareRideFareSeatOne.setSelected(false);
			txtShareRideFareSeatOne.setSelected(false);
			txtShareRideSeatOne.setSelected(false);

			iBtnShareRideFareSeatTwo.setSelected(false);
			txtShareRideFareSeatTwo.setSelected(false);
			txtShareRideSeatTwo.setSelected(false);
			noOfSelectedSeats = 0;
		} else {
			if (isSecondSeat) {
				txtShareRideFareSeatOne
						.setText(CommonUtils
								.getSettingsApiModel(
										appPreferenceManager
												.getAppSettingsData())
								.getCurrencySymbol().trim()
								+ " "
								+ shareRideSingleFare);
				iBtnShareRideFareSeatOne.setSelected(true);
				txtShareRideFareSeatOne.setSelected(true);
				txtShareRideSeatOne.setSelected(true);
				iBtnShareRideFareSeatTwo.setSelected(false);
				txtShareRideFareSeatTwo.setSelected(false);
				txtShareRideSeatTwo.setSelected(false);
				noOfSelectedSeats = 1;
			} else {
				txtShareRideFareSeatTwo
						.setText(CommonUtils
								.getSettingsApiModel(
										appPreferenceManager
												.getAppSettingsData())
								.getCurrencySymbol().trim()
								+ " "
								+ shareRideDoubleFare);
				iBtnShareRideFareSeatOne.setSelected(false);
				txtShareRideFareSeatOne.setSelected(false);
				txtShareRideSeatOne.setSelected(false);
				iBtnShareRideFareSeatTwo.setSelected(true);
				txtShareRideFareSeatTwo.setSelected(true);
				txtShareRideSeatTwo.setSelected(true);
				noOfSelectedSeats = 2;
			}
		}

	}

	// Switches the vehicle type. Types 1 to 3 return to pickup mode and search at the pickup, with
	// only Ride Later enabled until cars are found. Type 4 needs a destination before its share
	// ride search, and type 5 opens bus booking.
	private void manageVehicleSelections(String carType) {
		setCarButtons();

		switch (carType) {
		case "1":
			manageRideNowAndRideLater(false, true);
			ibtnVehicle1.setSelected(true);
			carId = carType;
			// The gate is opened for this search and closed afterwards, so later calls must open
			// it again.
			canContinueSearching = true;
			isDestination = false;
			setVehicleCarText();
			showPickupDestinationView(isDestination);
			// Camera handling is suspended for a second, so the search's camera move does not move
			// the pickup.
			isGooglePlaceWidget = true;
			if (pickupLatitude != null && pickupLongitude != null)
				showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
			else
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0,
						carId);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isGooglePlaceWidget = false;
				}
			}, 1000);
			canContinueSearching = false;
			break;
		case "2":
			manageRideNowAndRideLater(false, true);
			ibtnVehicle2.setSelected(true);
			carId = carType;
			canContinueSearching = true;
			isDestination = false;
			isGooglePlaceWidget = true;
			setVehicleCarText();
			showPickupDestinationView(isDestination);
			if (pickupLatitude != null && pickupLongitude != null)
				showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
			else
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0,
						carId);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isGooglePlaceWidget = false;
				}
			}, 1000);
			canContinueSearching = false;

			break;
		case "3":
			manageRideNowAndRideLater(false, true);
			ibtnVehicle3.setSelected(true);
			carId = carType;
			canContinueSearching = true;
			isDestination = false;
			isGooglePlaceWidget = true;
			setVehicleCarText();
			showPickupDestinationView(isDestination);
			if (pickupLatitude != null && pickupLongitude != null)
				showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
			else
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0,
						carId);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isGooglePlaceWidget = false;
				}
			}, 1000);
			canContinueSearching = false;

			break;
		case "4":
			manageRideNowAndRideLater(false, false);
			// Both fares are shown unselected with zero seats until the passenger chooses one.
			manageShareRidesSeatSelection(false, true);
			ibtnVehicle4.setSelected(true);
			carId = carType;
			canContinueSearching = true;
			isGooglePlaceWidget = true;
			setVehicleCarText();
			showPickupDestinationView(false);
			if (destinationLatitude != null && destinationLongitude != null
					&& !(destinationLatitude == 0)
					&& !(destinationLongitude == 0)) {
				if (pickupLatitude != null && pickupLongitude != null)
					showNearbyShareRideCars(pickupLatitude, pickupLongitude,
							destinationLatitude, destinationLongitude, carId);
				else
					showNearbyShareRideCars(currentLatitude, currentLongitude,
							destinationLatitude, destinationLongitude, carId);

			} else {
				displayToastMessage(activity.getResources().getString(
						R.string.please_select_destination_location));
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isGooglePlaceWidget = false;
				}
			}, 1000);
			canContinueSearching = false;

			break;
		case "5":
			manageRideNowAndRideLater(false, false);
			ibtnVehicle5.setSelected(true);
			carId = carType;
			canContinueSearching = false;
			setVehicleCarText();
			gotoBusBooking();
			break;
		default:
			break;
		}
	}

	// Enables or disables each button. Disabled means not clickable, 30% alpha and the pressed
	// colour; enabled restores full alpha and the selector background.
	private void manageRideNowAndRideLater(boolean rideNow, boolean rideLater) {
		if (rideNow && rideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1.0f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);
			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1.0f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);
		} else if (rideNow && !rideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1.0f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);
			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(
					R.color.common_positive_action_button_color_press));
		} else if (!rideNow && rideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(
					R.color.common_positive_action_button_color_press));
			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1.0f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);
		} else if (!rideNow && !rideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(
					R.color.common_positive_action_button_color_press));
			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(
					R.color.common_positive_action_button_color_press));
		}

	}

	/**
	 * This method retrieves nearby share ride cars based on search criteria.
	 * 
	 * @param latitude pickup latitude
	 * @param longitude pickup longitude
	 * @param dLatitude destination latitude
	 * @param dLongitude destination longitude
	 * @param carType car type id
	 * */
	private void showNearbyShareRideCars(Double latitude, Double longitude,
			Double dLatitude, Double dLongitude, String carType) {
		// Works like showNearbyCars for share rides: it runs in destination mode and for type 4,
		// and it stores the destination it is given.
		if (isCurrentBooking) {
			txtInfoWindow.setVisibility(View.GONE);
		} else if (canContinueSearching) {

			if (apiCallAsyncTaskGetNearbyCars != null) {
				apiCallAsyncTaskGetNearbyCars.cancel(true);
			}

			pickupLatitude = latitude;
			pickupLongitude = longitude;
			destinationLatitude = dLatitude;
			destinationLongitude = dLongitude;

			/**
			 * If new search methods is being called, then it should clear the
			 * previous search results
			 */
			clearMapPins(latitude, longitude);

			if (carType == null || carType.length() == 0) {
				carType = carId;
			}

			if (latitude != null && longitude != null) {
				responseParser.setToNoShowErrorToast(true);
				apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest
						.getNearByCarsApiCallAsyncTask(latitude, longitude,
								dLatitude, dLongitude, activity,
								new GetNearbyRideShareCarsApiResultDelegate(
										carType), carType, noOfSelectedSeats + "");
				apiCallAsyncTaskGetNearbyCars
						.execute(apiCallAsyncTaskGetNearbyCars);
			}
			canContinueSearching = false;
		}
	}

	private void gotoBusBooking() {
		goToActivity(activity, BusBookingActivity.class, null);
	}

	/**
	 * Sets up the map, or requests the location permission if it is missing.
	 * */
	public void setLocationPermission() {
		// Completes the map setup once permission is available. Without a map it does nothing, and
		// without permission it asks again.
		if(mapBookCar!=null){
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
		            .findFragmentById(R.id.mapView);
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());

			if (Build.VERSION.SDK_INT >= 23
					&& ContextCompat.checkSelfPermission(activity,
							permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
				permissionUtil.checkSelfPermission(activity, permissionUtil
						.getPermissionName(113),
						113);
			} else {
				mapBookCar.setMyLocationEnabled(true);
				mapBookCar.setTrafficEnabled(false);
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);

				// Zoom 18 applies from the next camera animation.
				zoomLevel = 18;
				mapBookCar
						.setOnCameraChangeListener(new CameraChangedListener());
				isAddressLoaded = true;

				callDriverLocationApi();
				maintainPickupDestinationSelectionStates();
			}
			
		}
		
	}

	/* maintain states of destination and pickup */
	private void maintainPickupDestinationSelectionStates() {
		// After setup, redraws the destination marker or recentres on the pickup. A stale
		// destination marker is removed when no destination is set.
		if (!isCurrentBooking) {

			if (isDestination) {
				if (TextUtils.isEmpty(destinationPlace)
						|| destinationLatitude == 0
						|| destinationLongitude == 0) {
					if (destinationMarker != null)
						destinationMarker.remove();
				} else {
					setDestinationMarker(destinationLatitude,
							destinationLongitude);
				}
			} else {

				if (pickupLatitude != null && pickupLongitude != null
						&& pickupLatitude != 0.0 && pickupLongitude != 0.0) {
					setCurrentLocationMarker(pickupLatitude, pickupLongitude);
				}
			}
		}

	}

	// Lets other classes place the call through the same permission checks.
	public void callDriverNumber() {
		btnCallDriver.performClick();
	}

	// On API 23 and above the location permission is required. Without it, the method requests the
	// permission and returns before any listener is set, leaving setLocationPermission to finish.
	// Otherwise it enables the location layer and, unless returning from a selection or favourite,
	// resets the screen and starts tracking.
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Enable MyLocation Layer of Google Map
		this.mapBookCar=googleMap;
		if(this.mapBookCar!=null){

		  if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(activity,
					permissionUtil
							.getPermissionName(113)) == PackageManager.PERMISSION_GRANTED) {
				mapBookCar.setMyLocationEnabled(true);
				
			} else {
				permissionUtil.checkSelfPermission(activity, permissionUtil
						.getPermissionName(113),
						113);
				return;
			}
          }else{
        	  mapBookCar.setMyLocationEnabled(true);
          }
          SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
		            .findFragmentById(R.id.mapView);
          View mapView = mapFragment.getView();
          alignMyLocation(mapView);
               
	        mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
	        mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());
	        mapBookCar.setTrafficEnabled(true);
	        
			mapBookCar.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());

				mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
				isAddressLoaded = true;

				if (!isFromFavorite && !isFromLocationSelection) {
					addDefaultMaker();
					resetAddressText();
					locationJson = null;

					// A new parser replaces the shared one, and formatter is set here for Arabic
					// ETA text.
					responseParser = new ResponseParser(activity);
					callDriverLocationApi();
					resetLiveDrawPathFlags();
					formatter = ApplicationController.getNumberFormatter();
					resetSearchHandler();

				}
				if (isDestination) {
					mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				} else {
					mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);

				}
		    }
	}

    // Uploads the passenger location from GPS, else from the stored ApplicationController
    // position. Nothing is sent without permission, or when both sources are unknown and the
    // values stay 0.
    private void updateLocation() {
        // Rescheduled first, so the loop continues even if the upload below fails.
        sendLocationUpdatesToServer();
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) == PackageManager.PERMISSION_GRANTED) {
            GPSTracker gpsTracker = new GPSTracker(activity);
            Location myLocation = gpsTracker.getLocation();
            double latitude = 0;
            double longitude = 0;
            if (myLocation != null) {
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();
            } else if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;
            }
            if (latitude != 0 && longitude != 0) {
                final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.updateLocationAPIAsyncTask(activity, new UpdateLocationApiCallResult(), latitude + "", longitude + "");
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }

    }

    // Cancels the driver location poll when the fragment is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
    }

    /*
     * resetting pickup and destination views to their initial state
     */
    public void resetAllViews() {
        // Returns to pickup mode with an empty destination at the 0.0 unset values.
        isDestination = false;
        showPickupDestinationView(false);
        if (txtAddPickup != null && pickupPlace != null) {
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            cvLayoutPickup.bringToFront();
        }
        if (txtAddDestination != null && txtDestinationHighlight != null) {
            txtAddDestination.setText("");
            txtDestinationHighlight.setText("");
            destinationPlace = "";
            destinationLatitude = 0.0;
            destinationLongitude = 0.0;
        }
    }

    /*
     * disabling ride now button
     */
    private void disableRideNowButton() {
        // Gives the full disabled look, as manageRideNowAndRideLater does.
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
        btnRideNow.setAlpha(0.3f);
        btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
    }

    /*
     *---------------------------------------------------------------------------------------------------------------
     * API DELEGATES
     * --------------------------------------------------------------------------------------------------------------
     */
    /*
     * Api delgate for get nearbyCars api
     */
    private class GetNearbyRideShareCarsApiResultDelegate implements ApiCallAsyncTaskDelegate {
        /**
         * Handles the share ride reply. With a service message it shows the message and hides the
         * panels. Otherwise it shows the fares with no seat selected, pins every returned car,
         * shows a time to the last car and enables both buttons; with no cars it hides the panel
         * and disables both.
         */
        private String carTypeId;

        private GetNearbyRideShareCarsApiResultDelegate(String carTypeId) {
            this.carTypeId = carTypeId;
        }

        @Override
        public void apiCallResult(String result) {
            // An HTML page instead of JSON means a server error.
            String source = "<!DOCTYPE html><html><head>";
            if (result.contains(source)) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else if (isCurrentBooking) {
                txtInfoWindow.setVisibility(View.GONE);
                return;
            } else {
                Logger.debug("Nearby Cars--->" + result);
                responseParser.setToShowErrorDialog(false);
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                    txtNoServiceAvailable.setText(locationServiceModel.getMessage());
                    txtNoServiceAvailable.setVisibility(View.VISIBLE);
                    rltLayoutTaxi.setVisibility(View.GONE);
                    rltLayoutShareRides.setVisibility(View.GONE);
                    txtInfoWindow.setVisibility(View.GONE);
                    imgPassengerIcon.setVisibility(View.GONE);
                } else {
                    rltLayoutTaxi.setVisibility(View.VISIBLE);
                    txtNoServiceAvailable.setVisibility(View.GONE);
                    if (!isDestination) {
                        txtInfoWindow.setVisibility(View.VISIBLE);
                        imgPassengerIcon.setVisibility(View.VISIBLE);
                    }
                    NearbyCarResponseModel nearbyCarResponseModel = responseParser.getNearbyCarsResponseModel(result);
                    ArrayList<NearbyCarsModel> nearbyCarsArrayList = null;
                    if (nearbyCarResponseModel != null) {
                        nearbyCarsArrayList = nearbyCarResponseModel.getDriverList();
                    }
                    if (nearbyCarResponseModel != null && nearbyCarsArrayList != null && !nearbyCarsArrayList.isEmpty()) {
                        if (nearbyCarResponseModel != null) {
                            if (nearbyCarResponseModel.getRideShareFareDetails() != null) {
                                RideShareFareReponseModel rideShareFareReponseModel = nearbyCarResponseModel.getRideShareFareDetails();
                                shareRideSingleFare = CommonUtils.formatFigureToTwoPlaces(rideShareFareReponseModel.getOneSeatFare()) + "";
                                shareRideDoubleFare = CommonUtils.formatFigureToTwoPlaces(rideShareFareReponseModel.getTwoSeatFare()) + "";
                                manageShareRidesSeatSelection(false, true);
                            }
                        }

                        rltLayoutShareRides.setVisibility(View.VISIBLE);
                        manageRideNowAndRideLater(true, true);
                        try {
                            driverLat = Double.valueOf(nearbyCarsArrayList.get(0).getLatitude());
                            driverLng = Double.valueOf(nearbyCarsArrayList.get(0).getLongitude());
                        } catch (Exception e) {

                        }
                        if (carMarkerList != null) {
                            clearCarPins();
                        }
                        for (NearbyCarsModel carModel : nearbyCarsArrayList) {
                            Logger.debug("Nearby cars list Latitude" + carModel.getLatitude());
                            Double latitude = Double.parseDouble(carModel.getLatitude());
                            Double longitude = Double.parseDouble(carModel.getLongitude());
                            carMarkerList.add(addNearbyCabMapPins(latitude, longitude, carModel.getCarTypeId()));
                        }
                        if (newLatitude != null) {
                            setCurrentLocationMarker(newLatitude, newLongitude);
                        } else {
                            setCurrentLocationMarker(currentLatitude, currentLongitude);
                        }

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : carMarkerList) {
                            builder.include(marker.getPosition());
                        }
                        if (!carMarkerList.isEmpty()) {
                            // Time measured from newLatitude to the last car added.
                            String reachingTime = calculateReachingTime(newLatitude, newLongitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().latitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().longitude);
                            txtInfoWindow.setText(reachingTime);
                        }
                    } else {
                        isSearching = false;
                        manageRideNowAndRideLater(false, false);
                        if (carMarkerList != null && !carMarkerList.isEmpty()) {
                            carMarkerList.clear();
                        }
                        txtInfoWindow.setText(activity.getResources().getString(R.string.no_car));
                        rltLayoutShareRides.setVisibility(View.GONE);
                    }

                }
            }
        }

    }

    /*
     * Api delgate for update location
     */
    private class UpdateLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Checks for an HTML page ignoring case; any other reply is only logged.
         */
        @Override
        public void apiCallResult(String result) {
            String source = "<!doctype html>";
            if (result.toLowerCase().contains(source)) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                Logger.debug(result);
            }
        }
    }

    /*
     *---------------------------------------------------------------------------------------------------------------
     * API DELEGATES END
     * --------------------------------------------------------------------------------------------------------------
     */

    /*
     * Share Rides next button listener
     */
    private class ShareRideNextButtonListener implements View.OnClickListener {

        /**
         * Checks the seats, pickup and destination, builds the booking bundle with the seat count
         * and its fare, and opens the confirmation screen for the role under 4328. One second
         * later the panel closes and type 1 is selected again.
         */
        @Override
        public void onClick(View view) {
            if (noOfSelectedSeats > 0) {
                hideKeyboard(txtAddPickup);
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                if (pickupLongitude != null && pickupLatitude != null && !pickupPlace.equalsIgnoreCase("") && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                    if (destinationLatitude != null && destinationLongitude != null && destinationLatitude != 0 && destinationLongitude != 0 && !destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                        // The same address text for pickup and destination is refused, compared
                        // ignoring case.
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            if (ibtnVehicle1.isSelected()) {
                                carId = "1";
                            } else if (ibtnVehicle2.isSelected()) {
                                carId = "2";
                            } else if (ibtnVehicle3.isSelected()) {
                                carId = "3";
                            } else if (ibtnVehicle4.isSelected()) {
                                carId = "4";
                            } else if (ibtnVehicle5.isSelected()) {
                                carId = "5";
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("pickUpPlace", pickupPlace);
                            bundle.putString("destinationPlace", destinationPlace);
                            bundle.putString("pickUpLatitude", pickupLatitude + "");
                            bundle.putString("pickUpLongitude", pickupLongitude + "");
                            bundle.putString("currentLatitude", currentLatForDestScreen + "");
                            bundle.putString("currentLongitude", currentLngForDestScreen + "");
                            bundle.putString("carId", carId);
                            bundle.putDouble("driverLocationLat", driverLat);
                            bundle.putDouble("driverLocationLng", driverLng);
                            bundle.putString("noOfSeats", noOfSelectedSeats + "");
                            bundle.putString("destinationLatitude", destinationLatitude + "");
                            bundle.putString("destinationLongitude", destinationLongitude + "");
                            if (noOfSelectedSeats == 1) {
                                bundle.putString("shareRideFare", "" + shareRideSingleFare);
                            } else {
                                bundle.putString("shareRideFare", "" + shareRideDoubleFare);
                            }
                            if (locationJson != null && locationJson.length() > 0) {
                                bundle.putString("PickupLocationJson", locationJson);
                            }
                            isFromFavorite = false;
                            isFromLocationSelection = false;
                            if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
                                Intent confirmBooking = new Intent(activity, OperatorConfirmBookingActivity.class);
                                confirmBooking.putExtras(bundle);
                                activity.startActivityForResult(confirmBooking, 4328);
                            } else {
                                Intent confirmBooking = new Intent(activity, ConfirmRideShareBookingActivity.class);
                                confirmBooking.putExtras(bundle);
                                activity.startActivityForResult(confirmBooking, 4328);
                            }
                            // Clears any previous tour id before the new booking.
                            ApplicationController.CURRENT_TOUR_ID = "";
                            appPreferenceManager.setTourId("");
                            // reset the share ride view shortly after the booking screen opens
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rltLayoutShareRides.setVisibility(View.GONE);
                                    ibtnVehicle1.performClick();
                                }
                            }, 1000);
                        }
                    } else
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                } else
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
            }
            else {
                displayToastMessage(activity.getString(R.string.msg_warning_seat_select));
            }
        }
    }

    /*
     * Share Ride Seat 1 button click listener
     */
    private class ShareRideOneSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // true selects the one-seat option.
            manageShareRidesSeatSelection(true, false);
        }
    }

    /*
     * Share Ride Seat 2 button click listener
     */
    private class ShareRideTwoSeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // false selects the two-seat option.
            manageShareRidesSeatSelection(false, false);
        }
    }

    /*
     * Share Ride screen close button click listener
     */
    private class CloseShareRidesClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Selects type 1 again before the panel is hidden.
            ibtnVehicle1.performClick();
            rltLayoutShareRides.setVisibility(View.GONE);
        }
    }

    /*
     * Pick hint click listener
     */
    private class SelectPickupListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            navigateToSelectLocation(true);
        }
    }

    /*
     * Destination hint click listener
     */
    private class SelectDestinationListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            navigateToSelectLocation(false);
        }
    }

    private class PickupHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Switches to the pickup field before opening the selection screen.
            showPickupDestinationView(false);
            navigateToSelectLocation(true);
        }
    }

    private class DestinationHighlightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showPickupDestinationView(true);
            navigateToSelectLocation(false);
        }
    }

    /*
     *Current location button click listener
     */
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {

        /**
         * On API 23 and above, re-reads the location only with permission. Returning false lets
         * the map also run its own camera move.
         */
        @Override
        public boolean onMyLocationButtonClick() {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {
                    zoomLevel = 18;
                    isAddressLoaded = true;
                    canContinueSearching = true;
                    setGoogleMapLocation();
                }
            } else {
                zoomLevel = 18;
                isAddressLoaded = true;
                canContinueSearching = true;
                setGoogleMapLocation();
            }
            return false;
        }
    }

    // Parses the directions JSON off the UI thread into routes of lat and lng maps. A parse
    // failure gives null, which drawOngoingTripPath treats as nothing to draw.
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Stored so that later status updates can redraw the route without downloading it.
            polylineResult = result;
            // Draw the parsed route
            drawOngoingTripPath();
        }
    }

    /**
     * This class implements the emergency dialog Communication Interface.
     */
    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {
        /**
         * Emergency dialog answers need no action here.
         */
        @Override
        public void setCommunication(String message, String actionType) {
        }
    }

    /**
     * Emergency contacts result for sending SMS
     */
    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * A null reply does nothing. With contacts, the list is shown once call permission is
         * granted, and permission is requested otherwise; with no contacts, the passenger is sent
         * to the emergency contacts screen.
         */
        @Override
        public void apiCallResult(String jsonResponse) {
            if (jsonResponse != null) {
                if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();
                    EmergencyModel emergencyModel = gson.fromJson(jsonResponse, EmergencyModel.class);
                    if (emergencyModel.getmContactModel().size() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && ContextCompat.checkSelfPermission(activity,
                                permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                            permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);
                        } else {
                            showEmergencyContactDialog(emergencyModel.getmContactModel());
                        }
                    } else if (activity instanceof PassengerMenuActivity) {
                        displayLongToastMessage(activity.getResources().getString(R.string.add_contact_send_sms));
                        activity.loadEmergencyFragment();
                    }
                }
            }
        }
    }

    /**
     * Call for Cancel trip Result
     */
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Only a SUCCESS reply resets the screen: booking view, credit refresh, cleared
         * destination, relocated passenger with a type 1 search, then a confirmation dialog.
         */
        @Override
        public void apiCallResult(String jsonResponse) {
            MessageModel model = responseParser.getSuccessModel(jsonResponse);
            if (model != null || (model != null && model.getType() != null)) {
                if (model.getType() != null) {
                    if (model.getType().equalsIgnoreCase("SUCCESS")) {
                        visibleBookingView();
                        creditApiCall();
                        resetAllViews();
                        setPassengerMarker();
                        showDialog(activity.getResources().getString(R.string.trip_cancelled), "", true);
                    }
                }
            }
        }

    }

    /**
     * Passenger Credit call
     */
    private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
        /**
         * Stores the raw JSON and the balance formatted by CommonUtils, then updates the credit
         * shown in the menu.
         */
        @Override
        public void apiCallResult(String result) {

            Gson gson = new Gson();
            CreditModel creditModel = gson.fromJson(result, CreditModel.class);

            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));

                if (activity instanceof PassengerMenuActivity) {
                    activity.updateCredit();
                }
            }
        }
    }

    /**
     * Trip Expire response
     */
    private class ExpireTripApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Status code "201" means no car took the request, so the no-car dialog is shown and the
         * screen reset; any other code polls the driver location. In both cases the tour id is
         * cleared and the requesting dialog closed.
         */
        @Override
        public void apiCallResult(String jsonResponse) {
            ExpireResponseModel messageModel = responseParser.getExpireResponseModel(jsonResponse);
            if (messageModel != null) {
                if (messageModel.getStatusCode() != null && messageModel.getStatusCode().equalsIgnoreCase("201")) {

                    if (noCarNotificationDialog != null) {
                        noCarNotificationDialog.cancel();
                    }
                    visibleBookingView();
                    setPassengerMarker();
                    resetAllViews();
                    noCarNotificationDialog = new NoCarNotificationDialog(activity);
                    noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noCarNotificationDialog.show();
                } else {
                    callDriverLocationApi();
                }
                ApplicationController.CURRENT_TOUR_ID = "";
                appPreferenceManager.setTourId("");
                cancelRequestingDialogAndApi();
            }
        }
    }

    /**
     * Route duration result, shown as ETA text.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Reads the first row, whose durations are in seconds. 450 s gives 7.5 and shows "7 mins
         * away"; exactly 60 s shows "1 min away"; anything under 60 s also shows one minute.
         */
        @Override
        public void apiCallResult(String jsonResponse) {
            Gson gson = new Gson();
            Logger.debug("jsonresponse" + jsonResponse);
            try {
                DistanceResponseModel responseModel = gson.fromJson(jsonResponse, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    double durationInMinute = 0.0;
                    RowsModel firstRow = responseModel.getRows().get(0);
                    ElementModel firstElement = firstRow.getElements().get(0);
                    if (firstElement.getStatus() != null
                            && !firstElement.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        // The loop keeps the duration of the last element.
                        for (int i = 0; i < firstRow.getElements().size(); i++) {
                            durationInMinute = firstRow.getElements().get(i).getDuration().getValue() / 60.0;
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                                Toast.LENGTH_LONG).show();
                    }
                    if (durationInMinute >= 1.0) {
                        if (durationInMinute <= 1.0) {
                            txtETA.setText((int) durationInMinute + " " + getString(R.string.min) + " "
                                    + getString(R.string.away));
                        } else {
                            txtETA.setText((int) durationInMinute + " " + getString(R.string.mins) + " "
                                    + getString(R.string.away));
                        }
                    } else {
                        txtETA.setText(getString(R.string.one) + " " + getString(R.string.min) + " "
                                + getString(R.string.away));
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Receives current booking updates and refreshes the booking details.
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {

        /**
         * Copies non-null car fields into the current model and passes "pending" or "new" to
         * handleTripStatusResponse. It hides call and cancel outside "accepted" and "arrived &
         * waiting" and shows the arrival dialog once per acceptance. Any failure is swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String currentBookingJson = intent
                        .getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
                DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);
                BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(currentBookingJson);
                if (bookingStatusResponseTemp.getCarPlateNo() != null) {
                    bookingStatusResponseModel.setCarPlateNo(bookingStatusResponseTemp.getCarPlateNo());
                }
                if (bookingStatusResponseTemp.getModelName() != null) {
                    bookingStatusResponseModel.setModelName(bookingStatusResponseTemp.getModelName());
                }
                if (bookingStatusResponseTemp.getCarYear() != null) {
                    bookingStatusResponseModel.setCarYear(bookingStatusResponseTemp.getCarYear());
                }
                if (bookingStatusResponseTemp.getCarTypeId() != null) {
                    bookingStatusResponseModel.setCarTypeId(bookingStatusResponseTemp.getCarTypeId());
                }
                if (bookingStatusResponseTemp.getCarColor() != null) {
                    bookingStatusResponseModel.setCarColor(bookingStatusResponseTemp.getCarColor());
                }
                if (bookingStatusResponseTemp.getDriverNumber() != null) {
                    bookingStatusResponseModel.setDriverNumber(bookingStatusResponseTemp.getDriverNumber());
                }
                if (bookingStatusResponseTemp.getRating() != null) {
                    bookingStatusResponseModel.setRating(bookingStatusResponseTemp.getRating());
                }
                if (driverLocationModel != null) {
                    if (driverLocationModel.getStatus() != null) {
                        String status = driverLocationModel.getStatus();
                        if (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("new")) {
                            handleTripStatusResponse(currentBookingJson, false);
                        }

                        if (status.equalsIgnoreCase("accepted") || status.equalsIgnoreCase("arrived & waiting")) {
                        } else {
                            btnCancelTrip.setVisibility(View.GONE);
                            btnCallDriver.setVisibility(View.GONE);
                        }

                        // flagWaiting makes the dialog appear once, and the route flags are reset
                        // so the waiting route is downloaded.
                        if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase("arrived & waiting") && flagWaiting) {
                            ApplicationController.IS_JOB_WAITING = true;
                            flagWaiting = false;
                            resetLiveDrawPathFlags();
                            showDialog(String.format(activity.getResources().getString(R.string.arrived_waiting_msg), appPreferenceManager.getFirstName()), "", true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * This class implements Two Buttons Dialog Communication Interface to set value.
     */
    public class TwoButtonDialog implements CommunicationInterface {
        /**
         * Only "call_cancel_trip" acts; it cancels the trip for the current tourId.
         */
        @Override
        public void setCommunication(String caseNumber) {
            if (caseNumber.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);
            }
        }
    }

    private class RideLaterButtonClickListener implements View.OnClickListener {

        /**
         * Runs the same checks as Ride Now; setBundleData then checks again, and the later-booking
         * screen opens under 8080.
         */
        @Override
        public void onClick(View v) {
            try {
                pickupPlace = txtAddPickup.getText().toString().trim();
                destinationPlace = txtAddDestination.getText().toString().trim();
                if (pickupLatitude != null
                        && pickupLongitude != null
                        && !pickupPlace.equalsIgnoreCase("")
                        && !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                    if (destinationLatitude != null
                            && destinationLongitude != null
                            && destinationLatitude != 0.0
                            && destinationLongitude != 0.0 && !destinationPlace.equalsIgnoreCase("") && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
                        if (pickupPlace.equalsIgnoreCase(destinationPlace)) {
                            displayToastMessage(getActivity().getString(R.string.same_source_destination));
                        } else {
                            Bundle data = setBundleData();
                            if (data != null) {
                                Intent timeIntent = new Intent(activity, ConfirmLaterBookingActivity.class);
                                timeIntent.putExtras(data);
                                activity.startActivityForResult(timeIntent, 8080);
                            }
                            ApplicationController.CURRENT_TOUR_ID = "";
                            appPreferenceManager.setTourId("");
                        }
                    } else {
                        displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
                    }
                } else {
                    displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Broadcast receiver for getting status when request is send
     */
    private class RequestSuccessBroadcastReceiver extends BroadcastReceiver {

	/**
	 * A sent request clears any previous poll and expiry, then starts a ten-second status poll, a
	 * waiting dialog that cannot be cancelled, and expiry after 190 seconds.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    rltLayoutCarDetails.setVisibility(View.GONE);
	    cancelRequestProgressTimer();
	    mTripExpireHandler.removeCallbacks(tripExpireRunnable);
	    // 999999999999999999 ms is far beyond any session, so the timer acts as an endless ticker.
	    requestProgressCountDownTimer = new RequestProgressCountDownTimer(
		    999999999999999999L, 10000);
	    requestProgressCountDownTimer.start();

	    requestingProgressDialog = new ProgressDialog(activity);
	    requestingProgressDialog.setMessage(getActivity().getResources()
		    .getString(R.string._requesting));
	    requestingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    requestingProgressDialog.setCancelable(false);
	    requestingProgressDialog.setCanceledOnTouchOutside(false);
	    requestingProgressDialog.show();
	    mTripExpireHandler.postDelayed(tripExpireRunnable, 190000);
	}
    }

    // Listener for dragging the pickup point marker on the map

    private class PickUpPointMarkerDragListener implements
	    GoogleMap.OnMarkerDragListener {

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	    // After a drag, the pickup becomes the marker position: the text and pins are cleared, the
	    // marker and camera move, and the address and cars are refreshed.
	    isAddressLoaded = true;
	    passengerMarker = marker;
	    LatLng latLng = marker.getPosition();
	    newLatitude = latLng.latitude;
	    newLongitude = latLng.longitude;
	    txtAddPickup.setText("");
	    clearCarPins();
	    setCurrentLocationMarker(newLatitude, newLongitude);
	    callReverseGeoLocationApi(newLatitude, newLongitude);
	    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
		    destinationLongitude, carId);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	    txtAddPickup.setText("");
	}
    }

    /**
     * Location broadcast receiver which gives the user current location on map
     * and fills the address primary text view on book a carFragment initially
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * In place-search mode, before any pickup is known, takes the coordinates from the broadcast's
	 * strings. Otherwise it ignores the broadcast's values and re-marks and geocodes the stored
	 * coordinates.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (!isCurrentBooking) {

		if (isPlaceSearch && newLatitude == null && newLongitude == null) {
		    currentLatitude = Double.valueOf(intent
			    .getStringExtra("latitude"));
		    currentLongitude = Double.valueOf(intent
			    .getStringExtra("longitude"));
		} else {
		    if (currentLatitude != null && currentLongitude != null) {
			currentLatForDestScreen = currentLatitude;
			currentLngForDestScreen = currentLongitude;
		    }

		    setCurrentLocationMarker(currentLatitude, currentLongitude);
		    callReverseGeoLocationApi(currentLatitude, currentLongitude);
		}
	    }

	}
    }

    /**
     * Async Listener for reverse geo code location response
     */
    private class ReverseGeoCodeApiCallResult implements
	    ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {
	    // isIgnore is set on every reply. The first formatted address is used; no result or a
	    // failed parse writes the unknown location text.
	    GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
	    isIgnore = true;

	    if (geoCodeModel != null) {
		pickupPlace = txtAddPickup.getText().toString();
		if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
		  
		     pickupPlace = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList()
			     .get(0)).getFormattedAddress();
		    setAutoTextAndClearFocus(pickupPlace);
		} else {
		    setAutoTextAndClearFocus(getActivity().getResources()
			    .getString(R.string.unknown_location));
		}
	    } else {
		setAutoTextAndClearFocus(getActivity().getResources().getString(
			R.string.unknown_location));
	    }
	}

    }

    /**
     * Geo code api call result async listener
     */
    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {
	    // Takes the coordinates of the first result and searches there; the gate must already be
	    // open.
	    GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
	    if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
		    && geoCodeModel.getResultGeoCodeList().size() > 0) {
		newLatitude = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList().get(0))
			.getGeoMetryModel().getLocationModel().getLat();
		newLongitude = ((ResultGeoCodeModel) geoCodeModel.getResultGeoCodeList().get(0))
			.getGeoMetryModel().getLocationModel().getLng();
		if (newLongitude != null && newLatitude != null) {
		    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
			    destinationLongitude, carId);
		}
	    }
	}

    }

    /**
     * Clear Text Field On Click Listener
     */

    private class ClearTextFieldOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    // Clears the pickup text only. pickupLatitude keeps its value, but the empty text fails
	    // booking validation.
	    txtAddPickup.setText("");
	    txtPickupHighlight.setText("");
	    pickupPlace = "";

	    hideKeyboard(txtAddPickup);
	}
    }

    /**
     * Clear Destination Text Field On Click Listener
     */

    private class ClearDestTextFieldOnClickListener implements
	    View.OnClickListener {

	@Override
	public void onClick(View v) {
	    txtAddDestination.setText("");
	    txtDestinationHighlight.setText("");

	    // 0.0 marks the destination as unset, which every booking check rejects.
	    destinationLatitude = 0.0;
	    destinationLongitude = 0.0;

	    hideKeyboard(txtAddDestination);
	}
    }

    private class RideNowButtonOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    // Uses the same checks as the other booking buttons; a failed check shows a toast and
	    // exceptions are swallowed. Operators and business owners get the operator confirmation
	    // screen and everyone else ConfirmBookingActivity, both under 4328.
	    try {
		pickupPlace = txtAddPickup.getText().toString().trim();
		destinationPlace = txtAddDestination.getText().toString()
			.trim();

		if (pickupLatitude != null && pickupLongitude != null
			&& !pickupPlace.equalsIgnoreCase("")
			&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
		    /**
		     * code to all the check for the destination text box
		     */
		    if (destinationLatitude != null && destinationLongitude != null
			    && destinationLatitude != 0 && destinationLongitude != 0
			    && !destinationPlace.equalsIgnoreCase("")
			    && !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
			if (pickupPlace.equalsIgnoreCase(destinationPlace)) {

			    displayToastMessage(getActivity().getString(
				    R.string.same_source_destination));
			} else {
			    if (ibtnVehicle1.isSelected()) {
				carId = "1";
			    } else if (ibtnVehicle2.isSelected()) {
				carId = "2";
			    } else if (ibtnVehicle3.isSelected()) {
				carId = "3";
			    } else if (ibtnVehicle4.isSelected()) {
				carId = "4";
			    } else if (ibtnVehicle5.isSelected()) {
				carId = "5";
			    }

			    Intent intent;

			    Bundle bundle = new Bundle();
			    bundle.putString("pickUpPlace", pickupPlace);
			    Logger.debug("Latitude"+String.valueOf(newLatitude));
			    bundle.putString("pickUpLatitude", pickupLatitude + "");
			    bundle.putString("pickUpLongitude", pickupLongitude
				    + "");
			    bundle.putString("currentLatitude",
				    currentLatForDestScreen + "");
			    bundle.putString("currentLongitude",
				    currentLngForDestScreen + "");
			    bundle.putString("carId", carId);
			    bundle.putDouble("driverLocationLat", driverLat);
			    bundle.putDouble("driverLocationLng", driverLng);
			    bundle.putString("destinationPlace", destinationPlace);
			    bundle.putString("destinationLatitude",
				    destinationLatitude + "");
			    bundle.putString("destinationLongitude",
				    destinationLongitude + "");
			    if (locationJson != null && locationJson.length() > 0) {
				bundle.putString("PickupLocationJson",
					locationJson);
			    }
			    isFromFavorite = false;

			    if ((!TextUtils.isEmpty(userRole) && userRole
				    .equalsIgnoreCase("operator"))
				    || userRole.equalsIgnoreCase("business owner")) {
				intent = new Intent(activity,
					OperatorConfirmBookingActivity.class);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent,
					4328);
			    } else {
				intent = new Intent(activity,
					ConfirmBookingActivity.class);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent,
					4328);
			    }

			    ApplicationController.CURRENT_TOUR_ID = "";
			    appPreferenceManager.setTourId("");
			}
		    } else {
			displayToastMessage(getActivity().getString(
				R.string.please_select_destination_location));
		    }
		} else {
		    displayToastMessage(getActivity().getString(
			    R.string.please_select_pickup_location));
		}

	    } catch (Exception e) {

	    }
	}
    }

    private class StatusApiCallResult implements ApiCallAsyncTaskDelegate {

	@Override
	public void apiCallResult(String result) {

	    // A reply with no status model and a business error of 400, or a "pending" status, shows
	    // the no-car dialog and resets the screen. "accepted" stores the model, ends the wait and
	    // shows the driver-on-route dialog. Every parsed reply then re-marks the passenger and
	    // searches if the gate allows.
	    responseParser.setToShowErrorDialog(false);

	    BookingStatusResponseModel bookingStatusResponseTemp = responseParser
		    .getBookingStatusResponse(result);

	    if (bookingStatusResponseTemp == null) {
		MessageModel errorModel = responseParser.getErrorModel(result);
		if (errorModel != null
			&& errorModel.getType().equals("ERROR-BUSSINESS")
			&& errorModel.getStatusCode() == 400) {

		    if (requestingProgressDialog != null) {
			requestingProgressDialog.dismiss();
		    }

		    AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
		    if (noCarNotificationDialog != null)
			noCarNotificationDialog.cancel();

		    visibleBookingView();
		    setPassengerMarker();
		    resetAllViews();

		    noCarNotificationDialog = new NoCarNotificationDialog(
			    activity);
		    noCarNotificationDialog
			    .requestWindowFeature(Window.FEATURE_NO_TITLE);
		    noCarNotificationDialog.show();
		    cancelRequestProgressTimer();
		}
	    } else {
		if (bookingStatusResponseTemp.getStatus() != null) {
		    if (bookingStatusResponseTemp.getStatus()
			    .equalsIgnoreCase("accepted")) {
			// Arms the one-time arrival dialog.
			flagWaiting = true;
			bookingStatusResponseModel = bookingStatusResponseTemp;

			Logger.debug("Driver Dtails: "
				+ new Gson()
					.toJson(bookingStatusResponseModel));

			cancelRequestProgressTimer();
			if (driverOnRouteNotificationDialog != null)
			    driverOnRouteNotificationDialog.cancel();
			resetLiveDrawPathFlags();
			if (pickupLatitude != null && pickupLatitude != 0
				&& pickupLongitude != 0) {
			    animateCameraOnMarker(new LatLng(
				    pickupLatitude, pickupLongitude));
			}
			driverOnRouteNotificationDialog = new DriverOnRouteNotificationDialog(
				activity, bookingStatusResponseModel);
			driverOnRouteNotificationDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
			driverOnRouteNotificationDialog.show();
		    } else if (bookingStatusResponseTemp.getStatus()
			    .equalsIgnoreCase("pending")) {
			cancelRequestProgressTimer();

			// display map pins and no car available
			// alert
			if (noCarNotificationDialog != null)
			    noCarNotificationDialog.cancel();
			visibleBookingView();
			setPassengerMarker();
			resetAllViews();
			noCarNotificationDialog = new NoCarNotificationDialog(
				activity);
			noCarNotificationDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
			noCarNotificationDialog.show();
		    }

		}
		if (currentLatitude != null && currentLongitude != null) {
		    setCurrentLocationMarker(currentLatitude, currentLongitude);
		    showNearbyCars(currentLatitude, currentLongitude,
			    destinationLatitude, destinationLongitude, carId);
		} else if (newLatitude != null && newLongitude != null) {
		    setCurrentLocationMarker(newLatitude, newLongitude);
		    showNearbyCars(newLatitude, newLongitude, destinationLatitude,
			    destinationLongitude, carId);
		}
	    }

	}
    }

	/*
	 * Click Listeners
	 */
	private class VehicleTypeOneButtonClickListener implements
			View.OnClickListener {

		/**
		 * Each vehicle button passes its type string to manageVehicleSelections.
		 */
		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 1 Button on Click");
            manageVehicleSelections("1");
		}
	}

	private class VehicleTypeTwoButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("VEHICLE_TYPE_TWO Button on Click");
            manageVehicleSelections("2");

		}
	}

	private class VehicleTypeThreeButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("VEHICLE_TYPE_THREE Button on Click");
            manageVehicleSelections("3");
		}
	}

	private class CarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Returning null here lets getInfoWindow supply the whole window.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			// Text is chosen in this priority: pickup marker, started trip, pending request,
			// car-to-pickup time, passenger marker with the first car or "searching"/"no cars",
			// then passenger-to-marker time. For the pickup marker the distance is zero, so it
			// shows one minute.
			View v = null;
			String timeReached;
			if (marker.equals(pickupActiveTripMarker)) {
				timeReached = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						marker.getPosition().latitude,
						marker.getPosition().longitude);
				
			}else if (tripStatus != null
			    && tripStatus.equalsIgnoreCase("started")) {
			timeReached = getActivity().getResources().getString(R.string._running_trip);

		}else if(tripStatus != null
			&& (tripStatus.equalsIgnoreCase("pending") || tripStatus.equalsIgnoreCase("new"))) {
			timeReached = getActivity().getResources().getString(R.string.request_pending);
		}else if (pickupActiveTripMarker != null
					&& carActiveTripMarker != null) {
				timeReached = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			} else if (marker.equals(passengerMarker) && passengerMarker != null) {
				if (carMarkerList != null && !carMarkerList.isEmpty()) {

					LatLng latLng = carMarkerList.get(0).getPosition();
					timeReached = calculateReachingTime(
							passengerMarker.getPosition().latitude,
							passengerMarker.getPosition().longitude,
							latLng.latitude, latLng.longitude);

				}else{
					if (isSearching) {
						timeReached = getActivity().getResources().getString(R.string.searching);
					}else {
						timeReached = getActivity().getResources().getString(R.string.no_cars);
					}
					
				}

			} else {
				if (passengerMarker != null) {
					timeReached = calculateReachingTime(
							passengerMarker.getPosition().latitude,
							passengerMarker.getPosition().longitude,
							marker.getPosition().latitude,
							marker.getPosition().longitude);
				} else {
					timeReached = getActivity().getResources().getString(R.string.pickup_unknown);
				}
			}

			if (getActivity() != null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.item_min_reached, null);
				TextView txtPickupAddress = (TextView) v
						.findViewById(R.id.txt_address);
				txtPickupAddress.setWidth((int) CommonUtils.dpTopx(50, activity));
				txtPickupAddress.setText(timeReached);
				// Also copies the text into the overlay label.
				txtInfoWindow.setText(timeReached);
			}

			return v;
		}

	}

	/*
	 * Call back Classes
	 */

	private class GetNearbyCarsApiResultDelegate implements
			ApiCallAsyncTaskDelegate {
		/**
		 * Draws only cars whose type equals the requested one exactly, shows the time to the last
		 * one drawn, and enables both buttons when the list has any car. An empty or missing list
		 * enables only Ride Later and shows "no car". Both cases schedule the next search 30 s
		 * later; service messages and HTML pages do not.
		 */
		private String carTypeId;

		private GetNearbyCarsApiResultDelegate(String carTypeId) {
			this.carTypeId = carTypeId;
		}

		@Override
		public void apiCallResult(String result) {
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				if (isCurrentBooking) {
					txtInfoWindow.setVisibility(View.GONE);
				} else {

					Logger.debug("Nearby Cars--->" + result);
					responseParser.setToShowErrorDialog(false);
					LocationServiceModel responseModel = responseParser
							.getLocationServiceResponseModel(result);
					if (responseModel != null
							&& responseModel.getMessage() != null &&!responseModel.getMessage().equalsIgnoreCase("")) {
							txtNoServiceAvailable.setText(responseModel.getMessage());
							txtNoServiceAvailable.setVisibility(View.VISIBLE);
							rltLayoutTaxi.setVisibility(View.GONE);
							txtInfoWindow.setVisibility(View.VISIBLE);
							txtInfoWindow.setText(activity.getString(R.string.no_service));
							txtInfoWindow.setBackground(getResources().getDrawable(R.drawable.icon_no_service));
							txtInfoWindow.setTextSize(8);

					} else {
						ArrayList<NearbyCarsModel> nearbyCarsList = null;
						txtInfoWindow.setTextSize(10);
						txtInfoWindow.setBackground(getResources().getDrawable(R.drawable.icon_map_status_pin));
						rltLayoutTaxi.setVisibility(View.VISIBLE);
						txtNoServiceAvailable.setVisibility(View.GONE);
						txtInfoWindow.setVisibility(View.VISIBLE);
						NearbyCarResponseModel nearbyCarResponseModel = responseParser
								.getNearbyCarsResponseModel(result);
						try {
							nearbyCarsList = nearbyCarResponseModel
									.getDriverList();
						} catch (Exception e) {

						}


						if (nearbyCarsList!= null){
							if (nearbyCarsList.isEmpty()) {
								isSearching = false;
								manageRideNowAndRideLater(false, true);

								if (carMarkerList != null && !carMarkerList.isEmpty()) {
									carMarkerList
											.clear();
								}
								txtInfoWindow
										.setText(activity.getResources().getString(R.string.no_car));

								resetSearchHandler();
							} else {

								manageRideNowAndRideLater(true, true);
								isSearching = false;
								try {
									driverLat = Double.parseDouble(nearbyCarsList.get(0).getLatitude());
									driverLng = Double.parseDouble(nearbyCarsList.get(0).getLongitude());
								} catch (Exception e) {
								}

								if (carMarkerList != null) {
									clearCarPins();
								}
                                for (NearbyCarsModel nearByCarsModel : nearbyCarsList) {
									if (nearByCarsModel.getCarTypeId().equals(
											carTypeId)) {
										Logger.debug("Nearby cars list Latitude"
												+ nearByCarsModel.getLatitude());
										Double nearbyCarLatitude = Double
												.parseDouble(nearByCarsModel
														.getLatitude());
										Double nearbyCarLongitude = Double
												.parseDouble(nearByCarsModel
														.getLongitude());
										Marker marker = addNearbyCabMapPins(
												nearbyCarLatitude,
												nearbyCarLongitude, carTypeId);
										carMarkerList.add(marker);
									}
								}
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								for (Marker markerCar : carMarkerList) {
									builder.include(markerCar.getPosition());
								}
								if (!carMarkerList.isEmpty()) {
									String timeReached = calculateReachingTime(
											newLatitude, newLongitude,
											carMarkerList.get(
													carMarkerList.size() - 1)
													.getPosition().latitude,
											carMarkerList.get(
													carMarkerList.size() - 1)
													.getPosition().longitude);
									txtInfoWindow.setText(timeReached);
								}

								resetSearchHandler();

							}
						}else{
							isSearching = false;
							manageRideNowAndRideLater(false, true);

							if (carMarkerList != null && !carMarkerList.isEmpty()) {
								carMarkerList
										.clear();
							}
							txtInfoWindow
									.setText(activity.getResources().getString(R.string.no_car));

							resetSearchHandler();

						}



					}
				}
			}
		}
	}

	private class CallDriverOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// On API 23 and above a call needs permission first. The dial string is the country
			// code followed by the number with no separator, and a missing part shows a notice
			// that cannot be cancelled.
			if (bookingStatusResponseModel != null) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(activity,
							permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
						permissionUtil.checkSelfPermission(activity,
								permissionUtil.getPermissionName(108),
								108);
					} else {
						if (!TextUtils.isEmpty(bookingStatusResponseModel
								.getDriverNumber())
								&& !TextUtils.isEmpty(bookingStatusResponseModel
										.getDriverPhoneNumberCode())) {
							Intent intent = new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:"
											+ bookingStatusResponseModel
													.getDriverPhoneNumberCode()
											+ bookingStatusResponseModel
													.getDriverNumber()));
							activity.startActivity(intent);
						} else {
							showDialog(activity.getResources().getString(
									R.string.driver_number_unavailable), "",
									false);
						}
					}
				} else {
					if (!TextUtils.isEmpty(bookingStatusResponseModel
							.getDriverNumber())
							&& !TextUtils.isEmpty(bookingStatusResponseModel
									.getDriverPhoneNumberCode())) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:"
										+ bookingStatusResponseModel
												.getDriverPhoneNumberCode()
										+ bookingStatusResponseModel
												.getDriverNumber()));
						activity.startActivity(intent);
					} else {
						showDialog(activity.getResources().getString(
								R.string.driver_number_unavailable), "", false);
					}
				}
			}

		}
	}

	private class ApiErrorOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
		}
	}

	private class MapOverlayOnTouchListener implements View.OnTouchListener {

		/**
		 * Returning false lets every touch pass through to the map.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			default:
				break;
			}
			return false;

		}

	}

	private class CancellationChargesApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// Shows the charges message with No and Yes; Yes sends "call_cancel_trip" to
			// TwoButtonDialog.
			ChargesModel cancelTripResponseModel = responseParser.getChargesModel(result);
			if (cancelTripResponseModel != null) {
				showTwoButtonDialog(cancelTripResponseModel.getMessage(), "call_cancel_trip",true);
			}		
		}
	}

	/*
	 * Fare Calculator
	 */
	private class FareCalculatorLayoutOnClick implements View.OnClickListener {

		/**
		 * A tap outside the inner panel closes the fare calculator. The inner panel's own listener
		 * absorbs taps so they do not reach this one.
		 */
		@Override
		public void onClick(View v) {
			dialogFareCalculator.dismiss();
		}
	}

	private class FareCalculatorInnerLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

    private class favLocationIconClick implements View.OnClickListener{

		/**
		 * Favourites return under 1121 to favLocationProcessing.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, LocationListActivity.class);
			activity.startActivityForResult(intent, 1121);
		}
	}

	private class PickupSelectOnClicklistener implements View.OnClickListener{

		/**
		 * Selects the whole pickup text so it can be replaced, but only when it is not empty.
		 */
		@Override
		public void onClick(View v) {

				if (txtAddPickup.getText().length()>0) {
					txtAddPickup.selectAll();

				}

		}
	}
}

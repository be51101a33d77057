package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.dialogs.FareCalculatorDialog;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.socket.SocketHelper;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback
{

    private PassengerMenuActivity                 activity;
    public String tourId;
    private SlidingFragmentActivity               slidingFragmentActivity;
    private TextView                              txtETA, txtDriverName, txtCarDetails, txtCarName, txtCarColor, txtCarNo,txtVehicle1,txtVehicle2,txtVehicle3,txtVehicle4,txtVehicle5,txtNoServiceAvailable,txtSurgePrice;
    private SimpleDraweeView                      imgDriver;
    private RelativeLayout                        rltLayoutLocation, rltLayoutCarDetails, rltLayoutTaxi, rltLayoutFareCalculator, rltLayoutFareCalculatorChild, rltLayoutMapOverlay,rltLayoutShareRides;
    private ImageButton                           ibtnMenu, ibtnClearTextField, ibtnRefresh,ibtnDestClearTextField,iBtnShareRideFareSeatOne,iBtnShareRideFareSeatTwo,iBtnShareRideWindowClose;
    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4, ibtnVehicle5;
    private Button                                btnCallDriver, btnCancelTrip, btnRideNow, btnRideLater,btnNextShareRide;
    private GoogleMap                             mapBookCar;
    private SupportMapFragment                    mapFragment;
    private View                                  fragmentView, viewSeparator;
    private ImageView                             imgPassengerIcon, imgEmergency;
    private TextView                              txtETAHead, txtInfoWindow,txtShareRideSeatOne,txtShareRideSeatTwo,txtShareRideFareSeatOne,txtShareRideFareSeatTwo,txtPickupHighlight,txtDestinationHighlight;
    private boolean                               focusOnCar             = true, isCurrentBooking;
    private DriverLocationApiCountDownTimer       driverLocationApiCountDownTimer;
    private double                                driverLat, driverLng;
    private ArrayList<Marker>                     carMarkerList;
    private float                                 zoomLevel              =      16.0f;
    private LinearLayout                          lnOverlay;
    private BookingStatusResponseModel            bookingStatusResponseModel;
    private String                                tripStatus;
    private Marker                                pickupActiveTripMarker, carActiveTripMarker,passengerMarker;
    private String                                carId;
    private CardView                              cvLayoutPickup,cvLayoutDestination;
    private AutoCompleteTextView                  txtAddPickup,txtAddDestination;
    private FareCalculatorDialog                  dialogFareCalculator;

    // Receives polled driver location results and sends them through the same handling as socket
    // updates. Any exception is dropped, so a bad poll result does not stop polling.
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

    // Error toasts are switched off before the call, so repeated background polls do not flood the
    // screen.
    private void callDriverLocationApi()
    {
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
        // Work only while the fragment is attached and the map has been assigned. Socket and
        // polling results can arrive after the view is gone or before onMapReady, and every later
        // step touches views or the map.
        if (getActivity() != null && mapBookCar != null)
        {
            // Error dialogs are turned off while the same result is parsed twice, as a driver
            // location and as a booking status. A payload that fits only one of them then fails
            // quietly. Line 125 turns dialogs back on.
            responseParser.setToShowErrorDialog(false);
            DriverLocationModel model = responseParser.getDriverLocationModel(result);
            BookingStatusResponseModel tempBookingStatusResponseModel = responseParser.getBookingStatusResponse(result);

            // The cached booking status is replaced only when this result parsed as one. Otherwise
            // the previous value stays in place. A successful parse is also saved to preferences
            // as JSON, so the car details outlive this fragment.
            if (tempBookingStatusResponseModel != null)
            {
                bookingStatusResponseModel = tempBookingStatusResponseModel;
                Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));
                String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
                appPreferenceManager.setCarDetailsData(carDetailsData);

            }

            responseParser.setToShowErrorDialog(true);

            // When there is no driver location model, the result is treated as a possible error.
            // This branch always returns, whatever the error is.
            if (model == null)
            {
                MessageModel errorModel = responseParser.getErrorModel(result);

                if (errorModel != null)
                {
                    // A business error with status 400 means the passenger has no active trip.
                    // Polling stops, the trip markers are dropped and the booking screen comes
                    // back. Other errors leave the screen unchanged.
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
                            // The booking view is rebuilt only if the pickup field is hidden,
                            // meaning the current booking screen is showing. This avoids
                            // re-running initView on every poll.
                            if (!txtAddPickup.isShown())
                            {
                                visibleBookingView();
                            }
                        }
                    }
                }
                return;
            }

            // Only API results are rebroadcast. Results that arrive through the socket are not
            // sent again, so a socket update is never echoed back as a broadcast.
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

            // While the socket is connected it supplies updates, so the polling timer is
            // cancelled. When it is not connected, a reconnect is started and the timer keeps
            // polling until a later call finds the socket up.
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

            // Nearby car pins are removed before the trip state is decided. A booking-view result
            // therefore also starts from a map without the old pins.
            clearCarPins();

            tripStatus = model.getStatus();
            tourId  =  model.getTourId();

            // A missing status counts as no trip and brings back the booking view.
            if (tripStatus == null)
            {
                visibleBookingView();
                return;
            }

            // Only these six statuses count as an active trip: accepted, assigned, started, new,
            // pending, and arrived & waiting. They are compared ignoring case. Any other status,
            // such as a finished trip, returns to the booking view.
            if (!tripStatus.equalsIgnoreCase("accepted") && !tripStatus.equalsIgnoreCase("assigned") && !tripStatus.equalsIgnoreCase("started") && !tripStatus.equalsIgnoreCase("new") && !tripStatus.equalsIgnoreCase("pending") && !tripStatus.equalsIgnoreCase("arrived & waiting"))
            {

                visibleBookingView();
                return;
            }
            else
            {
                hideBookingViews();
            }

            // The map is cleared on every update, so the car marker and route are drawn fresh each
            // time instead of piling up.
            if (mapBookCar != null) mapBookCar.clear();

            // A value of -1 marks an unknown coordinate. When either value is -1, no car marker is
            // drawn, and driverLat and driverLng keep the values from an earlier update.
            if (model.getLatitude() != -1 && model.getLongitude() != -1)
            {
                driverLat = model.getLatitude();
                driverLng = model.getLongitude();

                // The pin defaults to type 1 when the model has no car type. Any id other than "1"
                // to "4", for example "7", gets the type 5 pin. carId changes only when a type is
                // present.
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
                // The camera follows the car only while focusOnCar is set.
                if (focusOnCar)
                {
                    animateCameraOnMarker(carActiveTripMarker.getPosition());
                }

                // After a trip is accepted, the route runs from the driver to the pickup point,
                // which is held in the S coordinates.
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

            // This check sits outside the coordinate block. For started or arrived trips, the
            // route to the drop-off point in the D coordinates is drawn even when this update had
            // no position. In that case it starts from the last stored driver position, or 0,0 if
            // none has been stored yet.
            if (tripStatus.equalsIgnoreCase("started") || tripStatus.equalsIgnoreCase("arrived & waiting"))
            {
                LatLng originLatLng = new LatLng(driverLat, driverLng);
                LatLng destinationLatLng = new LatLng(model.getDlatitude(), model.getDlongitude());
                if (originLatLng != null && destinationLatLng != null)
                {
                    startTripWaitingRouteDrawProcess(originLatLng, destinationLatLng);
                }
            }

            // Marker dragging is switched off while a trip is shown.
            mapBookCar.setOnMarkerDragListener(null);

        }
    }

    /**
     * show the booking views and reset the current trip state
     */
    private void visibleBookingView()
    {
        SocketHelper.getInstance(activity).dissconnectSocket();

        rltLayoutLocation.setVisibility(View.VISIBLE);
        // An empty model replaces the previous trip's details, so stale driver data is not shown
        // later.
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
        // This must run after the visibility changes above. initView sets its own header and
        // button states and replaces carMarkerList.
        initView(fragmentView);
        
        // Set default action bar title
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
    }

    /**
     * hide the booking views and show the current booking views
     */
    private void hideBookingViews()
    {
        // The flag is set before the activity check, so current booking mode is recorded even
        // while the fragment is detached.
        isCurrentBooking = true;
        rltLayoutLocation.setVisibility(View.GONE);
        if (mapBookCar != null) mapBookCar.clear();
        if (getActivity() != null)
        {
            // Nearby car updates are stopped so they do not draw pins over the trip map.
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
            
            // An open fare calculator is closed, because it belongs to booking mode.
            if (dialogFareCalculator != null)
            {
                dialogFareCalculator.dismiss();                
            }            
            
            btnCallDriver.setVisibility(View.VISIBLE);
            btnCancelTrip.setVisibility(View.VISIBLE);
            // The car detail layout is filled here, using the booking status cached earlier in
            // handleTripStatusResponse.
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
        // Bearing 0 keeps north at the top. The zoom is zoomLevel, 16 unless it has been changed.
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
        // The shared header views are set up by the parent first. The lines below change their
        // visibility and text.
        super.initUI(view);
        fragmentView = view;
        ibtnLocation.setVisibility(View.GONE);

        txtHeader.setText(activity.getResources().getString(R.string.header_book_a_car));
        txtHeader.setVisibility(View.GONE);
        ivHeaderAppLogo.setVisibility(View.VISIBLE);

        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady. Until then mapBookCar may still be null, and
        // handleTripStatusResponse skips any results.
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
        // Car details start hidden and are shown only once a trip or booking state decides it.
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
        // Each call starts a new empty marker list. Markers referenced only by the old list are no
        // longer tracked through it.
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
        
        // Without a key listener, typing is turned off in both address fields while they can still
        // be tapped.
        txtAddDestination.setKeyListener(null);
        txtAddPickup.setKeyListener(null);
        setListeners();
    }

}

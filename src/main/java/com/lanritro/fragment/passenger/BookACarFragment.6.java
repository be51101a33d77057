package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.BusBookingActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import java.text.NumberFormat;

/**
 * This Fragment handles passengers booking a ride.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements AppConstants,
		OnMapReadyCallback {

	private GoogleMap mapBookCar;
	private SupportMapFragment mapFragment;
	private Button btnCallDriver;
	public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4,
			ibtnVehicle5;
	private Marker destinationMarker;
	private Button btnRideNow, btnRideLater;
	private boolean canContinueSearching = false;
	private boolean isAddressLoaded = false;
	private MapView mapView;
	private Double currentLatitude, currentLongitude;
	private float zoomLevel = 16;
	private PassengerMenuActivity activity;
	private TextView txtInfoWindow;
	private String carId;
	private TextView txtPickupHighlight, txtDestinationHighlight;
	private AutoCompleteTextView txtAddPickup, txtAddDestination;
	private Handler mLocationUpdateHandler;
	private String locationJson = "";
	// Trips/nearbycars api call async task
	private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars;
	private PermissionUtil permissionUtil;
	private ImageButton iBtnShareRideFareSeatOne, iBtnShareRideFareSeatTwo;
	private int noOfSelectedSeats = 1;
	private TextView txtShareRideFareSeatOne, txtShareRideFareSeatTwo,
			txtShareRideSeatOne, txtShareRideSeatTwo;
	private String shareRideSingleFare, shareRideDoubleFare;

	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			// The zoom is stored on every move so later camera animations keep the user's zoom.
			zoomLevel = cameraPosition.zoom;
			// Camera moves are ignored while a place is being set from the widget or a vehicle
			// switch (isGooglePlaceWidget), and while a booking is in progress.
			if (!isGooglePlaceWidget && !isCurrentBooking) {
				if (isDestination) {
					handleDestinationCameraChange();
				} else {
					handlePickupCameraChange();
				}
			}
		}
	}

	private boolean isCurrentBooking;
	private String destinationPlace, pickupPlace;
	private Double destinationLatitude, destinationLongitude;
	private Double pickupLatitude, pickupLongitude;
	private Double newLatitude;
	private Double newLongitude;

	private boolean isGooglePlaceWidget = false;
	boolean isFromFavorite = false;
	boolean isFromLocationSelection = false;
	boolean isDestination = false;
	private NumberFormat formatter;

	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker markerClicked) {
			// A null tripStatus counts as no trip. Info windows stay hidden while the trip is
			// arrived and waiting or started.
			if (tripStatus == null
					|| !(tripStatus.equalsIgnoreCase("arrived & waiting") || tripStatus
							.equalsIgnoreCase("started"))) {
				if (markerClicked.equals(pickupActiveTripMarker)) {
					markerClicked.showInfoWindow();
				} else if (markerClicked.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}

			// Returning true consumes the click, so the map never centres on or opens a window for
			// other markers by itself.
			return true;
		}
	}

	// Runnable to update location details
	private Runnable locationUpdatesRunnable = new Runnable() {

		@Override
		public void run() {

			// Any failure in a single update is swallowed so the runnable's caller never sees it.
			try {
				updateLocation();
			} catch (Exception e) {
			}

		}
	};

	/*
	 * Reschedules the location update runnable after one minute.
	 */

	private void sendLocationUpdatesToServer() {
		// Removing pending callbacks before posting keeps a single update queued, so repeated
		// calls do not stack up extra runs.
		if (mLocationUpdateHandler != null && locationUpdatesRunnable != null) {
			mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
			mLocationUpdateHandler.postDelayed(locationUpdatesRunnable,
					60000);
		}
	}

	private void setLocationDetails(boolean isPickup, double lattitude,
			double longitude, String address) {

		if (isPickup) {
			// A pickup also becomes the current and new position, so later searches and camera
			// checks start from this point.
			currentLatitude = pickupLatitude = newLatitude = lattitude;
			currentLongitude = pickupLongitude = newLongitude = longitude;
			pickupPlace = address;
			canContinueSearching = true;
			txtPickupHighlight.setText(pickupPlace);
			txtAddPickup.setText(pickupPlace);
			// Car type "4" uses the share-ride search, which also sends the destination. Other
			// types search around the pickup with a 0.0, 0.0 destination. A null carId takes the
			// share-ride branch here.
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
			// With no vehicle chosen, the destination is only marked on the map and no search is
			// made.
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
		// Reopens camera-driven searches one second after this update, so the camera move caused
		// by setting the text and marker is not read as a new pickup or destination.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isGooglePlaceWidget = false;
			}
		}, 1000);
	}

	private void setDestinationMarker(double lat, double lon) {
		// The old pin is removed first so only one destination marker is ever on the map.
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

	
	// With flushAll, both fares are shown and both seat options are cleared, leaving
	// noOfSelectedSeats at 0 until a seat is picked. Otherwise isSecondSeat selects the one-seat
	// option (1 seat) and false selects the two-seat option (2 seats). Only the selected option's
	// fare text is refreshed.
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
			// Zero seats is what the next share-ride search sends if no seat has been picked
			// since.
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

	// The buttons are reset first, then only the tapped vehicle is marked selected. Unknown types
	// leave every button unselected.
	private void manageVehicleSelections(String carType) {
		setCarButtons();

		switch (carType) {
		case "1":
			manageRideNowAndRideLater(false, true);
			ibtnVehicle1.setSelected(true);
			carId = carType;
			canContinueSearching = true;
			isDestination = false;
			setVehicleCarText();
			showPickupDestinationView(isDestination);
			// The widget flag is set before the search so the camera move it causes does not start
			// a second search. It is cleared again after one second.
			isGooglePlaceWidget = true;
			// The stored pickup is preferred. The current location is used only when no pickup has
			// been set yet.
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
			// canContinueSearching is set to true just for the search above, and then false so
			// camera moves cannot search again until a new place is set.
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
			// Both ride buttons stay disabled for share rides until a seat is chosen, and the seat
			// selection is cleared each time this vehicle is picked.
			manageRideNowAndRideLater(false, false);
			manageShareRidesSeatSelection(false, true);
			ibtnVehicle4.setSelected(true);
			carId = carType;
			canContinueSearching = true;
			isGooglePlaceWidget = true;
			setVehicleCarText();
			showPickupDestinationView(false);
			// Share-ride search needs a destination. A null or zero latitude or longitude counts
			// as unset and only shows a prompt.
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
			// Type "5" opens bus booking instead of a map search, so canContinueSearching stays
			// false.
			gotoBusBooking();
			break;
		default:
			break;
		}
	}

	// Each flag enables one button. A disabled button gets 0.3 alpha and a flat pressed colour. An
	// enabled one gets full alpha and the selector background.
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
		// No search runs during a current booking. The info window is hidden instead.
		if (isCurrentBooking) {
			txtInfoWindow.setVisibility(View.GONE);
		} else if (canContinueSearching) {

			if (apiCallAsyncTaskGetNearbyCars != null) {
				// The earlier request is cancelled so a slower old response cannot overwrite newer
				// results.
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

			// An empty or null type falls back to the selected vehicle.
			if (carType == null || carType.length() == 0) {
				carType = carId;
			}

			if (latitude != null && longitude != null) {
				// Error toasts are turned off for this request, so failures during background
				// searches stay silent.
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
		// Nothing is set up before the map is ready, and onMapReady calls the same setup.
		if(mapBookCar!=null){
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
		            .findFragmentById(R.id.mapView);
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());

			// Before API 23 the permission is granted at install, so only newer versions ask at
			// runtime. While the permission is missing, the location layer, camera listener and
			// driver call are all skipped.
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

				// Zoom is raised to 18 once permission is in place, closer than the default of 16.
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
		if (!isCurrentBooking) {

			if (isDestination) {
				// A destination with no name or a zero coordinate is treated as unset, and its pin
				// is removed.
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

				// A zero coordinate means no pickup is stored, so no marker is placed.
				if (pickupLatitude != 0.0 && pickupLongitude != 0.0) {
					setCurrentLocationMarker(pickupLatitude, pickupLongitude);
				}
			}
		}

	}

	public void callDriverNumber() {
		// Reuses the call button's click handling, so both paths place the call the same way.
		btnCallDriver.performClick();
	}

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
				// Setup stops here until the permission result arrives. setLocationPermission then
				// completes it.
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
	        // Traffic is shown here, while setLocationPermission turns it off.
	        mapBookCar.setTrafficEnabled(true);
	        
			mapBookCar.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());

				mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
				isAddressLoaded = true;

				// Defaults are reset only when the screen was not opened from a favourite or a
				// location selection, so those chosen places are kept.
				if (!isFromFavorite && !isFromLocationSelection) {
					addDefaultMaker();
					resetAddressText();
					// A null locationJson marks that no location data has been stored since the
					// reset.
					locationJson = null;

					responseParser = new ResponseParser(activity);
					callDriverLocationApi();
					resetLiveDrawPathFlags();
					formatter = ApplicationController.getNumberFormatter();
					resetSearchHandler();

				}
				// The my-location button is hidden while choosing a destination, so it cannot move
				// the camera back to the user while the destination is being set.
				if (isDestination) {
					mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				} else {
					mapBookCar.getUiSettings().setMyLocationButtonEnabled(true);

				}
		    }
	}
}

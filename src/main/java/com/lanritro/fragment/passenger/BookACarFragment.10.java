package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.dialogs.FareCalculatorDialog;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.ChargesModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.NearbyCarResponseModel;
import com.lanritro.model.NearbyCarsModel;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.passenger.LocationListActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements AppConstants,
		OnMapReadyCallback {

	/*
	 * Widgets
	 */
	private FareCalculatorDialog dialogFareCalculator;
	private TextView txtInfoWindow;
	private AutoCompleteTextView txtAddPickup;
	private TextView txtNoServiceAvailable;


	/*
	 * Variables
	 */
	private View view;
	private boolean isCurrentBooking;

	private boolean isSearching = true;
	private ArrayList<Marker> carMarkerList;

	private Marker carActiveTripMarker;
	private Marker pickupActiveTripMarker;
	private Double newLatitude, newLongitude;

	private String carId;
	private PermissionUtil permissionUtil;
	private BookingStatusResponseModel bookingStatusResponseModel;
	private double driverLat;
	private double driverLng;
	private boolean focusOnCar = true;
	private RelativeLayout rltLayoutTaxi;
	private PassengerMenuActivity activity;
	private SlidingFragmentActivity slidingFragmentActivity;
	private String tripStatus;
	private Marker passengerMarker;

	/*
	 * Click Listeners
	 */
	private class VehicleTypeOneButtonClickListener implements
			View.OnClickListener {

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

	private class VehicleTypeFourButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 4 Button on Click");
            manageVehicleSelections("4");
		}
	}

	private class VehicleTypeFiveButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 5 Button on Click");
            manageVehicleSelections("5");
		}
	}

	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Info windows open only while no trip is arrived-and-waiting or started; the listener
			// always returns true, so the map never runs its default click handling (centring and
			// its own info window).
			if (tripStatus == null
					|| (!tripStatus.equalsIgnoreCase("arrived & waiting") && !tripStatus
							.equalsIgnoreCase("started"))) {
				if (marker.equals(pickupActiveTripMarker)) {
					marker.showInfoWindow();
				}else if (marker.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}
			return true;
		}
	}

	private class CarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			View v = null;
			String timeReached;
			// Branch order decides the text: the pickup marker wins over trip status, "started"
			// wins over "pending"/"new", and an active car-to-pickup pair wins over the
			// passenger's nearby-car estimate.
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

					// The estimate for the passenger marker uses the first car pin in the list,
					// not the nearest one.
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

			// The text is computed before this check, but the view is inflated only while the
			// fragment is attached; otherwise null is returned and the map falls back to
			// getInfoContents, which also returns null.
			if (getActivity() != null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.item_min_reached, null);
				TextView txtPickupAddress = (TextView) v
						.findViewById(R.id.txt_address);
				txtPickupAddress.setWidth((int) CommonUtils.dpTopx(50, activity));
				txtPickupAddress.setText(timeReached);
				// The same text is mirrored into the on-screen status bubble, so opening any info
				// window overwrites it.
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
		private String carTypeId;

		private GetNearbyCarsApiResultDelegate(String carTypeId) {
			this.carTypeId = carTypeId;
		}

		@Override
		public void apiCallResult(String result) {
			// A response carrying an HTML page is taken as a server error page rather than JSON,
			// so it is reported and not parsed.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				// During a current booking nearby-car results are ignored apart from hiding the
				// status bubble.
				if (isCurrentBooking) {
					txtInfoWindow.setVisibility(View.GONE);
				} else {

					Logger.debug("Nearby Cars--->" + result);
					// Error dialogs from the parser are switched off because this call repeats in
					// the background.
					responseParser.setToShowErrorDialog(false);
					LocationServiceModel responseModel = responseParser
							.getLocationServiceResponseModel(result);
					// A non-empty message means the area has no service; the taxi strip is hidden
					// and the bubble switches to the no-service icon with smaller text.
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
						// Text size and background are reset here because the no-service branch
						// may have changed them on an earlier result.
						txtInfoWindow.setTextSize(10);
						txtInfoWindow.setBackground(getResources().getDrawable(R.drawable.icon_map_status_pin));
						rltLayoutTaxi.setVisibility(View.VISIBLE);
						txtNoServiceAvailable.setVisibility(View.GONE);
						txtInfoWindow.setVisibility(View.VISIBLE);
						NearbyCarResponseModel nearbyCarResponseModel = responseParser
								.getNearbyCarsResponseModel(result);
						// A null response model or failed read leaves the list null, which is
						// handled below like an empty list.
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
								// The first driver's position is kept even if that driver is not
								// of the selected car type; unparsable coordinates leave the
								// previous values.
								try {
									driverLat = Double.parseDouble(nearbyCarsList.get(0).getLatitude());
									driverLng = Double.parseDouble(nearbyCarsList.get(0).getLongitude());
								} catch (Exception e) {
								}

								if (carMarkerList != null) {
									clearCarPins();
								}
                                // Only drivers whose car type equals the type this request was
                                // made for get pins; other types in the response are skipped.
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
								// With no matching pins the bounds builder is left unused, since
								// building empty bounds would throw; the bubble then keeps its
								// previous text.
								if (!carMarkerList.isEmpty()) {
									// The estimate runs from the passenger's current position to
									// the last pin added, not to the nearest car.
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
			if (bookingStatusResponseModel != null) {
				// From API 23 the call permission is requested at run time; when it is missing
				// only the request is made and the call is not placed on this tap.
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
							// The dial string is the country code followed by the number, e.g.
							// code "+91" and number "9876543210" give "tel:+919876543210".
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

	private class DriverLocationApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// Any failure while handling a driver-location response is dropped so the polling
			// timer keeps going.
			try {
				handleTripStatusResponse(result, true);
			} catch (Exception e) {
			}
		}
	}

	private class DriverLocationApiCountDownTimer extends CountDownTimer {

		public DriverLocationApiCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Every tick and the final finish both poll the driver location, so the poll rate equals
		 * the countdown interval.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			callDriverLocationApi();
		}

		@Override
		public void onFinish() {
			callDriverLocationApi();
		}

	}

	private class MapOverlayOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			default:
				break;
			}
			Toast.makeText(activity, "touched", Toast.LENGTH_LONG).show();
			return false;

		}

	}

	private class FocusOnCarCountDownTimer extends CountDownTimer {

		public FocusOnCarCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Once the delay ends the camera follows the car again, re-centring on the active
			// trip's car pin if there is one.
			focusOnCar = true;
			if (carActiveTripMarker != null) {
				animateCameraOnMarker(carActiveTripMarker.getPosition());
			}
		}

	}

	private class CancelTripOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			getCancellationChargesApi();
		}
	}

	private class CancellationChargesApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			ChargesModel cancelTripResponseModel = responseParser.getChargesModel(result);
			if (cancelTripResponseModel != null) {
				// The charge message is shown for confirmation, and the "call_cancel_trip" tag
				// tells the dialog handler to cancel on confirm.
				showTwoButtonDialog(cancelTripResponseModel.getMessage(), "call_cancel_trip",true);
			}		
		}
	}

	/*
	 * Fare Calculator
	 */
	private class FareCalculatorLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialogFareCalculator.dismiss();
		}
	}

	// An empty handler on the inner layout consumes taps so they do not reach the outer layout,
	// which dismisses the dialog.
	private class FareCalculatorInnerLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

    private class MenuButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideKeyboard(view);
            slidingFragmentActivity.toggle();
        }
    }

    private class favLocationIconClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, LocationListActivity.class);
			// The request code 1121 identifies the result of the saved-locations screen when it
			// returns.
			activity.startActivityForResult(intent, 1121);
		}
	}

	private class PickupSelectOnClicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

				// Tapping a filled pickup field selects all its text so typing replaces the
				// address.
				if (txtAddPickup.getText().length()>0) {
					txtAddPickup.selectAll();

				}

		}
	}

}

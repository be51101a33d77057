/*
 * These Robolectric tests drive the passenger app from the customer login through booking,
 * following and paying for trips. They run against StandInServer, whose users and tours lists are
 * JsonObjects that the tests read and change directly, both to set the server's state and to check
 * what the app sent. setUp creates a new verified rider for each test, and driver() adds on-duty
 * drivers near the device. The app's AsyncTasks post their results to the main looper, so every
 * wait pumps that looper through TestSupport.waitFor, settle or advance. open and returnResult
 * stand in for Android's start-for-result round trip between screens.
 */
package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.dialogs.DriverOnRouteNotificationDialog;
import com.lanritro.dialogs.EmergencyCallDialog;
import com.lanritro.dialogs.NoCarNotificationDialog;
import com.lanritro.dialogs.RateDialog;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.FareDialogLocationFromMapActivity;
import com.lanritro.passenger.LocationListActivity;
import com.lanritro.passenger.SelectDestinationActivity;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The passenger's booking jobs, from the customer login on. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * The shared counter keeps emails, phone numbers and tour ids unique across tests in one JVM.
     * For example, the third call gives rider3, and the phone number "7" + (500000 + 3) becomes
     * "7500003".
     */
    private static final AtomicInteger N = new AtomicInteger();
    /**
     * This is the device's last known position. Drivers are placed relative to it, and the fare
     * checks measure distances from it.
     */
    private static final double LAT = -6.8190, LNG = 39.2740;

    /**
     * A field initializer runs once for each test instance, so each test starts or resets the
     * server through TestSupport.server().
     */
    private final StandInServer server = TestSupport.server();
    private JsonObject rider;
    private Activity pm;
    /**
     * Each opened screen is mapped to the intent that started it, so returnResult can hand that
     * same request intent back to the opener.
     */
    private final Map<Activity, Intent> startedWith = new HashMap<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Location and phone permissions are granted up front so that no screen stops to request
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        // The GPS last known location is set to LAT/LNG, with the current time, so the app's
        // location reads find a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Every existing user with roleId "6", the roleId that driver() gives, is set off duty.
        // Only the drivers that a test adds, or puts back on duty, can then take a booking.
        for (JsonObject user : server.users) {
            if ("6".equals(user.get("roleId").getAsString())) {
                user.addProperty("onDuty", false);
            }
        }
        // No userId is set here, but the tests later read rider.get("userId"), so they rely on
        // server.addUser to fill it in.
        rider = new JsonObject();
        rider.addProperty("email", "rider" + N.incrementAndGet() + "@example.com");
        rider.addProperty("password", "rider123");
        rider.addProperty("roleId", "5");
        rider.addProperty("userRole", "passenger");
        rider.addProperty("firstName", "Neema");
        rider.addProperty("phoneNo", "7" + (500000 + N.get()));
        rider.addProperty("phoneNoCode", "+255");
        rider.addProperty("isVerified", true);
        server.addUser(rider);
    }

    private void logIn() {
        // The login waits until the pickup address is filled in. It then moves the looper three
        // seconds forward for delayed work, and waits for the nearby-cars text.
        pm = TestSupport.logIn(R.id.btn_customer, rider.get("email").getAsString(), "rider123");
        TestSupport.waitFor("the pickup address", () -> text(pm, R.id.txt_add_source).length() > 0);
        advance(3);
        TestSupport.waitFor("the cars nearby", () -> text(pm, R.id.txt_info_window).length() > 0);
    }

    /**
     * The carTypeId decides which vehicle the driver can serve. "1" is used for ride-now, and "4"
     * with isRideShareService for the shared ride.
     */
    private JsonObject driver(String carTypeId) {
        JsonObject driver = new JsonObject();
        driver.addProperty("email", "driver" + N.incrementAndGet() + "@example.com");
        driver.addProperty("password", "x");
        driver.addProperty("roleId", "6");
        driver.addProperty("firstName", "Baraka");
        driver.addProperty("phoneNo", "7" + (600000 + N.get()));
        driver.addProperty("phoneNoCode", "+255");
        driver.addProperty("carTypeId", carTypeId);
        driver.addProperty("onDuty", true);
        // The driver is 0.005 degrees of latitude from the device, about 0.56 km, so it counts as
        // nearby.
        driver.addProperty("latitude", LAT + 0.005);
        driver.addProperty("longitude", LNG);
        return server.addUser(driver);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // An empty string means there is no dialog, no R.id.txt_common_msg in it, or a dialog that
        // is hidden. Waits can then compare with equals without null checks.
        TextView message = dialog() == null ? null : dialog().findViewById(R.id.txt_common_msg);
        return message == null || !dialog().isShowing() ? "" : message.getText().toString();
    }

    /** Starts the screen that the activity started last. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // The test fails at once if the last started screen is not of the expected class. The
        // screen is then built with the very intent the app sent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started).setup().get();
        startedWith.put(screen, started);
        return screen;
    }

    private void returnResult(Activity from, Activity screen) {
        // The helper waits until the screen finishes, then delivers its result code and intent to
        // the opener. The final wait always holds and only pumps the looper once more.
        TestSupport.waitFor("a result from " + screen.getClass().getSimpleName(), screen::isFinishing);
        shadowOf(from).receiveResult(startedWith.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.waitFor("the screen to settle", () -> true);
    }

    /** The pickup or destination field opens SelectDestinationActivity; typing searches the places. */
    private void choose(int field, String typed) {
        pm.findViewById(field).performClick();
        Activity select = open(pm, SelectDestinationActivity.class);
        // The helper waits up to one second for the list adapter, which carries past trips if
        // there are any. It does not fail if none appears.
        ListView list = select.findViewById(R.id.lv_locations);
        // the past trips, where there are any, are in before the user types
        settle(1000, () -> list.getAdapter() != null);
        ((TextView) select.findViewById(R.id.txt_destination)).setText(typed);
        // The first row of the search results is picked, so the typed text must make the wanted
        // place come first.
        TestSupport.waitFor("places for " + typed, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        returnResult(pm, select);
    }

    /** The map screen finds a typed place through the place search and the server validates it. */
    private void pickOnMap(Activity from, String typed, String address) {
        Activity map = open(from, FareDialogLocationFromMapActivity.class);
        // The map screen may fill the field on its own, so the helper waits up to two seconds for
        // that before it types over it.
        settle(2000, () -> text(map, R.id.txt_add_destination).length() > 0);
        AutoCompleteTextView search = map.findViewById(R.id.txt_add_destination);
        // The adapter's filter is run directly for the typed text, and the helper waits until the
        // first suggestion is exactly the expected address before choosing row 0.
        search.setText(typed);
        ((Filterable) search.getAdapter()).getFilter().filter(typed);
        TestSupport.waitFor("the suggestions", () -> search.getAdapter().getCount() > 0
                && address.equals(search.getAdapter().getItem(0).toString()));
        // The item-click listener is called directly, with null views and position 0.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.waitFor("the place", () -> text(map, R.id.txt_add_destination).equals(address));
        map.findViewById(R.id.btn_booknow).performClick();
        returnResult(from, map);
    }

    private ConfirmBookingActivity confirmNow() {
        // Ride-now must already be enabled. thePassengersPositionAndCreditReachTheServer shows it
        // disabled when there is no car nearby.
        assertTrue(pm.findViewById(R.id.btn_ride_now).isEnabled());
        pm.findViewById(R.id.btn_ride_now).performClick();
        ConfirmBookingActivity confirm = open(pm, ConfirmBookingActivity.class);
        // The estimate only counts once it contains the currency prefix "TSh".
        TestSupport.waitFor("the estimate", () -> text(confirm, R.id.txt_estimated_charges).contains("TSh"));
        return confirm;
    }

    private JsonObject bookNow() {
        ConfirmBookingActivity confirm = confirmNow();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        TestSupport.waitFor("the booking", confirm::isFinishing);
        // The newest entry in server.tours is taken as the tour that this booking created.
        return server.tours.get(server.tours.size() - 1);
    }

    /** Lets the app's background work run for up to that long, or until the condition holds. */
    private static void settle(long millis, java.util.function.BooleanSupplier done) {
        // settle never fails: its condition is ORed with the deadline. With () -> false it simply
        // runs the looper for the full time.
        long end = System.currentTimeMillis() + millis;
        TestSupport.waitFor("the app to settle", () -> done.getAsBoolean() || System.currentTimeMillis() > end);
    }

    private void advance(int seconds) {
        // This moves the main looper's clock forward, so posts delayed by up to that many seconds
        // run now.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The driver's side moves the tour and tells the passenger over the socket, as DriverRoutes does. */
    private void driverMoves(JsonObject tour, String status) {
        String passengerId = rider.get("userId").getAsString();
        // The helper keeps retrying the message until server.socket.send returns true, that is,
        // until the passenger's socket takes it.
        TestSupport.waitFor("the passenger's socket", () -> server.socket.send(passengerId, "SRE"));
        tour.addProperty("status", status);
        JsonObject state = new JsonObject();
        // The message copies the tour's fields but uses the lowercase keys slatitude and
        // dlatitude. It places the driver 0.004 degrees from the device.
        for (String key : new String[] {"tourId", "status", "carTypeId", "paymentType"}) {
            state.add(key, tour.get(key));
        }
        state.add("slatitude", tour.get("sLatitude"));
        state.add("slongitude", tour.get("sLongitude"));
        state.add("dlatitude", tour.get("dLatitude"));
        state.add("dlongitude", tour.get("dLongitude"));
        state.addProperty("latitude", LAT + 0.004);
        state.addProperty("longitude", LNG);
        state.addProperty("firstName", "Baraka");
        state.addProperty("carColor", "White");
        state.addProperty("modelName", "Toyota IST");
        state.addProperty("carPlateNo", "T 123 ABC");
        server.socket.send(passengerId, "PCB," + state);
    }

    @Test
    public void bookARideNowIsOfferedToTheNearestDriverAndTheDriverComes() {
        // A single on-duty driver with car type "1" should get the ride-now offer. The first block
        // checks the tour the server recorded and the requesting dialog. It also checks that the
        // app's runtime receivers require its broadcast permission.
        JsonObject driver = driver("1");
        logIn();
        choose(R.id.txt_add_destination, "airport");
        assertEquals("Julius Nyerere International Airport, Dar es Salaam", text(pm, R.id.txt_add_destination));
        JsonObject tour = bookNow();
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
        assertEquals("new", tour.get("status").getAsString());
        assertEquals(pm.getString(R.string._requesting), shadowOf((ProgressDialog) dialog()).getMessage());
        TestSupport.assertReceiversNeedTheAppsPermission();

        // The status is changed only on the server and no socket message is sent. After ten
        // seconds of looper time, the app should notice by itself and show the driver-on-route
        // dialog.
        tour.addProperty("status", "accepted");
        advance(10);
        TestSupport.waitFor("the driver on route", () -> dialog() instanceof DriverOnRouteNotificationDialog);
    }

    @Test
    public void rideNowNeedsADestinationAndADriverWhoTakesIt() {
        JsonObject driver = driver("1");
        logIn();
        pm.findViewById(R.id.btn_ride_now).performClick();
        // Tapping ride-now before a destination is chosen gives a toast and books nothing.
        assertEquals(pm.getString(R.string.please_select_destination_location), ShadowToast.getTextOfLatestToast());

        choose(R.id.txt_add_destination, "Kivukoni");
        // The driver goes off duty only after the destination is chosen. The booking then finds no
        // driver, the server marks the tour "expired", and the app shows NoCarNotificationDialog.
        driver.addProperty("onDuty", false);
        JsonObject tour = bookNow();
        assertEquals("expired", tour.get("status").getAsString());
        advance(10);
        TestSupport.waitFor("no car", () -> dialog() instanceof NoCarNotificationDialog && dialog().isShowing());
    }

    @Test
    public void anUnpaidCardTripStopsTheBookingWithThePendingPaymentMessage() {
        driver("1");
        logIn();
        // An ended tour with paymentType 2 is added to the rider's tours. Booking must then fail
        // with the server's pending-payment message while the confirm screen stays open.
        JsonObject ended = new JsonObject();
        ended.addProperty("tourId", "p" + N.incrementAndGet());
        ended.addProperty("passengerId", rider.get("userId").getAsString());
        ended.addProperty("status", "ended");
        ended.addProperty("paymentType", 2);
        server.tours.add(ended);
        choose(R.id.txt_add_destination, "Mlimani");
        ConfirmBookingActivity confirm = confirmNow();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        TestSupport.waitFor("the pending payment message", () -> dialog() != null && dialog().isShowing()
                && dialogText().equals("Please pay the fare of your last trip before booking a new one"));
        assertTrue(!confirm.isFinishing());
        // The unpaid tour is removed so it does not block bookings in later tests that share this
        // server.
        server.tours.remove(ended);
    }

    @Test
    public void pickupComesFromPreviousTripsAndTheMapScreenValidatesIt() {
        driver("1");
        logIn();
        // Two ended tours with different pickups are added. Typing "Mlim" must make the matching
        // past pickup the first row.
        JsonObject past = new JsonObject();
        past.addProperty("tourId", "h" + N.incrementAndGet());
        past.addProperty("passengerId", rider.get("userId").getAsString());
        past.addProperty("status", "ended");
        past.addProperty("sourceAddress", "Mlimani City Mall, Sam Nujoma Road, Dar es Salaam");
        past.addProperty("sLatitude", -6.7727);
        past.addProperty("sLongitude", 39.2211);
        past.addProperty("destinationAddress", "Kariakoo Market, Dar es Salaam");
        past.addProperty("dLatitude", LAT);
        past.addProperty("dLongitude", LNG);
        server.tours.add(past);
        JsonObject later = past.deepCopy();
        later.addProperty("tourId", "h" + N.incrementAndGet());
        later.addProperty("sourceAddress", "Julius Nyerere International Airport, Dar es Salaam");
        server.tours.add(later);

        choose(R.id.txt_add_source, "Mlim");
        assertEquals("Mlimani City Mall, Sam Nujoma Road, Dar es Salaam", text(pm, R.id.txt_add_source));

        pm.findViewById(R.id.txt_add_destination).performClick();
        Activity select = open(pm, SelectDestinationActivity.class);
        // The destination is picked on the map from inside SelectDestinationActivity. The map's
        // result goes back to that screen, and that screen's result goes back to the booking
        // screen.
        select.findViewById(R.id.btn_map).performClick();
        pickOnMap(select, "Msasani", "Msasani Peninsula, Dar es Salaam");
        returnResult(pm, select);
        assertEquals("Msasani Peninsula, Dar es Salaam", text(pm, R.id.txt_add_destination));
    }

    @Test
    public void scheduleARideForLater() {
        JsonObject driver = driver("1");
        logIn();
        choose(R.id.txt_add_destination, "Msasani");
        pm.findViewById(R.id.btn_ride_later).performClick();
        Activity later = open(pm, ConfirmLaterBookingActivity.class);
        TestSupport.waitFor("the estimate", () -> text(later, R.id.txt_estimated_charges).contains("TSh"));
        later.findViewById(R.id.et_date_time_value).performClick();
        Dialog picker = dialog();
        // The pickup is set two days ahead at 09:00. The same okay button is clicked twice, first
        // to confirm the date and then the time, after which the picker must be closed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_okay).performClick();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(9);
        picker.findViewById(R.id.btn_okay).performClick();
        assertTrue(!picker.isShowing());
        later.findViewById(R.id.btn_confirm_booking).performClick();
        // After confirming, the app shows one more dialog that must be acknowledged before the
        // booking finishes.
        dialog().findViewById(R.id.btn_okay).performClick();
        TestSupport.waitFor("the booking", later::isFinishing);
        JsonObject tour = server.tours.get(server.tours.size() - 1);
        assertTrue(tour.get("rideLater").getAsBoolean());
        Calendar pickup = Calendar.getInstance();
        // The server stores dateTime in milliseconds, and both the day of the year and the hour
        // must match the picked values. A ride-later tour is "assigned" straight away to the added
        // driver.
        pickup.setTimeInMillis(tour.get("dateTime").getAsLong());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), pickup.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, pickup.get(Calendar.HOUR_OF_DAY));
        assertEquals("assigned", tour.get("status").getAsString());
        assertEquals(driver.get("userId"), tour.get("driverId"));
        returnResult(pm, later);
        // Returning the result should switch the menu screen to the advance-bookings list, which
        // the header text shows.
        TestSupport.waitFor("the advance bookings", () -> text(pm, R.id.txt_header).equals(pm.getString(R.string.my_advance_booking)));
    }

    @Test
    public void bookASharedRideForOneSeat() {
        JsonObject driver = driver("1");
        // Only a driver flagged isRideShareService can take the shared ride booked with vehicle 4.
        driver.addProperty("isRideShareService", true);
        logIn();
        choose(R.id.txt_add_destination, "airport");
        pm.findViewById(R.id.ibtn_vehicle4).performClick();
        TestSupport.waitFor("the seat fares", () -> pm.findViewById(R.id.rlt_layout_share_rides).isShown());
        pm.findViewById(R.id.ibtn_seat_one).performClick();
        pm.findViewById(R.id.btn_next_share_ride).performClick();
        Activity confirm = open(pm, ConfirmRideShareBookingActivity.class);
        double km = StandInServer.km(LAT, LNG, -6.8781, 39.2026);
        // The expected fare comes from server.fare for car type "4", using the distance from the
        // device to the fixed point and StandInServer.minutes for that distance. The result is
        // then formatted to two places, as the app formats it.
        String fare = "TSh " + CommonUtils.formatFigureToTwoPlaces(server.fare("4", km, StandInServer.minutes(km)));
        TestSupport.waitFor("the estimate " + fare, () -> text(confirm, R.id.txt_share_ride_fare_value).equals(fare));
        confirm.findViewById(R.id.rb_card).performClick();
        confirm.findViewById(R.id.txt_add_card).performClick();
        // Picking card and tapping add card must start the card screen with a publishable key that
        // comes from the app settings. Cash is chosen afterwards so the booking needs no card.
        assertEquals("pk_test_standin", shadowOf(confirm).getNextStartedActivityForResult().intent.getStringExtra("STRIPE_PUBLISHABLE_KEY"));
        confirm.findViewById(R.id.rb_cash).performClick();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        TestSupport.waitFor("the booking", confirm::isFinishing);
        JsonObject tour = server.tours.get(server.tours.size() - 1);
        assertEquals("4", tour.get("carTypeId").getAsString());
        assertEquals(1, tour.get("seats").getAsInt());
        assertEquals(driver.get("userId").getAsString(), tour.get("driverId").getAsString());
    }

    @Test
    public void followTheBookingAsTheDriverMovesIt() {
        // An existing server driver is used here, not driver(). The server's stored details for
        // this driver differ from those the socket message sends.
        JsonObject driver = server.findUser("email", "driver@example.com");
        driver.addProperty("onDuty", true);
        driver.addProperty("latitude", LAT + 0.005);
        driver.addProperty("longitude", LNG);
        logIn();
        choose(R.id.txt_add_destination, "airport");
        JsonObject tour = bookNow();
        driverMoves(tour, "accepted");
        TestSupport.waitFor("the driver on route", () -> dialog() instanceof DriverOnRouteNotificationDialog);
        assertEquals(View.VISIBLE, pm.findViewById(R.id.btn_cancel_trip).getVisibility());
        assertEquals("Baraka", text(pm, R.id.txt_driver_name));
        assertEquals("Toyota IST, White, T 123 ABC", text(pm, R.id.txt_car_details));
        // The driver's app sends its new position over the socket; the server passes it on to the passenger.
        server.socket.onMessage(null, "GPS`" + driver.get("userId").getAsString() + "`" + tour.get("tourId").getAsString()
                + "`" + (LAT + 0.002) + "`" + LNG + "`key");
        // After the GPS message, the app should replace the details the socket sent with the
        // driver's own details from the server.
        TestSupport.waitFor("the driver from the server", () -> text(pm, R.id.txt_driver_name).equals("Daudi"));
        assertEquals("Toyota Vitz, Silver, T 456 DEF", text(pm, R.id.txt_car_details));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) pm).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The map camera should move to the latitude of the reported position, within 1e-9.
        TestSupport.waitFor("the car where the driver is", () -> map[0] != null
                && Math.abs(map[0].getCameraPosition().target.latitude - (LAT + 0.002)) < 1e-9);
        driverMoves(tour, "arrived & waiting");
        TestSupport.waitFor("the driver waiting", () -> dialogText().equals(pm.getString(R.string.arrived_waiting_msg, "Neema")));
        driverMoves(tour, "started");
        TestSupport.waitFor("the trip started", () -> dialogText().equals(pm.getString(R.string.passenger_trip_started_msg)));
        // Once the trip has started, the passenger can no longer cancel.
        assertEquals(View.GONE, pm.findViewById(R.id.btn_cancel_trip).getVisibility());
    }

    @Test
    public void cancelTheBookingAfterTheDriverArrivedCostsTheCancellationCharge() {
        driver("1");
        logIn();
        choose(R.id.txt_add_destination, "airport");
        JsonObject tour = bookNow();
        driverMoves(tour, "accepted");
        TestSupport.waitFor("the driver on route", () -> dialog() instanceof DriverOnRouteNotificationDialog);
        driverMoves(tour, "arrived & waiting");
        TestSupport.waitFor("the driver waiting", () -> dialogText().startsWith("Hi Neema"));
        pm.findViewById(R.id.btn_cancel_trip).performClick();
        // Cancelling after the driver has arrived shows a charge of TSh 1000. After confirming,
        // the server marks the tour cancelled by passenger and the rider's credit becomes -1000.
        TestSupport.waitFor("the charges", () -> dialogText().contains("TSh 1000"));
        dialog().findViewById(R.id.btn_okay).performClick();
        TestSupport.waitFor("the cancellation", () -> dialogText().equals(pm.getString(R.string.trip_cancelled)));
        assertEquals("cancelled by passenger", tour.get("status").getAsString());
        assertEquals(-1000, rider.get("credit").getAsDouble(), 0.001);
        // After the cancellation, the booking screen is back with ride-now showing.
        assertEquals(View.VISIBLE, pm.findViewById(R.id.btn_ride_now).getVisibility());
    }

    @Test
    public void emergencySmsGoesToTheSavedContactsOrAsksToAddOne() {
        logIn();
        pm.findViewById(R.id.img_emergency).performClick();
        // With no saved contacts, the emergency button only asks the user to add one.
        TestSupport.waitFor("the request to add a contact", () -> pm.getString(R.string.add_contact_send_sms).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray contacts = new JsonArray();
        JsonObject mother = new JsonObject();
        mother.addProperty("name", "Mama");
        mother.addProperty("phoneNo", "+255700000001");
        mother.addProperty("emergencyNumberPersonalId", "c1");
        contacts.add(mother);
        rider.add("emergencyContact", contacts);
        // The contacts are added on the server, and menu item 0 reopens the booking screen so the
        // app reads them. The second tap must open EmergencyCallDialog, and the server must count
        // one SMS sent.
        shadowOf((ListView) pm.findViewById(R.id.lv_menu)).performItemClick(0);
        TestSupport.waitFor("the booking screen", () -> pm.findViewById(R.id.img_emergency) != null);
        pm.findViewById(R.id.img_emergency).performClick();
        TestSupport.waitFor("the contacts", () -> dialog() instanceof EmergencyCallDialog && dialog().isShowing());
        assertEquals(1, rider.get("emergencySmsSent").getAsInt());
    }

    @Test
    public void rateTheDriverWhenTheTripEnds() {
        JsonObject driver = driver("1");
        logIn();
        choose(R.id.txt_add_destination, "airport");
        JsonObject tour = bookNow();
        driverMoves(tour, "started");
        TestSupport.waitFor("the trip started", () -> dialogText().equals(pm.getString(R.string.passenger_trip_started_msg)));
        // This is a fixed one-second wait, because the condition is always false, between the
        // start and the end messages.
        settle(1000, () -> false);
        driverMoves(tour, "ended");
        TestSupport.waitFor("the rating", () -> dialog() instanceof RateDialog && dialog().isShowing());
        Dialog rate = dialog();
        ((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4);
        ((TextView) rate.findViewById(R.id.et_write_comment)).setText("Safe driving");
        rate.findViewById(R.id.btn_okay).performClick();
        TestSupport.waitFor("the thanks", () -> dialogText().equals("Thank you for rating your driver"));
        // The rating is stored on the tour, and the driver's rating becomes "4.0".
        assertEquals(4.0, tour.get("driverRating").getAsDouble(), 0.001);
        assertEquals("4.0", driver.get("rating").getAsString());
    }

    @Test
    public void fareEstimateForTwoPlaces() {
        logIn();
        // Menu item 3 opens the fare screen. Both of its places are chosen through the map screen.
        shadowOf((ListView) pm.findViewById(R.id.lv_menu)).performItemClick(3);
        TestSupport.waitFor("the fare screen", () -> pm.findViewById(R.id.txt_source_address) != null);
        pm.findViewById(R.id.txt_source_address).performClick();
        pickOnMap(pm, "Kariakoo", "Kariakoo Market, Dar es Salaam");
        pm.findViewById(R.id.txt_destination_address).performClick();
        pickOnMap(pm, "airport", "Julius Nyerere International Airport, Dar es Salaam");
        pm.findViewById(R.id.btn_calculate_fare).performClick();
        double km = StandInServer.km(LAT, LNG, -6.8781, 39.2026);
        // The expected fare uses car type "1" and the same distance as the shared ride. The
        // initial fare line is checked against 2000.
        String fare = CommonUtils.formatFigureToTwoPlaces(server.fare("1", km, StandInServer.minutes(km)));
        TestSupport.waitFor("the estimate", () -> text(pm, R.id.txt_estimated_charges).equals("TSh " + fare));
        assertEquals("TSh " + CommonUtils.formatFigureToTwoPlaces(2000), text(pm, R.id.txt_initial_fare_value));
    }

    @Test
    public void aPickupIsSavedAsAFavouriteListedAndRemoved() {
        driver("1");
        logIn();
        choose(R.id.txt_add_destination, "airport");
        ConfirmBookingActivity confirm = confirmNow();
        confirm.findViewById(R.id.txt_pickup).performClick();
        // Tapping the pickup on the confirm screen opens the add-favourite dialog, and the saved
        // nickname then starts the pickup text.
        Dialog add = dialog();
        ((TextView) add.findViewById(R.id.et_nickname)).setText("Market");
        add.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor("the favourite", () -> text(confirm, R.id.txt_pickup_value).startsWith("Market"));

        Activity list = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_locations)).getRefreshableView();
        // The list screen is built on its own. The helper waits for more than one row and picks
        // row 1, and that result's LocationJson must carry the nickname.
        TestSupport.waitFor("the listed favourite", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        shadowOf(rows).performItemClick(1);
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("LocationJson").contains("Market"));

        // A second tap on the pickup removes the favourite, and the rider's favouriteLocations on
        // the server end up empty.
        confirm.findViewById(R.id.txt_pickup).performClick();
        TestSupport.waitFor("the removal", () -> rider.getAsJsonArray("favouriteLocations").size() == 0);
    }

    @Test
    public void thePassengersPositionAndCreditReachTheServer() {
        rider.addProperty("credit", 750);
        logIn();
        // With credit set and no driver added, the screen reports no car and ride-now stays
        // disabled.
        assertEquals(pm.getString(R.string.no_car), text(pm, R.id.txt_info_window));
        assertTrue(!pm.findViewById(R.id.btn_ride_now).isEnabled());
        // Moving the looper 61 seconds forward should trigger the app's location upload to the
        // server. After that, the rider's credit should appear in the side menu.
        advance(61);
        TestSupport.waitFor("the location update", () -> rider.has("latitude"));
        assertEquals(LAT, rider.get("latitude").getAsDouble(), 0.0001);
        TestSupport.waitFor("the credit in the menu", () -> text(pm, R.id.txt_credits).contains("750"));
    }
}

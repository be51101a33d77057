/*
 * Robolectric tests that drive the passenger bus search and the operator and business-owner
 * screens by clicking views. TestSupport.next moves from one activity to the next, and activity
 * results are handed back by hand. Setup and outcomes are read and changed directly on the records
 * of the server from TestSupport.server(). Tests that add tours or mark a driver on duty remember
 * the tour count first and undo their changes in a finally block, so the next test sees the same
 * data. The flows covered are booking a ride for a customer, a booking refused after its session
 * is removed, paged booking history, removing a favourite driver and the screens behind the
 * remaining menu rows.
 */
package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.SettingsFragment;
import com.lanritro.fragment.SupportFragment;
import com.lanritro.operator.OperatorConfirmBookingActivity;
import com.lanritro.passenger.BusBookingActivity;
import com.lanritro.passenger.CancelationPolicyActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectBoardingPointActivity;
import com.lanritro.passenger.SelectBusOperatorActivity;
import com.lanritro.passenger.SelectFacilitiesActivity;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OperatorAndBusJobsTest {

    /**
     * Adds the passenger account and then logs in through the customer button, returning the
     * screen reached after login.
     */
    private static Activity customer() {
        JsonObject user = new JsonObject();
        user.addProperty("email", "bus.rider@example.com");
        user.addProperty("password", "rider123");
        user.addProperty("roleId", "5");
        user.addProperty("userRole", "passenger");
        user.addProperty("firstName", "Neema");
        user.addProperty("phoneNo", "7456789");
        user.addProperty("phoneNoCode", "+255");
        user.addProperty("isVerified", true);
        StandInServer server = TestSupport.server();
        // The account is added only when no user has this email, so calling this from several
        // tests against the same server adds no duplicate.
        if (server.findUser("email", "bus.rider@example.com") == null) {
            server.addUser(user);
        }
        return TestSupport.logIn(R.id.btn_customer, "bus.rider@example.com", "rider123");
    }

    /** Picks a city on SelectLocationActivity and hands its result back to the bus booking. */
    private static void pickCity(Activity busBooking, int field, String city) {
        // The click queues the location picker's intent without starting it.
        busBooking.findViewById(field).performClick();
        // peekNextStartedActivity leaves the intent queued for TestSupport.next to consume, and
        // the copy kept here is the request that the result must answer.
        Intent request = shadowOf(busBooking).peekNextStartedActivity();
        Activity select = TestSupport.next(busBooking);
        ((AutoCompleteTextView) select.findViewById(R.id.et_city)).setText(city);
        // The left button closes the picker with its result, and the assertion below confirms it
        // finished.
        select.findViewById(R.id.ibtn_left).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the picker's code
        // and intent are passed to the bus booking's onActivityResult here, which is what fills
        // the field.
        shadowOf(busBooking).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void busBookingRunsFromTheSearchToTheCancellationPolicy() {
        Activity menu = customer();
        // The fifth vehicle button is the one that opens BusBookingActivity.
        menu.findViewById(R.id.ibtn_vehicle5).performClick();
        Activity busBooking = TestSupport.next(menu);
        assertTrue(busBooking instanceof BusBookingActivity);

        pickCity(busBooking, R.id.et_from, "Pune");
        pickCity(busBooking, R.id.et_to, "Banglore");
        busBooking.findViewById(R.id.et_journey_date).performClick();
        // The date field opens a DatePickerDialog, which is taken as the latest dialog shown.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 selects the sixth month.
        date.updateDate(2030, 5, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the date text is written before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Pune", ((EditText) busBooking.findViewById(R.id.et_from)).getText().toString());
        assertEquals("Banglore", ((EditText) busBooking.findViewById(R.id.et_to)).getText().toString());
        // The chosen date is shown with its weekday, full month name, day and year.
        assertEquals("Friday, June 14, 2030", ((EditText) busBooking.findViewById(R.id.et_journey_date)).getText().toString());

        busBooking.findViewById(R.id.btn_search_bus).performClick();
        Activity buses = TestSupport.next(busBooking);
        // The search is expected to list two buses for these cities.
        assertEquals(2, ((ListView) buses.findViewById(R.id.lv_bus_details)).getAdapter().getCount());
        // Tapping the price header shows the price sort icon and hides the time arrow.
        buses.findViewById(R.id.rl_price).performClick();
        assertEquals(View.VISIBLE, buses.findViewById(R.id.iv_price).getVisibility());
        assertEquals(View.GONE, buses.findViewById(R.id.iv_time_arrow).getVisibility());

        // Each filter row below opens its own screen. TestSupport.next consumes that screen so the
        // next row's screen is the one checked, and no result is handed back to the filter.
        buses.findViewById(R.id.ib_filter).performClick();
        Activity filter = TestSupport.next(buses);
        filter.findViewById(R.id.rl_boarding_point).performClick();
        assertTrue(TestSupport.next(filter) instanceof SelectBoardingPointActivity);
        filter.findViewById(R.id.rl_dropping_points).performClick();
        Activity dropping = TestSupport.next(filter);
        // The dropping-point screen is identified by its header text rather than by its class.
        assertEquals(dropping.getString(R.string.txt_select_dropping_point_header), ((TextView) dropping.findViewById(R.id.txt_header)).getText().toString());
        filter.findViewById(R.id.rl_bus_operators).performClick();
        assertTrue(TestSupport.next(filter) instanceof SelectBusOperatorActivity);
        filter.findViewById(R.id.rl_facilities).performClick();
        assertTrue(TestSupport.next(filter) instanceof SelectFacilitiesActivity);

        // Applying the filter opens the bus details, whose confirm button leads to the
        // confirmation screen and from there to the cancellation policy.
        filter.findViewById(R.id.btn_apply_filter).performClick();
        Activity details = TestSupport.next(filter);
        details.findViewById(R.id.btn_confirm_booking).performClick();
        Activity confirm = TestSupport.next(details);
        confirm.findViewById(R.id.tv_cancelation_policy).performClick();
        Activity policy = TestSupport.next(confirm);
        assertTrue(policy instanceof CancelationPolicyActivity);
        assertEquals(policy.getString(R.string.scr_cancellation_policy), ((TextView) policy.findViewById(R.id.txt_header)).getText().toString());
    }

    /** Picks the booking's pickup and destination; the test hands back what the place search screen would. */
    private static void choosePlaces(Activity menu) {
        // Each row holds an address, a latitude and a longitude; the two numbers are parsed to
        // doubles before they go into the result.
        String[][] places = {{"Kariakoo Market, Dar es Salaam", "-6.8190", "39.2740"},
                {"Mlimani City Mall, Sam Nujoma Road, Dar es Salaam", "-6.7727", "39.2211"}};
        int[] fields = {R.id.txt_add_source, R.id.txt_add_destination};
        for (int i = 0; i < 2; i++) {
            menu.findViewById(fields[i]).performClick();
            // getNextStartedActivity removes the place search intent from the queue, so a later
            // TestSupport.next does not pick it up.
            Intent search = shadowOf(menu).getNextStartedActivity();
            // The result carries ADDRESS, latitude and longitude extras, first for the pickup
            // field and then for the destination.
            shadowOf(menu).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("ADDRESS", places[i][0])
                    .putExtra("latitude", Double.parseDouble(places[i][1])).putExtra("longitude", Double.parseDouble(places[i][2])));
        }
        TestSupport.waitFor("the places", () -> true);
    }

    /** Picks a row of the sliding menu. */
    private static void menuRow(Activity menu, int row) {
        ListView rows = (ListView) menu.findViewById(R.id.lv_menu);
        // The row is clicked with no view, and the row index is passed as both its position and
        // its id.
        rows.performItemClick(null, row, row);
        TestSupport.waitFor("menu row " + row, () -> true);
    }

    /**
     * Sets both places and presses Ride Now. It serves the operator and business-owner logins
     * alike and checks that OperatorConfirmBookingActivity opens.
     */
    private static Activity operatorConfirm(Activity menu) {
        choosePlaces(menu);
        menu.findViewById(R.id.btn_ride_now).performClick();
        Activity confirm = TestSupport.next(menu);
        assertTrue(confirm instanceof OperatorConfirmBookingActivity);
        return confirm;
    }

    @Test
    public void operatorBooksARideForACustomerAndItIsOfferedToADriver() {
        StandInServer server = TestSupport.server();
        // Marks the seeded driver on duty; the assertions below expect the new tour to be given to
        // this driver.
        JsonObject driver = server.findUser("email", "driver@example.com");
        driver.addProperty("onDuty", true);
        // The tour created by this booking is expected at this index, and the finally block cuts
        // the list back to this size.
        int before = server.tours.size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            Activity menu = TestSupport.logIn(R.id.btn_operator, "operator@example.com", "operator123");
            Activity confirm = operatorConfirm(menu);
            assertEquals("Kariakoo Market, Dar es Salaam", ((TextView) confirm.findViewById(R.id.txt_pickup)).getText().toString());
            // Confirming waits until a fare estimate has been shown.
            TestSupport.waitFor("the estimate", () -> ((TextView) confirm.findViewById(R.id.txt_fare)).length() > 0);
            confirm.findViewById(R.id.btn_confirm_booking).performClick();
            // The confirmation screen finishing is the sign that the booking went through.
            TestSupport.waitFor("the booking", confirm::isFinishing);

            JsonObject tour = server.tours.get(before);
            // The tour records the operator's userId as adminId.
            assertEquals(server.findUser("email", "operator@example.com").get("userId"), tour.get("adminId"));
            assertEquals(driver.get("userId"), tour.get("driverId"));
            assertEquals("new", tour.get("status").getAsString());
            // The fare shown is "TSh " followed by the tour's total formatted to two decimal
            // places.
            assertEquals("TSh " + CommonUtils.formatFigureToTwoPlaces(tour.get("total").getAsDouble()),
                    ((TextView) confirm.findViewById(R.id.txt_fare)).getText().toString());
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
            // Row 0 returns the menu to the booking screen. The one-second wall-clock wait lets
            // that screen settle before the Ride Now button is checked.
            menuRow(menu, 0);
            long settled = System.currentTimeMillis() + 1000;
            TestSupport.waitFor("Book a Car", () -> System.currentTimeMillis() > settled);
            assertTrue(menu.findViewById(R.id.btn_ride_now).isShown());

            // Setting the status and minutes straight on the record is how the ended trip is
            // produced here.
            tour.addProperty("status", "ended"); // as the driver ends it
            tour.addProperty("minutes", 10.0);
            // Row 1 opens the booking history. A count above the header views means at least one
            // booking row has loaded.
            menuRow(menu, 1);
            ListView list = (ListView) menu.findViewById(android.R.id.list);
            TestSupport.waitFor("the ended booking", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
            // The first position after the header views is the first booking.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            Activity invoice = TestSupport.next(menu);
            TextView tripId = (TextView) invoice.findViewById(R.id.txt_trip_id);
            // The invoice shows the trip-id message, a space, the tourId and a full stop.
            String shown = invoice.getString(R.string.trip_id_msg) + " " + tour.get("tourId").getAsString() + ".";
            TestSupport.waitFor("the invoice", () -> shown.equals(tripId.getText().toString()));
        } finally {
            // Takes the driver off duty again and removes every tour added since the test began.
            driver.addProperty("onDuty", false);
            server.tours.subList(before, server.tours.size()).clear();
        }
    }

    @Test
    public void operatorBookingAfterTheSessionEndedIsRefusedAndStaysOnTheScreen() {
        StandInServer server = TestSupport.server();
        // Logs in through the business-owner button; operatorConfirm is shared with the operator
        // test.
        Activity menu = TestSupport.logIn(R.id.btn_business_owner, "owner@example.com", "owner123");
        Activity confirm = operatorConfirm(menu);
        TestSupport.waitFor("the estimate", () -> ((TextView) confirm.findViewById(R.id.txt_fare)).length() > 0);
        // Deleting the owner's apiSessionKey from the server's sessions is what makes the booking
        // request below fail.
        server.sessions.remove(server.findUser("email", "owner@example.com").get("apiSessionKey").getAsString());
        int before = server.tours.size();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        String expired = confirm.getString(R.string.session_expired);
        // Searches every shown dialog for one that is still showing and whose common message is
        // the session-expired text.
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.txt_common_msg) != null
                && expired.equals(((TextView) d.findViewById(R.id.txt_common_msg)).getText().toString())));
        // After the refusal the screen stays open and no tour has been added.
        assertFalse(confirm.isFinishing());
        assertEquals(before, server.tours.size());
    }

    /**
     * Builds an ended tour for the given adminId. Its dateTime is a millisecond value one minute
     * later for each n, so n = 3 gives the base plus 180000.
     */
    private static JsonObject tour(String adminId, int n) {
        JsonObject tour = new JsonObject();
        tour.addProperty("tourId", "h" + n);
        tour.addProperty("userTourId", "TH" + n);
        tour.addProperty("status", "ended");
        tour.addProperty("dateTime", String.valueOf(1700000000000L + n * 60000L));
        tour.addProperty("charges", "5000");
        tour.addProperty("sourceAddress", "Kariakoo Market, Dar es Salaam");
        tour.addProperty("destinationAddress", "Place " + n);
        tour.addProperty("destinationLatitude", -6.77);
        tour.addProperty("destinationLongitude", 39.22);
        tour.addProperty("adminId", adminId);
        return tour;
    }

    @Test
    public void operatorHistoryPagesThroughTheBookingsItMade() {
        StandInServer server = TestSupport.server();
        String ownerId = server.findUser("email", "owner@example.com").get("userId").getAsString();
        int before = server.tours.size();
        // Adds twelve tours for the owner and one for another admin, which the owner's history
        // should not list.
        for (int n = 0; n < 12; n++) {
            server.tours.add(tour(ownerId, n));
        }
        server.tours.add(tour("someone else", 99));
        try {
            Activity menu = TestSupport.logIn(R.id.btn_business_owner, "owner@example.com", "owner123");
            menuRow(menu, 1);
            // The first page counts as loaded once the history list holds more than three rows.
            TestSupport.waitFor("the first page", () -> menu.findViewById(R.id.lv_history) != null
                    && ((ListView) menu.findViewById(android.R.id.list)).getAdapter().getCount() > 3);
            ListView list = (ListView) menu.findViewById(android.R.id.list);
            int firstPage = list.getAdapter().getCount();
            // Scrolls again on each check until the adapter grows, which is what triggers the
            // request for the next page.
            TestSupport.waitFor("the second page", () -> {
                list.scrollListBy(400);
                return list.getAdapter().getCount() > firstPage;
            });
            // The second page is expected to add exactly two rows to the owner's twelve bookings.
            assertEquals(2, list.getAdapter().getCount() - firstPage);
        } finally {
            server.tours.subList(before, server.tours.size()).clear();
        }
    }

    @Test
    public void favouriteDriversAreListedAndOneIsRemoved() {
        StandInServer server = TestSupport.server();
        JsonObject operator = server.findUser("email", "operator@example.com");
        JsonArray favourites = new JsonArray();
        // The operator's favourites array holds the seeded driver's userId.
        favourites.add(server.findUser("email", "driver@example.com").get("userId"));
        operator.add("favouriteDrivers", favourites);
        Activity menu = TestSupport.logIn(R.id.btn_operator, "operator@example.com", "operator123");
        menuRow(menu, 2);
        TestSupport.waitFor("the favourites", () -> menu.findViewById(R.id.lv_drivers) != null
                && ((ListView) menu.findViewById(R.id.lv_drivers)).getAdapter().getCount() == 1);
        ListView drivers = (ListView) menu.findViewById(R.id.lv_drivers);
        // The adapter's items are the driver names as strings.
        assertEquals("Daudi Mollel", drivers.getAdapter().getItem(0));

        // Clicking the driver asks for confirmation, and the okay button removes the favourite on
        // the server as well as in the list.
        drivers.performItemClick(drivers.getChildAt(0), 0, 0);
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.btn_okay).performClick();
        TestSupport.waitFor("the removal", () -> drivers.getAdapter().getCount() == 0);
        assertEquals(0, operator.getAsJsonArray("favouriteDrivers").size());
        // With no favourites left, the empty message is shown.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txt_msg).getVisibility());
    }

    @Test
    public void everyOperatorMenuRowOpensItsOwnScreen() {
        PassengerMenuActivity menu = (PassengerMenuActivity) TestSupport.logIn(R.id.btn_operator, "operator@example.com", "operator123");
        // Rows 3, 4 and 5 are expected to show these fragments in order, matched by the index row
        // minus 3.
        Class<?>[] screens = {SupportFragment.class, NotificationFragment.class, SettingsFragment.class};
        for (int row = 3; row < 6; row++) {
            menuRow(menu, row);
            assertEquals(screens[row - 3], menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
    }
}

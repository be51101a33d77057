/*
 * Runs the driver's side of the app under Robolectric against the in-process server that
 * TestSupport provides. Each test logs in as the seeded driver, reaches a screen through the menu
 * list or through an offer the server pushes, and clicks buttons and dialogs. It then checks both
 * the UI and the server's JSON records. The app's network threads touch the same tours and user
 * objects, so the status helpers and list edits lock the server. Progress is awaited with
 * TestSupport.waitFor polls, and static fix state in ApplicationController is reset around the GPS
 * test.
 */
package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.ShareRidesNewJobDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.driver.JobHistoryInvoiceActivity;
import com.lanritro.fragment.driver.AdvanceJobListFragment;
import com.lanritro.fragment.driver.ShareRidesJobsFragment;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.DashboardSummaryModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.models.GpsModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.socket.SocketHelper;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;

import java.net.URI;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The driver's day: each job from the driver's menu against the stand-in server, then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * Shared server from TestSupport; both the test thread and the app reach its tours list,
     * users, id counter and socket.
     */
    private StandInServer server;
    /**
     * The driver's live record on the server; tests read onDuty, latitude, firstName and
     * isRideShareService straight from it to see what the app sent.
     */
    private JsonObject driver;
    /**
     * Screen TestSupport.logIn lands on after the driver login; the cast fails the setup if any
     * other activity opens.
     */
    private DriverMenuActivity menu;

    @Before
    public void logIn() {
        // Granted before login so the app's checks for location, calling and phone state pass
        // without a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        server = TestSupport.server();
        driver = server.findUser("email", "driver@example.com");
        // The record outlives a single test, so duty and share-ride flags are reset; goOnDuty and
        // the share-ride offer test expect both to start false.
        driver.addProperty("onDuty", false);
        driver.addProperty("isRideShareService", false);
        synchronized (server) {
            // Drops this driver's tours left by earlier tests, so the current-job screen and the
            // off-duty refusal see only jobs the test creates.
            server.tours.removeIf(t -> t.has("driverId") && t.get("driverId").getAsString().equals(id(driver)));
        }
        menu = (DriverMenuActivity) TestSupport.logIn(R.id.btn_driver, "driver@example.com", "driver123");
        // Later tests push messages to the driver over the socket, so login is not finished until
        // the app has registered there.
        TestSupport.waitFor("the socket", () -> SocketHelper.getInstance(menu).isRegistedred());
    }

    /**
     * Tours link to users by this string, as passengerId and driverId.
     */
    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /**
     * Null until a menu row has put a fragment in the content frame.
     */
    private Fragment content() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Looks up a view inside the current fragment; callers must first wait for content().getView()
     * to be non-null, or this throws.
     */
    private View view(int id) {
        return content().getView().findViewById(id);
    }

    /**
     * Confirms whichever dialog opened last; call it right after the click that opens a confirm or
     * info dialog.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
    }

    private void confirm(int button) {
        view(button).performClick();
        ok();
    }

    /**
     * Counts data rows only: an adapter count of 12 with one header and one footer gives 10.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Puts a tour for this driver on the server, with a fresh passenger whose email takes the
     * counter's current value. If incrementAndGet returns 41, tourId and userTourId both read "41"
     * unless another thread bumps the counter between the two calls.
     */
    private JsonObject tour(String status, double km) {
        JsonObject passenger = server.addUser(JsonParser.parseString("{email:'rider" + server.ids.get()
                + "@example.com', password:'rider123', roleId:'5', userRole:'passenger', phoneNo:'7000001'}").getAsJsonObject());
        JsonObject tour = JsonParser.parseString("{firstName:'Neema', lastName:'Juma', phone:'7000001', carTypeId:'1',"
                + " sourceAddress:'Kariakoo Market', destinationAddress:'Mlimani City', sLatitude:-6.819, sLongitude:39.274,"
                + " dLatitude:-6.7727, dLongitude:39.2211, destinationLatitude:-6.7727, destinationLongitude:39.2211}").getAsJsonObject();
        tour.addProperty("tourId", String.valueOf(server.ids.incrementAndGet()));
        tour.addProperty("userTourId", String.valueOf(server.ids.get()));
        tour.addProperty("status", status);
        tour.addProperty("passengerId", id(passenger));
        // Booked now; endedTour replaces this to spread trips over time.
        tour.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        tour.addProperty("distance", km);
        tour.addProperty("driverId", id(driver));
        // Added under the server's lock because the app's requests may be reading the list at the
        // same moment.
        synchronized (server) {
            server.tours.add(tour);
        }
        return tour;
    }

    /**
     * Read under the lock because the app's requests update the same object on server threads.
     */
    private String status(JsonObject tour) {
        synchronized (server) {
            return tour.get("status").getAsString();
        }
    }

    private void setStatus(JsonObject tour, String status) {
        synchronized (server) {
            tour.addProperty("status", status);
        }
    }

    /**
     * Menu rows used here: 0 current job, 1 earnings, 2 job history, 4 share-ride jobs, 7 the
     * screen with sign out, profile and the share-ride switch.
     */
    private void openMenu(int row) {
        shadowOf((ListView) menu.findViewById(R.id.lv_menu)).performItemClick(row);
        // The click does not yet give a fragment with a created view, and every view() call needs
        // one.
        TestSupport.waitFor("menu row " + row, () -> content() != null && content().getView() != null);
    }

    /** A row of the content's list, made by its adapter as the list would. */
    private View row(int listId, int index) {
        // Passing null as the recycled view makes the adapter inflate a fresh row; the index is
        // shifted past header views.
        ListView list = ((PullToRefreshListView) view(listId)).getRefreshableView();
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns "" unless the latest dialog is a CommonInfoDialog still showing, so polls compare
     * strings without null checks and an old dismissed dialog never matches.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CommonInfoDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.txt_common_msg)).getText().toString() : "";
    }

    /**
     * Expects the driver to start off duty, as logIn sets, so that one click turns duty on.
     */
    private void goOnDuty() {
        view(R.id.tb_duty_status).performClick();
        TestSupport.waitFor("on duty", () -> AppConstants.DRIVER_ONLINE.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goesOnAndOffDuty() {
        goOnDuty();
        assertTrue(driver.get("onDuty").getAsBoolean());
        Intent service;
        // Skips other started services until LocationTracker; if it was never started,
        // getNextStartedService returns null and the loop fails with a NullPointerException.
        do {
            service = shadowOf(menu).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LocationTracker.class.getName()));

        // An accepted job of this driver makes the off-duty click refused: the toggle stays
        // checked and the server keeps onDuty true.
        JsonObject tour = tour("accepted", 3);
        view(R.id.tb_duty_status).performClick();
        TestSupport.waitFor("the refusal", () -> shownMessage().equals("Please finish your current job before going off duty"));
        assertTrue(((ToggleButton) view(R.id.tb_duty_status)).isChecked());
        assertTrue(driver.get("onDuty").getAsBoolean());

        // Once the job has ended, the same click goes through.
        setStatus(tour, "ended");
        view(R.id.tb_duty_status).performClick();
        TestSupport.waitFor("off duty", () -> AppConstants.DRIVER_OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(driver.get("onDuty").getAsBoolean());
    }

    @Test
    public void takesAnOfferedJobThroughToTheFare() {
        goOnDuty();
        // Without a driverId the tour is an open offer, and server.offer is expected to choose
        // this on-duty driver.
        JsonObject tour = tour("new", 5);
        tour.remove("driverId");
        synchronized (server) {
            assertEquals(driver, server.offer(tour));
        }
        // Waits both for the job panel and for the server record to gain isAcknowledged.
        TestSupport.waitFor("the offer", () -> view(R.id.lnr_job).getVisibility() == View.VISIBLE && tour.has("isAcknowledged"));
        assertEquals("Kariakoo Market", text(R.id.txt_pickup));
        TestSupport.assertReceiversNeedTheAppsPermission();
        // Each step is a button plus its confirm dialog, and the status label follows the server's
        // state in turn.
        confirm(R.id.btn_accept_trip);
        TestSupport.waitFor("accepted", () -> "accepted".equals(text(R.id.txt_status)));
        confirm(R.id.btn_arrived_waiting);
        TestSupport.waitFor("waiting", () -> "arrived & waiting".equals(text(R.id.txt_status)));
        confirm(R.id.btn_start_trip);
        TestSupport.waitFor("started", () -> "started".equals(text(R.id.txt_status)));
        confirm(R.id.btn_end_trip);
        // Peek leaves the started cash activity queued, so TestSupport.next can still launch it.
        TestSupport.waitFor("the cash screen", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("ended", status(tour));
        Activity cash = TestSupport.next(menu);
        // Expected fare for car type 1, 5 km and server.minutes(5), printed with two decimals in
        // the US locale so the separator is '.' whatever the default locale; a fare of 12345.6
        // reads "TSh 12345.60".
        assertEquals("TSh " + String.format(Locale.US, "%.2f", server.fare("1", 5, StandInServer.minutes(5))),
                ((TextView) cash.findViewById(R.id.txt_currency_amount)).getText().toString());
        // While the cash is still uncollected, sign out is refused with logout_started_trip_msg;
        // after collection it asks the usual signout_msg.
        openMenu(7);
        view(R.id.btn_signout).performClick();
        assertEquals(menu.getString(R.string.logout_started_trip_msg), shownMessage());
        cash.findViewById(R.id.btn_cash_collected).performClick();
        view(R.id.btn_signout).performClick();
        assertEquals(menu.getString(R.string.signout_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString());
    }

    @Test
    public void marksANoShowCancelsAndMeetsAnOfferGone() {
        // Three jobs in turn; each newly created one is what openMenu(0) shows, while the earlier
        // ones remain on the server with their new statuses.
        JsonObject waiting = tour("arrived & waiting", 2);
        openMenu(0);
        TestSupport.waitFor("the waiting job", () -> "arrived & waiting".equals(text(R.id.txt_status)));
        view(R.id.btn_no_show).performClick();
        TestSupport.waitFor("the no-show", () -> "passenger unavailable".equals(status(waiting)));
        JsonObject accepted = tour("accepted", 2);
        openMenu(0);
        TestSupport.waitFor("the accepted job", () -> "accepted".equals(text(R.id.txt_status)));
        confirm(R.id.btn_cancel_trip);
        TestSupport.waitFor("the cancel", () -> "cancelled by driver".equals(status(accepted)));
        JsonObject offer = tour("new", 2);
        openMenu(0);
        TestSupport.waitFor("the offer", () -> "new".equals(text(R.id.txt_status)));
        // The passenger cancels on the server after the offer is shown, so the later accept is
        // refused with a message naming that status.
        setStatus(offer, "cancelled by passenger");
        confirm(R.id.btn_accept_trip);
        TestSupport.waitFor("the refusal", () -> shownMessage().contains("cancelled by passenger"));
    }

    @Test
    public void collectsCashSeesTheInvoiceAndRatesThePassenger() {
        JsonObject tour = tour("started", 4);
        openMenu(0);
        TestSupport.waitFor("the started job", () -> "started".equals(text(R.id.txt_status)));
        confirm(R.id.btn_end_trip);
        TestSupport.waitFor("the cash screen", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Activity cash = TestSupport.next(menu);
        cash.findViewById(R.id.btn_cash_collected).performClick();
        Activity invoice = TestSupport.next(cash);
        TestSupport.waitFor("the invoice", () -> ((TextView) invoice.findViewById(R.id.txt_pickup_address)).getText().length() > 0);
        invoice.findViewById(R.id.btn_rate).performClick();
        Activity rate = TestSupport.next(invoice);
        // Submitting with no stars is refused with scr_rate_passenger_msg before any request is
        // made.
        rate.findViewById(R.id.btn_submit).performClick();
        assertEquals(rate.getString(R.string.scr_rate_passenger_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString());
        ok();
        ((RatingBar) rate.findViewById(R.id.rb_passenger)).setRating(4);
        rate.findViewById(R.id.btn_submit).performClick();
        // Four stars are then accepted: the server stores 4 as passengerRatings, and the screen
        // finishes after the final OK.
        TestSupport.waitFor("the rating", () -> tour.has("isPassengerRated"));
        assertEquals(4, tour.get("passengerRatings").getAsFloat(), 0);
        ok();
        assertTrue(rate.isFinishing());
    }

    /**
     * A tour for this driver with car type 4, two seats and already acknowledged, which the
     * share-ride screens below list.
     */
    private JsonObject shareTour(String status) {
        JsonObject tour = tour(status, 3);
        tour.addProperty("carTypeId", "4");
        tour.addProperty("seats", 2);
        tour.addProperty("isAcknowledged", true);
        return tour;
    }

    @Test
    public void takesAShareRideOfferFromItsDialog() {
        goOnDuty();
        JsonObject offer = shareTour("new");
        offer.remove("driverId");
        offer.remove("isAcknowledged");
        // With isRideShareService false, no driver gets the offer; the flag flips and the offer
        // goes again inside one lock, so the app never sees the state in between.
        synchronized (server) {
            assertNull(server.offer(offer));
            driver.addProperty("isRideShareService", true);
            server.offer(offer);
        }
        TestSupport.waitFor("the share-ride offer", () -> ShadowDialog.getLatestDialog() instanceof ShareRidesNewJobDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog titles the offer with its userTourId.
        assertEquals("Trip Id - " + offer.get("userTourId").getAsString(), ((TextView) dialog.findViewById(R.id.txt_trip_id)).getText().toString());
        dialog.findViewById(R.id.btn_accept_trip).performClick();
        ok();
        TestSupport.waitFor("the job list", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("accepted", status(offer));
        // Robolectric only records the activity the accept starts, so the intent is handed to the
        // menu by hand as a new intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, shadowOf(menu).getNextStartedActivity());
        TestSupport.waitFor("the share-ride job", () -> content() instanceof ShareRidesJobsFragment
                && content().getView() != null && "accepted".equals(text(R.id.txt_status)));

        // The late offer is sent straight over the socket in the server's offer format, bypassing
        // offer's choice of driver.
        JsonObject late = shareTour("new");
        late.remove("isAcknowledged");
        synchronized (server) {
            server.socket.send(id(driver), server.offerMessage.apply(late));
        }
        // Only a second dialog instance counts, not the one already accepted.
        TestSupport.waitFor("the second offer", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof ShareRidesNewJobDialog);
        // Runs 31 seconds of main-looper time with the offer unanswered; the test expects the
        // server record to end as cancelled by driver.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        TestSupport.waitFor("the offer to expire", () -> "cancelled by driver".equals(status(late)));
    }

    @Test
    public void managesTheSharedRidePassengers() {
        JsonObject first = shareTour("accepted");
        JsonObject second = shareTour("arrived & waiting");
        // Marks the waiting passenger's tour as the current one; after the cash is collected that
        // mark is expected to be cleared.
        TourDetailModel.insertCurrentTour(second.get("tourId").getAsString());
        openMenu(4);
        TestSupport.waitFor("the passengers", () -> ((PullToRefreshListView) view(R.id.lv_share_ride_details)).getRefreshableView().getAdapter() != null);
        // Row 0 is the first, accepted passenger.
        row(R.id.lv_share_ride_details, 0).findViewById(R.id.btn_arrived_waiting).performClick();
        ok();
        TestSupport.waitFor("waiting", () -> "arrived & waiting".equals(status(first)));
        // The second passenger's row is the first row's view handed back, as when the list scrolls.
        ListView rides = ((PullToRefreshListView) view(R.id.lv_share_ride_details)).getRefreshableView();
        // Row 1 is the waiting passenger; its cancel button marks them passenger unavailable.
        rides.getAdapter().getView(rides.getHeaderViewsCount() + 1, row(R.id.lv_share_ride_details, 0), rides)
                .findViewById(R.id.btn_cancel_trip).performClick();
        ok();
        TestSupport.waitFor("the no-show", () -> "passenger unavailable".equals(status(second)));
        row(R.id.lv_share_ride_details, 0).findViewById(R.id.btn_start_trip).performClick();
        ok();
        TestSupport.waitFor("started", () -> "started".equals(status(first)));
        row(R.id.lv_share_ride_details, 0).findViewById(R.id.btn_end_trip).performClick();
        ok();
        TestSupport.waitFor("the cash screen", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("ended", status(first));
        Activity cash = TestSupport.next(menu);
        cash.findViewById(R.id.btn_cash_collected).performClick();
        assertEquals(JobHistoryInvoiceActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        assertNull(TourDetailModel.getCurrentTourId());
    }

    @Test
    public void listsAndCancelsRideLaterJobs() {
        goOnDuty();
        // An assigned ride-later booking offered openly; the server is expected to give it to this
        // driver and to raise the ride-later alert.
        JsonObject later = tour("assigned", 3);
        later.remove("driverId");
        later.addProperty("rideLater", true);
        synchronized (server) {
            assertEquals(driver, server.offer(later));
        }
        // Twelve accepted ride-later jobs plus the assigned and waiting ones make 14 for this
        // driver, more than the 10 rows the first page holds.
        for (int i = 0; i < 12; i++) {
            tour("accepted", 2).addProperty("rideLater", true);
        }
        JsonObject waiting = tour("arrived & waiting", 2);
        waiting.addProperty("rideLater", true);
        TestSupport.waitFor("the ride-later alert", () -> ShadowDialog.getLatestDialog() instanceof TwoButtonActionDialog && ShadowDialog.getLatestDialog().isShowing());
        ok();
        TestSupport.waitFor("the advance jobs", () -> content() instanceof AdvanceJobListFragment && content().getView() != null
                && ((PullToRefreshListView) view(R.id.lv_history)).getRefreshableView().getAdapter() != null
                && rows(((PullToRefreshListView) view(R.id.lv_history)).getRefreshableView()) > 0);
        ListView list = ((PullToRefreshListView) view(R.id.lv_history)).getRefreshableView();
        assertEquals(10, rows(list));
        row(R.id.lv_history, 0).findViewById(R.id.btn_passenger_unavailable).performClick();
        ok();
        TestSupport.waitFor("the no-show", () -> "passenger unavailable".equals(status(waiting)));
        // A reload shows up as a new adapter instance, which the later poll compares against.
        Object shown = list.getAdapter();
        row(R.id.lv_history, 1).findViewById(R.id.btn_cancel_trip).performClick();
        ok();
        // Counts across every tour on the server, so exactly one cancel must land.
        TestSupport.waitFor("the cancel", () -> server.tours.stream().filter(t -> "cancelled by driver".equals(status(t))).count() == 1);
        TestSupport.waitFor("the list reloaded", () -> list.getAdapter() != shown);
        // The reloaded first page is still full.
        assertEquals(10, rows(list));
    }

    /**
     * An invoiced ended trip of 10 km with fixed total 10000, 20 minutes and the given rating,
     * booked at the given time.
     */
    private JsonObject endedTour(long when, float rating) {
        JsonObject tour = tour("ended", 10);
        tour.addProperty("dateTime", String.valueOf(when));
        tour.addProperty("total", 10000.0);
        tour.addProperty("minutes", 20.0);
        tour.addProperty("isInvoice", true);
        tour.addProperty("passengerRatings", rating);
        return tour;
    }

    @Test
    public void showsTheEarningsOfEachPeriod() {
        // Two of today's trips, rated 4 and 5: the daily summary has one row with 2 trips, 2 ×
        // 10000 = 20000 earned and an average of (4 + 5) / 2 = 4.5.
        endedTour(System.currentTimeMillis(), 4);
        endedTour(System.currentTimeMillis(), 5);
        openMenu(1);
        view(R.id.btn_daily).performClick();
        TestSupport.waitFor("the summary", () -> ((ListView) view(R.id.lv_summary)).getAdapter() != null
                && ((ListView) view(R.id.lv_summary)).getAdapter().getCount() == 1);
        DashboardSummaryModel day = (DashboardSummaryModel) ((ListView) view(R.id.lv_summary)).getAdapter().getItem(0);
        assertEquals(2, day.getTripCount().intValue());
        assertEquals(20000, day.getTotalEarning(), 0);
        assertEquals(4.5f, day.getAvgRating(), 0);
    }

    @Test
    public void pagesThroughTheJobHistoryToAnInvoice() {
        // Thirteen ended trips a minute apart, so the first page shows 10 and the next page brings
        // the rest, 13 in all.
        for (int i = 0; i < 12; i++) {
            endedTour(System.currentTimeMillis() - i * 60000L, 5);
        }
        // a trip booked without a destination is listed too
        endedTour(System.currentTimeMillis() - 12 * 60000L, 5).remove("destinationAddress");
        openMenu(2);
        ListView list = ((PullToRefreshListView) view(R.id.lv_history)).getRefreshableView();
        TestSupport.waitFor("the history", () -> rows(list) == 10);
        // Scrolls well past the end so the list asks for its next page.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        TestSupport.waitFor("the next page", () -> rows(list) == 13);
        // The first data row sits just after the header views.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Activity invoice = TestSupport.next(menu);
        assertEquals(JobHistoryInvoiceActivity.class, invoice.getClass());
        TestSupport.waitFor("the invoice", () -> ((TextView) invoice.findViewById(R.id.txt_pickup_address)).getText().length() > 0);
    }

    @Test
    public void turnsShareRideRequestsOn() {
        openMenu(7);
        CheckBox toggle = (CheckBox) view(R.id.chk_share_rides_switch);
        // The box only counts as checked once the server's reply is in; the flag lands on the
        // driver record and a toast confirms it.
        toggle.performClick();
        TestSupport.waitFor("the toggle", () -> toggle.isChecked());
        assertTrue(driver.get("isRideShareService").getAsBoolean());
        assertEquals("You will get share ride requests", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheDriverProfile() {
        openMenu(7);
        view(R.id.btn_profile).performClick();
        Activity profile = TestSupport.next(menu);
        ((EditText) profile.findViewById(R.id.et_first_name)).setText("");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals(profile.getString(R.string.invalid_first_name), ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.et_first_name)).setText("Dan");
        ((EditText) profile.findViewById(R.id.et_email)).setText("operator@example.com");
        profile.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor("the refusal", () -> shownMessage().equals("This email is already registered"));
        assertEquals("Daudi", driver.get("firstName").getAsString());
        ((EditText) profile.findViewById(R.id.et_email)).setText("driver@example.com");
        profile.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor("the update", () -> profile.isFinishing());
        assertEquals("Dan", driver.get("firstName").getAsString());
        assertEquals("Dan", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        // The driver record is shared with later tests, so the name is put back.
        driver.addProperty("firstName", "Daudi");
    }

    @Test
    public void socketRegistersAndCarriesTheServerMessages() throws Exception {
        // Login must have sent the socket-status broadcast with its boolean extra set to true.
        assertTrue(shadowOf(menu.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.lanritro.driver.SocketStatusBroadcast".equals(i.getAction())
                && i.getBooleanExtra("com.lanritro.driver.SocketStatusBroadcast", false)));
        JsonObject tour = tour("new", 2);
        JsonObject passenger = server.findUser("userId", tour.get("passengerId").getAsString());
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // A second socket client registers as the passenger, with backtick-separated fields: REG,
        // the user id, the word token and a session from the server.
        WebSocketClient rider = new WebSocketClient(URI.create(AbstractApiModel.SOCKET_URL)) {
            public void onOpen(ServerHandshake handshake) {
                send("REG`" + id(passenger) + "`token`" + server.openSession(passenger));
            }
            public void onMessage(String message) {
                heard.add(message);
            }
            public void onClose(int code, String reason, boolean remote) {
            }
            public void onError(Exception e) {
            }
        };
        rider.connectBlocking();
        // The first reply to a passenger's registration is expected to be SRE within 5 seconds.
        assertEquals("SRE", heard.poll(5, TimeUnit.SECONDS));
        openMenu(0);
        TestSupport.waitFor("the offer", () -> "new".equals(text(R.id.txt_status)));
        confirm(R.id.btn_accept_trip);
        // The passenger's next message drops a four-character prefix and parses the rest as the
        // booking status; 7123456 is the seeded driver's number.
        BookingStatusResponseModel booking = new Gson().fromJson(heard.poll(5, TimeUnit.SECONDS).substring(4), BookingStatusResponseModel.class);
        assertEquals("accepted", booking.getStatus());
        assertEquals("7123456", booking.getDriverNumber());
        rider.close();

        TestSupport.waitFor("the accepted job", () -> "accepted".equals(text(R.id.txt_status)));
        // The cancel is made on the server first, then CGB is pushed, and the job panel is
        // expected to hide.
        setStatus(tour, "cancelled by passenger");
        server.socket.send(id(driver), "CGB");
        TestSupport.waitFor("the cancelled job to go", () -> view(R.id.lnr_job).getVisibility() == View.GONE);

        // With the menu paused, the pushed NGB offer is expected to become a notification whose
        // content intent carries the flag and the tour JSON.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        JsonObject offer = tour("new", 2);
        server.socket.send(id(driver), "NGB," + new Gson().toJson(offer));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE));
        TestSupport.waitFor("the notification", () -> notifications.getAllNotifications().size() > 0);
        Intent opened = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(opened.getBooleanExtra("NEW_JOB_NOTIFICATION", false));
        assertEquals(offer.get("tourId").getAsString(), new Gson().fromJson(opened.getStringExtra("TOUR_MODEL"), JsonObject.class).get("tourId").getAsString());

        // After CLOSE, the app must clear its stored session key.
        server.socket.send(id(driver), "CLOSE");
        TestSupport.waitFor("the session to close", () -> new AppPreferenceManager(menu).getSessionKey().isEmpty());
    }

    @Test
    public void sendsGpsFixesToTheServer() {
        // Runs before and in finally, so fix statics from other tests don't steer this one and its
        // own don't leak out.
        forgetFixes();
        try {
            goOnDuty();
            // Built and started directly, with a null intent and start id 1.
            LocationTracker tracker = Robolectric.buildService(LocationTracker.class).create().get();
            tracker.onStartCommand(null, 0, 1);
            ShadowLocationManager gps = shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE));
            long now = System.currentTimeMillis();
            gps.simulateLocation(fix(-6.8000, now));
            TestSupport.waitFor("the first fix", () -> driver.has("latitude") && driver.get("latitude").getAsDouble() == -6.8);
            // The second fix is 0.0018 degrees of latitude, about 200 m, stamped 30 seconds later,
            // so a non-zero average speed is stored.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            gps.simulateLocation(fix(-6.8018, now + 30000));
            TestSupport.waitFor("the valid fix over the socket", () -> driver.get("latitude").getAsDouble() == -6.8018);
            assertTrue(GpsModel.getAverageSpeedFromDb() > 0);
            tracker.onDestroy();

            // With the flag set, a new tracker replays a track instead of reading the GPS; the
            // test waits for a location broadcast carrying latitude "-6.8161".
            ApplicationController.IS_FAKE_LOCATION = true;
            LocationTracker replay = Robolectric.buildService(LocationTracker.class).create().get();
            replay.onStartCommand(null, 0, 1);
            TestSupport.waitFor("the replayed track", () -> shadowOf(menu.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> AppConstants.LOCATION_BROADCAST.equals(i.getAction()) && "-6.8161".equals(i.getStringExtra("latitude"))));
            replay.onDestroy();
        } finally {
            forgetFixes();
        }
    }

    /** The fix state the app keeps in statics, which outlive a test. */
    private static void forgetFixes() {
        ApplicationController.LAST_LOCATION_TIME = null;
        ApplicationController.LAST_TIME_GPS_UPDATED_TIME = 0;
        ApplicationController.IS_FAKE_LOCATION = false;
        ApplicationController.PASSENGER_CURRENT_LAT = ApplicationController.PASSENGER_CURRENT_LNG = null;
        ApplicationController.LAST_LAT = ApplicationController.LAST_LNG = null;
        ApplicationController.VALID_LAST_LAT = ApplicationController.VALID_LAST_LNG = null;
        ApplicationController.LATITUTE = ApplicationController.LONGITUTE = null;
    }

    /**
     * A GPS fix at a fixed longitude, accuracy 10 m and the given wall time, with a current
     * elapsed-realtime stamp.
     */
    private static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(39.28);
        location.setAccuracy(10);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}

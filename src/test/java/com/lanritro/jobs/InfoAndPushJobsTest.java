package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.RateDialog;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.fcm.GcmUtils;
import com.lanritro.fcm.PushInstanceIDService;
import com.lanritro.fcm.PushMessagingService;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.driver.CurrentJobsFragment;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.NotificationModel;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppPreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Documents, support, help, notifications, settings and push. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndPushJobsTest {
    /**
     * Side-menu row positions for each role. The two menus order their rows differently, so
     * notifications is row 5 for a driver but row 7 for a passenger. PASSENGER_NOTIFICATIONS also
     * serves as the adapter position of the badge row in the unread-count test.
     */
    private static final int DRIVER_NOTIFICATIONS = 5, DRIVER_SUPPORT = 6, DRIVER_SETTINGS = 7;
    private static final int PASSENGER_NOTIFICATIONS = 7, PASSENGER_SETTINGS = 8;
    /**
     * One server instance taken from TestSupport. Tests edit its JSON in place, so any field a
     * test removes or blanks must be restored before it ends.
     */
    private final StandInServer server = TestSupport.server();
    /**
     * Captured when the test instance is built, so restore can put back the locale the language
     * test may change.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // Undoes any locale change from choosing Swahili in settings, so later tests see the
        // original default.
        Locale.setDefault(locale);
        // The fake-location toggle sets this static flag. Clearing it keeps later tests on the
        // normal tracker path.
        ApplicationController.IS_FAKE_LOCATION = false;
    }

    private JsonObject passenger() {
        JsonObject user = new JsonObject();
        int n = server.ids.incrementAndGet();
        user.addProperty("email", "rider" + n + "@example.com");
        user.addProperty("password", "rider123");
        user.addProperty("roleId", "5");
        user.addProperty("userRole", "passenger");
        user.addProperty("firstName", "Neema");
        user.addProperty("phoneNo", "75" + n);
        user.addProperty("phoneNoCode", "+255");
        user.addProperty("isVerified", true);
        return server.addUser(user);
    }

    /**
     * Logs in through the customer button using the email stored on the record and the same
     * password that passenger() sets.
     */
    private Activity logIn(JsonObject passenger) {
        return TestSupport.logIn(R.id.btn_customer, passenger.get("email").getAsString(), "rider123");
    }

    /**
     * Uses the fixed driver account. Other tests look this account up on the server by the same
     * email.
     */
    private Activity driver() {
        return TestSupport.logIn(R.id.btn_driver, "driver@example.com", "driver123");
    }

    /** Taps a row of the side menu and returns the fragment it shows. */
    private Fragment open(Activity menu, int row) {
        ((ListView) menu.findViewById(R.id.lv_menu)).performItemClick(null, row, row);
        // Runs the queued fragment transaction before the lookup. Without it, content_frame would
        // still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return ((FragmentActivity) menu).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps the view and returns TestSupport.next for this screen, which the tests treat as the
     * activity the tap opened.
     */
    private Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return TestSupport.next(screen);
    }

    /**
     * Returns the text of a TextView as a plain String for equality checks.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the app's info dialog and returns its message. */
    private static String dialogMessage() {
        // The message arrives after an asynchronous server reply. The wait succeeds only when the
        // newest dialog is a showing CommonInfoDialog, so another dialog type or a dismissed one
        // does not count.
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonInfoDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString();
    }

    private static void pressOk() {
        // Assumes the newest dialog is the info dialog that dialogMessage just waited for.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_okay).performClick();
        // Lets the dismissal and anything the OK handler posts, such as finishing the page, run
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts rows whose read flag is false. Rows flagged true, false, false give 2. Every row must
     * carry a "read" boolean.
     */
    private static int unread(JsonObject user) {
        int count = 0;
        for (JsonElement row : user.getAsJsonArray("notifications")) {
            count += row.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        return count;
    }

    /**
     * Builds an FCM message from a Bundle holding the type, body and extraData keys. A null
     * extraData is stored as null.
     */
    private static RemoteMessage push(String type, String body, String extraData) {
        Bundle data = new Bundle();
        data.putString("notificationType", type);
        data.putString("body", body);
        data.putString("extraData", extraData);
        return new RemoteMessage(data);
    }

    /**
     * Buttons and server fields are paired by index. Each page's WebView must load exactly the
     * text the server keeps for that field, and its header must match the button label.
     */
    @Test
    public void documentsShowTheTextTheServerKeeps() {
        Activity menu = logIn(passenger());
        open(menu, PASSENGER_SETTINGS);
        int[] buttons = {R.id.btn_terms, R.id.btn_privacy, R.id.btn_about_us, R.id.btn_refund_policy};
        String[] fields = {"termsConditions", "privacyPolicy", "aboutUs", "refundPolicy"};
        // The two arrays must stay the same length and in matching order.
        for (int i = 0; i < buttons.length; i++) {
            Activity page = click(menu, buttons[i]);
            WebView web = page.findViewById(R.id.wv_terms_of_use);
            // The document is loaded only after the page fetches it, so the test waits for the
            // WebView to record a load.
            TestSupport.waitFor("the document", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertEquals(server.data.getAsJsonObject("documents").get(fields[i]).getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
            assertEquals(text(menu, buttons[i]), text(page, R.id.txt_header));
        }
    }

    /**
     * Removes aboutUs from the server's documents so the about page gets the server's
     * not-available reply.
     */
    @Test
    public void aMissingDocumentShowsTheServersMessageAndOkClosesThePage() {
        JsonObject documents = server.data.getAsJsonObject("documents");
        JsonElement aboutUs = documents.remove("aboutUs");
        try {
            Activity menu = driver();
            open(menu, DRIVER_SETTINGS);
            Activity page = click(menu, R.id.btn_about_us);
            assertEquals("This page is not available", dialogMessage());
            pressOk();
            // Pressing OK on the message dialog must also finish the page underneath it.
            assertTrue(page.isFinishing());
        } finally {
            // Puts the removed field back even if an assertion fails, so later document tests
            // still find it.
            documents.add("aboutUs", aboutUs);
        }
    }

    /**
     * Checks the support fragment's numbers, email and map pin, then checks the Contact Us page
     * opened from settings.
     */
    @Test
    public void supportAndContactUsShowTheContactDetailsAndCallThem() {
        Activity menu = driver();
        Fragment support = open(menu, DRIVER_SUPPORT);
        // The contact fields are empty until the server replies, so the test waits for the first
        // number to appear.
        TestSupport.waitFor("the contact details", () -> text(menu, R.id.txt_phone1_val).length() > 0);
        assertEquals("+255220000002", text(menu, R.id.txt_phone1_val));
        assertEquals("support@example.com", text(menu, R.id.txt_email_val));
        LatLng[] pin = new LatLng[1];
        ((SupportMapFragment) support.getChildFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(map -> pin[0] = map.getCameraPosition().target);
        // Runs the pending map callback so pin[0] is filled before it is read.
        ShadowLooper.idleMainLooper();
        // The map camera must centre on the server's latitude for the office.
        assertEquals(-6.8161, pin[0].latitude, 1e-6);
        menu.findViewById(R.id.txt_phone1_val).performClick();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Number one is shown as +255220000002 but dialled as tel:220000002, without the country
        // code. Number two on Contact Us is dialled with it. The assertions fix both forms.
        assertEquals("tel:220000002", call.getDataString());

        open(menu, DRIVER_SETTINGS);
        Activity contactUs = click(menu, R.id.btn_contact_support);
        TestSupport.waitFor("the contact details", () -> text(contactUs, R.id.txt_phone2_val).length() > 0);
        assertEquals("Plot 1, Example Street, Dar es Salaam", text(contactUs, R.id.txt_address_val));
        contactUs.findViewById(R.id.txt_phone2_val).performClick();
        assertEquals("tel:+255220000003", shadowOf(contactUs).getNextStartedActivity().getDataString());
    }

    /**
     * Removes the second number and blanks the latitude, then checks that both contact screens
     * still fill their other fields.
     */
    @Test
    public void contactDetailsWithoutTheSecondNumberOrTheLocationStillShow() {
        JsonObject contact = server.data.getAsJsonObject("contactUs");
        // A deep copy keeps the original values after the live object is edited.
        JsonObject saved = contact.deepCopy();
        contact.remove("phoneNumberTwo");
        contact.addProperty("latitude", "");
        try {
            Activity menu = driver();
            open(menu, DRIVER_SUPPORT);
            TestSupport.waitFor("the contact details", () -> text(menu, R.id.txt_email_val).length() > 0);
            // With no second number on the server, the field stays empty rather than holding stale
            // text.
            assertEquals("", text(menu, R.id.txt_phone2_val));

            open(menu, DRIVER_SETTINGS);
            Activity contactUs = click(menu, R.id.btn_contact_support);
            TestSupport.waitFor("the contact details", () -> text(contactUs, R.id.txt_email_val).length() > 0);
            assertEquals("+255220000002", text(contactUs, R.id.txt_phone1_val));
            contactUs.findViewById(R.id.txt_phone2_val).performClick();
            // Tapping the empty second number shows this toast instead of starting a call.
            assertEquals("Number not available", ShadowToast.getTextOfLatestToast());
        } finally {
            // Re-adds every saved key. This restores phoneNumberTwo and overwrites the blanked
            // latitude.
            for (String key : saved.keySet()) {
                contact.add(key, saved.get(key));
            }
        }
    }

    /**
     * The driver's help list hides the getting-started topic. The current-booking topic opens a
     * ten-page pager, and the right arrow moves it from page 0 to page 1.
     */
    @Test
    public void helpOpensThePagesOfTheDriversTopics() {
        Activity menu = driver();
        open(menu, DRIVER_SETTINGS);
        Activity topics = click(menu, R.id.btn_help);
        assertEquals(View.GONE, topics.findViewById(R.id.txt_help_getting_started).getVisibility());
        Activity pages = click(topics, R.id.txt_help_driver_current_booking);
        assertEquals("Current Booking", text(pages, R.id.txt_help_type));
        ViewPager pager = pages.findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        pages.findViewById(R.id.ibtn_help_image_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Covers the inbox end to end: initial load, the server-side unread reset, deleting a row,
     * pull-to-refresh and clear-all. Every step is checked both in the list and in the server
     * record.
     */
    @Test
    public void inboxLoadsDeletesRefreshesAndClears() {
        JsonObject user = passenger();
        server.notify(user, "Your ride is booked");
        server.notify(user, "Your driver has arrived");
        Activity menu = logIn(user);
        open(menu, PASSENGER_NOTIFICATIONS);
        PullToRefreshListView list = menu.findViewById(R.id.lv_notification);
        ListView rows = list.getRefreshableView();
        TestSupport.waitFor("the inbox", () -> rows.getAdapter() != null && inbox(rows).getCount() == 2);
        // Rows are newest first, so the second notification sent sits at position 0.
        assertEquals("Your driver has arrived", ((NotificationModel) inbox(rows).getItem(0)).getMessage());
        // Opening the inbox must mark every notification read on the server.
        TestSupport.waitFor("the count reset", () -> unread(user) == 0);

        // Builds row 0's view from the adapter and taps its delete button, which must remove the
        // row both locally and on the server.
        inbox(rows).getView(0, null, rows).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("the delete", () -> inbox(rows).getCount() == 1);
        assertEquals(1, user.getAsJsonArray("notifications").size());

        server.notify(user, "Rate your trip");
        long t = SystemClock.uptimeMillis();
        // Fakes a pull-down gesture on the list at x 50: press at y 10, drag through 40 and 50 to
        // 900, then release. The long drag goes well past the pull distance needed to refresh.
        // Every event shares the same down time.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 50},
                {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_UP, 900}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 50, move[1], 0));
        }
        // After the refresh the list must include the notification sent after the delete, bringing
        // the count back to 2.
        TestSupport.waitFor("the refresh", () -> inbox(rows).getCount() == 2);

        menu.findViewById(R.id.btn_clear_notifications).performClick();
        // The clear button hides once the inbox is empty. The test waits for that before checking
        // the list and the server.
        TestSupport.waitFor("the clear", () -> menu.findViewById(R.id.btn_clear_notifications).getVisibility() == View.GONE);
        assertEquals(0, inbox(rows).getCount());
        assertEquals(0, user.getAsJsonArray("notifications").size());
    }

    /**
     * The pull-to-refresh list can wrap its adapter in a HeaderViewListAdapter for its header
     * views. Unwrapping it keeps counts and positions limited to notification rows.
     */
    private static ListAdapter inbox(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Push starts on. Turning it off must store "false" in preferences, update pushAlert on the
     * server and show a confirmation toast.
     */
    @Test
    public void pushSwitchReachesTheServerAndIsKept() {
        Activity menu = driver();
        open(menu, DRIVER_SETTINGS);
        CheckBox push = menu.findViewById(R.id.chk_notification_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // The preference holds the setting as a string, not a boolean.
        TestSupport.waitFor("the push setting", () -> "false".equals(new AppPreferenceManager(menu).getNotificationSent()));
        assertEquals("false", server.findUser("email", "driver@example.com").get("pushAlert").getAsString());
        assertEquals("Push notifications are off", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks Swahili, confirms, then pauses and resumes the menu so settings redraw. The label must
     * show the language's own name, and the preference must hold "sw".
     */
    @Test
    public void chosenLanguageIsShownInSettings() {
        Activity menu = driver();
        open(menu, DRIVER_SETTINGS);
        Activity language = click(menu, R.id.btn_language);
        language.findViewById(R.id.rb_swahili).performClick();
        language.findViewById(R.id.btn_done).performClick();
        assertTrue(language.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        ShadowLooper.idleMainLooper();
        // Compares against Swahili's name as written in Swahili, as the JDK reports it.
        assertEquals(new Locale("sw").getDisplayLanguage(new Locale("sw")), text(menu, R.id.txt_selected_language));
        assertEquals("sw", new AppPreferenceManager(menu).getAppLanguage());
    }

    /**
     * A wrong old password gets an error dialog and leaves the server password unchanged. A second
     * submit with the right one changes it and closes the page.
     */
    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() {
        JsonObject user = passenger();
        Activity menu = logIn(user);
        open(menu, PASSENGER_SETTINGS);
        Activity page = click(menu, R.id.btn_password_change);
        ((EditText) page.findViewById(R.id.et_old_password)).setText("wrong12");
        ((EditText) page.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) page.findViewById(R.id.et_confirm_password)).setText("newpass1");
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals("The old password is not correct", dialogMessage());
        pressOk();
        assertEquals("rider123", user.get("password").getAsString());

        ((EditText) page.findViewById(R.id.et_old_password)).setText("rider123");
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals("Your password has been changed", dialogMessage());
        assertEquals("newpass1", user.get("password").getAsString());
        pressOk();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareCarriesTheAppsTextAndPackage() {
        Activity menu = logIn(passenger());
        open(menu, PASSENGER_SETTINGS);
        menu.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app's share string followed directly by the package name, with no
        // separator.
        assertEquals(menu.getString(R.string.share_text) + "com.lanritro", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Toggling fake location must set the flag and restart LocationTracker, which then broadcasts
     * fixes from the track. The sound bar must store its level as a fraction and show it as a
     * percentage.
     */
    @Test
    public void fakeLocationRestartsTheTrackerOnTheTrackAndTheBarStoresTheVolume() {
        Activity menu = driver();
        open(menu, DRIVER_SETTINGS);
        ShadowApplication host = shadowOf(menu.getApplication());
        // Empties both service queues so the next stopped and started services read later are the
        // ones the toggle caused.
        host.clearStartedServices();
        while (host.getNextStoppedService() != null) {
            continue;
        }
        menu.findViewById(R.id.tbtn_fake_location).performClick();
        assertTrue(ApplicationController.IS_FAKE_LOCATION);
        assertEquals(LocationTracker.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        Intent started = host.getNextStartedService();
        assertEquals(LocationTracker.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the tracker is built from the recorded
        // intent and started by hand, with flags 0 and start id 1.
        ServiceController<LocationTracker> tracker = Robolectric.buildService(LocationTracker.class, started).create().startCommand(0, 1);
        // Waits for a location broadcast whose latitude extra is the string -6.8161, showing the
        // fake track is in use.
        TestSupport.waitFor("a fix from the track", () -> host.getBroadcastIntents().stream().anyMatch(i ->
                "com.lanritro.driver.LocationBroadcast".equals(i.getAction()) && "-6.8161".equals(i.getStringExtra("latitude"))));
        // Destroys the tracker so it stops working after this test.
        tracker.destroy();

        ((SeekBar) menu.findViewById(R.id.sb_sound)).setProgress(45);
        // A progress of 45 out of the bar's range is stored as 0.45.
        assertEquals(0.45f, new AppPreferenceManager(menu).getSoundLevel(), 1e-6);
        assertTrue(text(menu, R.id.btn_sound).endsWith("(45%)"));
    }

    /**
     * Both menus must send the Firebase token to the server as deviceToken. A token refresh must
     * then produce a new token that GcmUtils keeps in its preferences.
     */
    @Test
    public void menusRegisterTheDeviceAndARefreshedTokenIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // The device registration needs phone-state access, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String token = FirebaseInstanceId.getInstance().getToken();
        driver();
        JsonObject driver = server.findUser("email", "driver@example.com");
        TestSupport.waitFor("the driver's device", () -> driver.has("deviceToken") && token.equals(driver.get("deviceToken").getAsString()));
        JsonObject passenger = passenger();
        // Empties the started-activity queue left by the driver's login before logging in as the
        // passenger.
        shadowOf(app).clearNextStartedActivities();
        logIn(passenger);
        TestSupport.waitFor("the passenger's device", () -> passenger.has("deviceToken"));
        assertEquals(token, passenger.get("deviceToken").getAsString());

        // The host rotates the token and tells the app.
        app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // Calls the refresh callback directly on a created service, as the platform would after
        // the old token is dropped.
        Robolectric.buildService(PushInstanceIDService.class).create().get().onTokenRefresh();
        // Runs whatever the refresh callback posted before the stored id is read.
        ShadowLooper.idleMainLooper();
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, GcmUtils.getInstance(app).getRegIdFromPref());
    }

    @Test
    public void aPushShowsItsNotificationWhichOpensTheInbox() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant no notification is posted, as the permission test below checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        driver();
        Robolectric.buildService(PushMessagingService.class).create().get()
                .onMessageReceived(push("GENERAL", "Your documents are approved", null));
        // A general push for a driver uses the driver notification id, and the push body becomes
        // the content text.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PushMessagingService.DRIVER_NOTIFICATION_ID);
        assertEquals("Your documents are approved", shadowOf(shown).getContentText());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Opens the driver menu with the intent saved in the notification's tap action, as the
        // system would.
        FragmentActivity opened = (FragmentActivity) Robolectric.buildActivity(DriverMenuActivity.class, tap).setup().get();
        // Advances the main looper clock by 600 ms so work posted with a delay runs before the
        // fragment is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
    }

    @Test
    public void aNewJobWhileTheAppIsAwayOpensTheCurrentJobOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // Pausing the driver menu makes the app count as being in the background when the push
        // arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(driver());
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(push("NEW_JOB", "You have a new job request", null));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(PushMessagingService.DRIVER_NEW_JOB_NOTIFICATION_ID);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap intent is marked as coming from a new-job notification, which the driver menu
        // reads on open.
        assertTrue(tap.getBooleanExtra("NEW_JOB_NOTIFICATION", false));

        // Clears the first notification so the check below sees only what the second push does.
        notifications.cancelAll();
        service.onMessageReceived(push("NEW_JOB", "Another job request", null));
        // A second new-job push posts no notification.
        assertNull(shadowOf(notifications).getNotification(PushMessagingService.DRIVER_NEW_JOB_NOTIFICATION_ID));

        FragmentActivity opened = (FragmentActivity) Robolectric.buildActivity(DriverMenuActivity.class, tap).setup().get();
        // Opening the menu from the saved tap goes straight to the current-jobs screen.
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CurrentJobsFragment);
    }

    @Test
    public void aPaidTripIsBroadcastInFrontAndOpensTheRatingFromTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        Activity menu = logIn(passenger());
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // extraData holds the paid trip as JSON with its tour id and driver name.
        String paid = "{\"tourId\":\"501\",\"driverName\":\"Daudi\"}";
        service.onMessageReceived(push("PAYMENT_COMPLETED", "Your trip is paid", paid));
        // With the passenger menu in front, the paid push must show the rating dialog directly.
        ShadowLooper.idleMainLooper();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.dismiss();

        // Pausing the menu sends the same push down the notification path instead.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        service.onMessageReceived(push("PAYMENT_COMPLETED", "Your trip is paid", paid));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(PushMessagingService.PASSENGER_PAYMENT_COMPLETED_NOTIFICATION_ID);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PassengerMenuActivity.class, tap).setup();
        ShadowLooper.idleMainLooper();
        // Searches every shown dialog, because the newest one may not be the rating dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RateDialog && d.isShowing()));
    }

    @Test
    public void nothingIsShownWithoutTheNotificationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        driver();
        Robolectric.buildService(PushMessagingService.class).create().get()
                .onMessageReceived(push("GENERAL", "Your documents are approved", null));
        // Without the permission, a push must leave the notification manager empty.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void theMenuShowsTheUnreadCountCapped() {
        JsonObject user = passenger();
        for (int i = 0; i < 120; i++) {
            server.notify(user, "Message " + i);
        }
        Activity menu = logIn(user);
        ShadowApplication host = shadowOf(menu.getApplication());
        // Finds the BadgeCountService start that the login recorded and runs it by hand, since
        // Robolectric does not run started services.
        Intent started = host.getAllStartedServices().stream()
                .filter(i -> BadgeCountService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        Robolectric.buildService(BadgeCountService.class, started).create().startCommand(0, 1);
        ListView list = menu.findViewById(R.id.lv_menu);
        TestSupport.waitFor("the badge", () -> {
            // Builds a fresh view for the notifications row on each poll so the badge reflects the
            // latest count.
            TextView badge = list.getAdapter().getView(PASSENGER_NOTIFICATIONS, null, list).findViewById(R.id.txt_notification);
            return badge.getVisibility() == View.VISIBLE && "99".equals(badge.getText().toString());
        });
        // Row 0 is not the notifications row, so its badge stays hidden.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_notification).getVisibility());
    }
}

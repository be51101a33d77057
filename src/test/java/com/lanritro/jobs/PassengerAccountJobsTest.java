/*
 * Robolectric tests of passenger account screens. Most of them start from a passenger newly signed
 * up and verified through the launcher by logIn, and the static passenger field then holds that
 * passenger's server record. Tests set up data and check outcomes by reading and changing that
 * record and the server's tours. Screens started for a result are built by hand with
 * Robolectric.buildActivity from the recorded intent, and their result is passed back with
 * receiveResult. The jobs covered are emergency contacts taken from a phone contacts provider,
 * booking history and invoice, cancelling a scheduled ride, referral sharing, profile and photo
 * edits, saving a Stripe card, paying a pending fare by CCAvenue or mobile money, and the wallet
 * and credit purchases.
 */
package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.LoginChooserActivity;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.fragment.passenger.WalletFragment;
import com.lanritro.passenger.AddStripeCardActivity;
import com.lanritro.passenger.CreditPaymentActivity;
import com.lanritro.passenger.CreditSelectActivity;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.passenger.MobileMoneySubscriberDetailsActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PendingPaymentActivity;
import com.lanritro.passenger.SelectContactActivity;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppPreferenceManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassengerAccountJobsTest {

    /** The phone's contacts, as the contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever the uri, projection, selection or sort, this returns the same three
            // contacts with _ID, display name and number columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {1, "Amina Juma", "0712 345 678"});
            cursor.addRow(new Object[] {2, "Baraka Ali", "0755 111 222"});
            cursor.addRow(new Object[] {3, "Chausiku Mrema", "0766 333 444"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The tests only query this provider, so type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set by logIn and logInOwing and read by tour() and the tests. It is the record the server
     * returns, and the tests read the app's server-side changes through it.
     */
    private static JsonObject passenger;

    /** A new customer signs up from the launcher and verifies the phone with the code that the server sent. */
    private static PassengerMenuActivity logIn() {
        StandInServer server = TestSupport.server();
        // The server's id counter makes the email unique, so each call creates a new account.
        String email = "rider" + server.ids.incrementAndGet() + "@example.com";
        // Clears the intents queued by earlier tests, so TestSupport.next sees only the ones this
        // sign-up starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        // The customer button is pressed only after the app settings have been stored in
        // preferences.
        TestSupport.waitFor("the app settings", () -> !new AppPreferenceManager(chooser).getAppSettingsData().isEmpty());
        chooser.findViewById(R.id.btn_customer).performClick();
        Activity login = TestSupport.next(chooser);
        login.findViewById(R.id.txt_signup).performClick();
        Activity signUp = TestSupport.next(login);
        int[] fields = {R.id.et_firstname, R.id.et_lastname, R.id.et_email_profile, R.id.et_mobile, R.id.et_password_profile, R.id.et_confirm_profile};
        // The phone number reuses the counter value just taken (get, not incrementAndGet), so it
        // is unique too. The password is typed twice to match the confirm field.
        String[] typed = {"Neema", "Mushi", email, "7" + server.ids.get() + "0001", "secret12", "secret12"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) signUp.findViewById(fields[i])).setText(typed[i]);
        }
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        // The sign-up counts as done once it has queued the next activity.
        TestSupport.waitFor("the sign-up", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        passenger = server.findUser("email", email);
        Activity verification = TestSupport.next(signUp);
        ((TextView) verification.findViewById(R.id.et_phone_verif_code)).setText(passenger.get("verificationCode").getAsString());
        verification.findViewById(R.id.btn_submit_code).performClick();
        // Verifying shows a CommonInfoDialog; its okay button leads on to the passenger menu.
        TestSupport.waitFor("the phone verified", () -> ShadowDialog.getLatestDialog() instanceof CommonInfoDialog);
        clickLatestDialog(R.id.btn_okay);
        return (PassengerMenuActivity) TestSupport.next(verification);
    }

    private static void menu(Activity menu, int row) {
        ListView rows = (ListView) menu.findViewById(R.id.lv_menu);
        // The row is clicked with no view, and its index is used as both position and id.
        rows.performItemClick(null, row, row);
        TestSupport.waitFor("the screen of menu row " + row, () -> true);
    }

    private static View content(FragmentActivity menu) {
        // Returns the view of whichever fragment currently fills content_frame.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void clickLatestDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private static JsonObject tour(String status, boolean rideLater, int paymentType) {
        StandInServer server = TestSupport.server();
        // One counter value serves as both tourId and userTourId. The tour is stored with the
        // passenger as rider and the seeded driver as driver.
        String id = String.valueOf(server.ids.incrementAndGet());
        JsonObject tour = new JsonObject();
        tour.addProperty("tourId", id);
        tour.addProperty("userTourId", id);
        tour.addProperty("status", status);
        tour.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        tour.addProperty("sourceAddress", "Kariakoo Market, Dar es Salaam");
        tour.addProperty("destinationAddress", "Mlimani City Mall, Dar es Salaam");
        // Pickup and drop coordinates are stored under two sets of keys, sLatitude/dLatitude and
        // destinationLatitude.
        tour.addProperty("sLatitude", -6.8190);
        tour.addProperty("sLongitude", 39.2740);
        tour.addProperty("dLatitude", -6.7727);
        tour.addProperty("dLongitude", 39.2211);
        tour.addProperty("destinationLatitude", -6.7727);
        tour.addProperty("destinationLongitude", 39.2211);
        tour.addProperty("distance", 7.7);
        tour.addProperty("minutes", 16.0);
        tour.addProperty("total", 9000.0);
        tour.addProperty("charges", "9000.0");
        tour.addProperty("carTypeId", "1");
        tour.addProperty("passengerId", passenger.get("userId").getAsString());
        tour.addProperty("driverId", server.findUser("email", "driver@example.com").get("userId").getAsString());
        tour.addProperty("rideLater", rideLater);
        tour.addProperty("paymentType", paymentType);
        server.tours.add(tour);
        return tour;
    }

    private static ListView list(View screen) {
        // The history widget is a PullToRefreshListView, and the rows live in the ListView it
        // wraps.
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_history)).getRefreshableView();
    }

    private static ListAdapter rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter counts only data
        // rows, not headers or footers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void emergencyContactsAreAddedFromThePhoneAndDeleted() {
        PassengerMenuActivity menu = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the "com.android.contacts" authority, so the app's contact
        // queries reach the three rows above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Row 4 opens the emergency contacts screen, which starts empty and shows its message.
        menu(menu, 4);
        View screen = content(menu);
        TestSupport.waitFor("the contacts", () -> screen.findViewById(R.id.txt_msg).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_add_contact).performClick();
        // The request is kept so that the picker can be built from its intent and its result
        // handed back.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectContactActivity.class, request.intent).setup().get();
        ListView phoneContacts = (ListView) select.findViewById(R.id.lv_contact_list);
        TestSupport.waitFor("the phone's contacts", () -> phoneContacts.getAdapter() != null);
        // Rows 0 and 1 are each confirmed with the add button. The third pick gets only a toast
        // that the allowed number of contacts is reached.
        for (int i = 0; i < 3; i++) {
            phoneContacts.performItemClick(null, i, i);
            if (i < 2) {
                clickLatestDialog(R.id.btn_add);
            }
        }
        assertEquals(select.getString(R.string.allowed_emergency_contact), ShadowToast.getTextOfLatestToast());
        // the first pick is taken back and the third made instead
        phoneContacts.performItemClick(null, 0, 0);
        phoneContacts.performItemClick(null, 2, 2);
        clickLatestDialog(R.id.btn_add);
        select.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor("the contacts saved", () -> ShadowDialog.getLatestDialog() instanceof CommonInfoDialog);
        JsonArray contacts = passenger.getAsJsonArray("emergencyContact");
        // The saved contacts are the second and third phone contacts, in that order.
        assertEquals(2, contacts.size());
        assertEquals("Baraka Ali", contacts.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Chausiku Mrema", contacts.get(1).getAsJsonObject().get("name").getAsString());
        clickLatestDialog(R.id.btn_okay);
        assertTrue(select.isFinishing());
        // Hands the picker's result back so the contacts screen reloads its list.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ListView saved = (ListView) screen.findViewById(R.id.lv_contacts);
        TestSupport.waitFor("the saved contacts", () -> saved.getAdapter().getCount() == 2);
        // With two contacts saved, the add button is hidden; deleting one below shows it again.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_contact).getVisibility());

        saved.performItemClick(null, 0, 0);
        clickLatestDialog(R.id.btn_okay);
        TestSupport.waitFor("the contact deleted", () -> saved.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_add_contact).getVisibility());
    }

    @Test
    public void bookingHistoryOpensTheInvoiceAndMarksTheDriverFavourite() {
        PassengerMenuActivity menu = logIn();
        // An ended tour paid with type 1; the history should list it as its only row.
        JsonObject ended = tour("ended", false, 1);
        menu(menu, 1);
        ListView rows = list(content(menu));
        TestSupport.waitFor("the history", () -> rows(rows).getCount() == 1);

        // The first position after the header views opens that booking's invoice.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity invoice = TestSupport.next(menu);
        TextView favourite = (TextView) invoice.findViewById(R.id.txt_fav_driver);
        // The invoice has loaded once the driver's first name appears.
        TestSupport.waitFor("the invoice", () -> "Daudi".equals(((TextView) invoice.findViewById(R.id.txt_driver_name)).getText().toString()));
        // The favourite label toggles; after the first click it reads make_driver_unfav and the
        // driver's id is in the server's favouriteDrivers.
        favourite.performClick();
        TestSupport.waitFor("the driver marked", () -> invoice.getString(R.string.make_driver_unfav).equals(favourite.getText().toString()));
        assertTrue(passenger.getAsJsonArray("favouriteDrivers").contains(ended.get("driverId")));
        favourite.performClick();
        TestSupport.waitFor("the driver unmarked", () -> passenger.getAsJsonArray("favouriteDrivers").size() == 0);

        // The pickup favourite button asks for a nickname, and the saved place's label then starts
        // with it.
        invoice.findViewById(R.id.ibtn_pickup_fav).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        ((TextView) place.findViewById(R.id.et_nickname)).setText("Market");
        place.findViewById(R.id.btn_add).performClick();
        TextView pickup = (TextView) invoice.findViewById(R.id.txt_pickup_address);
        TestSupport.waitFor("the place saved", () -> pickup.getText().toString().startsWith("Market"));
    }

    @Test
    public void aScheduledRideIsListedAndCancelled() {
        PassengerMenuActivity menu = logIn();
        // Only the ride-later tour with status new should be listed as scheduled; the ended tour
        // should not.
        JsonObject later = tour("new", true, 1);
        tour("ended", false, 1);
        menu(menu, 2);
        View screen = content(menu);
        ListView rows = list(screen);
        TestSupport.waitFor("the scheduled rides", () -> rows(rows).getCount() == 1);

        // The row view is made from the wrapped adapter with getView, and its cancel button is
        // clicked.
        rows(rows).getView(0, null, rows).findViewById(R.id.btn_cancel_trip).performClick();
        TestSupport.waitFor("the ride cancelled", () -> screen.findViewById(R.id.txt_msg).getVisibility() == View.VISIBLE);
        // Cancelling sets the tour's status on the server to "cancelled by passenger", and the
        // emptied list shows its message.
        assertEquals("cancelled by passenger", later.get("status").getAsString());
    }

    @Test
    public void referralCodeAndAmountsGoIntoTheShareText() {
        PassengerMenuActivity menu = logIn();
        menu(menu, 5);
        View screen = content(menu);
        TextView code = (TextView) screen.findViewById(R.id.txt_refer_code);
        TestSupport.waitFor("the referral code", () -> code.getText().length() > 0);
        // The test does not set the amounts checked here and in the share text.
        assertTrue(((TextView) screen.findViewById(R.id.txt_refer_string)).getText().toString().contains("500"));

        screen.findViewById(R.id.btn_refer_now).performClick();
        // Referring starts an ACTION_SEND intent whose text carries the code, the amount and the
        // app id.
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(code.getText()) && text.contains("300") && text.contains("id=com.lanritro"));
    }

    /** Opens the settings row of the menu and clicks one of its buttons; returns the screen it starts. */
    private static Activity fromSettings(PassengerMenuActivity menu, int button) {
        // Row 8 is the settings screen; each of its buttons starts another activity, which
        // TestSupport.next returns.
        menu(menu, 8);
        content(menu).findViewById(button).performClick();
        return TestSupport.next(menu);
    }

    @Test
    public void profileEditsAndPhotoReachTheServerAndTheMenuHeader() throws Exception {
        PassengerMenuActivity menu = logIn();
        // The menu header starts with the first name typed at sign-up.
        assertEquals("Neema", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = fromSettings(menu, R.id.btn_profile);
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        ((TextView) profile.findViewById(R.id.et_firstname)).setText("Rehema");

        // Writes a small 40 by 30 PNG into the cache directory to play the picked gallery image.
        File photo = new File(profile.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.img_pick_picture).performClick();
        // Item 1 of the picture dialog starts an image pick for a result, which is answered with
        // the file's uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the image makes the profile start CropImageActivity for a result.
        ShadowActivity.IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(profile).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        profile.findViewById(R.id.btn_update_profile).performClick();
        // Saving sends the new first name and an uploaded photo. The photoUrl is expected as a key
        // in the server's files.
        TestSupport.waitFor("the profile saved", () -> "Rehema".equals(passenger.get("firstName").getAsString()));
        assertTrue(TestSupport.server().files.containsKey(passenger.get("photoUrl").getAsString()));
        TestSupport.waitFor("the menu header", () -> ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString().contains("Rehema"));

        // Item 2 of the edit-picture dialog removes the photo, and saving then empties photoUrl on
        // the server.
        profile.findViewById(R.id.img_pick_picture_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        profile.findViewById(R.id.btn_update_profile).performClick();
        TestSupport.waitFor("the photo removed", () -> passenger.get("photoUrl").getAsString().isEmpty());
    }

    @Test
    public void aStripeCardIsSavedAndABadNumberRefused() {
        PassengerMenuActivity menu = logIn();
        Activity cards = fromSettings(menu, R.id.btn_manage_cards);
        // The cards screen may start other activities for a result first. Each one without the
        // ISCARD extra is taken off the queue until the card form is at its head.
        TestSupport.waitFor("the card form", () -> {
            ShadowActivity.IntentForResult started = shadowOf(cards).peekNextStartedActivityForResult();
            if (started != null && !started.intent.hasExtra("ISCARD")) {
                shadowOf(cards).getNextStartedActivityForResult();
            }
            return started != null && started.intent.hasExtra("ISCARD");
        });
        ShadowActivity.IntentForResult request = shadowOf(cards).getNextStartedActivityForResult();
        Activity stripe = Robolectric.buildActivity(AddStripeCardActivity.class, request.intent).setup().get();
        Spinner years = (Spinner) stripe.findViewById(R.id.spn_card_year);
        // Picks the last year in the spinner for the card's expiry.
        years.setSelection(years.getCount() - 1);
        ((TextView) stripe.findViewById(R.id.et_cvv)).setText("123");
        ((TextView) stripe.findViewById(R.id.et_card_no)).setText("4242424242424241");
        stripe.findViewById(R.id.btn_save).performClick();
        assertEquals(stripe.getString(R.string.invalid_card_details), ShadowToast.getTextOfLatestToast());

        ((TextView) stripe.findViewById(R.id.et_card_no)).setText("4242424242424242");
        stripe.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor("the token", stripe::isFinishing);
        // The result handed back carries no CVV extra.
        assertFalse(shadowOf(stripe).getResultIntent().hasExtra("CVV"));
        shadowOf(cards).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(stripe).getResultIntent());
        TestSupport.waitFor("the card saved", () -> passenger.has("creditCardDetails"));
        // The server keeps only the last four digits, so the stored number is twelve x characters
        // followed by 4242.
        assertEquals("xxxxxxxxxxxx4242", passenger.getAsJsonObject("creditCardDetails").get("cardNumber").getAsString());
        TextView shown = (TextView) cards.findViewById(R.id.txt_card_no_temp);
        TestSupport.waitFor("the masked card", () -> shown.getText().toString().endsWith("4242"));
    }

    /** Logs in with the given payment gateway in the settings (trigger 2) and an unpaid card trip. */
    private static Activity logInOwing(int gateway, JsonObject[] trip) {
        JsonObject settings = TestSupport.server().data.getAsJsonObject("settings");
        // The deep copy lets the finally block write every original setting back, so the changed
        // gateway and trigger apply only while this login runs.
        JsonObject saved = settings.deepCopy();
        settings.addProperty("paymentGatewayId", gateway);
        settings.addProperty("paymentTriggerById", 2);
        try {
            StandInServer server = TestSupport.server();
            // The old passenger is cleared first, so the field holds only the new account once
            // addUser returns its record.
            passenger = null;
            String email = "owing" + server.ids.incrementAndGet() + "@example.com";
            JsonObject user = new JsonObject();
            user.addProperty("email", email);
            user.addProperty("password", "secret12");
            user.addProperty("roleId", "5");
            user.addProperty("userRole", "passenger");
            user.addProperty("firstName", "Zawadi");
            user.addProperty("lastName", "Kimaro");
            user.addProperty("phoneNo", "7" + server.ids.get() + "0002");
            user.addProperty("phoneNoCode", "+255");
            passenger = server.addUser(user);
            // The unpaid ended tour uses payment type 2 and is returned through the array, since
            // the method itself returns the login's screen.
            trip[0] = tour("ended", false, 2);
            return TestSupport.logIn(R.id.btn_customer, email, "secret12");
        } finally {
            for (String key : saved.keySet()) {
                settings.add(key, saved.get(key));
            }
        }
    }

    /** Does the WebView's part: the gateway's page returns to the given URL. */
    private static void pageFinished(Activity web, String url) {
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // Robolectric's WebView loads no pages, so the page-finished callback is called directly
        // with the return URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    @Test
    public void aPendingFareIsPaidByCCAvenue() {
        JsonObject[] trip = new JsonObject[1];
        Activity pending = logInOwing(2, trip);
        assertEquals(PendingPaymentActivity.class, pending.getClass());
        // The amount to pay ends with the tour's 9000.
        assertTrue(((TextView) pending.findViewById(R.id.txt_amount_to_pay_value)).getText().toString().endsWith(" 9000"));
        // The return URL is the API base URL, then the CCAvenue status path, then the tourId.
        String returnUrl = AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL + trip[0].get("tourId").getAsString();

        pending.findViewById(R.id.btn_pay_now).performClick();
        // Pay Now first fetches a key and only then starts the web screen, so the test waits for
        // that start.
        TestSupport.waitFor("the RSA key", () -> shadowOf(pending).peekNextStartedActivity() != null);
        Activity web = TestSupport.next(pending);
        // While the tour is not paid, the return ends in the payment-failed toast and the web
        // screen closes.
        pageFinished(web, returnUrl);
        TestSupport.waitFor("the unpaid status", web::isFinishing);
        assertEquals(web.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());

        pending.findViewById(R.id.btn_pay_now).performClick();
        TestSupport.waitFor("the RSA key", () -> shadowOf(pending).peekNextStartedActivity() != null);
        Activity paying = TestSupport.next(pending);
        // Marking the tour paid before the second return leads to the menu and the success toast.
        trip[0].addProperty("paid", true);
        pageFinished(paying, returnUrl);
        TestSupport.waitFor("the paid status", () -> shadowOf(paying).peekNextStartedActivity() != null);
        assertEquals(PassengerMenuActivity.class.getName(), shadowOf(paying).getNextStartedActivity().getComponent().getClassName());
        assertEquals(web.getString(R.string.payment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingFareIsPaidByMobileMoney() {
        JsonObject[] trip = new JsonObject[1];
        Activity pending = logInOwing(3, trip);
        pending.findViewById(R.id.btn_pay_now).performClick();
        Activity details = TestSupport.next(pending);
        ((TextView) details.findViewById(R.id.et_subscriber_id)).setText("071");
        details.findViewById(R.id.btn_confirm_pay).performClick();
        assertEquals(details.getString(R.string.msg_valid_subscriber_id), ShadowToast.getTextOfLatestToast());
        ((TextView) details.findViewById(R.id.et_subscriber_id)).setText("0712345678");
        details.findViewById(R.id.btn_confirm_pay).performClick();
        TestSupport.waitFor("the authorization", () -> shadowOf(details).peekNextStartedActivity() != null);
        // The leading zero is dropped and 255 is put in front, so 0712345678 is stored as
        // 255712345678.
        assertEquals("255712345678", trip[0].get("subscriberId").getAsString());

        Activity gateway = TestSupport.next(details);
        trip[0].addProperty("paid", true);
        // The mobile money return URL is the API base, "mobile-money/return/" and the tourId.
        pageFinished(gateway, AbstractApiModel.SERVER_BASE_API_URL + "mobile-money/return/" + trip[0].get("tourId").getAsString());
        Activity status = TestSupport.next(gateway);
        TextView result = (TextView) status.findViewById(R.id.txt_payment_status);
        TestSupport.waitFor("the transaction status", () -> status.getString(R.string.success).equals(result.getText().toString()));
        status.findViewById(R.id.btn_ok).performClick();
        Intent toMenu = shadowOf(status).getNextStartedActivity();
        // The status screen's OK button opens the menu with PAYMENT_COMPLETED set to true.
        assertTrue(toMenu.getBooleanExtra("PAYMENT_COMPLETED", false));
        // Without the pending payment the subscriber screen closes.
        assertTrue(Robolectric.buildActivity(MobileMoneySubscriberDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aWalletInDebtKeepsItsMinusSignUntilItIsZero() {
        PassengerMenuActivity menu = logIn();
        // A credit of -30 on the server is a wallet in debt.
        passenger.addProperty("credit", -30.0);
        // commitNow puts a new WalletFragment in place at once, so it loads the balance afresh.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WalletFragment()).commitNow();
        TextView balance = (TextView) content(menu).findViewById(R.id.txt_credit_amount);
        TestSupport.waitFor("the balance", () -> balance.getText().toString().startsWith("-"));
        // The balance stored in preferences keeps the sign too, starting with -30.
        assertTrue(new AppPreferenceManager(menu).getCreditBalance().startsWith("-30"));

        // Setting the credit back to 0 should remove the minus sign.
        passenger.addProperty("credit", 0.0);
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WalletFragment()).commitNow();
        TextView cleared = (TextView) content(menu).findViewById(R.id.txt_credit_amount);
        TestSupport.waitFor("the debt paid", () -> !cleared.getText().toString().contains("-"));
    }

    @Test
    public void theWalletIsToppedUpThroughCCAvenueAndListed() {
        PassengerMenuActivity menu = logIn();
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WalletFragment()).commitNow();
        View wallet = content(menu);
        TextView amount = (TextView) wallet.findViewById(R.id.et_amount);
        // An amount of 20 is answered with a toast whose text ends in " 50".
        amount.setText("20");
        wallet.findViewById(R.id.btn_topup).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 50"));

        amount.setText("100");
        // Clears the intents already queued, so the peek below detects the gateway screen this
        // top-up starts.
        shadowOf(menu).clearNextStartedActivities();
        wallet.findViewById(R.id.btn_topup).performClick();
        TestSupport.waitFor("the recharge order", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Activity web = TestSupport.next(menu);
        // The top-up creates a recharge log on the server; marking its first entry paid decides
        // the outcome.
        JsonObject order = passenger.getAsJsonArray("rechargeLogs").get(0).getAsJsonObject();
        order.addProperty("paid", true);
        String returnUrl = AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL
                + order.get("rechargeCcavenueResponseLogId").getAsString();
        // onPageFinished is called again on each check until the web screen has started the status
        // screen.
        TestSupport.waitFor("the gateway's return", () -> {
            pageFinished(web, returnUrl);
            return shadowOf(web).peekNextStartedActivity() != null;
        });
        Activity status = TestSupport.next(web);
        TextView result = (TextView) status.findViewById(R.id.txt_payment_status);
        TestSupport.waitFor("the top-up status", () -> status.getString(R.string.payment_success).equals(result.getText().toString()));
        // The paid top-up of 100 becomes the passenger's credit of 100.
        assertEquals(100.0, passenger.get("credit").getAsDouble(), 0);

        wallet.findViewById(R.id.btn_history_view).performClick();
        ListView history = (ListView) wallet.findViewById(R.id.lv_wallet_history_list);
        // The wallet history lists the one recharge.
        TestSupport.waitFor("the recharge history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
    }

    @Test
    public void creditIsBoughtWithTheSavedCard() {
        // The returned menu is not needed; logIn is called for the passenger record it sets.
        logIn();
        Activity select = Robolectric.buildActivity(CreditSelectActivity.class).setup().get();
        ((RadioButton) select.findViewById(R.id.rbtn_second)).setChecked(true);
        select.findViewById(R.id.btn_continue).performClick();
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        Activity payment = Robolectric.buildActivity(CreditPaymentActivity.class, request.intent).setup().get();
        // The dialog shown before paying is remembered, so the wait below notices only a new
        // dialog that is not a progress dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // With no saved card the payment is refused: the screen stays open and no credit is set.
        assertTrue(!payment.isFinishing() && !passenger.has("credit"));

        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", "xxxxxxxxxxxx4242");
        card.addProperty("cardType", "Visa");
        card.addProperty("approved", true);
        // Gives the passenger an approved saved card; the second Pay then finishes the payment
        // screen.
        passenger.add("creditCardDetails", card);
        payment.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor("the payment", payment::isFinishing);
        // The payment result is handed back, after which the selection screen closes.
        shadowOf(select).receiveResult(request.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(select.isFinishing());
        assertEquals(5000.0, passenger.get("credit").getAsDouble(), 0);
    }
}

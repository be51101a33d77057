/*
 * Robolectric tests of the account flows against StandInServer. They cover the settings fetch,
 * role-specific login screens, client-side login checks and server refusals, and passenger sign-up
 * with a gallery photo passed through the cropper. They also cover phone verification, forgotten
 * passwords, sign-out, and expired or missing sessions. Tests seed users through customer and
 * drive screens by clicking and typing. They check toasts, message dialogs, started intents,
 * stored preferences and the server's records, sessions and files.
 */
package com.lanritro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritro.ForgotPasswordActivity;
import com.lanritro.LoginActivity;
import com.lanritro.LoginChooserActivity;
import com.lanritro.PhoneVerificationActivity;
import com.lanritro.R;
import com.lanritro.TestSupport;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.TourDetailModel;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.PaymentGatewayUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a new Robolectric Application, which TestSupport.server detects in order to reset
 * the server and static app state.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Reassigned in setUp for every test. Tests check server-side effects through findUser,
     * sessions and files.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Has to run before any activity is built, so the server and static state are fresh for
        // this test.
        server = TestSupport.server();
    }

    /**
     * Adds a verified or unverified passenger with roleId 5. The phone number is "7" followed by
     * 1000000 plus server.ids.get(), so an id of 23 gives "71000023". Unverified users get the
     * code 4321.
     */
    private JsonObject customer(String email, boolean verified) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "secret123");
        user.addProperty("roleId", "5");
        user.addProperty("userRole", "passenger");
        user.addProperty("firstName", "Neema");
        user.addProperty("lastName", "Joseph");
        user.addProperty("phoneNo", "7" + (1000000 + server.ids.get()));
        user.addProperty("phoneNoCode", "+255");
        user.addProperty("isVerified", verified);
        if (!verified) {
            user.addProperty("verificationCode", "4321");
        }
        // The tests read the returned object after the app's requests, as the verification test
        // does with phoneNo and isVerified.
        return server.addUser(user);
    }

    /**
     * Unlike TestSupport.logIn, this does not wait for the app settings; it only opens the role's
     * login screen.
     */
    private Activity loginScreen(int roleButton) {
        Activity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        chooser.findViewById(roleButton).performClick();
        return TestSupport.next(chooser);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the shown message dialog with that text and presses its button (btn_okay by default). */
    private static void answer(String text, int button) {
        // A one-element array lets the lambda hand back the dialog it found, because captured
        // locals must be effectively final.
        Dialog[] found = new Dialog[1];
        TestSupport.waitFor("the dialog \"" + text + "\"", () -> (found[0] = shown(text)) != null);
        found[0].findViewById(button).performClick();
    }

    private static void answer(String text) {
        answer(text, R.id.btn_okay);
    }

    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.txt_common_msg);
            // getShownDialogs keeps every dialog shown in the test, so dismissed ones are skipped,
            // and the message must match exactly.
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private static String started() {
        // Takes the next intent queued on the application. If nothing was started, the call on
        // null throws NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startFetchesTheServersAppSettings() {
        Activity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        AppPreferenceManager prefs = new AppPreferenceManager(chooser);
        TestSupport.waitFor("the app settings", () -> !prefs.getAppSettingsData().isEmpty());
        // The settings are stored as JSON text, so the check looks for the exact key and value
        // with no spaces.
        assertTrue(prefs.getAppSettingsData().contains("\"currencySymbol\":\"TSh\""));
        assertTrue(PaymentGatewayUtils.isStripeAsPaymentProvider(chooser));
    }

    @Test
    public void chosenRoleShowsItsLoginAndLogsInAsItself() {
        Activity customerLogin = loginScreen(R.id.btn_customer);
        // The customer login shows the sign-up row, while the driver login hides it and shows the
        // driver header instead.
        assertEquals(View.VISIBLE, customerLogin.findViewById(R.id.ln_layout_signup).getVisibility());
        Activity driverLogin = loginScreen(R.id.btn_driver);
        assertEquals(View.GONE, driverLogin.findViewById(R.id.ln_layout_signup).getVisibility());
        assertEquals(View.VISIBLE, driverLogin.findViewById(R.id.txt_driver_header).getVisibility());

        assertTrue(TestSupport.logIn(R.id.btn_driver, "driver@example.com", "driver123") instanceof DriverMenuActivity);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity operatorMenu = TestSupport.logIn(R.id.btn_operator, "operator@example.com", "operator123");
        assertTrue(operatorMenu instanceof PassengerMenuActivity);
        // The operator lands on the same menu class as a customer, so only the stored role tells
        // them apart.
        assertEquals("operator", new AppPreferenceManager(operatorMenu).getUserRole());
    }

    @Test
    public void loginRefusesEmptyMalformedAndWrongCredentials() {
        Activity login = loginScreen(R.id.btn_customer);
        // Each click stops at the first failing check, so the toasts follow in order: empty login,
        // malformed email, short password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.msg_email_id), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email_mobile, "not-an-email");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email_mobile, "driver@example.com");
        type(login, R.id.et_password, "abc");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.invalid_password_lenght), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "driver123");
        login.findViewById(R.id.btn_login).performClick();
        // Credentials that log the driver in through the driver button are refused on the customer
        // login, with a dialog and no new screen.
        answer("Invalid login details");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passengerSignsUpWithACroppedPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = loginScreen(R.id.btn_customer);
        login.findViewById(R.id.txt_signup).performClick();
        Activity signUp = TestSupport.next(login);

        signUp.findViewById(R.id.img_pick_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(signUp).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a real 40x30 PNG to the cache folder so the cropper has an image to load.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering with RESULT_OK and the file URI makes the sign-up screen start the cropper for
        // a result, which is read next.
        shadowOf(signUp).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(signUp).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup cropView = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the view at index 1 of the cropper's layout sets the cropper's result. That
        // result code and intent are then handed back to the sign-up screen as the answer to the
        // crop request.
        cropView.getChildAt(1).performClick();
        shadowOf(signUp).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Clears the picker and cropper requests, so the wait below sees only the activity started
        // after submitting.
        shadowOf(signUp).clearNextStartedActivities();

        type(signUp, R.id.et_firstname, "Neema");
        type(signUp, R.id.et_lastname, "Joseph");
        type(signUp, R.id.et_email_profile, "new.passenger@example.com");
        type(signUp, R.id.et_mobile, "7654321");
        type(signUp, R.id.et_password_profile, "secret123");
        type(signUp, R.id.et_confirm_profile, "secret123");
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        TestSupport.waitFor("the sign-up", () -> shadowOf(signUp).peekNextStartedActivity() != null);

        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen is told the user is a passenger. The stored role is the id "5",
        // not a name.
        assertTrue(next.getBooleanExtra("IS_PASSENGER", false));
        assertEquals("5", new AppPreferenceManager(signUp).getUserRole());
        JsonObject user = server.findUser("email", "new.passenger@example.com");
        assertEquals("5", user.get("roleId").getAsString());
        // The server keeps the uploaded photo under the user's photoUrl, and a non-empty file
        // shows the cropped image was sent.
        assertTrue(server.files.get(user.get("photoUrl").getAsString()).length > 0);
    }

    @Test
    public void signUpRefusesMismatchedPasswords() {
        Activity login = loginScreen(R.id.btn_customer);
        login.findViewById(R.id.txt_signup).performClick();
        Activity signUp = TestSupport.next(login);
        type(signUp, R.id.et_firstname, "Neema");
        type(signUp, R.id.et_lastname, "Joseph");
        type(signUp, R.id.et_mobile, "7654322");
        type(signUp, R.id.et_password_profile, "secret123");
        type(signUp, R.id.et_confirm_profile, "secret124");
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        // The mismatch is reported in a message dialog, and no screen starts once it is dismissed.
        answer(string(R.string.invalid_confirm_password));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void unverifiedPassengerVerifiesThePhoneWithTheServersCode() {
        JsonObject user = customer("unverified@example.com", false);
        Activity verification = TestSupport.logIn(R.id.btn_customer, "unverified@example.com", "secret123");
        assertTrue(verification instanceof PhoneVerificationActivity);

        // The seeded code is 4321, so 0000 is refused.
        type(verification, R.id.et_phone_verif_code, "0000");
        verification.findViewById(R.id.btn_submit_code).performClick();
        answer("The verification code is not valid");

        verification.findViewById(R.id.btn_update_phone_number).performClick();
        // The phone field opens a keypad screen for a result. Its PHONE_NUMBER extra becomes the
        // new number, which the server writes into the user record; the message joins the stored
        // +255 code to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_phone_number).performClick();
        Intent keyboard = shadowOf(verification).getNextStartedActivityForResult().intent;
        shadowOf(verification).receiveResult(keyboard, Activity.RESULT_OK, new Intent().putExtra("PHONE_NUMBER", "7999888"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        answer("Your phone number is updated; a verification code has been sent to +2557999888");
        assertEquals("7999888", user.get("phoneNo").getAsString());

        verification.findViewById(R.id.btn_resend).performClick();
        answer("A new verification code has been sent to +2557999888");

        // The code is read from the server's record at this point, because the update and resend
        // may have replaced 4321.
        type(verification, R.id.et_phone_verif_code, user.get("verificationCode").getAsString());
        verification.findViewById(R.id.btn_submit_code).performClick();
        answer("Your phone number is verified");
        assertTrue(user.get("isVerified").getAsBoolean());
        // A passenger who is now verified goes on to the passenger menu.
        assertEquals(PassengerMenuActivity.class.getName(), started());
    }

    @Test
    public void forgotPasswordAnswersAKnownUserAndRefusesAnUnknownOne() {
        customer("forgetful@example.com", true);
        Activity login = loginScreen(R.id.btn_customer);
        login.findViewById(R.id.txt_forgot_password).performClick();
        Activity forgot = TestSupport.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);

        type(forgot, R.id.et_email_mobile, "nobody@example.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        // An unknown address gets a dialog and the screen stays open. A known one closes the
        // screen and shows the server's message as a toast.
        answer("No account is registered with nobody@example.com");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.et_email_mobile, "forgetful@example.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        // Waits on isFinishing because the screen finishes itself once the answer arrives.
        TestSupport.waitFor("the answer", forgot::isFinishing);
        assertEquals("Instructions to reset your password have been sent to forgetful@example.com",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToLogin() {
        customer("leaving@example.com", true);
        Activity menu = TestSupport.logIn(R.id.btn_customer, "leaving@example.com", "secret123");
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        String session = prefs.getSessionKey();
        ((ListView) menu.findViewById(R.id.lv_menu)).performItemClick(null, 8, 8);
        TestSupport.waitFor("the settings", () -> menu.findViewById(R.id.btn_signout) != null);
        menu.findViewById(R.id.btn_signout).performClick();
        answer(string(R.string.signout_msg));
        TestSupport.waitFor("the sign-out", () -> prefs.getSessionKey().isEmpty());
        // After the dialog is confirmed, the stored key is cleared, the server no longer has that
        // session, and LoginActivity is started.
        assertFalse(server.sessions.containsKey(session));
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserToLogin() {
        customer("expired@example.com", true);
        Activity menu = TestSupport.logIn(R.id.btn_customer, "expired@example.com", "secret123");
        assertTrue(menu instanceof PassengerMenuActivity);
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        // The session is removed only on the server, so the app still holds its key. The next menu
        // must learn of the expiry from the server, then show the dialog, clear the key and open
        // LoginActivity.
        server.sessions.remove(prefs.getSessionKey());

        Robolectric.buildActivity(PassengerMenuActivity.class).setup();
        answer(string(R.string.session_expired));
        assertTrue(prefs.getSessionKey().isEmpty());
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aMenuWithoutASessionSendsTheUserToLogin() {
        Activity menu = TestSupport.logIn(R.id.btn_driver, "driver@example.com", "driver123");
        // The key is cleared only locally, so the expiry comes from the app's own check. The
        // stored tour id lets the test check that the login screen clears it.
        new AppPreferenceManager(menu).setSessionKey("");
        TourDetailModel.insertCurrentTour("9");
        ((ListView) menu.findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        answer(string(R.string.session_expired));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).create();
        assertFalse(controller.get().isFinishing()); // Android would skip onResume, which tears the session down
        // Running start and resume brings on the teardown, which clears the current tour id and
        // sends the user on to the role chooser.
        controller.start().resume();
        assertNull(TourDetailModel.getCurrentTourId());
        assertEquals(LoginChooserActivity.class.getName(), started());
    }
}

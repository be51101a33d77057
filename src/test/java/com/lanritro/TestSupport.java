package com.lanritro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanritro.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the stand-in server, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandInServer server() {
        return StandInServer.start();
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app at its launcher, picks the role's button (R.id.btn_customer, btn_driver, btn_operator or
     * btn_business_owner), logs in and returns the screen that the login opens.
     */
    public static Activity logIn(int roleButton, String login, String password) {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        waitFor("the app settings", () -> !new com.lanritro.utils.AppPreferenceManager(chooser).getAppSettingsData().isEmpty());
        chooser.findViewById(roleButton).performClick();
        Activity screen = next(chooser);
        ((EditText) screen.findViewById(R.id.et_email_mobile)).setText(login);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor("the login", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks post their results there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

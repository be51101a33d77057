package com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppConstants;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the stand-in server, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    private static Object lastApplication;

    /** The stand-in server, started afresh for each test (each test is a new start of the app). */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        if (lastApplication != RuntimeEnvironment.getApplication()) {
            lastApplication = RuntimeEnvironment.getApplication();
            server.reset();
            newProcess();
        }
        return server;
    }

    /** Checks that each receiver the app registers takes broadcasts only from a sender that holds the app's own permission. */
    public static void assertReceiversNeedTheAppsPermission() {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() != null) { // not the manifest's, which aren't exported
                assertEquals(receiver.intentFilter.getAction(0), AppConstants.BROADCAST_PERMISSION, receiver.broadcastPermission);
            }
        }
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

    /**
     * Each test is a new start of the app, but the app's singletons outlive it in this JVM: the one that holds
     * the last test's Context, FileProvider's roots (in the last test's folders) and ApplicationController's state
     * are dropped, and the last test's socket is closed, as a new process would.
     */
    public static void newProcess() {
        try {
            java.lang.reflect.Field socketHelper = com.lanritro.socket.SocketHelper.class.getDeclaredField("chatHelper");
            socketHelper.setAccessible(true);
            com.lanritro.socket.SocketHelper lastSocket = (com.lanritro.socket.SocketHelper) socketHelper.get(null);
            if (lastSocket != null && lastSocket.isConnected()) {
                lastSocket.dissconnectSocket();
                waitFor("the last test's socket to close", () -> !lastSocket.isConnected());
            }
            socketHelper.set(null, null);
            java.lang.reflect.Field gcmUtils = com.lanritro.fcm.GcmUtils.class.getDeclaredField("gcmUtils");
            gcmUtils.setAccessible(true);
            gcmUtils.set(null, null);
            java.lang.reflect.Field fileRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
            for (java.lang.reflect.Field state : com.lanritro.application.ApplicationController.class.getDeclaredFields()) {
                Class<?> type = state.getType();
                int modifiers = state.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && java.lang.reflect.Modifier.isPublic(modifiers) && !type.getName().equals("android.content.Context")) {
                    state.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
                            : type == long.class ? Long.valueOf(0) : type == String.class ? "" : type == java.util.ArrayList.class
                            ? new java.util.ArrayList<>() : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

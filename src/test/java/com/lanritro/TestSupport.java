package com.lanritro;

import static org.junit.Assert.fail;

import com.lanritro.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the stand-in server, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandInServer server() {
        return StandInServer.start();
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

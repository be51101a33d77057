/*
 * Works as a runner written as a Robolectric test method. It picks an activity from a system
 * property or the manifest's launcher entry. For any screen other than LoginChooserActivity it
 * first has the app settings stored. It then builds the activity with optional string extras and
 * runs the main looper. Finally it walks the view tree, printing each shown text view with text or
 * a hint, indented by depth, followed by the elapsed time.
 */
package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import com.lanritro.standin.StandInServer;
import com.lanritro.utils.AppPreferenceManager;

/**
 * Starts the stand-in server and the app under Robolectric and prints what its first screen shows;
 * asserts nothing.
 * Not matched by Surefire's default includes, so `mvn test` skips it; run it with
 *   mvn -q test -Dtest=AppHost                          (the launcher activity)
 *   mvn -q test -Dtest=AppHost -Dapp.activity=com.lanritro.OtherActivity
 *   mvn -q test -Dtest=AppHost -Dapp.activity=com.lanritro.TermsOfServiceActivity -Dapp.extras=SCREEN_NAME=ABOUT_US
 * (app.extras: string extras of the intent, KEY=value;KEY=value)
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        // t0 is taken before StandInServer.start, so the printed time covers server start, the
        // settings fetch and activity setup.
        long t0 = System.nanoTime();
        StandInServer.start();
        Class<? extends Activity> cls = activityClass();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (cls != LoginChooserActivity.class) {
            // the launcher fetches the app settings that every other screen reads
            Robolectric.buildActivity(LoginChooserActivity.class).setup();
            // Polls until the preferences hold non-empty settings, and fails if the waitFor
            // deadline passes first.
            TestSupport.waitFor("the app settings", () -> !new AppPreferenceManager(RuntimeEnvironment.getApplication()).getAppSettingsData().isEmpty());
        }
        // An empty property splits into one empty piece, which has no '=' and is skipped. Each
        // piece splits at its first '=', so "A=b=c" sets extra A to "b=c".
        for (String extra : System.getProperty("app.extras", "").split(";")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // setup drives the activity through create, start, postCreate, resume and visible. Idling
        // the main looper afterwards runs work posted during those steps before the tree is read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("== " + cls.getName() + " (title: " + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), activity.getResources(), 0);
        System.out.printf("== started in %d ms%n", (System.nanoTime() - t0) / 1_000_000);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass() throws ClassNotFoundException {
        String name = System.getProperty("app.activity", "");
        // With no property set, the first activity that answers a MAIN/LAUNCHER intent in the
        // app's own package is used. If there is none, an exception is thrown.
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            name = found.get(0).activityInfo.name;
        }
        // Class.forName throws ClassNotFoundException for an unknown name, which fails the run.
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void print(View v, Resources res, int depth) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped with all their children.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = "";
            if (v.getId() != View.NO_ID) {
                // An id with no resource entry prints without a name instead of failing the walk.
                try { id = " #" + res.getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { id = ""; }
            }
            String text = t.getText() == null ? "" : t.getText().toString();
            // Hints are reported only for EditText. A text view with neither text nor a hint is
            // not printed.
            String hint = t instanceof EditText && t.getHint() != null ? " hint=\"" + t.getHint() + "\"" : "";
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + ": \"" + text + "\"" + hint);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each child is indented one step, two spaces, deeper than its parent.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), res, depth + 1);
        }
    }
}

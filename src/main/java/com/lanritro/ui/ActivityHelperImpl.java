/*
 * Implements the shared screen helpers for one activity passed in at construction. Toasts, the
 * keyboard and the status bar use that activity. The navigation methods instead use the activity
 * given per call, and clearActivityStack works on the global ApplicationController.activityStack
 * that AbstractFragmentActivity keeps up to date.
 */
package com.lanritro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.utils.UiUtils;

import java.util.ArrayList;

public class ActivityHelperImpl implements ActivityHelper {

    /**
     * Used for toasts, the keyboard, fonts and the status bar; the navigation methods ignore it in
     * favour of their own argument.
     */
    private final Activity activity;

    public ActivityHelperImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Typeface createTypeFace(String assetFontName) {
        return UiUtils.getInstance().createTypeFace(activity, assetFontName);
    }

    @Override
    public void displayToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayLongToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is ignored, because its window token is needed to close the keyboard.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void goToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        // A null bundle means the target starts with no extras.
        Intent intent = new Intent(activity, classToGo);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts the screen and finishes the one it is left from.
     */
    @Override
    public void switchToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        goToActivity(activity, classToGo, bundle);
        activity.finish();
    }

    /**
     * Finishes every screen on ApplicationController.activityStack; callers take themselves off it
     * first to stay open.
     */
    @Override
    public void clearActivityStack() {
        // Loops over a copy so that removals from the live list by
        // AbstractFragmentActivity.onDestroy cannot disturb the loop. The list is then cleared at
        // once, because finish() destroys the activities later.
        for (Activity stacked : new ArrayList<>(ApplicationController.activityStack)) {
            stacked.finish();
        }
        ApplicationController.activityStack.clear();
    }

    @Override
    public void setStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The system draws the bar background, and so applies the color, only with this flag
            // set and the translucent flag cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_color));
        }
    }
}

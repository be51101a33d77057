/*
 * In onCreate it sets up the shared helpers and a SlidingMenu, which becomes the window's root
 * view on the first setContentView. Subclasses must therefore call super.onCreate before setting
 * any layout. Each instance is in ApplicationController.activityStack while it lives and keeps the
 * global IS_PAUSED flag in step with its resume and pause. The navigation and styling methods only
 * forward to an ActivityHelperImpl bound to this activity.
 */
package com.lanritro.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanritro.application.ApplicationController;
import com.lanritro.lib.SlidingMenu;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.ActivityHelper;
import com.lanritro.ui.ActivityHelperImpl;
import com.lanritro.utils.AppPreferenceManager;

/**
 * Base of the two menu screens: the content set with setContentView lies above a menu set with
 * setBehindContentView, which toggle() slides into view and out again. It also offers the same
 * helpers as AbstractFragmentActivity.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    private ActivityHelper activityHelper;
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.activityStack.add(this);
        activityHelper = new ActivityHelperImpl(this);
        appPreferenceManager = new AppPreferenceManager(this);
        responseParser = new ResponseParser(this);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated against the menu for its layout params but not attached here;
        // setContent places it.
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        // The menu is given to the window only once; later calls swap only the content inside it.
        if (slidingMenu.getParent() == null) {
            super.setContentView(slidingMenu);
        }
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When one screen hands over to another, the old one pauses before the new one resumes, so
        // the flag ends false.
        ApplicationController.IS_PAUSED = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationController.IS_PAUSED = true;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the stack never lists an activity whose destruction
        // has begun.
        ApplicationController.activityStack.remove(this);
        super.onDestroy();
    }

    public Typeface createTypeFace(String assetFontName) {
        return activityHelper.createTypeFace(assetFontName);
    }

    public void setStatusBar() {
        activityHelper.setStatusBar();
    }

    public void clearActivityStack() {
        activityHelper.clearActivityStack();
    }

    public void goToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        activityHelper.goToActivity(activity, classToGo, bundle);
    }

    public void switchToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        activityHelper.switchToActivity(activity, classToGo, bundle);
    }
}

/*
 * The screen helper calls (fonts, toasts, keyboard, navigation, the activity stack and the status
 * bar) that the base screens delegate to, with ActivityHelperImpl as the implementation.
 */
package com.lanritro.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

/**
 * The screen helpers shared by AbstractFragmentActivity, AbstractFragment and SlidingFragmentActivity.
 */
public interface ActivityHelper {

    Typeface createTypeFace(String assetFontName);

    void displayToastMessage(String message);

    void displayLongToastMessage(String message);

    void hideKeyboard(View view);

    void goToActivity(Activity activity, Class<?> classToGo, Bundle bundle);

    void switchToActivity(Activity activity, Class<?> classToGo, Bundle bundle);

    void clearActivityStack();

    void setStatusBar();
}

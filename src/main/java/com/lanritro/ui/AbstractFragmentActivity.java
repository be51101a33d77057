/*
 * Base class for the app's activities, holding shared helpers and the header views. onCreate
 * registers the activity in ApplicationController.activityStack, which onDestroy removes it from,
 * so clearActivityStack can finish every open screen. onResume and onPause keep
 * ApplicationController.IS_PAUSED in step with the foreground. Subclasses call setContentView and
 * then initUI, because the header lookups need the inflated layout, and the helper methods
 * delegate to ActivityHelperImpl.
 */
package com.lanritro.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AppPreferenceManager;

/**
 * Base of the app's screens. onCreate sets up the preference manager, parser, Gson and fonts
 * before the subclass code runs; initUI, called after setContentView, binds the header of
 * layout_header.xml. A header view missing from a layout stays null.
 */
public class AbstractFragmentActivity extends FragmentActivity {

    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    protected Gson gson;
    protected Typeface typefaceRegularRound;
    protected Typeface typefaceRegular;

    /**
     * These fields stay null until initUI runs, and they also stay null for any header view the
     * current layout lacks, so subclasses must null-check the ones that are optional.
     */
    protected TextView txtHeader;
    protected TextView txtNotificationCount;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnLocation;
    protected ImageButton ibtnShare;
    protected ImageButton ibtnEditProfile;
    protected Button btnRate;
    protected ImageButton ibFilter;
    protected TextView tvSourceCty;
    protected TextView tvDestinationCity;
    protected TextView tvReset;

    private ActivityHelper activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate, and it stays on the stack until onDestroy, which
        // includes the time the activity is paused or stopped.
        ApplicationController.activityStack.add(this);
        activityHelper = new ActivityHelperImpl(this);
        appPreferenceManager = new AppPreferenceManager(this);
        responseParser = new ResponseParser(this);
        gson = new Gson();
        typefaceRegularRound = createTypeFace("VarelaRound-Regular.ttf");
        typefaceRegular = createTypeFace("Varela-Regular.ttf");
    }

    /**
     * Binds the header views. The left button goes back until a subclass gives it another listener.
     */
    public void initUI() {
        txtHeader = (TextView) findViewById(R.id.txt_header);
        txtNotificationCount = (TextView) findViewById(R.id.txt_notification_count);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnLocation = (ImageButton) findViewById(R.id.ibtn_location);
        ibtnShare = (ImageButton) findViewById(R.id.ibtn_share);
        ibtnEditProfile = (ImageButton) findViewById(R.id.ibtn_edit_profile);
        btnRate = (Button) findViewById(R.id.btn_rate);
        ibFilter = (ImageButton) findViewById(R.id.ib_filter);
        tvSourceCty = (TextView) findViewById(R.id.tv_source_cty);
        tvDestinationCity = (TextView) findViewById(R.id.tv_destination_city);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        // The default back action is set before subclass code in initUI can replace it, which is
        // why subclasses call super.initUI() first.
        if (ibtnLeft != null) {
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(typefaceRegularRound);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A single flag shared by all screens; since the next activity resumes after the previous
        // one pauses, it ends up false while any app screen is in front.
        ApplicationController.IS_PAUSED = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationController.IS_PAUSED = true;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the stack never holds a destroyed activity.
        ApplicationController.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Uses the helper created in onCreate, so it must be called after super.onCreate, as the
     * subclasses do after initUI.
     */
    public void setStatusBar() {
        activityHelper.setStatusBar();
    }

    /**
     * Groups a (masked) card number in fours, e.g. "xxxx xxxx xxxx 4242".
     */
    public String getFormattedCardNo(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        // Spaces are stripped first, so already-grouped input is not doubled. The lookahead (?=.)
        // adds a space only when another character follows, so "4242424242424242" gives "4242 4242
        // 4242 4242" and a 15-character "378282246310005" gives "3782 8224 6310 005", neither with
        // a trailing space.
        return cardNumber.replace(" ", "").replaceAll("(.{4})(?=.)", "$1 ");
    }

    public Typeface createTypeFace(String assetFontName) {
        return activityHelper.createTypeFace(assetFontName);
    }

    public void hideKeyboard(View view) {
        activityHelper.hideKeyboard(view);
    }

    public void displayToastMessage(String message) {
        activityHelper.displayToastMessage(message);
    }

    public void displayLongToastMessage(String message) {
        activityHelper.displayLongToastMessage(message);
    }

    public void goToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        activityHelper.goToActivity(activity, classToGo, bundle);
    }

    public void switchToActivity(Activity activity, Class<?> classToGo, Bundle bundle) {
        activityHelper.switchToActivity(activity, classToGo, bundle);
    }

    public void clearActivityStack() {
        activityHelper.clearActivityStack();
    }
}

/*
 * Base class for the app's fragments, holding shared helpers and the header views. onAttach builds
 * the ActivityHelper, the preferences, the parser and the rounded font from the host activity. The
 * toast, keyboard, navigation and font methods delegate to that helper, so they are usable only
 * after attach. initUI(View) looks the header up in the fragment's own view, and on hosts that are
 * SlidingFragmentActivity it turns the left button into a menu toggle.
 */
package com.lanritro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AppPreferenceManager;

/**
 * Base of the app's fragments. The preference manager, parser and font are set in onAttach, so
 * they are there even for fragments that never call initUI; initUI(View) binds the header of
 * layout_header.xml from the fragment's view. A header view missing from a layout stays null.
 */
public class AbstractFragment extends Fragment {

    /**
     * All three are created anew on each attach, so their lifetime follows the host activity.
     */
    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    protected Typeface typefaceRegularRound;

    protected TextView txtHeader;
    protected TextView txtBadgeCount;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnRefresh;
    protected ImageButton ibtnLocation;
    protected ImageView ivHeaderAppLogo;
    protected Spinner spnYear;

    /**
     * Null until onAttach; every delegating method below throws NullPointerException if it is
     * called earlier.
     */
    private ActivityHelper activityHelper;

    @Override
    public void onAttach(Context context) {
        Activity activity = getActivity();
        activityHelper = new ActivityHelperImpl(activity);
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        typefaceRegularRound = createTypeFace("VarelaRound-Regular.ttf");
        // The fields are assigned before super.onAttach, so they are already set when any code
        // that super triggers runs.
        super.onAttach(context);
    }

    /**
     * Binds the header views. On a menu screen the left button opens and closes the menu until a
     * subclass gives it another listener.
     */
    public void initUI(View view) {
        txtHeader = (TextView) view.findViewById(R.id.txt_header);
        txtBadgeCount = (TextView) view.findViewById(R.id.txt_badge_count);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
        ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
        ibtnLocation = (ImageButton) view.findViewById(R.id.ibtn_location);
        ivHeaderAppLogo = (ImageView) view.findViewById(R.id.iv_header_app_logo);
        spnYear = (Spinner) view.findViewById(R.id.spn_year);
        // The null check lets layouts without the left button still call initUI; for other hosts
        // the button keeps whatever the layout gave it.
        if (ibtnLeft != null && getActivity() instanceof SlidingFragmentActivity) {
            ibtnLeft.setImageResource(R.drawable.ic_header_menu);
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SlidingFragmentActivity) getActivity()).toggle();
                }
            });
        }
    }

    /**
     * Call after initUI; before that, txtHeader is null and nothing is done.
     */
    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(typefaceRegularRound);
        }
    }

    public Typeface createTypeFace(String assetFontName) {
        return activityHelper.createTypeFace(assetFontName);
    }

    public void displayToastMessage(String message) {
        activityHelper.displayToastMessage(message);
    }

    public void displayLongToastMessage(String message) {
        activityHelper.displayLongToastMessage(message);
    }

    public void hideKeyboard(View view) {
        activityHelper.hideKeyboard(view);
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

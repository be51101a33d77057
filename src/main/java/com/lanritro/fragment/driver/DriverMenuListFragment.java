/*
 * Builds the side menu: a profile header read from stored user JSON, and a list of eight fixed
 * menu rows added in a set order. A click on a row goes through setMenuItem, which tells the
 * MenuSelectedListener and moves the adapter's highlight. A broadcast receiver, registered in
 * onCreateView and unregistered in onDestroy, pushes unread badge counts into the adapter for the
 * row at notificationCountPosition.
 */
package com.lanritro.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.MenuListAdapter;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.listeners.MenuSelectedListener;
import com.lanritro.model.MenuItem;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.util.ArrayList;

/**
 * Menu List fragment on side menu
 */
@SuppressLint("ValidFragment")
public class DriverMenuListFragment extends AbstractFragment {
    /**
     * finalHeight and defaultImageWidth are not read anywhere in the code shown.
     */
    int finalHeight;
    private Activity activity;
    private ListView lvMenu;
    private MenuListAdapter menuListAdapter;
    private ArrayList<MenuItem> menuList;
    private MenuSelectedListener menuSelectedListener;
    /**
     * Index supplied through the constructor; setMenuItem overwrites it.
     */
    private int selectedItem;
    private Typeface typeFaceGeoSense;
    /**
     * Index 5 is the notifications row in the order built in onCreateView: current job 0,
     * dashboard 1, job history 2, advance jobs 3, share rides 4, notifications 5. Adding or
     * reordering rows needs this value to change with them.
     */
    private int notificationCountPosition = 5;
    private SimpleDraweeView imgProfilePic;
    private TextView txtUserName, txtCurrentBalance;
    private int defaultImageWidth;

    /**
     * Takes its dependencies through a non-default constructor, so it is created in code rather
     * than by the framework.
     */
    public DriverMenuListFragment(MenuSelectedListener menuSelectedListener, int selectedItem) {
        this.menuSelectedListener = menuSelectedListener;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_driver_list, null);
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        // Casts the host to SlidingFragmentActivity, so this fragment can only be hosted by that
        // activity.
        typeFaceGeoSense = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");
        imgProfilePic = (SimpleDraweeView) view.findViewById(R.id.img_profile_pic);
        txtUserName = (TextView) view.findViewById(R.id.tv_user_name);
        txtCurrentBalance = (TextView) view.findViewById(R.id.txt_credits);
        txtCurrentBalance.setVisibility(View.GONE);
        // The fonts are applied to the header views before setProfileData fills in their text.
        setAllTypeface(view);
        setProfileData();
        menuList = new ArrayList<>();

        // Rows are added in the order shown; the click position and notificationCountPosition both
        // depend on that order.
        MenuItem currentJobItem = new MenuItem();
        currentJobItem.setIcon(R.drawable.img_book_car);
        currentJobItem.setIconSelected(R.drawable.img_book_car_selected);
        currentJobItem.setItemTitle(getActivity().getResources().getString(R.string.menu_current_job));
        menuList.add(currentJobItem);

        MenuItem dashboardItem = new MenuItem();
        dashboardItem.setIcon(R.drawable.img_dashboard);
        dashboardItem.setIconSelected(R.drawable.img_dashboard_selected);
        dashboardItem.setItemTitle(getActivity().getResources().getString(R.string.menu_dashboard));
        menuList.add(dashboardItem);

        MenuItem jobHistoryItem = new MenuItem();
        jobHistoryItem.setIcon(R.drawable.img_car_bookings);
        jobHistoryItem.setIconSelected(R.drawable.img_car_bookings_selected);
        jobHistoryItem.setItemTitle(getActivity().getResources().getString(R.string.menu_job_history));
        menuList.add(jobHistoryItem);

        MenuItem advanceJobItem = new MenuItem();
        advanceJobItem.setIcon(R.drawable.advance_booking_icon);
        advanceJobItem.setIconSelected(R.drawable.advance_booking_icon_selected);
        advanceJobItem.setItemTitle(getActivity().getResources().getString(R.string.my_advance_jobs));
        menuList.add(advanceJobItem);

        MenuItem shareRideItem = new MenuItem();
        shareRideItem.setIcon(R.drawable.img_menu_share_ride);
        shareRideItem.setIconSelected(R.drawable.img_menu_share_ride_selected);
        shareRideItem.setItemTitle(getActivity().getResources().getString(R.string.menu_share_rides));
        menuList.add(shareRideItem);

        MenuItem notificationItem = new MenuItem();
        notificationItem.setIcon(R.drawable.img_notification);
        notificationItem.setIconSelected(R.drawable.img_notification_selected);
        notificationItem.setItemTitle(getActivity().getResources().getString(R.string.menu_notifications));
        menuList.add(notificationItem);

        MenuItem supportItem = new MenuItem();
        supportItem.setIcon(R.drawable.img_support);
        supportItem.setIconSelected(R.drawable.img_support_selected);
        supportItem.setItemTitle(getActivity().getResources().getString(R.string.menu_support));
        menuList.add(supportItem);

        MenuItem settingsItem = new MenuItem();
        settingsItem.setIcon(R.drawable.img_settings);
        settingsItem.setIconSelected(R.drawable.img_settings_selected);
        settingsItem.setItemTitle(getActivity().getResources().getString(R.string.menu_settings));
        menuList.add(settingsItem);



        // The adapter must exist before the receiver is registered, because onReceive calls into
        // it.
        setMenuList();
        // Only senders that hold AppConstants.BROADCAST_PERMISSION can deliver badge counts.
        activity.registerReceiver(badgeCountBroadcastReceiver, new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST), AppConstants.BROADCAST_PERMISSION, null);
        Logger.debug("Menu Fragment on create view");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(badgeCountBroadcastReceiver);
    }

    /**
     * Shows the unread count that BadgeCountService broadcasts on the notifications row.
     */
    private BroadcastReceiver badgeCountBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the count extra sets the badge to 0.
            setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
        }
    };

    private void setMenuList() {
        menuListAdapter = new MenuListAdapter(getActivity(), menuList);
        menuListAdapter.setNotificationCountPosition(notificationCountPosition);
        lvMenu.setAdapter(menuListAdapter);
        lvMenu.setOnItemClickListener(new MenuItemClickListener());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Notifies the listener first, then updates the highlight. It needs menuListAdapter, so it can
     * only be called after onCreateView has run.
     */
    public void setMenuItem(int position) {
        selectedItem = position;
        menuSelectedListener.onMenuSelected(position);
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.notifyDataSetChanged();
    }

    public void setNotificationCount(int badgeCount) {
        menuListAdapter.setNotificationCount(badgeCount);
        menuListAdapter.notifyDataSetChanged();
    }

    public void setProfileData() {

        // If no user model is produced, the header keeps its layout defaults.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (userModel != null) {
            // Shows the app name when the full name is empty; otherwise it shows the first name.
            if (TextUtils.isEmpty(userModel.getFullName()))
                txtUserName.setText(getString(R.string.app_name));
            else
                txtUserName.setText(userModel.getFirstName());

            if (!TextUtils.isEmpty(userModel.getPhotoUrl())) {
                loadProfileImage(userModel.getPhotoUrl());
            } else {
                imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
            }
        }
    }

    private void loadProfileImage(String imageUrl) {

        // The server base address and project name are prefixed to the stored path, which is
        // relative.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            // The placeholder is set first so that something is shown while the network image
            // loads.
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        }
    }


    private void setAllTypeface(View v) {
        // Walks the view tree depth-first. ViewGroups with children are searched, while leaf
        // TextViews, which include Buttons, get the font. An empty ViewGroup is not a TextView, so
        // it is skipped.
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeFaceGeoSense);
        }
    }


    /**
     * The clicked position maps straight to a row index in menuList.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setMenuItem(position);
        }
    }
}

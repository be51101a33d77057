/*
 * Builds the side navigation menu for the signed-in user: a header with name, photo and available
 * credit, and a list of rows whose set depends on the stored user role. onCreateView registers two
 * broadcast receivers, finds the views, fills the header and builds the row list, then hands it to
 * MenuListAdapter through setMenuList; onDestroy unregisters the receivers. A row click goes
 * through setMenuItem, which records the selection, reports the position to the
 * MenuSelectedListener given to the constructor and redraws the list. Profile broadcasts refresh
 * the header, badge broadcasts update the count on the row at notificationCountPosition, and
 * callers refresh the credit text through updateMenuCredit.
 */
package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The lint check on fragment constructors is suppressed because the only constructor takes the
 * listener and the selected row.
 */
@SuppressLint("ValidFragment")
public class PassengerMenuListFragment extends AbstractFragment {
    private SimpleDraweeView imgProfilePic;
    private ListView lvMenu;
    /**
     * Index of the notifications row in the non-operator list: book car, bookings, advance
     * booking, fare estimate, emergency, refer friends, support, then notifications at 7. The
     * operator branch subtracts 3 because it adds two middle rows instead of five, which leaves
     * notifications at index 4.
     */
    private int notificationCountPosition = 7;
    private MenuListAdapter menuListAdapter;
    private ArrayList<MenuItem> menuList;
    private TextView txtUserName,txtCurrentBalance;
    private Typeface typeFaceGeoSense;
    private UserProfieUpdateBroadcastReceiver userProfieUpdateBroadcastReceiver;
    private NumberFormat numberFormat;
    private MenuSelectedListener menuSelectedListener;
    /**
     * Position of the highlighted row; it starts from the constructor value and is replaced on
     * each selection in setMenuItem.
     */
    private int selectedItem;

    /**
     * The listener is called on every row selection, and the position marks which row is drawn as
     * selected when the adapter is built.
     */
    public PassengerMenuListFragment(MenuSelectedListener menuSelectedListener, int selectedItem) {
        this.menuSelectedListener = menuSelectedListener;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);

        // Receivers registered here are unregistered in onDestroy.
        registerBroadCastReceivers();

        // The typeface must exist before setAllTypeface walks the view tree; the cast requires the
        // host activity to be a SlidingFragmentActivity.
        typeFaceGeoSense = ((SlidingFragmentActivity) getActivity()).createTypeFace("VarelaRound-Regular.ttf");
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        txtUserName = (TextView) view.findViewById(R.id.tv_user_name);
        txtCurrentBalance = (TextView) view.findViewById(R.id.txt_credits);
        imgProfilePic = (SimpleDraweeView) view.findViewById(R.id.img_profile_pic);
        setAllTypeface(view);
        // Needs txtUserName and imgProfilePic, so it runs after the lookups above.
        setProfileData();
        // Row order fixes the positions passed to the listener and the index held in
        // notificationCountPosition, so inserting or moving a row shifts both.
        menuList = new ArrayList<MenuItem>();

        MenuItem menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.img_book_car);
        menuItem.setIconSelected(R.drawable.img_book_car_selected);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_book_car));
        menuList.add(menuItem);

        // The role match ignores case; operators and business owners get the operator bookings and
        // favourite driver rows, and every other role gets the passenger rows.
        if(appPreferenceManager.getUserRole().equalsIgnoreCase("operator")||appPreferenceManager.getUserRole().equalsIgnoreCase("business owner")){
            notificationCountPosition = notificationCountPosition-3;
            MenuItem menuItem1 = new MenuItem();
            menuItem1.setIcon(R.drawable.selector_icon_booking);
            menuItem1.setIconSelected(R.drawable.selector_icon_booking);
            menuItem1.setItemTitle(getActivity().getResources().getString(R.string.menu_operator_bookings));
            menuList.add(menuItem1);

            MenuItem menuItem2 = new MenuItem();
            menuItem2.setIcon(R.drawable.icon_driver);
            menuItem2.setIconSelected(R.drawable.icon_driver);
            menuItem2.setItemTitle(getActivity().getResources().getString(R.string.fav_driver));
            menuList.add(menuItem2);

        }else{
            MenuItem menuItem1 = new MenuItem();
            menuItem1.setIcon(R.drawable.img_car_bookings);
            menuItem1.setIconSelected(R.drawable.img_car_bookings_selected);
            menuItem1.setItemTitle(getActivity().getResources().getString(R.string.menu_bookings));
            menuList.add(menuItem1);

            MenuItem menuItem4 = new MenuItem();
            menuItem4.setIcon(R.drawable.advance_booking_icon);
            menuItem4.setIconSelected(R.drawable.advance_booking_icon_selected);
            menuItem4.setItemTitle(getActivity().getString(R.string.my_advance_booking));
            menuList.add(menuItem4);

            // The sign and the magnitude are handled apart: the minus is stripped from the stored
            // balance and put back as a prefix before the currency symbol. For "-12.5", credits
            // becomes "-" and palus "12.5", giving "-", the symbol, a space, then the rounded
            // 12.5.
            String credits = "";
            String palus = new AppPreferenceManager(getActivity()).getCreditBalance().replace("-","");
            if(appPreferenceManager.getCreditBalance() != null &&
                    !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")
                    && appPreferenceManager.getCreditBalance().contains("-")){
                credits = "-";}
            // An empty balance would fail Double.parseDouble, so it is shown as 0.
            if(appPreferenceManager.getCreditBalance() != null
                    && appPreferenceManager.getCreditBalance().equalsIgnoreCase("") ){
                palus="0";
            }
            String creditAmount = credits+CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                    .getCurrencySymbol().trim()+ " "+  CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(palus));
            // The formatted credit is attached to the advance booking row rather than shown as a
            // separate row.
            menuItem4.setCreditVal(creditAmount);
            MenuItem menuItem5 = new MenuItem();
            menuItem5.setIcon(R.drawable.img_menu_fare_calculator);
            menuItem5.setIconSelected(R.drawable.img_menu_fare_calculator_selected);
            menuItem5.setItemTitle(getActivity().getResources().getString(R.string.menu_fare_estimate));
            menuList.add(menuItem5);

            MenuItem menuItem6 = new MenuItem();
            menuItem6.setIcon(R.drawable.img_emergency_icon);
            menuItem6.setIconSelected(R.drawable.img_emergency_icon_selected);
            menuItem6.setItemTitle(getActivity().getResources().getString(R.string.menu_emergency));
            menuList.add(menuItem6);

            MenuItem menuItem7 = new MenuItem();
            menuItem7.setIcon(R.drawable.img_refer);
            menuItem7.setIconSelected(R.drawable.img_refer_selected);
            menuItem7.setItemTitle(getActivity().getResources().getString(R.string.menu_refer_friends));
            menuList.add(menuItem7);
        }

        // Support, notifications and settings end the list for both roles.
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setIcon(R.drawable.img_support);
        menuItem2.setIconSelected(R.drawable.img_support_selected);
        menuItem2.setItemTitle(getActivity().getResources().getString(R.string.menu_support));
        menuList.add(menuItem2);

        MenuItem menuItem7 = new MenuItem();
        menuItem7.setIcon(R.drawable.img_notification);
        menuItem7.setIconSelected(R.drawable.img_notification_selected);
        menuItem7.setItemTitle(getActivity().getResources().getString(R.string.menu_notifications));
        menuList.add(menuItem7);

        MenuItem menuItem3 = new MenuItem();
        menuItem3.setIcon(R.drawable.img_settings);
        menuItem3.setIconSelected(R.drawable.img_settings_selected);
        menuItem3.setItemTitle(getActivity().getResources().getString(R.string.menu_settings));
        menuList.add(menuItem3);


        setMenuList();
        Logger.debug("Menu Fragment on create view");
        return view;
    }

    /**
     * Builds the adapter from the finished list, so it must run after every row is added; the
     * selected row and the notification row index are set before the adapter is attached.
     */
    private void setMenuList() {
        menuListAdapter = new MenuListAdapter(getActivity(), menuList);
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.setNotificationCountPosition(notificationCountPosition);
        lvMenu.setAdapter(menuListAdapter);
        lvMenu.setOnItemClickListener(new MenuItemClickListener());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class MenuItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setMenuItem(position);
        }
    }

    /**
     * Row clicks arrive here, and callers can also select a row in code; the listener learns the
     * position before the adapter redraws the new highlight.
     */
    public void setMenuItem(int position) {
        selectedItem = position;
        menuSelectedListener.onMenuSelected(position);
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.notifyDataSetChanged();

    }

    /**
     * Needs onCreateView to have run, since menuListAdapter is created there.
     */
    public void setNotificationCount(int badgeCount) {
        menuListAdapter.setNotificationCount(badgeCount);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * The title is changed in the shared list in place and then redrawn; the position is a list
     * index as laid out in onCreateView.
     */
    public void setTitle(int position, String title) {
        menuList.get(position).setItemTitle(title);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null while the list has not yet been built.
     */
    public String getTitle(int position) {
        return menuList != null && menuList.get(position) != null ? menuList.get(position).getItemTitle() : null;
    }

    /**
     * Used for the header text only; the Advance Booking row keeps the value set at creation. Both
     * branches format the same way, and the sign is kept in credits. An empty balance is shown as
     * 0; a null or other non-numeric balance throws.
     */
    public void updateMenuCredit(){
        Log.d("CreditsCall","Update credit called : credits --> "+
                new AppPreferenceManager(getActivity()).getCreditBalance());
        String credits ="";
        // The sign is read from the stored value before parsing; a value such as "-3" yields
        // credits "-" and palus "3".
        if(appPreferenceManager.getCreditBalance() != null &&
                !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")
                && appPreferenceManager.getCreditBalance().contains("-")){
            credits = "-";
        }
        String palus = new AppPreferenceManager(getActivity()).getCreditBalance();
        if ("".equals(palus)) {
            palus = "0";
        }
        if (palus.contains("-")){
            palus = palus.replace("-","");
            palus = CommonUtils.getSettingsApiModel(new AppPreferenceManager(getActivity()).getAppSettingsData())
                    .getCurrencySymbol().trim()+ " "+  CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(palus));
        }else {
            palus = CommonUtils.getSettingsApiModel(new AppPreferenceManager(getActivity()).getAppSettingsData())
                    .getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(palus));
        }

        String amount = credits+palus;
        // The header shows the available-credits label, a space, then the signed amount.
        txtCurrentBalance.setText(getActivity().getString(R.string.available_credits)+" "+amount);
    }

    /**
     * Both receivers accept broadcasts only from senders that hold
     * AppConstants.BROADCAST_PERMISSION, and the null handler runs them on the main thread.
     */
    private void registerBroadCastReceivers() {
        userProfieUpdateBroadcastReceiver = new UserProfieUpdateBroadcastReceiver();
        IntentFilter userProfieUpdateIntentFilter = new IntentFilter("com.lanritro.driver.UserProfieUpdateBroadcastReceiver");
        getActivity().registerReceiver(userProfieUpdateBroadcastReceiver, userProfieUpdateIntentFilter, AppConstants.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(badgeCountBroadcastReceiver, new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST), AppConstants.BROADCAST_PERMISSION, null);
    }

    /**
     * Shows the unread count that BadgeCountService broadcasts on the notifications row.
     */
    private BroadcastReceiver badgeCountBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    private void unregisterBroadcastReceivers() {
        getActivity().unregisterReceiver(userProfieUpdateBroadcastReceiver);
        getActivity().unregisterReceiver(badgeCountBroadcastReceiver);
    }

    /**
     * Re-reads the stored user data whenever a profile update broadcast arrives, so the name and
     * photo follow changes saved elsewhere.
     */
    private class UserProfieUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setProfileData();
        }
    }

    /**
     * The stored file name is appended to the server base address and project name; when the name
     * is empty nothing loads and the current image stays.
     */
    private void loadProfileImage(String fileName){
        String photoPath = AbstractApiModel.SERVER_BASE_IP+AbstractApiModel.SERVER_BASE_PROJECT_NAME+fileName;
        if (!TextUtils.isEmpty(fileName)) {
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoPath));
        }
    }

    public void setProfileData(){
        // User data is stored in preferences as JSON; Gson returns null for a null or empty
        // string, and in that case the header is left unchanged.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if(userModel!=null){
            // The app name is shown when the full name is empty; otherwise only the first name is
            // shown.
            if(TextUtils.isEmpty(userModel.getFullName())){
                txtUserName.setText(getString(R.string.app_name));
            }else {
                txtUserName.setText(userModel.getFirstName());
            }

            // Without a photo URL the bundled default picture is shown.
            if (!TextUtils.isEmpty( userModel.getPhotoUrl())) {
                loadProfileImage(userModel.getPhotoUrl());
            }else{
                imgProfilePic.setImageResource(R.drawable.img_profile_pic);
            }
        }

    }
    /**
     * Walks the tree depth first and applies the typeface to every TextView it reaches, buttons
     * included, since they extend TextView; a ViewGroup with no children falls through to the
     * TextView check.
     */
    private void setAllTypeface(View v) {
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0)
        {
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                setAllTypeface(((ViewGroup)v).getChildAt(i)); }
        }
        else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeFaceGeoSense);
        }
    }
}

/*
 * Builds the slide menu's rows from a list of MenuItem, highlighting the row at selectedItem and
 * showing a notification badge on the row at notificationCountPosition when the count is positive.
 * Callers change these through the setters, which do not refresh anything, so notifyDataSetChanged
 * must follow for rows to redraw.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.MenuItem;
import com.lanritro.utils.AppConstants;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	private ArrayList<MenuItem> menuList;
	private LayoutInflater inflater;
	private Typeface typeFaceGeoSense;
	/**
	 * Defaults to 0, so the first row starts highlighted.
	 */
	private int selectedItem = 0;
	private Activity activity;
	private int notificationCount = 0;
	/**
	 * Defaults to 0, so the badge belongs to the first row until set.
	 */
	private int notificationCountPosition;
	private NumberFormat formatter;

	public MenuListAdapter(Activity activity, ArrayList<MenuItem> menuList) {
		this.menuList = menuList;
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		typeFaceGeoSense = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");
		formatter = ApplicationController.getNumberFormatter();

	}

	public int getNotificationCount() {
		return notificationCount;
	}

	/**
	 * Values below 1 hide the badge in getView.
	 */
	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}

	public int getNotificationCountPosition() {
		return notificationCountPosition;
	}

	public void setNotificationCountPosition(int notificationCountPosition) {
		this.notificationCountPosition = notificationCountPosition;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {

		return menuList.size();
	}

	@Override
	public Object getItem(int position) {

		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			// Inflated with a null parent, and fonts are set once here; recycled rows keep theirs.
			convertView = inflater.inflate(R.layout.item_slider_menu, null);
			setAllTypeface(convertView);

			holder.rltRoot = (RelativeLayout) convertView.findViewById(R.id.rlt_layout_root);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_menu_item);
			holder.txtCredits = (TextView) convertView.findViewById(R.id.txt_credits_value);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_menu_icon);
			holder.imgBackgroud = (ImageView) convertView.findViewById(R.id.img_background);
			holder.txtNotificationCountPosition = (TextView) convertView.findViewById(R.id.txt_notification);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(menuList.get(position).getItemTitle());
		// Both selected and unselected rows use getIconSelected.
		holder.imgIcon.setImageResource(menuList.get(position).getIconSelected());
		// The normal background is set first so a recycled row that was selected loses its
		// highlight.
		holder.rltRoot.setBackgroundColor(activity.getResources().getColor(R.color.menu_item_background_color));
		if (position == selectedItem) {

			holder.rltRoot.setBackgroundColor(activity.getResources().getColor(R.color.menu_selected_color));

			holder.imgIcon.setImageResource(menuList.get(position).getIconSelected());
			holder.txtName.setTextColor(activity.getResources().getColor(R.color.left_menu_item_selected_text_color));
			holder.txtName.setTypeface(null,Typeface.BOLD);
		} else {
			holder.txtName.setTypeface(null,Typeface.NORMAL);
			holder.txtName.setTextColor(activity.getResources().getColor(R.color.left_menu_item_text_color));

		}

		if (notificationCountPosition == position) {
			// The badge shows only on its own position and only for a positive count; a count of 0
			// hides it even there.
			holder.txtNotificationCountPosition.setVisibility((notificationCount > 0) ? View.VISIBLE : View.GONE);
		} else {
			holder.txtNotificationCountPosition.setVisibility(View.GONE);
		}
		// The text is set even on hidden badges and is capped at
		// MAX_NOTIFICATION_COUNT_TO_DISPLAY, so any count above the cap shows the cap itself.
		holder.txtNotificationCountPosition.setText("" + formatter.format(Math.min(notificationCount, AppConstants.MAX_NOTIFICATION_COUNT_TO_DISPLAY)));

		return convertView;

	}

	class ViewHolder {
		TextView txtName ,txtCredits,txtNotificationCountPosition ;
		ImageView imgIcon, imgBackgroud;
		RelativeLayout rltRoot;
	}

	/**
	 * Same depth-first walk as in the job list adapter: each TextView leaf gets the menu font, and
	 * empty view groups are skipped.
	 */
	private void setAllTypeface(View v) {
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceGeoSense);
		}
	}

}

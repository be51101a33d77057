/*
 * Builds a bus-search filter screen and keeps its selection state only in the views themselves.
 * onCreate inflates the layout, initUI looks up every view and sets the inherited header, and
 * setListeners then attaches one small listener class per control. Bus-type taps go through
 * setHighlightText and time-of-day taps through setHighlightTextAndImage, which recolour text and
 * swap icons. The boarding, dropping, operator and facility rows and the apply button each start
 * another activity. No field records a choice, so the selected flag on the AC and non-AC labels
 * and the current text colours are the whole filter state.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

public class BusFilterDataActivity extends AbstractFragmentActivity
{
	private RelativeLayout rlBoardingPoint, rlDroppingPoint, rlBusOperators,
			rlFacilities;
	/**
	 * Each of these four time-of-day rows pairs with one TextView and one ImageView below, and a
	 * tap on a row restyles all three parts.
	 */
	private LinearLayout llDawn, llDay, llEve, llNight;
	/**
	 * The four bus-type labels also hold the filter state: AC and non-AC use the view's selected
	 * flag, while sleeper and seater use only their text colour.
	 */
	private TextView tvBusAc, tvBusNonAc, tvSeater, tvSleeper, tvDawnTime, tvDayTime,
			tvEveTime, tvNightTime,tvMaxPriceVal,tvMinPriceVal;
	private ImageView ivDawn, ivDay, ivEve, ivNight;

	private SeekBar rangeSeekbar;
	private Button btnApplyFilters;
	
	

	/**
	 * Holds this activity, used as the Context for resources and for building intents inside the
	 * inner listener classes.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because every findViewById there searches this
		// content view and would return null without it.
		setContentView(R.layout.activity_filter_buses);
		activity = this;

		initUI();
		// Runs after initUI because each listener is attached to a view field that initUI fills;
		// called earlier, the first setOnClickListener would throw a NullPointerException.
		setListeners();
	}

	@Override
	public void initUI() {
		// The parent's initUI runs first; txtHeader and tvReset used below are inherited fields
		// and are not looked up in this method.
		super.initUI();
		tvBusAc = (TextView) findViewById(R.id.tv_type_ac);
		tvBusNonAc = (TextView) findViewById(R.id.tv_type_non_ac);
		tvSleeper = (TextView) findViewById(R.id.tv_type_sleeper);
		tvSeater = (TextView) findViewById(R.id.tv_type_seater);
		rlBoardingPoint = (RelativeLayout) findViewById(R.id.rl_boarding_point);
		rlDroppingPoint = (RelativeLayout) findViewById(R.id.rl_dropping_points);
		rlBusOperators = (RelativeLayout) findViewById(R.id.rl_bus_operators);
		rlFacilities = (RelativeLayout) findViewById(R.id.rl_facilities);
		llDawn = (LinearLayout) findViewById(R.id.ll_dawn);
		llDay = (LinearLayout) findViewById(R.id.ll_day);
		llEve = (LinearLayout) findViewById(R.id.ll_eve);
		llNight = (LinearLayout) findViewById(R.id.ll_night);
		tvDawnTime = (TextView) findViewById(R.id.tv_dawn);
		tvDayTime = (TextView) findViewById(R.id.tv_day);
		tvEveTime = (TextView) findViewById(R.id.tv_eve);
		tvNightTime = (TextView) findViewById(R.id.tv_night);
		txtHeader.setText(activity.getResources().getString(
				R.string.txt_filter));
		tvReset.setVisibility(View.VISIBLE);

		ivDawn = (ImageView) findViewById(R.id.iv_dawn);
		ivDay = (ImageView) findViewById(R.id.iv_day);
		ivEve = (ImageView) findViewById(R.id.iv_eve);
		ivNight = (ImageView) findViewById(R.id.iv_night);

		tvMaxPriceVal = (TextView) findViewById(R.id.tv_max);
		tvMinPriceVal = (TextView) findViewById(R.id.tv_min);

		btnApplyFilters = (Button) findViewById(R.id.btn_apply_filter);
		
		rangeSeekbar = (SeekBar) findViewById(R.id.rangeSeekbar);

	}

	private void setListeners()
	{
		tvBusAc.setOnClickListener(new TextViewBusAcOnClickListener());
		tvBusNonAc.setOnClickListener(new TextViewBusNonAcOnClickListener());
		tvSleeper.setOnClickListener(new TextViewBusSleeperOnClickListener());
		tvSeater.setOnClickListener(new TextViewBusSeaterOnClickListener());

		rlBoardingPoint
				.setOnClickListener(new RelativeLayoutBoardingPointOnClickListener());
		rlDroppingPoint
				.setOnClickListener(new RelativeLayoutDroppingPointOnClickListener());
		rlBusOperators
				.setOnClickListener(new RelativeLayoutBusOperatorsOnClickListener());
		rlFacilities
				.setOnClickListener(new RelativeLayoutFacilitiesOnClickListener());

		llDawn.setOnClickListener(new LinearLayoutDawnOnClickListener());
		llDay.setOnClickListener(new LinearLayoutDayOnClickListener());
		llEve.setOnClickListener(new LinearLayoutEveOnClickListener());
		llNight.setOnClickListener(new LinearLayoutNightOnClickListener());

		btnApplyFilters.setOnClickListener(new ButtonApplyFilterOnClickListner());
	}

	/**
	 * Applies a bus-type tap, and exactly one flag is true when the listeners call it. AC and
	 * non-AC exclude each other through setSelected, and sleeper and seater exclude each other
	 * through colour alone. Example: tap AC, then Sleeper. The first call selects AC and greys the
	 * other three. The second colours Sleeper, sees AC still selected and keeps it highlighted,
	 * and greys non-AC and Seater.
	 */
	private void setHighlightText(boolean highlightAc, boolean highlightNonAc,
			boolean highlightSleeper, boolean highlightSeater)
	{
		// An AC or non-AC tap also greys sleeper and seater, so picking an air-conditioning type
		// clears any seat-type highlight made before it.
		if (highlightAc)
		{
			tvBusAc.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			tvBusAc.setSelected(true);
			tvBusNonAc.setSelected(false);
			tvSleeper.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			tvSeater.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			tvBusNonAc.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
		}
		if (highlightNonAc) 
		{
			tvBusNonAc.setSelected(true);
			tvBusAc.setSelected(false);
			tvBusNonAc.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			tvSleeper.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			tvSeater.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			tvBusAc.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
		}
		
		// A seat-type tap must not disturb the AC choice, so it rereads each selected flag and
		// repaints that label to match, leaving the flags as they were.
		if (highlightSleeper)
		{
			tvSleeper.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			if(tvBusAc.isSelected())
			{
				tvBusAc.setSelected(true);
				tvBusAc.setTextColor(activity.getResources().getColor(
						R.color.app_color));
			}
			else
			{
				tvBusAc.setSelected(false);
				tvBusAc.setTextColor(activity.getResources().getColor(
						R.color.bus_type_color));
			}
			
			if(tvBusNonAc.isSelected())
			{
				tvBusNonAc.setSelected(true);
				tvBusNonAc.setTextColor(activity.getResources().getColor(
						R.color.app_color));
			}
			else
			{
				tvBusNonAc.setSelected(false);
				tvBusNonAc.setTextColor(activity.getResources().getColor(
						R.color.bus_type_color));
			}
			tvSeater.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
		}
		// Mirrors the sleeper branch with seater and sleeper swapped, so seater and sleeper never
		// both show the app colour after a tap.
		if (highlightSeater)
		{
			tvSeater.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			if(tvBusAc.isSelected())
			{
				tvBusAc.setSelected(true);
				tvBusAc.setTextColor(activity.getResources().getColor(
						R.color.app_color));
			}
			else
			{
				tvBusAc.setSelected(false);
				tvBusAc.setTextColor(activity.getResources().getColor(
						R.color.bus_type_color));
			}
			
			if(tvBusNonAc.isSelected())
			{
				tvBusNonAc.setSelected(true);
				tvBusNonAc.setTextColor(activity.getResources().getColor(
						R.color.app_color));
			}
			else
			{
				tvBusNonAc.setSelected(false);
				tvBusNonAc.setTextColor(activity.getResources().getColor(
						R.color.bus_type_color));
			}
			tvSleeper.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
		}
	}

	/**
	 * Highlights one of four time-of-day slots by giving its label the app colour and its icon the
	 * selected drawable, and resets the other three to plain. The branches run in order, so if
	 * more than one flag were true the last one wins. For example, (true, false, false, true)
	 * first highlights dawn, then the night branch resets dawn and highlights night.
	 */
	private void setHighlightTextAndImage(boolean highlightDawn,
			boolean highlightDay, boolean highlightEve, boolean highlightNight)
	{
		if (highlightDawn)
		{
			tvDawnTime.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			ivDawn.setImageResource(R.drawable.img_dawn_selected);

			tvDayTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDay.setImageResource(R.drawable.img_day);

			tvEveTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivEve.setImageResource(R.drawable.img_eve);

			tvNightTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivNight.setImageResource(R.drawable.img_night);
		}
		if (highlightDay)
		{
			tvDawnTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDawn.setImageResource(R.drawable.img_dawn);

			tvDayTime.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			ivDay.setImageResource(R.drawable.img_day_selected);

			tvEveTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivEve.setImageResource(R.drawable.img_eve);

			tvNightTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivNight.setImageResource(R.drawable.img_night);
		}
		if (highlightEve)
		{
			tvDawnTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDawn.setImageResource(R.drawable.img_dawn);

			tvDayTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDay.setImageResource(R.drawable.img_day);

			tvEveTime.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			ivEve.setImageResource(R.drawable.img_eve_selected);

			tvNightTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivNight.setImageResource(R.drawable.img_night);
		}
		if (highlightNight)
		{
			tvDawnTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDawn.setImageResource(R.drawable.img_dawn);

			tvDayTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivDay.setImageResource(R.drawable.img_day);

			tvEveTime.setTextColor(activity.getResources().getColor(
					R.color.bus_type_color));
			ivEve.setImageResource(R.drawable.img_eve);

			tvNightTime.setTextColor(activity.getResources().getColor(
					R.color.app_color));
			ivNight.setImageResource(R.drawable.img_night_selected);
		}
	}

	/**
	 * The four bus-type listeners differ only in which single flag they pass to setHighlightText.
	 */
	private class TextViewBusAcOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setHighlightText(true, false, false, false);
		}
	}

	private class TextViewBusNonAcOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setHighlightText(false, true, false, false);
		}
	}

	private class TextViewBusSleeperOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setHighlightText(false, false, true, false);
		}
	}

	private class TextViewBusSeaterOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setHighlightText(false, false, false, true);
		}
	}

	/**
	 * Opens the point list with no IS_BOARDING extra, while the dropping-point row below sets it
	 * to false.
	 */
	private class RelativeLayoutBoardingPointOnClickListener implements
			OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intentShowPointsList = new Intent(activity,
					SelectBoardingPointActivity.class);
			startActivity(intentShowPointsList);
		}
	}

	private class RelativeLayoutDroppingPointOnClickListener implements
			OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The dropping-point row opens the same activity as the boarding-point row, with an
			// extra that tells the two cases apart.
			Intent intentShowPointsList = new Intent(activity,
					SelectBoardingPointActivity.class);
			intentShowPointsList.putExtra("IS_BOARDING", false);
			startActivity(intentShowPointsList);
		}
	}

	private class RelativeLayoutBusOperatorsOnClickListener implements
			OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Started with startActivity rather than for a result, so no selection comes back to
			// this screen through this class.
			Intent intentShowBusOperator = new Intent(activity,
					SelectBusOperatorActivity.class);
			startActivity(intentShowBusOperator);
		}
	}

	private class RelativeLayoutFacilitiesOnClickListener implements
			OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intentShowFacilitiesList = new Intent(activity,
					SelectFacilitiesActivity.class);
			startActivity(intentShowFacilitiesList);
		}
	}

	/**
	 * The four time-slot listeners each pass a single true flag, so exactly one slot is
	 * highlighted after any tap.
	 */
	private class LinearLayoutDawnOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v)
		{
			setHighlightTextAndImage(true, false, false, false);
		}
	}

	private class LinearLayoutDayOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v)
		{
			setHighlightTextAndImage(false, true, false, false);
		}
	}

	private class LinearLayoutEveOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v)
		{
			setHighlightTextAndImage(false, false, true, false);
		}
	}

	private class LinearLayoutNightOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			setHighlightTextAndImage(false, false, false, true);
		}
	}
	
	private class ButtonApplyFilterOnClickListner implements OnClickListener {
		@Override
		public void onClick(View v)
		{
			// The intent carries no extras, so the bus-type and time-slot highlights chosen on
			// this screen are not sent along.
			Intent intentFindbuses = new Intent(activity, BusBookingDetailsActivity.class);
			startActivity(intentFindbuses);
		}
	}


	
}

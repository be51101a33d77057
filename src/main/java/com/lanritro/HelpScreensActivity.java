/*
 * Shows one help topic as a swipeable run of page fragments with previous and next buttons.
 * getHelpType maps the HELP_TYPE extra to a title, a first global page index and a page count. It
 * must run before initUI, because the adapter built there reads startPage and numPages for each
 * page and for the count. The adapter also listens for page changes and enables or disables the
 * buttons for each selected position, while the button listeners move the pager one step.
 */
package com.lanritro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanritro.ui.AbstractFragmentActivity;

public class HelpScreensActivity extends AbstractFragmentActivity {

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next help pages.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private ScreenSlidePagerAdapter mPagerAdapter;

	private ImageButton ibtnGoNext;
	private ImageButton ibtnGoPrevious;

	/**
	 * Expected to be 1 to 10; any other value falls to the default branch.
	 */
	private int helpType;
	/**
	 * Global index of the topic's first page; the adapter adds the local position to it.
	 */
	private int startPage;
	/**
	 * Page count of the topic; it stays zero when helpType matches no case, which gives an empty
	 * pager.
	 */
	private int numPages;

	private TextView txtHelpType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getHelpType();
		initUI();
		setStatusBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void getHelpType() {
		helpType = getIntent().getIntExtra("HELP_TYPE", 0);
		
		txtHelpType = (TextView) findViewById(R.id.txt_help_type);
		
		// Case 3, for example, gives startPage 14 and numPages 4, so the pager shows global pages
		// 14 to 17; cases 7 to 10 use pages from 40 up.
		switch (helpType) {
		case 1:
			startPage = 0;
			numPages = 5;
			txtHelpType.setText("Getting Started");
			break;
		case 2:
			startPage = 5;
			numPages = 7;
			txtHelpType.setText("Car Booking and Fare Calculation");
			break;
		case 3:
			startPage = 14;
			numPages = 4;
			txtHelpType.setText("Current Booking");
			break;
		case 4:
			startPage = 18;
			numPages = 5;
			txtHelpType.setText("Booking History, Invoice and Rating");
			break;
		case 5:
			startPage = 23;
			numPages = 3;
			txtHelpType.setText("Trip Cancellation");
			break;
		case 6:
			startPage = 26;
			numPages = 3;
			txtHelpType.setText("Notifications and Settings");
			break;
		case 7:
			startPage = 40;
			numPages = 5;
			txtHelpType.setText("Getting Started");
			break;
		case 8:
			startPage = 45;
			numPages = 10;
			txtHelpType.setText("Current Booking");
			break;
		case 9:
			startPage = 55;
			numPages = 5;
			txtHelpType.setText("History, Cancellation and Invoice");
			break;
		case 10:
			startPage = 60;
			numPages = 3;
			txtHelpType.setText("Notifications and Settings");
			break;
		// Leaves startPage and numPages at 0 and the topic title unset.
		default:
			break;
		}
	}

	@Override
	public void initUI() {
		super.initUI();

		setHeaderTypeface();

		txtHeader.setText("Help");

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setPageMargin(10);
		ibtnGoPrevious = (ImageButton) findViewById(R.id.ibtn_help_image_left);
		// The pager opens at position 0, so previous starts disabled until another page is
		// selected.
		ibtnGoPrevious.setEnabled(false);
		ibtnGoNext = (ImageButton) findViewById(R.id.ibtn_help_image_right);

		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// The adapter also serves as the page listener, so the button states follow both swipes
		// and button presses.
		mPager.setOnPageChangeListener(mPagerAdapter);

		ibtnRight.setVisibility(View.INVISIBLE);
		
		setListeners();
	}

	private void setListeners() {
		ibtnGoNext.setOnClickListener(new NextImageOnClickListener());
		ibtnGoPrevious.setOnClickListener(new PreviousImageOnClickListener());
	}

	/**
	 * A simple pager adapter that represents numPages ScreenSlidePageFragment
	 * objects, in sequence, starting at startPage.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Turns the local position into a global page index; position 2 of case 2, for
			// example, yields page 7.
			return ScreenSlidePageFragment.create(startPage + position);
		}

		@Override
		public int getCount() {
			return numPages;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With numPages 4, position 3 is the last page and disables next; position 0 disables
			// previous.
			if (position + 1 == numPages) {
				ibtnGoNext.setEnabled(false);
			} else {
				ibtnGoNext.setEnabled(true);
			}

			if (position + 1 == 1) {
				ibtnGoPrevious.setEnabled(false);
			} else {
				ibtnGoPrevious.setEnabled(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private class PreviousImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Steps back one page; ViewPager clamps a target below 0, and the refresh that follows
			// re-reads the same numPages.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	private class NextImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Steps forward one page; ViewPager clamps a target past the last page.
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			mPagerAdapter.notifyDataSetChanged();

		}
	}

}

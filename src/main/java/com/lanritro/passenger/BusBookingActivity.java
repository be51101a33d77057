/*
 * Collects a bus search on one screen. Source and destination are filled from a location picker
 * that is launched for a result, the journey date comes from a date dialog, and the bus type comes
 * from four tappable labels whose highlight is managed together. onCreate inflates the layout,
 * initUI binds the views, and setListeners then attaches one listener object per view. Both
 * location pickers share request code 4421 and are told apart by the IS_SOURCE extra that comes
 * back in the result. The arrow image swaps the two location fields once its rotation ends, and
 * the search button opens the bus list screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BusBookingActivity extends AbstractFragmentActivity implements
        DatePickerDialog.OnDateSetListener {

    private EditText etSource, etDestination, etJourneyDate;

    private TextView tvBusAc, tvBusNonAc, tvSleeper, tvSeater;

    private Button btnSearchBus;

    private DatePickerDialog datePickerDialog;

    /**
     * Holds this activity so the inner listener classes can pass it as a Context without writing
     * BusBookingActivity.this.
     */
    private Activity activity;

    /**
     * Location texts captured when the swap arrow is tapped and written back crosswise when its
     * animation ends. The source text is kept as typed, while the destination text is trimmed.
     */
    private String source, destination;

    private SimpleDraweeView simpleDraweeView;

    private ImageView ivTwoWayArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, because every findViewById there reads from
        // it. initUI must in turn run before setListeners, which would otherwise reach views that
        // are still null.
        setContentView(R.layout.activity_bus_booking);
        activity = this;

        initUI();
        setListeners();
    }

    @Override
    public void initUI() {
        // The parent's initUI runs first, because txtHeader, used at the end of this method, is
        // inherited and is not looked up here.
        super.initUI();

        etSource = (EditText) findViewById(R.id.et_from);
        etDestination = (EditText) findViewById(R.id.et_to);
        etJourneyDate = (EditText) findViewById(R.id.et_journey_date);

        tvBusAc = (TextView) findViewById(R.id.tv_type_ac);
        tvBusNonAc = (TextView) findViewById(R.id.tv_type_non_ac);
        tvSleeper = (TextView) findViewById(R.id.tv_type_sleeper);
        tvSeater = (TextView) findViewById(R.id.tv_type_seater);

        btnSearchBus = (Button) findViewById(R.id.btn_search_bus);

        ivTwoWayArrow = (ImageView) findViewById(R.id.iv_two_way);

        txtHeader.setText(activity.getResources().getString(
                R.string.header_bus_booking));
    }

    private void setListeners() {

        btnSearchBus.setOnClickListener(new ButtonSearchBusOnClickListener());
        etJourneyDate.setOnClickListener(new DateInputClickListener());

        tvBusAc.setOnClickListener(new TextViewBusAcOnClickListener());
        tvBusNonAc.setOnClickListener(new TextViewBusNonAcOnClickListener());
        tvSleeper.setOnClickListener(new TextViewBusSleeperOnClickListener());
        tvSeater.setOnClickListener(new TextViewBusSeaterOnClickListener());

        etSource.setOnClickListener(new EditTextSourceOnclickListener());
        etDestination
                .setOnClickListener(new EditTextDestinationOnclickListener());

        ivTwoWayArrow.setOnClickListener(new ImageViewTwoWayOnclickListener());
    }

    /**
     * Applies one bus-type tap to the four labels, and each listener passes exactly one true flag.
     * Only AC and non-AC use the selected state, as an either-or pair; sleeper and seater are
     * marked by text colour alone. Choosing AC or non-AC repaints sleeper and seater in the
     * neutral colour.
     */
    private void setHighlightText(boolean isAc, boolean isNonAc,
                                  boolean isSleeper, boolean isSeater) {
        if (isAc) {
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

        if (isNonAc) {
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

        // Sleeper and seater form a second either-or pair. The AC and non-AC labels are repainted
        // from their existing selected state so the first pair's choice survives. Example: tap AC,
        // then sleeper. AC stays selected in the app colour, non-AC stays neutral, sleeper turns
        // the app colour and seater turns neutral.
        if (isSleeper) {
            tvSleeper.setTextColor(activity.getResources().getColor(
                    R.color.app_color));

            if (tvBusAc.isSelected()) {
                tvBusAc.setSelected(true);
                tvBusAc.setTextColor(activity.getResources().getColor(
                        R.color.app_color));
            } else {
                tvBusAc.setSelected(false);
                tvBusAc.setTextColor(activity.getResources().getColor(
                        R.color.bus_type_color));
            }

            if (tvBusNonAc.isSelected()) {
                tvBusNonAc.setSelected(true);
                tvBusNonAc.setTextColor(activity.getResources().getColor(
                        R.color.app_color));
            } else {
                tvBusNonAc.setSelected(false);
                tvBusNonAc.setTextColor(activity.getResources().getColor(
                        R.color.bus_type_color));
            }

            tvSeater.setTextColor(activity.getResources().getColor(
                    R.color.bus_type_color));
        }

        // Mirror of the sleeper case, with the roles of sleeper and seater swapped.
        if (isSeater) {
            tvSeater.setTextColor(activity.getResources().getColor(
                    R.color.app_color));

            if (tvBusAc.isSelected()) {
                tvBusAc.setSelected(true);
                tvBusAc.setTextColor(activity.getResources().getColor(
                        R.color.app_color));
            } else {
                tvBusAc.setSelected(false);
                tvBusAc.setTextColor(activity.getResources().getColor(
                        R.color.bus_type_color));
            }

            if (tvBusNonAc.isSelected()) {
                tvBusNonAc.setSelected(true);
                tvBusNonAc.setTextColor(activity.getResources().getColor(
                        R.color.app_color));
            } else {
                tvBusNonAc.setSelected(false);
                tvBusNonAc.setTextColor(activity.getResources().getColor(
                        R.color.bus_type_color));
            }

            tvSleeper.setTextColor(activity.getResources().getColor(
                    R.color.bus_type_color));
        }
    }

    /**
     * Builds a fresh dialog on each call, preset to the current day. Calendar.MONTH is zero-based,
     * the same convention DatePickerDialog takes, so the month passes through unchanged.
     */
    private void showDateDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(activity, this, year, month,
                day);
        // The minimum is the start of today, which keeps today selectable and blocks every
        // earlier day (a later minimum on today makes the calendar view throw).
        datePickerDialog.getDatePicker().setMinDate(
                new java.util.GregorianCalendar(year, month, day).getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Receives the picked date from the dialog opened in showDateDialog, with a zero-based month
     * that goes straight into Calendar.MONTH. The calendar keeps the current time of day, which
     * the pattern drops. The text shown is the full weekday, full month name, day without a
     * leading zero and four-digit year, and if formatting throws, the field is set to an empty
     * string.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        String strDateTime = "";
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "EEEE, MMMM d, yyyy");
        // The calendar and the formatter share the device's default zone, so the formatted day is
        // the one set in the fields.
        c.setTimeZone(TimeZone.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        try {
            strDateTime = String.valueOf(simpleDateFormat.format(c.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        etJourneyDate.setText(strDateTime);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both location pickers use request code 4421, so the code alone does not say which field
        // to fill; the IS_SOURCE extra does. A result with no data is ignored.
        if (resultCode == RESULT_OK && requestCode == 4421) {
            if (data != null) {
                // A missing IS_SOURCE extra defaults to false, which fills the destination field.
                boolean isSource = data.getBooleanExtra("IS_SOURCE", false);
                String location = data.getStringExtra("LOCATION");

                setLocationData(isSource, location);
            }

        }

    }

    /**
     * Writes the picked location into the field chosen by isSource and leaves the other field as
     * it was.
     */
    private void setLocationData(boolean isSource, String location) {

        if (isSource) {
            etSource.setText("" + location);

        } else {
            etDestination.setText("" + location);

        }

    }

    private class DateInputClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDateDialog();
        }

    }

    private class TextViewBusSeaterOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            setHighlightText(false, false, false, true);

        }
    }

    private class TextViewBusSleeperOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            setHighlightText(false, false, true, false);
        }
    }

    private class TextViewBusNonAcOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            setHighlightText(false, true, false, false);
        }
    }

    private class TextViewBusAcOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setHighlightText(true, false, false, false);
        }
    }

    private class ButtonSearchBusOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity, SelectBusActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the location picker for a result under the shared code 4421. IS_SOURCE is false, so
     * the returned location lands in the destination field.
     */
    private class EditTextDestinationOnclickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_SOURCE", false);
            startActivityForResult(intent, 4421);

        }
    }

    /**
     * Same launch as the destination listener, but IS_SOURCE is true, so the result fills the
     * source field.
     */
    private class EditTextSourceOnclickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_SOURCE", true);
            startActivityForResult(intent, 4421);

        }
    }

    private class ImageViewTwoWayOnclickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both texts are read now, before the animation runs, so the swap writes back the
            // values seen at tap time.
            source = etSource.getText().toString();
            destination = etDestination.getText().toString().trim();

            Animation startRotateAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.rotate_anim_arrow);

            ivTwoWayArrow.startAnimation(startRotateAnimation);

            // Swap source and destination once the arrow rotation finishes
            startRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Writing the saved values crosswise swaps the fields: the source text goes to
                    // destination unchanged, and the trimmed destination text goes to source.
                    etDestination.setText(source);
                    etSource.setText(destination);

                }
            });

        }

    }

}

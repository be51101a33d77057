/*
 * Lets the user pick a booking time in two steps inside one dialog: a date picker first, then a
 * time picker. Both steps share the same OK and back buttons and header, and the isFirst flag
 * switches between them. When the dialog is created it fixes an allowed window from now plus the
 * estimate's minimum and maximum booking minutes. On the second OK the chosen moment is checked
 * against that window. If it falls inside, a display string and a raw string go to
 * ConfirmLaterBookingActivity.setDateTime and the dialog closes; otherwise an info dialog states
 * the allowed range and the picker stays open.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.model.DateTimeModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.passenger.ConfirmLaterBookingActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeDialog extends AlertDialog {

    private ConfirmLaterBookingActivity activity;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnOk;
    private ImageButton ibtnBack;
    /**
     * True while the date step is shown; OK and back flip it to move between the two steps.
     */
    private boolean isFirst = true;
    private int mHour;
    private int mMinute;
    private TextView txtHeader;
    private int mDay;
    private int mMonth;
    private int mYear;
    private Date selectedDate;
    private DateTimeModel dateTimeModel;
    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * Bounds of the allowed window, set once in initTime when the dialog is created and not
     * refreshed later, so a dialog left open keeps the window it started with.
     */
    private Date rideLaterMinTime;
    private Date rideLaterMaxTime;
    private String minTime;
    private String maxTime;

    public DateTimeDialog(Activity activity,
                          EstimateFareResponseModel estimateFareResponseModel) {
        super(activity);
        // The cast makes the constructor throw ClassCastException for any other Activity, and
        // setDateTime is called on this type.
        this.activity = (ConfirmLaterBookingActivity) activity;
        this.estimateFareResponseModel = estimateFareResponseModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_time);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // iniUI hides the time picker, and initTime must run before any OK press because
        // validateDate compares against the two bounds it sets.
        iniUI();
        initTime();


    }

    private void iniUI() {

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        btnOk = (Button) findViewById(R.id.btn_okay);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        txtHeader = (TextView) findViewById(R.id.txt_header);
        txtHeader.setText(activity.getString(R.string.select_date));
        initListener();
    }

    private void initListener() {
        ibtnBack.setOnClickListener(new backClickListener());
        btnOk.setOnClickListener(new okClickListener());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Starts the date picker on today's date, taken from the current clock.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                    }
                });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                                                @Override
                                                public void onTimeChanged(TimePicker TimePicker, int hour,
                                                                          int min) {

                                                    mHour = hour;
                                                    mMinute = min;
                                                }
                                            }

        );
    }

    /**
     * The first press only swaps the date picker for the time picker and changes the header. The
     * second press builds a raw string without zero padding: the month is the zero-based picker
     * value plus one, the hour is in 24-hour form and the seconds are fixed at 0. So month index
     * 0, day 5, hour 9 and minute 5 give a string starting "1-5-" and ending "9:5:0". validateDate
     * also fills selectedDate, which is then formatted as "MM/dd/yyyy, " plus a newline plus
     * "hh:mm aa" for display.
     */
    private class okClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (isFirst) {
                isFirst = false;
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                txtHeader.setText(activity.getString(R.string.select_time));
            } else {
                String dateTime = datePicker.getMonth() + 1 + "-"
                        + datePicker.getDayOfMonth() + "-"
                        + datePicker.getYear() + " "
                        + timePicker.getCurrentHour() + ":"
                        + timePicker.getCurrentMinute() + ":" + 0;
                if (validateDate(dateTime)) {
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy, \nhh:mm aa");
                    String tempDateTime = dateTime;
                    dateTime = df.format(selectedDate);
                    activity.setDateTime(dateTime, tempDateTime);
                    dismiss();
                }
            }
        }

    }

    /**
     * On the date step back closes the dialog; on the time step it returns to the date step
     * without clearing either picker.
     */
    private class backClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (isFirst) {
                dismiss();
            } else {
                isFirst = true;
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                txtHeader.setText(activity.getString(R.string.select_date));
            }

        }
    }

    /**
     * Builds selectedDate from the pickers' current values on a fresh Calendar, whose seconds and
     * milliseconds keep the current clock's values, then compares it with the window. A time on
     * either side of the range shows the same cancellable info dialog and returns false. That
     * dialog's string has its "mintym" and "maxtym" markers replaced by the formatted bounds.
     */
    private boolean validateDate(String dateTime) {
        boolean isValid = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy, \nhh:mm aa", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());
        selectedDate = c.getTime();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy, \nhh:mm aa");

        if (selectedDate.before(rideLaterMinTime)) {
            isValid = false;
            showDialog(String.format(activity.getString(R.string.date_time_between)
                                    .replace("mintym", df.format(rideLaterMinTime))
                                    .replace("maxtym", df.format(rideLaterMaxTime))),
                    "", true);
        } else if (selectedDate.after(rideLaterMaxTime)) {
            isValid = false;
            showDialog(String.format(activity.getString(R.string.date_time_between)
                                    .replace("mintym", df.format(rideLaterMinTime))
                                    .replace("maxtym", df.format(rideLaterMaxTime))),
                    "", true);
        }
        return isValid;
    }

    /**
     * Each bound is now plus the estimate's minutes; e.g. a minimum of 30 and a maximum of 1440
     * give a window from half an hour to one day ahead.
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        c.getTime();
        c.add(Calendar.MINUTE, estimateFareResponseModel.getMinBookingTime());
        rideLaterMinTime = c.getTime();
        c = Calendar.getInstance();
        c.getTime();
        c.add(Calendar.MINUTE, estimateFareResponseModel.getMaxBookingTime());
        rideLaterMaxTime = c.getTime();
    }

    /**
     * Passes an OK label and the message to CommonInfoDialog, and applies setCancelable after
     * show.
     */
    private void showDialog(String messageToDisplay, String action,
                            boolean isCancellable) {

        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok),
                messageToDisplay, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancellable);
    }

    /**
     * Empty callback for the info dialog, so closing it leaves the user in the still-open picker.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String communication) {
        }
    }
}

/*
 * Converts between dates, epoch milliseconds and text, and builds localized strings for elapsed
 * time, trip durations, card expiry lists and ordinal day labels. Parsing methods catch
 * ParseException, log it and return null or 0 instead of throwing, so callers must check the
 * result. Short month names go through removeDotToAbbreviatedMonths, which rewrites the locale's
 * abbreviations before a SimpleDateFormat uses them. Numbers are printed with the static formatter
 * field, which each method reloads from ApplicationController right before use. Instance methods
 * are reached through the single instance from getInstance.
 */
package com.lanritro.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanritro.R;
import com.lanritro.application.ApplicationController;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static DateUtils instance = null;
    /**
     * Pattern used by dateFromUTCString; it is a public mutable field of the shared instance, so
     * changing it alters every later parse made through getInstance.
     */
    public String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Number formatter shared by all methods; each method that prints numbers reassigns it from
     * ApplicationController first, so a value left by an earlier call is never relied on.
     */
    private static NumberFormat formatter;

    public static DateUtils getInstance() {
        if (instance == null) {
            return (instance = new DateUtils());
        }
        return instance;
    }

    //To convert UTC Long into Date object
    public Date dateFromUTCLong(long time) {
        //to do
        return null;
    }

    //To convert UTC String into Date object
    public Date dateFromUTCString(String dateStr) {
        // No time zone is set on this format, so the text is read in the device's default zone and
        // with the default locale.
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT);
        Date date = null;
        try {
            // On failure date stays null and null is returned; DateFormat.parse also accepts text
            // that has extra characters after a matching prefix.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.debug("Parsing Faied : " + e);
        }
        return date;
    }

    //To convert String into Date object when SimpleDateFormat is known
    public Date dateFromString(String dateStr, SimpleDateFormat dateFormat) {
        Date date = null;
        try {
            // Uses the caller's format as it is, including its zone and leniency; returns null
            // when the text does not match.
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.debug("Parsing Faied : " + e);
        }
        return date;
    }

    //To convert String into Date object when SimpleDateFormat is not known
    public Date dateFromString(String dateStr, String dateFormatStr, String timezone) {
        // A fresh format is built for each call, so setting its zone here touches no other caller;
        // TimeZone.getTimeZone falls back to GMT for an unrecognized id.
        SimpleDateFormat format = getDateFormatFromString(dateFormatStr);
        format.setTimeZone(TimeZone.getTimeZone(timezone));

        return dateFromString(dateStr, format);
    }

    //To convert Date object to String in the given timezone
    public String fromDate(Date date, String timezone, SimpleDateFormat dateFormat) {
        // Sets the zone on the caller's format object itself, so that object keeps this zone after
        // the call returns.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return dateFormat.format(date);
    }

    //To convert Date object to String in the client's timezone
    public String dateWithClientTimezone(Date date, SimpleDateFormat dateFormat) {

        // Same as fromDate but with the device default zone; the passed format is changed in
        // place.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    //To get SimpleDateFormat object from String format
    public SimpleDateFormat getDateFormatFromString(String dateFormatStr) {

        // Uses the default locale; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(dateFormatStr);
    }

    // Long value to Date convert using dateformat

    public String getDateFromLong(long milliseconds, String dateformate) {
        // Locale.US keeps month names and digits in English whatever the device language; the
        // Calendar uses the default zone, so the same milliseconds can print differently on
        // devices in different zones.
        SimpleDateFormat formatter = new SimpleDateFormat(dateformate, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }

    // convert "dd/MM/yyyy" string into milliseconds, or 0 for text in another form
    public long getDateFromDateString(String strDate) {

        // Parsed in the default zone with the default lenient parsing, so out-of-range fields roll
        // over instead of failing, for example a day of 32 moves into the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns 0 on failure so callers get a number rather than an exception.
            return 0;
        }
        System.out.println(date.getTime());
        Logger.debug(date.getTime() + "");
        return date.getTime();

    }

    /**
     * Builds a relative label for a past instant by subtracting it from the current clock and
     * stepping through seconds, minutes, hours, days, weeks and months, each unit derived from the
     * one before by integer division. Singular minute, hour, day and week use a literal "1" with
     * the singular resource string. Example: an instant 5,400,000 ms ago gives 5400 s, then 90
     * min, then 1 h, so the result is "1 " plus unit_hour_ago.
     */
    public String getTimeDifference(Long timeInMillis, Context context) {
        String timeDifString = null;
        Long timeDif;
        //Number formatter
        formatter = ApplicationController.getNumberFormatter();

        //Date : current date
        Calendar c = Calendar.getInstance();
        Long currentTimeInMillis = c.getTimeInMillis();

        // Unboxing throws NullPointerException if timeInMillis is null.
        timeDif = currentTimeInMillis - timeInMillis;

        // Zero or a negative difference means the instant is now or in the future; both are shown
        // as just now.
        if (timeDif <= 0) {
            timeDifString = context.getResources().getString(R.string.unit_just_now);
        } else {
            // Second
            Long timeDifSecond = timeDif / 1000;
            // Below one minute the seconds count is shown even when it is 0 or 1, always with the
            // unit_sec_ago text.
            if (timeDifSecond < 60) {
                timeDifString = formatter.format(timeDifSecond) + " " + context.getResources().getString(R.string.unit_sec_ago);
            } else {
                // Minute
                Long timeDifMinute = timeDifSecond / 60;
                if (timeDifMinute < 60) {
                    if (timeDifMinute == 1) {
                        timeDifString = "1 " + context.getResources().getString(R.string.unit_minute_ago);
                    } else {
                        timeDifString = formatter.format(timeDifMinute) + " " + context.getResources().getString(R.string.unit_minutes_ago);
                    }
                } else {
                    // Hour
                    Long timeDifHour = timeDifMinute / 60;
                    if (timeDifHour < 24) {
                        if (timeDifHour == 1) {
                            timeDifString = "1 " + context.getResources().getString(R.string.unit_hour_ago);
                        } else {
                            timeDifString = formatter.format(timeDifHour) + " " + context.getResources().getString(R.string.unit_hours_ago);
                        }
                    } else {
                        // Day
                        long timeDifDay = timeDifHour / 24;
                        // Day ranges: 1 to 6 as days; 7 to 27 as whole weeks (20 days gives 2); 28
                        // to 29 as one month; 30 to 59 as one month plus day%30 days (45 gives 1
                        // month, 15 days); 60 to 359 as day/30 months plus day%30 days (100 gives
                        // 3 months, 10 days); 360 and above as fixed text.
                        if (timeDifDay < 7) {
                            if (timeDifDay == 1) {
                                timeDifString = "1 " + context.getResources().getString(R.string.unit_day_ago);
                            } else {
                                timeDifString = formatter.format(timeDifDay) + " " + context.getResources().getString(R.string.unit_days_ago);
                            }
                        } else if (timeDifDay < 28) {
                            // Week
                            if (timeDifDay / 7 == 1) {
                                // day/7 is exactly 1 here, which covers 7 to 13 days.
                                timeDifString = (timeDifDay / 7) + " " + context.getResources().getString(R.string.unit_week_ago);
                            } else {
                                timeDifString = formatter.format((timeDifDay / 7)) + " " + context.getResources().getString(R.string.unit_weeks_ago);
                            }
                        } else if (timeDifDay < 30) {
                            // month
                            timeDifString = "1 " + context.getResources().getString(R.string.unit_month);
                        } else if (timeDifDay < 60) {
                            // month
                            timeDifString = "1 " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(timeDifDay % 30) + " " + context.getResources().getString(R.string.unit_days_ago);
                        } else if (timeDifDay < 360) {
                            // month
                            timeDifString = formatter.format(timeDifDay / 30) + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(timeDifDay % 30) + " " + context.getResources().getString(R.string.unit_day);
                        } else {
                            // year
                            long timeDifYear = timeDifDay / 30;
                            // From 360 days on, the result is this literal text rather than a
                            // localized duration.
                            timeDifString = "Download new version";
                        }
                    }
                }
            }
        }

        return timeDifString;
    }

    /**
     * Formats a duration as seconds, minutes with seconds, or hours with minutes and seconds,
     * using the shared number formatter for the digits. Example: 3,725,000 ms is 3725 s, then 62
     * min 5 s, then 1 h 2 min, giving 1, unit_hr, 2, unit_minute, 5 and unit_sec.
     */
    public static String calculateTripDuration(long millis, Context context) {
        formatter = ApplicationController.getNumberFormatter();
        String dislpayTime = "";

        // Integer division drops the sub-second remainder, so 999 ms shows as 0 seconds.
        long seconds = millis / 1000;
        if (seconds < 60) {
            dislpayTime = formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
        } else {
            long minute = seconds / 60;
            seconds = seconds % 60;
            if (minute < 60) {
                dislpayTime = formatter.format(minute) + " " + context.getResources().getString(R.string.unit_minute) + " " +
                        formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
            } else if (minute > 59) {
                // Reached from 60 minutes up; hours are not capped, so 25 hours stays 25 rather
                // than rolling into days.
                long hrs = minute / 60;
                minute = minute % 60;

                dislpayTime = formatter.format(hrs) + " " + context.getResources().getString(R.string.unit_hr) + " " +
                        formatter.format(minute) + " " + context.getResources().getString(R.string.unit_minute) + " " +
                        formatter.format(seconds) + context.getResources().getString(R.string.unit_sec);
            }
        }
        return dislpayTime;
    }

    /**
     * Current wall-clock time in 12-hour form with an AM/PM marker, such as 02:05 PM; the marker
     * text follows the default locale.
     */
    public String getCurrentTime(){
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("hh:mm a");
        // you can get seconds by adding  "...:ss" to it
        date.setTimeZone(TimeZone.getDefault());
        String localTime = date.format(currentLocalTime);
        return localTime;
    }

    // To set a list of 10 years for Card Input screen
    public static String[] getValidityYearsForCard() {
        //Number formatter
        formatter = ApplicationController.getNumberFormatter();
        // Ten consecutive years starting with the current one, so a current year Y yields Y
        // through Y+9.
        String[] years = new String[10];
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int index = 0; index < 10; index++) {
            // Only for Arabic is the year passed through the shared formatter; other languages get
            // plain ASCII digits from string concatenation.
            if (!Locale.getDefault().getLanguage().equals("ar")) {
                years[index] = "" + year;
            } else {
                years[index] = "" + formatter.format(year);
            }
            ++year;
        }
        return years;
    }

    // To set the list of months for Card Input screen
    public static String[] getValidityMonthsForCard(Context context) {
        //Number formatter
        formatter = ApplicationController.getNumberFormatter();
        // When the language is Arabic every entry must be an integer string, since
        // Integer.parseInt throws NumberFormatException otherwise; the array is rewritten in place
        // and then returned.
        String[] months = context.getResources().getStringArray(R.array.array_months);
        for (int i = 0; i < months.length; i++) {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                months[i] = formatter.format(Integer.parseInt(months[i])) + "";
            }
        }
        return months;
    }

    /**
     * Formats with the caller's pattern in the default locale and zone, with short month names
     * capitalized and without a trailing dot.
     */
    public static String getDateStringFromLong(long dateInLong, String format) {
        Date date = new Date(dateInLong);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault())));
        String dateText = dateFormat.format(date);
        return dateText;
    }

    /**
     * Returns the short month, the day of month and its English ordinal suffix, followed by a
     * space; both values of isStartingDate go through the same suffix rules.
     */
    public static String getWeekFormattedDate(long dateInLong, boolean isStartingDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInLong);
        // The day is read in the default zone, the same zone the formats below use, so the suffix
        // matches the printed day.
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Date date = new Date(dateInLong);

        String s = "";
        // day of month with its English ordinal suffix (11th-13th always take 'th')
        if (isStartingDate) {
            // Day 12 gives "th" here even though 12 % 10 is 2.
            if (day >= 11 && day <= 13) {
                s = new SimpleDateFormat("MMM d'th' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
            } else {
                // The last digit picks the suffix, 1 st, 2 nd, 3 rd, else th; day 22 gives "nd"
                // and day 30 gives "th".
                switch (day % 10) {
                    case 1:
                        s = new SimpleDateFormat("MMM d'st' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                        break;
                    case 2:
                        s = new SimpleDateFormat("MMM d'nd' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                        break;
                    case 3:
                        s = new SimpleDateFormat("MMM d'rd' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                        break;
                    default:
                        s = new SimpleDateFormat("MMM d'th' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                        break;
                }
            }
        } else if (day >= 11 && day <= 13) {
            s = new SimpleDateFormat("MMM d'th' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
        } else {
            switch (day % 10) {
                case 1:
                    s = new SimpleDateFormat("MMM d'st' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                    break;
                case 2:
                    s = new SimpleDateFormat("MMM d'nd' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                    break;
                case 3:
                    s = new SimpleDateFormat("MMM d'rd' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                    break;
                default:
                    s = new SimpleDateFormat("MMM d'th' ", DateUtils.removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
                    break;
            }
        }
        return s;
    }

    /**
     * Builds a zero-padded "HH : MM : SS" duration. Example: 3,725,000 ms is 3725 s, then 62 min 5
     * s, then 1 h 2 min, so the result is "01 : 02 : 05".
     */
    public static String calculateTripDurationForInvoice(long millis) {
        formatter = ApplicationController.getNumberFormatter();

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        // "00" pads to at least two digits but never truncates, so 100 hours prints as "100"; US
        // symbols keep the digits ASCII whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("00", otherSymbols);
        String dislpayHours = "00";
        String dislpayMinutes = "00";
        String dislpaySeconds = "00";

        // A duration under one second gives "00 : 00 : 00".
        long seconds = millis / 1000;

        if (seconds < 60) {
            dislpaySeconds = decimalFormat.format(seconds);
        } else {
            long minute = seconds / 60;
            seconds = seconds % 60;
            if (minute < 60) {
                dislpaySeconds = decimalFormat.format(seconds);
                dislpayMinutes = decimalFormat.format(minute);
            } else if (minute > 59) {
                long hrs = minute / 60;
                minute = minute % 60;

                dislpaySeconds = decimalFormat.format(seconds);
                dislpayMinutes = decimalFormat.format(minute);
                dislpayHours = decimalFormat.format(hrs);
            }
        }
        return dislpayHours + " : " + dislpayMinutes + " : " + dislpaySeconds;
    }

    /**
     * Rewrites the short month names of the given symbols to a capitalized form without a trailing
     * dot and returns the same object. Example: "janv." becomes "Janv." and then "Janv"; "MAR"
     * becomes "Mar".
     */
    public static final DateFormatSymbols removeDotToAbbreviatedMonths(
            DateFormatSymbols dateFormatSymbols) {
        String[] oldMonths = dateFormatSymbols.getShortMonths();
        String[] newMonths = new String[oldMonths.length];

        final int len = oldMonths.length;
        for (int i = 0; i < len; i++) {
            // An empty short month name (Java's DateFormatSymbols ends with an empty 13th one) is
            // kept as it is, because substring(0, 1) throws on an empty string.
            String oldMonth = oldMonths[i].isEmpty() ? "" : oldMonths[i].substring(0, 1).toUpperCase() + oldMonths[i].substring(1).toLowerCase();
            if (oldMonth.endsWith(".")) {
                // Cuts one character using the original name's length, which equals the recased
                // name's length for ordinary letters.
                newMonths[i] = oldMonth.substring(0, oldMonths[i].length() - 1);
            } else {
                newMonths[i] = oldMonth;
            }
        }

        // The passed symbols are mutated, so each caller above builds a fresh DateFormatSymbols
        // for every call.
        dateFormatSymbols.setShortMonths(newMonths);
        return dateFormatSymbols;
    }


}

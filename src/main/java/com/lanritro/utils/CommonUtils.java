/*
 * Static and singleton helpers that convert Gson JSON for error messages and settings, convert
 * between dp and pixels, and turn distances in meters into display units. They also format partly
 * typed phone and social security numbers as the digits grow, round fares, look up and localise
 * country codes, play a looping alert sound and show toasts. Most methods are independent and keep
 * no state. The alert sound is the exception: its MediaPlayer is a field of the instance, so reach
 * playAlert and stopMediaPlayer through getInstance to share one player. stopMediaPlayer must be
 * called to end the loop.
 */
package com.lanritro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.MessageModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CommonUtils {
    private static CommonUtils instance = null;
    /**
     * Player for the looping alert, null before the first play and after stopMediaPlayer;
     * playAlert builds a new one only while this is null.
     */
    private MediaPlayer mPlayer;

    private static AppPreferenceManager appPreferenceManager;

    public AppPreferenceManager getAppPreferenceManager() {
        return appPreferenceManager;
    }

    /**
     * Creates Single instance of CommonUtils class
     *
     * @return instance of commonUtils class
     */
    public static CommonUtils getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    /**
     * This will return the error message in json format
     */
    public String getErrorJson(String msg) {
        Gson gson = new Gson();
        MessageModel errorModel = new MessageModel();
        // The model holds an array of messages, so the single text is wrapped in a one-element
        // array.
        String messages[] = {msg};
        errorModel.setType("ERROR");
        errorModel.setMessages(messages);
        String messagesJSON = gson.toJson(errorModel);
        return messagesJSON;
    }

    /**
     * This will convert dp to px
     */
    public static float dpTopx(final float dp, final Context context) {
        float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * Calculate distance between two lat&long
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Earth radius in miles, so distance below is in miles until it is multiplied by
        // meterConversion.
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat2 - lat1);
        double lngDiff = Math.toRadians(lng2 - lng1);
        // Haversine formula: a is the squared half-chord between the points and c the central
        // angle in radians.
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;

        // Meters per mile, the same figure metersToMiles divides by, so passing this result to
        // metersToMiles gives back the distance in miles.
        double meterConversion = 1609;

        return distance * meterConversion;
    }

    /**
     * Formats phone number
     *
     * @return formated phone number
     */
    public static String formatPhoneNumber(String phoneNumberRaw) {
        String phoneRawString = phoneNumberRaw;
        String phoneFormattedString = null;
        // Exact lengths are tested before the wider ranges: "123456" gives "(123)-456",
        // "1234567890" gives "(123)-456-7890", "12345" gives "(123)-45", "123" gives "(123", "12"
        // gives "(12", and empty input gives "". A null argument throws NullPointerException here.
        if (phoneNumberRaw.length() == 6) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}");
            String phoneNumArr[] = {phoneRawString.substring(0, 3),
                    phoneRawString.substring(3, 6)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() > 6) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}-{2}");
            String phoneNumArr[] = {phoneRawString.substring(0, 3),
                    phoneRawString.substring(3, 6),
                    phoneRawString.substring(6)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() == 3) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0}");
            String phoneNumArr[] = {phoneRawString.substring(0, 3)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() > 3) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}");
            String phoneNumArr[] = {phoneRawString.substring(0, 3),
                    phoneRawString.substring(3)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() == 1) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0}");
            String phoneNumArr[] = {phoneRawString.substring(0)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() > 1) {
            MessageFormat phoneMsgFmt = new MessageFormat("({0}");
            String phoneNumArr[] = {phoneRawString.substring(0)};
            phoneFormattedString = phoneMsgFmt.format(phoneNumArr);

        } else if (phoneNumberRaw.length() == 0) {
            phoneFormattedString = "";
        }
        return phoneFormattedString;
    }

    /**
     * Formats Social security number
     *
     * @return formated social security number
     */
    public static String formatSocialSecurityNumber(String socialSecurityNumberRaw) {
        String socialNoRawString = socialSecurityNumberRaw;
        String socialNoFormattedString = null;
        // Same layering for social security numbers without parentheses: "123456789" gives
        // "123-45-6789", "12345" gives "123-45", "1234" gives "123-4", "123" and "12" are returned
        // unchanged, and "" gives "".
        if (socialSecurityNumberRaw.length() == 5) {
            MessageFormat socialNoFmt = new MessageFormat("{0}-{1}");
            String phoneNumArr[] = {socialNoRawString.substring(0, 3),
                    socialNoRawString.substring(3, 5)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() > 5) {
            MessageFormat socialNoFmt = new MessageFormat("{0}-{1}-{2}");
            String phoneNumArr[] = {socialNoRawString.substring(0, 3),
                    socialNoRawString.substring(3, 5),
                    socialNoRawString.substring(5)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() == 3) {
            MessageFormat socialNoFmt = new MessageFormat("{0}");
            String phoneNumArr[] = {socialNoRawString.substring(0, 3)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() > 3) {
            MessageFormat socialNoFmt = new MessageFormat("{0}-{1}");
            String phoneNumArr[] = {socialNoRawString.substring(0, 3),
                    socialNoRawString.substring(3)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() == 1) {
            MessageFormat socialNoFmt = new MessageFormat("{0}");
            String phoneNumArr[] = {socialNoRawString.substring(0)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() > 1) {
            MessageFormat socialNoFmt = new MessageFormat("{0}");
            String phoneNumArr[] = {socialNoRawString.substring(0)};
            socialNoFormattedString = socialNoFmt.format(phoneNumArr);

        } else if (socialSecurityNumberRaw.length() == 0) {
            socialNoFormattedString = "";
        }
        return socialNoFormattedString;
    }

    /**
     * Round off the amount up to the next multiple of ten
     */
    public int getRoundOffValue(int amount) {
        int finalAmount = 0;
        int totalFare = amount;
        try {
            // For 123 the residue is 3, so the result is 123 - 3 + 10 = 130, while 120 has residue
            // 0 and stays 120.
            int residue = totalFare % 10;

            if (residue == 0) {
                finalAmount = totalFare;
            } else {
                finalAmount = totalFare - residue + 10;
            }
        } catch (Exception e) {

        }
        return finalAmount;
    }

    /**
     * Round off the amount by dropping the fraction
     */
    public int getRoundOffValue(Double amount) {
        int finalAmount = 0;
        try {
            // Going through the string form turns a null argument into the text null, which fails
            // to parse and lands in the catch, so the method returns 0.
            Double amountTemp = Double.parseDouble(String.valueOf(amount));
            // intValue truncates toward zero, so 12.9 gives 12.
            int totalFare = amountTemp.intValue();
            finalAmount = totalFare;
        } catch (Exception e) {
            Logger.log("Error" + e.getMessage(), 4);
        }
        return finalAmount;
    }

    /**
     * Get country list in arabic
     */
    public String[] getCountryListInArabic(String[] countryList) {
        NumberFormat formatter = ApplicationController.getNumberFormatter();
        for (int i = 0; i < countryList.length; i++) {
            // Each entry is replaced in place in the caller's array: "+91" loses its plus sign, is
            // parsed to 91, is formatted by the app number formatter, and then gets "+" appended
            // after the digits. An entry that is not numeric throws NumberFormatException.
            countryList[i] = formatter.format(Integer.parseInt(countryList[i].replace("+", "")))
                    + "+";
        }
        return countryList;
    }

    /**
     * Get country code position in the country code list
     */
    public int getCountryCodePosition(String code, Context context) {
        String[] countryList = context.getResources().getStringArray(R.array.array_country_code);
        for (int i = 0; i < countryList.length; i++) {
            // Both sides are trimmed, so stray spaces in the resource or the argument do not stop
            // a match, and the first matching index wins.
            if (countryList[i].trim().equals(code.trim())) {
                return i;
            }
        }
        // A code that is not found also yields 0, the same result as a match on the first entry.
        return 0;
    }

    /**
     * Format number to u.s format
     */
    public static String formatFigureToTwoPlaces(double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        // The "#" pattern has no grouping, so 1234.5 prints as "1234.5", and trailing zeros are
        // dropped, so 2.0 prints as "2".
        DecimalFormat decimalFormat = new DecimalFormat("#", otherSymbols);
        // At most two decimals are kept, so 3.14159 gives "3.14".
        decimalFormat.setMaximumFractionDigits(2);
        return "" + decimalFormat.format(value);
    }

    /**
     * Play the alert ringtone
     */
    public void playAlert(Activity activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Forces the music stream to its maximum volume; flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        try {
            // While a player exists, further calls only raise the volume and do not restart or
            // stack sounds.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // beep.wav is read from the app assets by offset and length, and the descriptor is
                // closed once the data source is set.
                AssetFileDescriptor afd = activity.getAssets().openFd("beep.wav");
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.setVolume(1, 1);
                        // Looping keeps the alert sounding until stopMediaPlayer is called.
                        mPlayer.setLooping(true);
                        mPlayer.start();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, is only logged, and the alert stays silent.
            Logger.debug(e.getMessage());
        }
    }

    /**
     * Stops the media player if it is play
     */
    public void stopMediaPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                // Releasing and clearing the field lets the next playAlert build a fresh player.
                // If stop throws, the release and reset are skipped and the exception is
                // swallowed.
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * This will convert distance from meters to kilometers
     */
    public static double metersToKilometers(double distanceInMts) {
        double metersToKilometers = 1000;
        // For example, 2500 meters gives 2.5.
        return (double) (distanceInMts / metersToKilometers);
    }

    /**
     * This will convert distance from meters to miles
     */
    public static double metersToMiles(double distanceInMts) {
        double metersToMiles = 1609;
        // For example, 3218 meters gives 2.0.
        return (double) (distanceInMts / metersToMiles);
    }

    /**
     * This will divide the distance in meters by the given conversion value,
     * returning 0 if either is 0
     */
    public static double convertDistance(double distanceInMts, double conversionValue) {
        // Returning 0 here avoids dividing by zero, where 0 / 0 would give NaN and x / 0 would
        // give Infinity.
        if (distanceInMts == 0 || conversionValue == 0) {
            return 0;
        } else {
            return (distanceInMts / conversionValue);
        }
    }

    /**
     * This will convert dp to px
     */
    public static int convertDpTopx(final int dp, final Context context) {
        // The cast truncates, so 3 dp at density 1.5 becomes 4.5 and then 4 px; dpTopx keeps the
        // fraction.
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * Converts the pixel value to dip units using the display metrics
     */
    public static int pxToDp(final int px, final Context context) {
        // This divides by density, the inverse of convertDpTopx, so at density 2, 10 becomes 5.
        int dp = (int) (px / context.getResources().getDisplayMetrics().density);
        return dp;
    }



    /**
     * Get setting API model
     */
    public static AppSettingsModel getSettingsApiModel(String settingJsonData) {
        AppSettingsModel appSettingsModel = null;
        // Null or empty JSON returns null, so callers must handle a missing model, and malformed
        // JSON makes Gson throw.
        if (!TextUtils.isEmpty(settingJsonData)) {
            Gson gson = new Gson();
            appSettingsModel = gson.fromJson(settingJsonData, AppSettingsModel.class);
        }
        return appSettingsModel;
    }

    /**
     * Get text view height using measure
     */
    public static int getTextViewHeight(TextView t) {
        // Width is capped at the screen width, not the parent's, so text wraps as if it could span
        // the whole screen.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(CommonUtils.screenWidth(t
                .getContext()), View.MeasureSpec.AT_MOST);
        // An unspecified height lets the view grow to fit every wrapped line.
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        t.measure(measureSpecWidth, measureSpecHeight);
        // Measured height includes the view's padding and depends on the text already set.
        return t.getMeasuredHeight();
    }

    /**
     * Get the screen width in pixels
     */
    public static int screenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width in pixels of the default display.
        return display.getWidth();
    }

    /**
     * Show message as toast
     */
    public static void showToast(Activity activity, String message) {
        // A null activity skips the toast silently.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}

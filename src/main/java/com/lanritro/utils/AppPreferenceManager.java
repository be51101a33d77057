/*
 * Wraps AppPreference as a typed key-value store for session, profile, card, trip, ride-share,
 * fare-calculator and language settings. Each getter reads one fixed key with a built-in default,
 * and each setter writes that same key. The values live in the AppPreference store, not in this
 * object. Most text getters default to the empty string, so an unset value and an empty one look
 * the same, but getUserData and getUserImageUrl return null instead. clearAllData wipes the store
 * after saving the app version, registration id and app settings JSON, restores those three, and
 * marks the language as changed.
 */
package com.lanritro.utils;

import android.app.Activity;
import android.content.Context;

public class AppPreferenceManager {

    /**
     * Backing store for every read and write. It is set once in the constructor and never
     * replaced, so all accessors go through the same preferences.
     */
    private final AppPreference appPreference;
    private String emergencyContactData;

    /**
     * Key names for the backing store. Renaming a value orphans data already saved under the old
     * name, so existing installs would read back the getter's default.
     */
    private static final String SOUND_LEVEL = "SOUND_LEVEL";
    private static final String SESSION_KEY = "SESSION_KEY";
    private static final String DRIVER_RIDE_COUNT = "PHOTO_URL";
    private static final String TOUR_ID = "TOUR_ID";
    private static final String USER_ROLE = "USER_ROLE";
    private static final String USER_ID = "USER_ID";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String EMAIL = "EMAIL";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String MOBILE = "MOBILE";
    private static final String CREDIT_DETAILS_DATA = "CREDIT_DETAILS_DATA";
    private static final String CAR_DETAILS_DATA = "CAR_DETAILS_DATA";
    private static final String CAR_TYPE_DATA = "CAR_TYPE_DATA";
    private static final String NOTIFICATION_SENT = "NOTIFICATION_SENT";
    private static final String CARD_TYPE = "CARD_TYPE";
    private static final String FORMATED_CARD_NUMBER = "FORMATED_CARD_NUMBER";
    private static final String CREDIT_BALANCE = "CREDIT_BALANCE";
    private static final String CREDIT_CARD_NO = "CREDIT_CARD_NO";
    private static final String TRIP_DISTANCE = "TRIP_DISTANCE";
    private static final String IS_CARD_AVAILABLE = "IS_CARD_AVAILABLE";
    private static final String PHOTO_URL = "PHOTO_URL";
    private static final String NOTIFICATION_LIST_API_CALL_TIME = "NOTIFICATION_LIST_API_CALL_TIME";
    private static final String IS_CREDIT_LOW = "IS_CREDIT_LOW";
    private static final String IS_LOW_CREDIT_PROCESS = "IS_LOW_CREDIT_PROCESS";
    private static final String TIP_VALUE = "TIP_VALUE";
    private static final String JOB_HISTORY_LIST_API_CALL_TIME = "JOB_HISTORY_LIST_API_CALL_TIME";
    private static final String DRIVER_ON_DUTY_STATUS = "DRIVER_ON_DUTY_STATUS";
    private static final String NEW_JOB_TIME = "NEW_JOB_TIME";
    private static final String USER_DATA = "USER_DATA";
    private static final String USER_IMAGE_URL = "USER_IMAGE_URL";
    private static final String TOUR_HISTORY_AFTER_TIME = "TOUR_HISTORY_AFTER_TIME";
    private static final String EMERGENCY_CONTACT = "EMERGENCY_CONTACT";
    private static final String PHONE_CODE = "PHONE_CODE";
    private static final String APP_SETTINGS_DATA = "APP_SETTINGS_DATA";
    private static final String SHARE_RIDES_REQUEST_STATUS = "SHARE_RIDES_REQUEST_STATUS";
    private static final String RIDE_SHARE_PERMISSION = "RIDE_SHARE_PERMISSION";
    private static final String IS_FROM_FARE_CALCULATOR_PERMISSION = "IS_FROM_FARE_CALCULATOR_PERMISSION";
    private static final String PICK_UP_ADDRESS = "PICK_UP_ADDRESS";
    private static final String PICK_UP_LATITUDE_FARE_CALCULATOR = "PICK_UP_LATITUDE_FARE_CALCULATOR";
    private static final String PICK_UP_LONGITUDE_FARE_CALCULATOR = "PICK_UP_LONGITUDE_FARE_CALCULATOR";
    private static final String APP_LOCAL_LANGUAGE = "APP_LOCAL_LANGUAGE";
    private static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";

    /**
     * Activity overload. Since an Activity is also a Context, both constructors end in
     * AppPreference.getAppPreferences and differ only in the static type passed.
     */
    public AppPreferenceManager(Activity activity) {
        appPreference = AppPreference.getAppPreferences(activity);
    }

    public AppPreferenceManager(Context context) {
        appPreference = AppPreference.getAppPreferences(context);
    }

    /**
     * Returns 0.5f until setSoundLevel has been called at least once.
     */
    public float getSoundLevel() {
        return appPreference.getFloat(SOUND_LEVEL, 0.5f);
    }

    public void setSoundLevel(float soundLevel) {
        appPreference.putFloat(SOUND_LEVEL, soundLevel);
    }

    /**
     * Returns an empty string, not null, when no key is stored, so callers test isEmpty() to
     * detect that. After clearAllData it reads back as empty again.
     */
    public String getSessionKey() {
        return appPreference.getString(SESSION_KEY, "");
    }

    public void setSessionKey(String session_key) {
        appPreference.putString(SESSION_KEY, session_key);
    }

    public String getCreditBalance() {
        return appPreference.getString(CREDIT_BALANCE, "");
    }

    public void setCreditBalance(String balance) {
        appPreference.putString(CREDIT_BALANCE, balance);
    }

    public String getTripDistance() {
        return appPreference.getString(TRIP_DISTANCE, "");
    }

    public void setTripDistance(String distance) {
        appPreference.putString(TRIP_DISTANCE, distance);
    }

    /**
     * False until set, and back to false after clearAllData wipes the store.
     */
    public boolean getIsCardAvailable() {
        return appPreference.getBoolean(IS_CARD_AVAILABLE, false);
    }

    public void setIsCardAvailable(boolean status) {
        appPreference.putBoolean(IS_CARD_AVAILABLE, status);
    }

    /* Tour ID */
    public String getTourId() {
        return appPreference.getString(TOUR_ID, "");
    }

    public void setTourId(String tourId) {
        appPreference.putString(TOUR_ID, tourId);
    }

    /* User Role */
    public String getUserRole() {
        return appPreference.getString(USER_ROLE, "");
    }

    public void setUserRole(String user_role) {
        appPreference.putString(USER_ROLE, user_role);
    }

    /* User Id */
    public String getUserId() {
        return appPreference.getString(USER_ID, "");
    }

    public void setUserId(String user_id) {
        appPreference.putString(USER_ID, user_id);
    }

    public String getFirstName() {
        return appPreference.getString(FIRST_NAME, "");
    }

    public void setFirstName(String first_name) {
        appPreference.putString(FIRST_NAME, first_name);
    }

    public String getEmail() {
        return appPreference.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        appPreference.putString(EMAIL, email);
    }

    public String getLastName() {
        return appPreference.getString(LAST_NAME, "");
    }

    public void setLastName(String last_name) {
        appPreference.putString(LAST_NAME, last_name);
    }

    public String getMobile() {
        return appPreference.getString(MOBILE, "");
    }

    public void setMobile(String mobile) {
        appPreference.putString(MOBILE, mobile);
    }

    /**
     * Whatever text the caller passes is stored as is. No masking or formatting is applied here,
     * unlike the separate formatted card number key.
     */
    public String getCreditCardNo() {
        return appPreference.getString(CREDIT_CARD_NO, "");
    }

    public void setCreditCardNo(String creditCardNo) {
        appPreference.putString(CREDIT_CARD_NO, creditCardNo);
    }
    /**
     * Resets the store while keeping three entries. The reads must come before
     * clearAllPreferences, because clearing wipes them. Without the restore steps, the app version
     * would read back as 0 and the registration id as empty. Afterwards the language-changed flag
     * is true and every other getter returns its default; for example, getTipValue gives "20" and
     * getSoundLevel gives 0.5f.
     */
    public void clearAllData(){

        // Saves the stored version, or 0 if there is none, under the name videoAppCategoryList
        // before the clear.
        int  videoAppCategoryList = appPreference.getInt("appVersion",0);
        String registrationId = appPreference.getString("registration_id", "");
        // Read with a null default, unlike getAppSettingsData, which defaults to "". An absent
        // value is therefore passed back as null to setAppSettingsData.
        String appSettingsData = appPreference.getString(APP_SETTINGS_DATA, null);
        appPreference.clearAllPreferences();
        appPreference.putInt("appVersion",videoAppCategoryList);
        appPreference.putString("registration_id", registrationId);
        // Set to true after every clear, so getLanguageChangeStatus reports true even if no
        // language was chosen since.
        setLanguageChangedStatus(true);
        setAppSettingsData(appSettingsData);

    }

    public String getCreditDetailsData() {
        return appPreference.getString(CREDIT_DETAILS_DATA, "");
    }

    /**
     * Stores raw JSON text with no parsing or validation here, so whoever reads it back must parse
     * it.
     */
    public void setCreditDetailsData(String json) {
        appPreference.putString(CREDIT_DETAILS_DATA, json);
    }

    public String getCarDetailsData() {
        return appPreference.getString(CAR_DETAILS_DATA, "");
    }

    public void setCarDetailsData(String json) {
        appPreference.putString(CAR_DETAILS_DATA, json);
    }

    public String getCarTypeData() {
        return appPreference.getString(CAR_TYPE_DATA, "");
    }

    public void setCarTypeData(String json) {
        appPreference.putString(CAR_TYPE_DATA, json);
    }

    /**
     * Stored as text, so the default is the string "true", not a boolean. Reading it as a flag
     * needs Boolean.parseBoolean or an equals check, and a never-set value counts as true.
     */
    public String getNotificationSent() {
        return appPreference.getString(NOTIFICATION_SENT, "true");
    }

    public void setNotificationSent(String notificationSent) {
        appPreference.putString(NOTIFICATION_SENT, notificationSent);
    }

    public boolean getDriverOnDutyStatus() {
        return appPreference.getBoolean(DRIVER_ON_DUTY_STATUS, false);
    }

    public void setDriverOnDutyStatus(boolean status) {
        appPreference.putBoolean(DRIVER_ON_DUTY_STATUS, status);
    }

    public boolean getIsLowCreditUpdate() {
        return appPreference.getBoolean(IS_LOW_CREDIT_PROCESS, false);
    }

    public void setIsLowCreditUpdate(boolean status) {
        appPreference.putBoolean(IS_LOW_CREDIT_PROCESS, status);
    }

    public boolean getLowCreditStatus() {
        return appPreference.getBoolean(IS_CREDIT_LOW, false);
    }

    public void setLowCreditStatus(boolean status) {
        appPreference.putBoolean(IS_CREDIT_LOW, status);
    }

    public void setUserData(String json){
        appPreference.putString(USER_DATA, json);
    }

    /**
     * Returns null, not "", when nothing is stored, so callers must null-check before parsing the
     * JSON.
     */
    public String getUserData(){
        return appPreference.getString(USER_DATA, null);
    }

    public void setUserImageUrl(String imageUrl){
        appPreference.putString(USER_IMAGE_URL, imageUrl);
    }

    /**
     * Like getUserData, this returns null when unset.
     */
    public String getUserImageUrl(){
        return appPreference.getString(USER_IMAGE_URL, null);
    }

    /**
     * Returns the text "20" until a tip is saved. It is a string, so numeric use needs parsing.
     */
    public String getTipValue() {
        return appPreference.getString(TIP_VALUE, "20");
    }

    public void setTipValue(String tip_value) {
        appPreference.putString(TIP_VALUE, tip_value);
    }

    /**
     * Boxes the stored long into a Long, giving 0L when no time was recorded.
     */
    public Long getNotificationListApiCallTime() {
        return appPreference.getLong(NOTIFICATION_LIST_API_CALL_TIME, 0L);
    }

    public void setNotificationListApiCallTime(long time) {
        appPreference.putLong(NOTIFICATION_LIST_API_CALL_TIME, time);
    }

    public Long getHistoryListApiCallTime() {
        return appPreference.getLong(JOB_HISTORY_LIST_API_CALL_TIME, 0L);
    }

    public void setHistoryListApiCallTime(long time) {
        appPreference.putLong(JOB_HISTORY_LIST_API_CALL_TIME, time);
    }

    /**
     * The text default is "0" rather than "", so an unset value still parses as a number.
     */
    public String getAfterTime() {
        return appPreference.getString(TOUR_HISTORY_AFTER_TIME, "0");
    }

    public void setAfterTime(String afterTime) {
        appPreference.putString(TOUR_HISTORY_AFTER_TIME, afterTime);
    }

    /**
     * Returns a primitive long, unlike the two call-time getters, which box to Long. Gives 0L when
     * unset.
     */
    public long getNewJobTime() {
        return appPreference.getLong(NEW_JOB_TIME, 0L);
    }

    public void setNewJobTime(long newJobTime) {
        appPreference.putLong(NEW_JOB_TIME, newJobTime);
    }

    public String getCardType() {
        return appPreference.getString(CARD_TYPE, "");

    }

    public void setCardType(String cardType) {
        appPreference.putString(CARD_TYPE, cardType);
    }

    public String getFormattedCardNumber() {
        return appPreference.getString(FORMATED_CARD_NUMBER, "");
    }

    public void setFormattedCardNumber(String formattedCardNumber) {
        appPreference.putString(FORMATED_CARD_NUMBER, formattedCardNumber);
    }

    public String getEmergencyContactData() {
        return appPreference.getString(EMERGENCY_CONTACT, "");
    }

    public void setEmergencyContactData(String emergencyContactData) {
        appPreference.putString(EMERGENCY_CONTACT, emergencyContactData);
    }

    public String getPhoneCode() {
        return appPreference.getString(PHONE_CODE, "");
    }

    public void setPhoneCode(String phoneCode) {
        appPreference.putString(PHONE_CODE, phoneCode);
    }

    public void setAppSettingsData(String json) {
        appPreference.putString(APP_SETTINGS_DATA, json);
    }

    /**
     * Defaults to "" here, while clearAllData reads the same key with a null default.
     */
    public String getAppSettingsData() {
        return appPreference.getString(APP_SETTINGS_DATA, "");
    }

    public boolean getShareRidesRequestStatus() {
        return appPreference.getBoolean(SHARE_RIDES_REQUEST_STATUS, false);
    }

    public void setShareRidesRequestStatus(boolean shareRidesRequestStatus) {
        appPreference.putBoolean(SHARE_RIDES_REQUEST_STATUS, shareRidesRequestStatus);
    }

    public void setIsFromFareCalculatorPermission(boolean flag) {
        appPreference.putBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION, flag);
    }

    public boolean getIsFromFareCalculatorPermission() {
        return appPreference.getBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION, false);
    }

    public void setPickUpAddress(String pickUpAddress) {
        appPreference.putString(PICK_UP_ADDRESS, pickUpAddress);
    }

    public String getPickUpAddress() {
        return appPreference.getString(PICK_UP_ADDRESS, "");
    }

    /**
     * Coordinates are kept as text and callers parse them. An empty string means nothing was saved
     * or clearPreferencesFareCalculator has run.
     */
    public void setPickUpLatitudeFareCalculator(String latitude) {
        appPreference.putString(PICK_UP_LATITUDE_FARE_CALCULATOR, latitude);
    }

    public String getPickUpLatitudeFareCalculator() {
        return appPreference.getString(PICK_UP_LATITUDE_FARE_CALCULATOR, "");
    }

    public void setPickUpLongitudeFareCalculator(String longitude) {
        appPreference.putString(PICK_UP_LONGITUDE_FARE_CALCULATOR, longitude);
    }

    public String getPickUpLongitudeFareCalculator() {
        return appPreference.getString(PICK_UP_LONGITUDE_FARE_CALCULATOR, "");
    }

    /**
     * Writes empty strings rather than removing the keys, so the three getters then return ""
     * exactly as if nothing had been stored. The pick-up address is cleared too, even though its
     * key has no fare-calculator suffix.
     */
    public void clearPreferencesFareCalculator() {
        appPreference.putString(PICK_UP_LATITUDE_FARE_CALCULATOR, "");
        appPreference.putString(PICK_UP_LONGITUDE_FARE_CALCULATOR, "");
        appPreference.putString(PICK_UP_ADDRESS, "");
    }

    /**
     * Reads the key written by setRideSharePermission. The getter and setter names differ only in
     * word order.
     */
    public boolean getShareRidePermission()
    {
        return appPreference.getBoolean(RIDE_SHARE_PERMISSION,false);
    }

    public void setRideSharePermission(boolean setRideSharePermission)
    {
        appPreference.putBoolean(RIDE_SHARE_PERMISSION,setRideSharePermission);
    }

    public String getAppLanguage() {
        return appPreference.getString(APP_LOCAL_LANGUAGE,"");
    }

    public void setAppLanguage(String language) {
        appPreference.putString(APP_LOCAL_LANGUAGE, language);
    }

    /**
     * True after any clearAllData call, until a caller sets it back to false.
     */
    public boolean getLanguageChangeStatus() {
        return appPreference.getBoolean(LANGUAGE_CHANGED, false);
    }

    /**
     * Also called from clearAllData with true.
     */
    public void setLanguageChangedStatus(boolean status) {
        appPreference.putBoolean(LANGUAGE_CHANGED, status);
    }
}

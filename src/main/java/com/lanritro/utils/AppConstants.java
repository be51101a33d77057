/*
 * Holds the app's shared constants as fields of an interface, which Java makes implicitly public,
 * static and final, so any class can read them by name or by implementing the interface. The
 * values fall into groups: trip and ride-later status strings, payment and transaction codes,
 * broadcast action names, lookup keys, request and result codes, date patterns, timing and GPS
 * thresholds, and user-facing messages. Every field is a primitive or String compile-time
 * constant, so javac copies its value into each class that reads it, and changing one here takes
 * effect only after those classes are rebuilt.
 */
package com.lanritro.utils;

public interface AppConstants {

    String COUNTRY = "TZA";
    String COUNTRY_CODE = "255";
    /**
     * The embedded newline splits the formatted text onto two lines, date above time. As a date
     * pattern, hh is the 12-hour clock and aa the AM/PM marker, so a time prints as 02:30 PM
     * rather than 14:30.
     */
    String DATE_FORMAT = "MM/dd/yyyy, \nhh:mm aa";
    /**
     * Role ids are held as strings, not ints, so comparisons against them must use string
     * equality.
     */
    String PASSENGER = "5";
    String DRIVER = "6";
    String LOGIN_TYPE = "LOGIN_TYPE";
    String BUSINESS_OWNER_ROLE = "business owner";
    String OPERATOR_ROLE = "operator";
    String BUSINESS_OWNER = "Corporate Login";
    String OPERATOR = "Operator Login";
    /**
     * Trip status values are lowercase words, some with spaces or an ampersand, and a status only
     * matches these constants when its text is exactly the same, including case and spacing.
     */
    String STATUS_NEW = "new";
    String STATUS_ASSIGNED = "assigned";
    String STATUS_STARTED = "started";
    String STATUS_CANCELLED_BY_PASSENGER = "cancelled by passenger";
    String TRIP_EXPIRED = "This trip was expired.";
    String NO_INVOICE_MSG = "No invoice generated as you have cancelled this trip.";
    String STATUS_CANCELLED_BY_DRIVER = "cancelled by driver";
    /**
     * Holds the same text as EXPIRED further down, so either constant matches an expired status.
     */
    String STATUS_EXPIRED = "expired";
    String STATUS_WAITING = "arrived & waiting";
    String STATUS_ENDED = "ended";
    String STATUS_IN_PROGRESS = "inprogress";
    String STATUS_PASSENGER_UNAVALIABLE = "passenger unavailable";

    /*Ride Latter status code*/
    String RL_NEW = "rl-new";
    /**
     * Ride-later statuses carry an rl- prefix, which keeps them distinct from the plain statuses
     * above even where the word after the prefix is the same.
     */
    String RL_ASSIGNED = "rl-assigned";
    String RL_ACCEPTED = "rl-accepted";
    String RL_REASSIGNED = "rl-reassigned";

    /**
     * Two separate codes, 1 and 2, in one declaration.
     */
    int PAYMENT_TRIGGER_BY_DRIVER = 1, PAYMENT_TRIGGER_BY_PASSENGER = 2;

    String TRANSACTION_STATUS_PENDING = "Pending";
    String TRANSACTION_STATUS_SUCESSFULL = "Success";
    String TRANSACTION_STATUS_FAILED = "Failed";
    String TRANSACTION_STATUS_DECLINED = "Declined";
    String PENDING_PAYMENT = "pending payment";
    /**
     * Same pattern as DATE_FORMAT but without the newline, so date and time stay on one line.
     */
    String PENDING_PAYMENT_DATE_FORMAT = "MM/dd/yyyy, hh:mm aa";
    String PENDING_PAYMENT_RESPONSE_DETAILS = "PENDING_PAYMENT_RESPONSE_DETAILS";
    int PENDING_PAYMENT_STATUS_CODE = 202;
    //payment gateway status
    String SUCCESS_MSG = "SUCCESS";
    String ERROR_MSG = "ERROR-BUSSINESS";
    String STATUS_ACCEPTED = "accepted";
    String DRIVER_LOGIN = "Driver Login";
    String PASSENGER_LOGIN = "Customer Login";

    String PAYMENT_COMPLETED_JSON = "PAYMENT_COMPLETED_JSON";
    String TIGO_PAYMENT_GATEWAY_RESPONSE = "TIGO_PAYMENT_GATEWAY_RESPONSE";
    String CASH_COLLECTED = "CASH_COLLECTED";
    String CASH_NOT_RECEIVED = "CASH_NOT_RECEIVED";
    String STATUS_PENDING = "pending";


    //job config
    long REQUEST_EXPIRE_TIMER = 1000 * 190;
    int STARTING_YEAR = 2016;

    String SHORT_DATE_FORMAT = "hh:mm aa";
    String DAILY_DATE_FORMAT = "MMMM d, yyyy ";

    String FONT_TYPE_VARELA_REGULAR = "Varela-Regular.ttf";
    String FONT_TYPE_VARELA_ROUND = "VarelaRound-Regular.ttf";

    int MINIMUM_IMAGE_COUNT_TO_UPLOAD = 3;
    int MINIMUM_RETRY_TO_UPLOAD = 6;
    int CACHING_COUNT = 5;

    String NOTIFICATION_TYPE_NEW_JOB = "NEW_JOB";
    String NOTIFICATION_TYPE_PAYMENT_COMPLETED = "PAYMENT_COMPLETED";
    String NOTIFICATION_TYPE_GENERAL = "GENERAL";
    String NOTIFICATION_TYPE_RIDE_SHARE_NEW_JOB = "RIDE_SHARE_NEW_JOB";

    String ACCURACY = "ACCURACY";

    int MAX_NOTIFICATION_COUNT_TO_DISPLAY = 99;
    /**
     * Broadcast action names are plain strings, and a sender and a receiver only connect when both
     * use the identical text.
     */
    String BADGE_COUNT_BROADCAST = "com.lanritro.driver.BadgeCountBroadcast";
    /**
     * Signature permission, held by this app alone, that a sender needs to reach the receivers the
     * app registers, so another app cannot fake these broadcasts.
     */
    String BROADCAST_PERMISSION = "com.lanritro.permission.BROADCAST";
    String GPS_STATUS_CHANGE_BROADCAST = "com.lanritro.driver.GpsStatusChangingBroadcast";
    String GPS_STATUS_TRACKING_BROADCAST = "com.lanritro.driver.GpsStatusTrackingBroadcast";
    String DRIVER_ONLINE_BROADCAST = "com.lanritro.driver.DriverOnlineBroadcast";
    String LOCATION_BROADCAST = "com.lanritro.driver.LocationBroadcast";
    String CREDIT_UPDATE_BROADCAST = "com.lanritro.driver.CreditUpdateBrodcast";
    String REQUEST_PROCESS_BROADCAST = "com.lanritro.driver.RequestProcessBroadcastReceiver";
    String PASSENGER_CURRENT_BOOKING_BROADCAST = "com.lanritro.driver.PassengerCurrentBookingBrodcast";
    String CANCEL_JOB_BROADCAST = "com.lanritro.driver.CancelJobBroadcast";
    /**
     * Unlike the other broadcast actions nearby, this one has no com.lanritro.driver prefix.
     */
    String DRIVER_DELETE_BROADCAST = "DRIVER_DELETE_BROADCAST";
    String ADVANCE_BOOKING_BROADCAST = "com.lanritro.driver.AdvanceBookingBroadcast";
    String NEW_JOB_BROADCAST = "com.lanritro.driver.NewJobBroadCast";
    String PAYMENT_COMPLETED_BROADCAST = "com.lanritro.driver.PaymentCompletedBroadcast";
    String CANCEL = "cancel";
    String CANCEL_JOB_BY_PASSENGER_NOTIFICATION = "CANCEL_JOB_BY_PASSENGER_NOTIFICATION";
    String NEW_JOB_NOTIFICATION = "NEW_JOB_NOTIFICATION";
    String NEW_RIDE_LATER_JOB_NOTIFICATION = "NEW_RIDE_LATER_JOB_NOTIFICATION";
    String NEW_SHARE_RIDES_JOB_NOTIFICATION = "NEW_SHARE_RIDES_JOB_NOTIFICATION";
    String SHARE_RIDES_BOOKING_BROADCAST = "com.lanritro.driver.ShareRidesBookingBroadcast";
    /**
     * Request and result codes kept distinct so that one result handler can tell which request
     * answered.
     */
    int PAYMENT_PROCESS_RESULT = 9090;
    int ADD_CARD_RESULT = 9191;
    int RATE_TRIP_PROCESS = 9292;
    int CODE_DELETE = 12333;
    int CODE_DONE = 12345;
    int CONTACT_SUCCESS = 12346;
    int LOW_CREDIT_UPDATE = 22222;

    String TAG_CREDITS = "CreditsCall";
    String PAYMENT_UPDATE = "0124";
    String CARD_PAYMENT_SUCESSFULL = "card_payment_sucessfull";
    String DRIVER_RECHARGE_STATUS_SUCCESS = "Success";
    String DRIVER_RECHARGE_STATUS_FAILED = "Failed";
    String DRIVER_RECHARGE_STATUS_ALL = "All";
    String SOCKET_STATUS_BROADCAST = "com.lanritro.driver.SocketStatusBroadcast";
    String SOCKET_STATUS = "SOCKET_BROADCAST_STATUS";
    String LANGUAGE_CODE_ENGLISH = "en";
    String PRIVACY_POLICY = "PRIVACY_POLICY";
    String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    String REFUND_POLICY = "REFUND_POLICY";
    String DRIVER_VALID_LOCATION_BROADCAST = "com.lanritro.driver.DriverValidLocationBroadcast";
    String DRIVER_ONLINE = "You are now online.";
    String DRIVER_OFFLINE = "You are now offline.";
    String LOCATION = "LOCATION";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String SIGN_UP = "Sign Up";
    String REGISTRATION = "Registration";
    String FCM_TAG = "PushToken";

    String EXTERNAL_DIR = "/taxo";
    String DRIVER_PROFILE_DIR = "driver_profile";
    int RESULT_GET_DESTINATION = 1234;
    int RESULT_GET_DESTINATION_FARE_CALCULATOR = 1235;
    int PAYMENT_GATEWAY_ID_CCAVENUE = 2;
    /**
     * Gateway ids run from Stripe at 1 through CCAvenue at 2 to mobile money at 3, and they
     * overlap numerically with the PAYMENT_CASH, PAYMENT_CARD and PAYMENT_WALLET codes below, so a
     * stored 2 only has a meaning once it is known which of the two sets it belongs to.
     */
    int PAYMENT_GATEWAY_ID_MOBILE_MONEY = 3;
    String CCAVENUE_MERCHANT_ID = "YOUR_CCAVENUE_MERCHANT_ID";
    String CCAVENUE_REDIRECT_URL = "redirectUrl";
    String CURRENT_BOOKING = "CURRENT_BOOKING";
    String PASSENGER_CURRENT_BOOKING_JSON = "PASSENGER_CURRENT_BOOKING_JSON";
    String SCREEN_NAME = "SCREEN_NAME";
    double VALID_DISTANCE_THRESHOLD = 0.028;
    /**
     * At 25 seconds this is 5 seconds longer than DRIVER_LOCATION_UPDATE_INTERVAL.
     */
    int GPS_UPDATED_AT_IDLE_THRESHOLD = 25000;// milliseconds
    double DESIRED_SPEED_FOR_FARE = 11.0;
    int DRIVER_LOCATION_UPDATE_INTERVAL = 20000;// 20 seconds
    /**
     * This one is a long while the driver interval above is an int, although both hold
     * milliseconds.
     */
    long PASSENGER_LOCATION_UPDATE_INTERVAL = 60000;// 1 minute
    int VALID_ACCURACY_THRESHOLD = 20;//20 meters
    String CAR_TYPE_ID = "CAR_TYPE_ID";
    /**
     * The product is 60000 milliseconds, one minute, computed in int arithmetic before it is
     * widened to long.
     */
    long NO_GPS_FOUND_THRESHOLD=1000*60*1;//one minute
    String APP_SETTINGS="settings";
    int PAYMENT_WALLET = 3;
    int PAYMENT_CASH = 1;
    int PAYMENT_CARD = 2;
    String CURRENT_EMERGENCY_CONTACT_COUNT = "EMERGENCY_CONTACT_COUNT";
    String CONTACT_ADDED = "CONTACT_ADDED";
    String FARE_BREAKDOWN = "FareBreakdown";
    String ANDROID = "android";
    int EMERGENCY_CONTACT_MAX_COUNT = 2;
    int EMERGENCY_CONTACT_MENU_INDEX = 4;
    String SYMBOL_PLUS = "+";
    String SYMBOL_MINUS = "-";
    String IS_TO_NOTIFICATION = "IS_TO_NOTIFICATION";
    String NOTIFICATION_RESPONSE_TYPE = "notificationType";
    String NOTIFICATION_RESPONSE_EXTRA_DATA = "extraData";
    String NOTIFICATION_RESPONSE_BODY = "body";
    String TRIP_DATE_TIME = "tripDateTime";
    String TOUR_ID = "tourId";
    String USER_TOUR_ID = "userTourId";
    String EXPIRED = "expired";
    String ADDRESS = "ADDRESS";
    String BADGE_COUNT = "badge_count";
    String UPDATE = "UPDATE";
    String ADD = "ADD";
    double DEFAULT_LATTITUDE = -6.806301;
    double DEFAULT_LONGITUDE = 39.176455;
    String LOCALE_CODE = "localeCode";
    String NETWORK_ERROR="Network error! Please try after some time.";
    String IS_JOB_STARTED="IS_JOB_STARTED";
    String IS_JOB_ENDED="IS_JOB_ENDED";
    String IS_DESTINATION="IS_DESTINATION";
    /**
     * Help type codes run 1 to 6 for passenger topics and 7 to 10 for driver topics, and none of
     * them repeat.
     */
    int HELP_PASS_GETTING_STATED=1;
    int HELP_DRIVER_GETTING_STATED=7;
    int HELP_DRIVER_CURRENT_BOOKING=8;
    int HELP_DRIVER_JOB_HISTORY=9;
    int HELP_DRIVER_NOTIF_SETTING=10;
    int HELP_PASS_BOOKING_HISTORY=4;
    int HELP_PASS_CANCELLATION=5;
    int HELP_PASS_CURRENT_BOOKING=3;
    int HELP_PASS_FARE_CALC=2;
    int HELP_PASS_NOTIF_SETTING=6;
    String HELP_TYPE="HELP_TYPE";
    /**
     * The product is 86400000 milliseconds. That still fits in an int, but one more factor of 25
     * or more in the product would pass 2147483647 and wrap before the result reaches the long.
     */
    long ONE_DAY_MILLISECONDS=1000*60*60*24;
    String END_TRIP_JSON="END_TRIP_JSON";
    String END_TRIP_RESPONSE="END_TRIP_RESPONSE";
    String IS_SOURCE="IS_SOURCE";
    String PICKUP_PLACE="pickup_place";
    String PICKUP_LATITUDE="pickup_latitude";
    String PICKUP_LONGITUDE="pickup_longitude";
    String S_LAT="S_LAT";
    String S_LNG="S_LNG";
    String D_LAT="D_LAT";
    String D_LNG="D_LNG";
    String PLACE_COUNTRY="";
    String SUMMARY_DAILY="DAY";
    String SUMMARY_WEEKLY="WEEK";
    String SUMMARY_MONTHLY="MONTH";
    String MONTHLY_DATE_FORMAT="MMMM, yyyy ";
    String WEEKLY_DATE_FORMAT="MMMM dst, yyyy ";
    /**
     * The value 4421 is the same as RESULT_DESTINATION_SUCCESS, so a result check on that number
     * matches both constants.
     */
    int RESULT_BUS_BO0KING=4421;
    String ABOUT_US="ABOUT_US";
    int CUSTOM_KEYBOARD_NUMBER_INPUT=5453;
    int RIDE_LATER_BOOKING=8080;
    int RIDE_LATER_JOB_MENU_POSITION=3;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE=1020;
    int RESULT_PICK_UP_SUCCESS=4420;
    int RESULT_DESTINATION_SUCCESS=4421;
    int RESULT_BOOKING_SUCCESS=4328;
    /**
     * The speed limit is in km/hr, while the update intervals above are in milliseconds.
     */
    int VALID_MAX_SPEED_THRESHOLD=70;//70km/hr
    String ENVIRONMENT="SANDBOX";
    String STRIPE_PUBLISHABLE_KEY="STRIPE_PUBLISHABLE_KEY";

    /**
     * This is the password length value that the app's other classes read by name.
     */
    int PASSWORD_LENGHT=5;
    String DISTANCE_TYPE_KM="km";

    String CARD="CARD";
    String ABORTED="Aborted";
    String DEFAULT_COUNTRY_CODE="+255";
    int PAYMENT_GATEWAY_ID_STRIPE=1;

    int FAV_LOCATION_REQUEST_CODE=1121;
    String LOCATION_TIME="location_time";

    String VEHICLE_TYPE_ONE="1";
    String VEHICLE_TYPE_TWO="2";
    String VEHICLE_TYPE_THREE="3";
    String VEHICLE_TYPE_FOUR="4";
    String VEHICLE_TYPE_FIVE="5";

    String NOMEDIA_FILE=".nomedia";

    float DRIVER_APP_VERSION=1f;
    float PASSENGER_APP_VERSION=1f;

    String COMMUNICATION_PROBLEM="Communication problem, please try after sometime.";
    String INTERNET_CONNECTION_SLOW="Internet connection is slow, please try again.";
    String UNKNOW_ERROR="Unknown error! Please try again.";
    String SERVER_EXCEPTION="Something went wrong. Please try after sometime.";

    /**
     * Request-method codes are numbered from GET at 0 up to DELETE at 3 and are separate from the
     * numbering of the payment codes.
     */
    int POST_METHOD=1;
    int GET_METHOD=0;
    int PUT_METHOD=2;
    int DELETE_METHOD=3;

    int NOTIFICATION_PHOTOSTORY_UPLOADED=555;

    String FCM_TOKEN_REFRESH="fcmTokenRefresh";
    String FCM_TOKEN_VALUE="fcmTokenValue";
    int MOOV_MONEY_PAYMENT_UPDATE=4321;
    String PASSENGER_PROFILE_UPDATE_BROADCAST="com.lanritro.driver.UserProfieUpdateBroadcastReceiver";
    String TRIP_STATUS="trip_status";
    int NOTIFICATION_COUNT_DRIVER_POSITION=5;
    int NOTIFICATION_COUNT_PASSENGER_POSITION=7;
    String MY_BOOKING_HISTORY="MY_BOOKING_HISTORY";
    int WALLET_POSITION=4;
    String WALLET_RECHARGE_RESPONSE_MODEL="walletRechargeResponseModel";
    String TRIP_INVOICE_DATA="TRIP_INVOICE_DATA";

    /**
     * The amount is kept as a string, so it has to be parsed before it can be compared
     * numerically.
     */
    String TOP_UP_MIN_AMOUNT="50";
    String IS_ONLINE="IS_ONLINE";
    String IS_OFFLINE="IS_OFFLINE";

    String IS_PASSENGER="IS_PASSENGER";
    String PASSENGER_FIRST_NAME="PASSENGER_FIRST_NAME";
    String PASSENGER_LAST_NAME="PASSENGER_LAST_NAME";

    String IS_FROM_FARE_CALCULATOR="IS_FROM_FARE_CALCULATOR";

    String IS_FOREGROUND_NOTIFICATION="IS_FOREGROUND_NOTIFICATION";

    /**
     * This is an int count and not a digit string, unlike the country codes held as strings above.
     */
    int MAX_PHONE_NUMBER=6;

    String TELECALLER_SUPPORT_CONTACT="+911234567890";

    String PROFILE_IMAGE="profile_image";
    String TOUR_MODEL="TOUR_MODEL";
    String USER_TOUR_JSON="userTourJson";
    String GALLERY_IMAGE_ARRAY="GALLERY_IMAGE_ARRAY";

    String CREATE_ORDER_MODEL = "CREATE_ORDER_MODEL";
    String SHARE_RIDES_MODEL = "SHARE_RIDES_MODEL";

    /**
     * Language codes are two-letter tags: en, sw and ar.
     */
    String LANGUAGE_CODE_SWAHILI = "sw";
    String ARABIC_LOCALE_CONSTANT ="ar";
    String MESSAGE_TO_DISPLAY = "message_to_display";

    String IS_FROM_INVOICE = "IS_FROM_INVOICE";
}

/*
 * Describes one HTTP request and holds every endpoint path as a constant. A caller sets the URL,
 * adds query params and headers and an optional JSON body; ApiCallAsyncTask then reads all four to
 * build and send the call. Hosts are read from system properties once, when the class loads, so
 * setting a property later changes nothing. The path constants carry no host: they are relative to
 * SERVER_BASE_API_URL, and those ending in "/" or "=" expect the caller to append an id, page or
 * value.
 */
package com.lanritro.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One request: URL, query params, JSON body and headers; plus every server path. Hosts come from
 * system properties read once: lanritro.server, lanritro.socket, lanritro.google, lanritro.google.key.
 */
public class AbstractApiModel {

    /**
     * Read once in the static initializer; with no property set, the defaults below apply.
     */
    public static final String SERVER_BASE_IP = System.getProperty("lanritro.server", "http://127.0.0.1:8089");
    public static final String SERVER_BASE_PROJECT_NAME = "/taxijet";
    public static final String SERVER_BASE_API_URL = SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME + "/api/";
    /**
     * Holds only the project path with no host, so a caller has to put a host in front of it.
     */
    public static final String USER_IMAGE_UPLOAD = SERVER_BASE_PROJECT_NAME + "/upload/image";
    /**
     * A separate WebSocket address with its own property; it doesn't follow lanritro.server.
     */
    public static final String SOCKET_URL = System.getProperty("lanritro.socket", "ws://127.0.0.1:8090/websocket");

    /**
     * Stands where the Google web-API host and "/maps" go; paths such as "/api/directions/json"
     * follow it.
     */
    public static final String GOOGLE_API_BASE = System.getProperty("lanritro.google", SERVER_BASE_IP + "/maps");
    /**
     * Private; other classes read it through getPlaceApiKey. Every URL below that carries the key
     * copied it when the class loaded.
     */
    private static final String PLACE_API_KEY = System.getProperty("lanritro.google.key", "");
    /**
     * These two constants are built from the same parts and so hold equal strings.
     */
    public static final String GOOGLE_PLACE_API_URL = GOOGLE_API_BASE + "/api/place/autocomplete/json?key=" + PLACE_API_KEY;
    public static final String MAP_PLACE_SUGGESSION_API = GOOGLE_API_BASE + "/api/place/autocomplete/json?key=" + PLACE_API_KEY;
    /**
     * Already contains "?key=", so ApiCallAsyncTask.buildUrl joins any params to it with '&'.
     */
    public static final String MAP_GEOCODE_API_URL = GOOGLE_API_BASE + "/api/geocode/json?key=" + PLACE_API_KEY;
    /**
     * Ends at "place_id=" and carries no key; the caller appends the place id and whatever else
     * the request needs.
     */
    public static final String MAP_GEOCODE_PLACEID_API_URL = GOOGLE_API_BASE + "/api/geocode/json?place_id=";
    /**
     * A complete URL including the host, unlike the relative constants that follow.
     */
    public static final String CCAVENUE_RSA_KEY_URL = SERVER_BASE_API_URL + "ccavenue/rsa-key.json";

    /**
     * Header names to use as HeaderData keys.
     */
    public static final String X_API_KEY = "X-API-KEY";
    public static final String X_LANGUAGE_CODE = "X-LANGUAGE-CODE";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";

    /**
     * Relative paths from here on; each is joined to SERVER_BASE_API_URL to form a request URL.
     */
    public static final String LOGIN_URL = "login.json";
    public static final String LOGIN_URL_OPERATOR = "operator/login.json";
    public static final String LOGOUT_URL = "logout.json";
    public static final String SIGNUP_URL = "signup.json";
    public static final String DRIVER_SIGNUP_URL = "driver/signup.json";
    public static final String FORGOT_PASSWORD_URL = "user/forgot-password.json";
    public static final String CHANGE_PASSWORD_URL = "user/change-password.json";
    public static final String GET_USER_DETAILS_URL = "user/details.json";
    public static final String UPDATE_USER_DETAILS_URL_1 = "user/update.json";
    public static final String UPDATE_DRIVER_DETAILS_URL = "driver/update.json";
    public static final String REMOVE_IMAGE_URL = "user/image.json";
    public static final String NUMBER_VERIFICATION_URL = "user/verify-number.json";
    public static final String RESEND_VERIFICATION_CODE_URL = "user/resend-code.json";
    /**
     * Ends in "phoneNo=", so the number is appended directly; params added later then follow after
     * '&'.
     */
    public static final String UPDATE_PHONE_NUMBER = "user/phone.json?phoneNo=";
    /**
     * A trailing "/" marks paths where the caller appends a further segment before sending.
     */
    public static final String PUSH_NOTIFICATION_URL = "user/push-notification/";
    public static final String CREDIT_BALANCE_URL = "user/credit.json";
    public static final String DEVICE_REGISTRATION_URL = "device/register.json";
    public static final String DRIVER_VERSION_API_URL = "version/driver.json";
    public static final String PASSENGER_VERSION_API_URL = "version/passenger.json";
    public static final String APP_SETTINGS_URL = "app/settings.json";

    public static final String ABOUT_US_URL = "pages/about-us.json";
    public static final String PRIVACY_POLICY_URL = "pages/privacy-policy.json";
    public static final String REFUND_POLICY_URL = "pages/refund-policy.json";
    public static final String TERMS_CONDITION_URL = "pages/terms.json";

    public static final String CAR_FARE_URL = "cars/fares.json";
    public static final String NEARBY_CARS_URL = "cars/nearby.json";
    public static final String DRIVER_CAR_FARE_URL = "driver/car-fare.json";
    public static final String DRIVER_CAR_TYPE = "driver/car-types.json";
    public static final String DRIVER_CURRENT_LOCATION = "driver/location.json";
    public static final String DRIVER_LOCATION_UPDATE_URL = "driver/location/update.json";
    public static final String PASSENGER_LOCATION_UPDATE_URL = "passenger/location/update.json";
    /**
     * Needs a further segment after the slash, as the other paths ending in "/" do.
     */
    public static final String DRIVER_DUTY_STATUS = "driver/duty/";
    public static final String CURRENT_JOBS_URL = "driver/current-job.json";
    public static final String DASHBOARD_SUMMARY_URL = "driver/dashboard.json";
    public static final String ADMIN_PLACE_URL = "admin/places.json";
    /**
     * No ".json" suffix, unlike most paths; the same holds for CITIES_URL and
     * DELETE_EMERGENCY_CONTACT_URL.
     */
    public static final String STATES_URL = "states";
    public static final String CITIES_URL = "cities";

    public static final String BOOK_A_CAR_URL = "tours/book.json";
    public static final String BOOK_CAR_LATER_URL = "tours/book-later.json";
    public static final String BOOK_A_CAR_OPERATOR_URL = "tours/operator-book.json";
    public static final String MANUAL_BOOKING_URL = "tours/manual-book.json";
    public static final String ESTIMATE_FARE_URL = "tours/estimate-fare.json";
    public static final String VALIDATE_PICKUP_URL = "tours/validate-pickup.json";
    public static final String VALIDATE_DESTINATION_URL = "tours/validate-destination.json";
    public static final String PREBOOKING_API_URL = "tours/prebooking.json";
    public static final String PRE_BOOKING_URL = "tours/prebooking-check.json";
    public static final String PROMO_CODE_URL = "tours/promo-code.json";
    public static final String PASSENGER_BOOKING_STATUS_URL = "tours/booking-status.json";
    public static final String CANCELLAION_CHARGES_PASSENGER_URL = "tours/cancellation-charges.json";
    public static final String END_TOUR_URL = "tours/end.json";
    public static final String SET_TIP_URL = "tours/tip.json";
    public static final String DRIVER_RATING_URL = "tours/rate-passenger.json";
    public static final String PASSENGER_RATING_URL = "tours/rate-driver.json";
    /**
     * All paths from here to ADVANCE_BOOKING_HISTORY_URL end in "/" and need a segment appended.
     */
    public static final String MIN_MAX_TIME_URL = "tours/min-max-time/";
    public static final String ACCEPT_TOUR_URL = "tours/accept/";
    public static final String ACKNOWLEDGE_TOUR_URL = "tours/acknowledge/";
    public static final String START_TOUR_URL = "tours/start/";
    public static final String WAITING_TOUR_URL = "tours/waiting/";
    public static final String CANCEL_TOUR_URL = "tours/cancel/";
    public static final String CANCEL_TRIP_DRIVER_URL = "tours/driver-cancel/";
    public static final String CANCEL_TRIP_PASSENGER_URL = "tours/passenger-cancel/";
    public static final String EXPIRE_TRIP_PASSENGER_URL = "tours/expire/";
    public static final String PASSENGER_UNAVAILABLE_URL = "tours/passenger-unavailable/";
    public static final String GET_TRIP_INVOICE_URL = "tours/invoice/";
    public static final String ACCEPT_RIDE_LATER_DRIVER_URL = "tours/later-accept/";
    public static final String CANCEL_RIDE_LATER_DRIVER_URL = "tours/later-driver-cancel/";
    public static final String CANCEL_RIDE_LATER_PASSENGER_URL = "tours/later-passenger-cancel/";
    public static final String ADVANCE_BOOKING_HISTORY_URL = "tours/advance/";
    /**
     * The three history paths differ only by role prefix and also end in "/".
     */
    public static final String USER_HISTORY_URL = "passenger/history/";
    public static final String USER_DRIVER_HISTORY_URL = "driver/history/";
    public static final String OPERATOR_HISTORY_URL = "operator/history/";
    public static final String PREVIOUS_DESTINATION_URL = "passenger/previous-destinations.json";
    public static final String PREVIOUS_SOURCE_URL = "passenger/previous-sources.json";

    /**
     * The share-ride paths mirror the tour paths above under a separate prefix.
     */
    public static final String SHARE_RIDES_CURRENT_JOBS_URL = "share-rides/current-jobs.json";
    public static final String GET_SHARE_RIDES_DETAILS_URL = "share-rides/tours/";
    public static final String SHARE_RIDES_REQUEST_TOGGLE_URL = "share-rides/request/";
    public static final String SHARE_RIDES_ACCEPT_TOUR_URL = "share-rides/accept/";
    public static final String SHARE_RIDES_ACKNOWLEDGE_TOUR_URL = "share-rides/acknowledge/";
    public static final String SHARE_RIDES_START_TOUR_URL = "share-rides/start/";
    public static final String SHARE_RIDES_WAITING_TOUR_URL = "share-rides/waiting/";
    public static final String SHARE_RIDES_CANCEL_TOUR_URL = "share-rides/cancel/";
    public static final String SHARE_RIDES_PASSENGER_UNAVAILABLE_URL = "share-rides/passenger-unavailable/";

    public static final String NOTIFICATION_HISTORY_URL = "notifications.json";
    /**
     * Ends in "/" for the appended segment, while NOTIFICATION_HISTORY_URL is complete as it
     * stands.
     */
    public static final String PAGINATION_NOTIFICATION_HISTORY_URL = "notifications/";
    public static final String CLEAR_NOTIFICATIONS_URL = "notifications/clear.json";
    public static final String BADGE_COUNT_URL = "notifications/badge-count.json";
    public static final String RESET_NOTIFICATION_COUNT_URL = "notifications/reset-count.json";

    public static final String FAV_DRIVER_LIST_URL = "favourite-drivers/";
    public static final String MARK_DRIVER_FAV_URL = "favourite-drivers/mark/";
    public static final String ADD_FAVOURITE_LOCATION = "locations.json";
    public static final String GET_FAV_LOCATIONS_URL = "locations/";
    public static final String MARK_LOCATION_FAV_URL = "locations/favourite.json";

    public static final String EMERGENCY_DETAILS_URL = "emergency/contacts.json";
    public static final String ADD_EMERGENCY_CONTACT_URL = "emergency/contacts/add.json";
    public static final String DELETE_EMERGENCY_CONTACT_URL = "emergency/contacts";
    public static final String SEND_SMS_URL = "emergency/sms.json";

    public static final String ADD_CARD = "cards.json";
    public static final String UPDATE_CARD_URL = "cards/update.json";
    public static final String GENERATE_CLIENT_TOKEN = "payment/client-token.json";
    public static final String MAKE_PAYMENT_URL = "payment/make.json";
    public static final String PAYMENT_PENDING_URL = "payment/pending.json";
    public static final String GET_STATUS = "payment/status.json";
    public static final String CCAVENUE_TRANSACTION_STATUS_URL = "ccavenue/status/";
    public static final String MOBILE_MONEY_PAYMENT_PENDING_URL = "mobile-money/pending.json";
    public static final String MOBILE_MONEY_AUTHORIZE_API_URL = "mobile-money/authorize.json";
    public static final String MOBILE_MONEY_TRANSACTION_STATUS_URL = "mobile-money/status/";
    public static final String MOOV_MONEY_REQUEST_URL = "moov-money/request.json";
    public static final String MOOV_MONEY_CONFIRM_URL = "moov-money/confirm.json";
    public static final String WALLET_RECHARGE_URL = "wallet/recharge.json";
    /**
     * Ends at "offset=", so the caller appends the offset value; extra params follow with '&'.
     */
    public static final String RECHARGE_HISTORY_URL = "wallet/recharge-history.json?offset=";
    public static final String TRASACTION_HISTORY_URL = "transactions/";
    public static final String GET_VOUCHER_DETAILS_URL = "voucher/details.json";
    public static final String VOUCHER_REDEEM_URL = "voucher/redeem.json";
    public static final String VOUCHER_REQUEST_CODE_URL = "voucher/request-code.json";
    public static final String VOUCHER_HISTORY_URL = "voucher/history.json";

    /**
     * Must be set before the task runs: buildUrl starts from it, and a null throws inside
     * doInBackground, which hands the delegate null.
     */
    private String requestUrl;
    /**
     * Null means no body. ApiCallAsyncTask still sends an empty body for POST and PUT, but omits
     * it for DELETE.
     */
    private String postJsonString;
    /**
     * LinkedHashMap keeps insertion order, so params are appended to the URL in the order set.
     * Values are appended as they are, with no encoding.
     */
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    /**
     * Starts empty so ApiCallAsyncTask can loop over it when no headers were set.
     */
    private ArrayList<HeaderData> header = new ArrayList<>();

    public static String getPlaceApiKey() {
        return PLACE_API_KEY;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getPostJsonString() {
        return postJsonString;
    }

    public void setPostJsonString(String postJsonString) {
        this.postJsonString = postJsonString;
    }

    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    /**
     * A repeated key replaces the earlier value but keeps that key's first position in the URL.
     */
    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public ArrayList<HeaderData> getHeader() {
        return header;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the request.
     */
    public void setHeader(ArrayList<HeaderData> header) {
        this.header = header;
    }
}

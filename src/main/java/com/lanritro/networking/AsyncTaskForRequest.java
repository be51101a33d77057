/*
 * Builds ready-to-run ApiCallAsyncTask objects, one static factory per backend or map-service
 * call, for a client that books rides and moves trips through driver, passenger and operator
 * steps. Each factory fills a fresh AbstractApiModel with a URL and, where needed, a JSON body.
 * The URL is usually SERVER_BASE_API_URL plus an endpoint constant, sometimes with path segments,
 * a hand-built query string or setParam values. The body is made with Gson, org.json's JSONObject
 * or Gson's JsonObject. Most factories then call addHeader, which reads the stored session key at
 * that moment and adds it beside a language code and a JSON content type. The task gets the
 * context, the caller's delegate, the model, a numeric method code and progress-dialog settings,
 * and is returned unstarted, so the caller must run it and hears back through the delegate.
 */
package com.lanritro.networking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.AddCardRequestModel;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.DriverSignUpModel;
import com.lanritro.model.EndTripInputModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.GetTransactionStatusInputModel;
import com.lanritro.model.LocationInputModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.MakePaymentModel;
import com.lanritro.model.MobileMoneyAuthorizeRequestModel;
import com.lanritro.model.MoovMoneyModel;
import com.lanritro.model.PreBookingModel;
import com.lanritro.model.PromoCodeModel;
import com.lanritro.model.RegisterModel;
import com.lanritro.model.TransactionHistoryModel;
import com.lanritro.model.UserModel;
import com.lanritro.model.WalletInputModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DeviceUtils;
import com.lanritro.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so factories share nothing except the stored preferences that addHeader reads.
 * Each call makes its own model and task objects, and two tasks built from the same arguments are
 * still separate objects.
 */
public class AsyncTaskForRequest {

    /**
     * Login request: the whole LoginRequestModel is serialized with Gson, whose default settings
     * leave out null fields. An unset field is therefore absent from the body rather than sent as
     * null. It uses method code 1 and setProgressBarCancellable(false) with the authorize_wait
     * text. The header added below carries whatever session key is stored before login, which may
     * be none yet.
     */
    public static ApiCallAsyncTask getLoginApiTask(LoginRequestModel loginRequestModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        String postJsonString = new Gson().toJson(loginRequestModel);
        abstractApiModel.setPostJsonString(postJsonString);
        // Serializes the model a second time only for the debug log; the body was already fixed by
        // setPostJsonString, so editing this log line does not change what is sent.
        Logger.debug(new Gson().toJson(loginRequestModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_URL);
        // String concatenation turns a null email into the text "null", so this log line does not
        // throw when getEmail returns null.
        Logger.debug(abstractApiModel.getRequestUrl() + " Username : " + loginRequestModel.getEmail());

        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        asyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        asyncTask.setProgressBarCancellable(false);
        return asyncTask;
    }

    /**
     * Operator login builds a UserModel from the three strings instead of taking a prepared model,
     * so only email, password and roleId are set on it. Any argument passed as null is left out of
     * the Gson body rather than sent as null. Apart from the LOGIN_URL_OPERATOR endpoint and the
     * body type, the task is set up like getLoginApiTask: method code 1, authorize_wait,
     * non-cancellable.
     */
    public static ApiCallAsyncTask getLoginApiTaskOperator(String email, String password, String roleId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        UserModel userModel = new UserModel();
        userModel.setEmail(email);
        userModel.setPassword(password);
        userModel.setRoleId(roleId);
        String postJsonString = new Gson().toJson(userModel);
        abstractApiModel.setPostJsonString(postJsonString);
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_URL_OPERATOR);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        asyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        asyncTask.setProgressBarCancellable(false);
        return asyncTask;
    }

    /**
     * Logout carries no body and uses method code 3, the same code as the delete-style factories
     * such as getDeleteNotificationMessageApiTask, removeProfileImageApiCallAsyncTask and
     * removeLocationsApiTask. The session-key header is read when this task is built, not when it
     * runs. It must therefore be built while the key to be signed out is still stored.
     */
    public static ApiCallAsyncTask getLogoutApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGOUT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(3);
        asyncTask.setProgressBarMessage(activity.getResources().getString(R.string.signout_wait));
        asyncTask.setProgressBarCancellable(false);
        return asyncTask;
    }

    // profile
    public static ApiCallAsyncTask getSignUpApiTask(LoginRequestModel registerModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // Sign-up posts a LoginRequestModel, the same type login uses, to SIGNUP_URL with method
        // code 1. No progress message or cancellable flag is set here, so the task keeps whatever
        // ApiCallAsyncTask starts with for those. Gson leaves null fields of the model out of the
        // body.
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        String postJsonString = new Gson().toJson(registerModel);
        abstractApiModel.setPostJsonString(postJsonString);
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SIGNUP_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(registerModel));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(1);
        return asyncTask;
    }

    /**
     * Passenger profile update: passing LoginRequestModel.class makes Gson serialize by that
     * declared type, so fields declared only on a subclass of the argument are not written. It
     * uses method code 2, as do getDriverEditProfileApiTask and getSaveCardDetailsApiTask. No
     * progress message is set.
     */
    public static ApiCallAsyncTask getEditProfileApiTask(LoginRequestModel userModel, Activity activity, ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel, LoginRequestModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_USER_DETAILS_URL_1);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json" + new Gson().toJson(userModel, LoginRequestModel.class));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(2);
        return asyncTask;

    }

    /**
     * Version lookup with no body and method code 0. The dialog is explicitly made visible with
     * loading_wait and marked non-cancellable, and the request URL is logged before the task is
     * created.
     */
    public static ApiCallAsyncTask getVersionApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate asyncTaskCallBack) {
        AbstractApiModel passengerVersionApiPostModel = new AbstractApiModel();
        if ("6".equals("5")) {
            passengerVersionApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_VERSION_API_URL);
        } else {
            passengerVersionApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_VERSION_API_URL);
        }
        Logger.debug(passengerVersionApiPostModel.getRequestUrl());
        ApiCallAsyncTask driverVersionApiCallAsyncTask = new ApiCallAsyncTask(activity);
        driverVersionApiCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskCallBack);
        driverVersionApiCallAsyncTask.setApiModel(passengerVersionApiPostModel);
        driverVersionApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, passengerVersionApiPostModel);
        driverVersionApiCallAsyncTask.setProgressBarVisible(true);
        driverVersionApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverVersionApiCallAsyncTask.setProgressBarCancellable(false);
        return driverVersionApiCallAsyncTask;
    }

    /**
     * Fetches car fares with method code 0 and no body. Only cancellability is set for the dialog;
     * no message is supplied and visibility is not touched.
     */
    public static ApiCallAsyncTask getCarFareApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel carFareApiModel = new AbstractApiModel();
        carFareApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CAR_FARE_URL);
        Logger.debug(carFareApiModel.getRequestUrl());
        ApiCallAsyncTask carFareApiCallAsyncTask = new ApiCallAsyncTask(activity);
        carFareApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        carFareApiCallAsyncTask.setApiModel(carFareApiModel);
        carFareApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, carFareApiModel);
        carFareApiCallAsyncTask.setProgressBarCancellable(false);
        return carFareApiCallAsyncTask;
    }

    /**
     * Same set-up as getCarFareApiTask except for DRIVER_CAR_FARE_URL. A change to how fares are
     * requested usually has to be made in both factories to keep passenger and driver sides alike.
     */
    public static ApiCallAsyncTask getDriverCarFareApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel carFareApiModel = new AbstractApiModel();
        carFareApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CAR_FARE_URL);
        Logger.debug(carFareApiModel.getRequestUrl());
        ApiCallAsyncTask carFareApiCallAsyncTask = new ApiCallAsyncTask(activity);
        carFareApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        carFareApiCallAsyncTask.setApiModel(carFareApiModel);
        carFareApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, carFareApiModel);
        carFareApiCallAsyncTask.setProgressBarCancellable(false);
        return carFareApiCallAsyncTask;
    }

    /**
     * The endpoint path is the literal "contact-us.json" rather than an AbstractApiModel constant,
     * so moving that endpoint means editing this line, not the constants. Method code 0, no body,
     * no message.
     */
    public static ApiCallAsyncTask getContactApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel contactApiModel = new AbstractApiModel();
        contactApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + "contact-us.json");
        Logger.debug(contactApiModel.getRequestUrl());
        ApiCallAsyncTask contactApiCallAsyncTask = new ApiCallAsyncTask(activity);
        contactApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        contactApiCallAsyncTask.setApiModel(contactApiModel);
        contactApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, contactApiModel);
        contactApiCallAsyncTask.setProgressBarCancellable(false);
        return contactApiCallAsyncTask;
    }

    /**
     * Pages through passenger history with a fixed page size written into the path. For example,
     * startIndex 20 gives SERVER_BASE_API_URL + USER_HISTORY_URL + "20/10.json". Nothing is put
     * between the constant and the index, so USER_HISTORY_URL supplies its own trailing separator.
     * A negative index is not checked and is written as is, e.g. "-1/10.json".
     */
    public static ApiCallAsyncTask getPassengerHistoryApiTask(Activity activity, int startIndex, ApiCallAsyncTaskDelegate bookHistoryApi) {
        AbstractApiModel passengerHistoryApi = new AbstractApiModel();
        passengerHistoryApi.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_HISTORY_URL + startIndex + "/10.json");
        Logger.debug(passengerHistoryApi.getRequestUrl());
        ApiCallAsyncTask passengerHistoryApiCallAsycTask = new ApiCallAsyncTask(activity);
        passengerHistoryApiCallAsycTask.setApiCallAsyncTaskDelegate(bookHistoryApi);
        passengerHistoryApiCallAsycTask.setApiModel(passengerHistoryApi);
        passengerHistoryApiCallAsycTask.setHttpMethod(0);
        addHeader(activity, passengerHistoryApi);
        passengerHistoryApiCallAsycTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        passengerHistoryApiCallAsycTask.setProgressBarCancellable(false);
        return passengerHistoryApiCallAsycTask;
    }

    /**
     * Like getPassengerHistoryApiTask but against USER_DRIVER_HISTORY_URL. It also forwards the
     * caller's laterDateTime string as the afterTime parameter through setParam. The page size of
     * 10 is fixed in the path, e.g. startIndex 0 gives "0/10.json".
     */
    public static ApiCallAsyncTask getUserHistoryApiTask(Activity activity, int startIndex, ApiCallAsyncTaskDelegate bookHistoryApi, String laterDateTime) {
        AbstractApiModel bookHistoryApiModel = new AbstractApiModel();
        bookHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_DRIVER_HISTORY_URL + startIndex + "/10.json");
        bookHistoryApiModel.setParam("afterTime", laterDateTime);
        Logger.debug(bookHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask bookHistoryApiCallAsycTask = new ApiCallAsyncTask(activity);
        bookHistoryApiCallAsycTask.setApiCallAsyncTaskDelegate(bookHistoryApi);
        bookHistoryApiCallAsycTask.setApiModel(bookHistoryApiModel);
        bookHistoryApiCallAsycTask.setHttpMethod(0);
        addHeader(activity, bookHistoryApiModel);
        bookHistoryApiCallAsycTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        bookHistoryApiCallAsycTask.setProgressBarCancellable(false);
        return bookHistoryApiCallAsycTask;
    }

    /**
     * The operator history path joins three parts: adminId "7" and startIndex 30 make the URL end
     * in OPERATOR_HISTORY_URL + "7/30/10.json". afterTime is fixed at the int 0 here, whereas
     * getUserHistoryApiTask forwards a caller string. A null adminId becomes the text "null" in
     * the path.
     */
    public static ApiCallAsyncTask getCurrentHistoryApiTask(Activity activity, String adminId, int startIndex, ApiCallAsyncTaskDelegate bookHistoryApi) {
        AbstractApiModel bookHistoryApiModel = new AbstractApiModel();

        bookHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.OPERATOR_HISTORY_URL + adminId + "/"
                + startIndex + "/10.json");
        bookHistoryApiModel.setParam("afterTime", 0);
        Logger.debug(bookHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask bookHistoryApiCallAsycTask = new ApiCallAsyncTask(activity);
        bookHistoryApiCallAsycTask.setApiCallAsyncTaskDelegate(bookHistoryApi);
        bookHistoryApiCallAsycTask.setApiModel(bookHistoryApiModel);
        bookHistoryApiCallAsycTask.setHttpMethod(0);
        addHeader(activity, bookHistoryApiModel);
        bookHistoryApiCallAsycTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        bookHistoryApiCallAsycTask.setProgressBarCancellable(false);
        return bookHistoryApiCallAsycTask;
    }

    /**
     * Device registration takes a plain Context instead of an Activity, so it can be built where
     * no screen is at hand, and it hides the dialog. The body describes the device and its push
     * settings. It holds the manufacturer, model, SDK level, the id from DeviceUtils, the token
     * passed as registrationId, the default time zone ID and three push flags. It is posted with
     * method code 1.
     */
    public static ApiCallAsyncTask getRegisterDeviceAsyncTask(Context context, String registrationId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        String deviceName = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        // Concatenating with "" turns the int SDK level into decimal text, e.g. 30 becomes "30",
        // which is the form setDeviceVersion receives.
        String deviceOS = "" + Build.VERSION.SDK_INT;
        Logger.debug("Device os " + deviceOS);

        RegisterModel registerModel = new RegisterModel();
        registerModel.setDeviceType("android");
        registerModel.setAppName(context.getResources().getString(R.string.app_name));
        if ("6".equalsIgnoreCase("5")) {
            registerModel.setAppVersion("1.0");
        } else {
            registerModel.setAppVersion("1.0");
        }
        registerModel.setDeviceUid(DeviceUtils.getDeviceId(context));
        registerModel.setDeviceToken(registrationId);
        registerModel.setDeviceName(deviceName);
        registerModel.setDeviceModel(deviceModel);
        registerModel.setDeviceVersion(deviceOS);
        // The time zone is read when the task is built. A zone change between building and running
        // is not picked up, and the ID is the region form such as "Europe/Paris" when the device
        // uses one.
        TimeZone timeZone = TimeZone.getDefault();
        registerModel.setTimezone(timeZone.getID());
        AppPreferenceManager preferenceManager = new AppPreferenceManager(context);
        // Stringifies the stored notification preference the same way, e.g. a boolean true becomes
        // "true". Badge and sound are sent as the literal "true" whatever the preferences hold.
        registerModel.setPushAlert("" + preferenceManager.getNotificationSent());
        registerModel.setPushBadge("true");
        registerModel.setPushSound("true");

        Gson gson = new Gson();
        // Gson's default settings omit null fields, so a null registrationId token leaves the
        // deviceToken field out of the body instead of sending null.
        String postJsonString = gson.toJson(registerModel);
        Logger.debug("Register post json" + postJsonString);

        AbstractApiModel registerApiPostModel = new AbstractApiModel();
        registerApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DEVICE_REGISTRATION_URL);
        registerApiPostModel.setPostJsonString(postJsonString);
        addHeader(context, registerApiPostModel);

        ApiCallAsyncTask registerApiCallAsyncTask = new ApiCallAsyncTask(context);
        registerApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        registerApiCallAsyncTask.setHttpMethod(1);
        registerApiCallAsyncTask.setApiModel(registerApiPostModel);
        registerApiCallAsyncTask.setProgressBarVisible(false);

        return registerApiCallAsyncTask;
    }

    /**
     * Loads admin-defined places from ADMIN_PLACE_URL with method code 0 and the dialog set
     * hidden. The category_wait message assigned afterwards stays on the task alongside the hidden
     * flag.
     */
    public static ApiCallAsyncTask getAdminPlacesAsyncTaskModel(Activity activity, ApiCallAsyncTaskDelegate menuAsyncTaskDelegate) {
        AbstractApiModel categoryApiModel = new AbstractApiModel();
        categoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADMIN_PLACE_URL);
        Logger.debug(categoryApiModel.getRequestUrl());
        ApiCallAsyncTask categoryApiCallAsyncTask = new ApiCallAsyncTask(activity);
        categoryApiCallAsyncTask.setApiCallAsyncTaskDelegate(menuAsyncTaskDelegate);
        categoryApiCallAsyncTask.setApiModel(categoryApiModel);
        categoryApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, categoryApiModel);
        categoryApiCallAsyncTask.setProgressBarVisible(false);
        categoryApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.category_wait));
        categoryApiCallAsyncTask.setProgressBarCancellable(false);
        return categoryApiCallAsyncTask;
    }

    /**
     * Picks one of four static-content endpoints by desCode, compared case-insensitively.
     * "privacy_policy" matches PRIVACY_POLICY_URL, "ABOUT_US" matches ABOUT_US_URL and
     * "Refund_Policy" matches REFUND_POLICY_URL. Any other value, a typo included, falls through
     * to TERMS_CONDITION_URL. A null desCode throws NullPointerException at the first comparison,
     * before any task exists.
     */
    public static ApiCallAsyncTask getAboutUsAsyncTaskModel(Activity activity, String desCode, ApiCallAsyncTaskDelegate aboutUsAsyncTaskDelegate) {
        AbstractApiModel aboutUsApiModel = new AbstractApiModel();
        if (desCode.equalsIgnoreCase("PRIVACY_POLICY")) {
            aboutUsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PRIVACY_POLICY_URL);
        } else if (desCode.equalsIgnoreCase("ABOUT_US")) {
            aboutUsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ABOUT_US_URL);
        } else if (desCode.equalsIgnoreCase("REFUND_POLICY")) {
            aboutUsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REFUND_POLICY_URL);
        } else {
            aboutUsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TERMS_CONDITION_URL);
        }
        Logger.debug(aboutUsApiModel.getRequestUrl());
        Logger.debug(aboutUsApiModel.getPostJsonString());
        ApiCallAsyncTask aboutUsApiCallAsyncTask = new ApiCallAsyncTask(activity);
        aboutUsApiCallAsyncTask.setApiCallAsyncTaskDelegate(aboutUsAsyncTaskDelegate);
        aboutUsApiCallAsyncTask.setApiModel(aboutUsApiModel);
        aboutUsApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, aboutUsApiModel);
        aboutUsApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading));
        aboutUsApiCallAsyncTask.setProgressBarCancellable(false);
        return aboutUsApiCallAsyncTask;
    }

    /**
     * Place suggestions go to the full MAP_PLACE_SUGGESSION_API URL, not the server base. The text
     * is encoded with the one-argument URLEncoder.encode, which uses the platform default charset
     * and writes spaces as '+'. So "Main St" reaches setParam as "Main+St". A null placeToSearch
     * throws from encode.
     */
    public static ApiCallAsyncTask getPlaceSearchAsyncTaskModel(Activity activity, String placeToSearch, ApiCallAsyncTaskDelegate searchPlaceApiCallBack) {
        AbstractApiModel placeSearchApiModel = new AbstractApiModel();
        placeSearchApiModel.setRequestUrl(AbstractApiModel.MAP_PLACE_SUGGESSION_API);
        placeSearchApiModel.setParam("input", URLEncoder.encode(placeToSearch));
        Logger.debug(placeSearchApiModel.getRequestUrl());
        ApiCallAsyncTask placeApiCallAsyncTask = new ApiCallAsyncTask(activity);
        placeApiCallAsyncTask.setApiCallAsyncTaskDelegate(searchPlaceApiCallBack);
        placeApiCallAsyncTask.setApiModel(placeSearchApiModel);
        placeApiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, placeSearchApiModel);
        placeApiCallAsyncTask.setProgressBarVisible(false);
        placeApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.category_wait));
        placeApiCallAsyncTask.setProgressBarCancellable(false);
        return placeApiCallAsyncTask;
    }

    /**
     * Geocodes a place id. placeId is appended to MAP_GEOCODE_PLACEID_API_URL without encoding, so
     * the constant has to end exactly where the id belongs. The key from getPlaceApiKey is
     * URL-encoded and passed as the key parameter. The dialog is visible with loading_wait and
     * cannot be cancelled.
     */
    public static ApiCallAsyncTask getGeoCodeFromMapApi(Activity activity, String placeId, ApiCallAsyncTaskDelegate geoCodePlaceIdApiTaskDelegate) {
        AbstractApiModel mapPlaceIdApiModel = new AbstractApiModel();
        mapPlaceIdApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_PLACEID_API_URL + placeId);
        mapPlaceIdApiModel.setParam("key", URLEncoder.encode(AbstractApiModel.getPlaceApiKey()));
        Logger.debug(mapPlaceIdApiModel.getRequestUrl());
        ApiCallAsyncTask mapPlaceIdApiTask = new ApiCallAsyncTask(activity);
        mapPlaceIdApiTask.setApiCallAsyncTaskDelegate(geoCodePlaceIdApiTaskDelegate);
        mapPlaceIdApiTask.setApiModel(mapPlaceIdApiModel);
        mapPlaceIdApiTask.setHttpMethod(0);
        addHeader(activity, mapPlaceIdApiModel);
        mapPlaceIdApiTask.setProgressBarVisible(true);
        mapPlaceIdApiTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        mapPlaceIdApiTask.setProgressBarCancellable(false);
        return mapPlaceIdApiTask;
    }

    /**
     * Reverse geocoding uses the full MAP_GEOCODE_API_URL rather than the server base, with method
     * code 0 and a visible loading_wait dialog. Both coordinates travel together as one latlng
     * parameter.
     */
    public static ApiCallAsyncTask getReverseGeoCodeFromMapApi(Activity activity, Double sourceLatitude, Double sourceLongitude, ApiCallAsyncTaskDelegate geoCodeApiTaskDelegate) {
        AbstractApiModel mapApiModel = new AbstractApiModel();
        mapApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_API_URL);
        // Joins the coordinates with a comma before encoding. 12.5 and 77.25 give "12.5,77.25",
        // which URLEncoder turns into "12.5%2C77.25". A null Double is concatenated as the text
        // "null" rather than rejected.
        String placeKey = sourceLatitude + "," + sourceLongitude;
        mapApiModel.setParam("latlng", URLEncoder.encode(placeKey));
        Logger.debug(mapApiModel.getRequestUrl());
        ApiCallAsyncTask mapApiTask = new ApiCallAsyncTask(activity);
        mapApiTask.setApiCallAsyncTaskDelegate(geoCodeApiTaskDelegate);
        mapApiTask.setApiModel(mapApiModel);
        mapApiTask.setHttpMethod(0);
        addHeader(activity, mapApiModel);
        mapApiTask.setProgressBarVisible(true);
        mapApiTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        mapApiTask.setProgressBarCancellable(false);
        return mapApiTask;
    }

    /**
     * Writes the on/off flag into the path: true gives PUSH_NOTIFICATION_URL + "true.json".
     * Because the parameter is a boxed Boolean, a null gives "null.json" instead of failing. No
     * body is attached, and it uses method code 1 with please_wait.
     */
    public static ApiCallAsyncTask pushNotificationApiTask(Boolean status, Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel pushNotificationApiModel = new AbstractApiModel();
        pushNotificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PUSH_NOTIFICATION_URL + status + ".json");
        Logger.debug(pushNotificationApiModel.getRequestUrl());
        addHeader(activity, pushNotificationApiModel);
        ApiCallAsyncTask pushNotificationApi = new ApiCallAsyncTask(activity);
        pushNotificationApi.setApiCallAsyncTaskDelegate(apiCallback);
        addHeader(activity, pushNotificationApiModel);
        pushNotificationApi.setApiModel(pushNotificationApiModel);
        pushNotificationApi.setHttpMethod(1);
        pushNotificationApi.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        pushNotificationApi.setProgressBarCancellable(false);
        return pushNotificationApi;
    }

    /**
     * The three fields go into an org.json JSONObject as email, phoneNoCode and roleId. Android's
     * JSONObject.put removes a key whose value is null, so a missing phoneNoCode is simply absent
     * from the body. The catch prints the trace and carries on, so the task is still built with
     * whatever was put before any failure.
     */
    public static ApiCallAsyncTask getForgotPasswordApiTask(String emailId, String phoneNoCode, String roleId, Activity activity, ApiCallAsyncTaskDelegate asyncTaskCallback) {
        AbstractApiModel forgotPasswordApiModel = new AbstractApiModel();
        JSONObject object = new JSONObject();
        try {
            object.put("email", emailId);
            object.put("phoneNoCode", phoneNoCode);
            object.put("roleId", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.toString gives the compact form, e.g.
        // {"email":"a@b","phoneNoCode":"44","roleId":"2"}, and that string becomes the body sent
        // with method code 1.
        forgotPasswordApiModel.setPostJsonString(object.toString());
        forgotPasswordApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FORGOT_PASSWORD_URL);
        Logger.debug(forgotPasswordApiModel.getRequestUrl());
        addHeader(activity, forgotPasswordApiModel);
        ApiCallAsyncTask forgotPasswordApiCallAsyncTask = new ApiCallAsyncTask(activity);
        forgotPasswordApiCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskCallback);
        addHeader(activity, forgotPasswordApiModel);
        forgotPasswordApiCallAsyncTask.setApiModel(forgotPasswordApiModel);
        forgotPasswordApiCallAsyncTask.setHttpMethod(1);
        forgotPasswordApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        forgotPasswordApiCallAsyncTask.setProgressBarCancellable(false);
        return forgotPasswordApiCallAsyncTask;
    }

    /**
     * Ride booking posts the BookACarModel with method code 1. isRideLater changes only the dialog
     * text, please_wait for a later ride and search_cab_wait otherwise. The URL and body are the
     * same in both cases, so anything that marks a booking as later has to be carried inside the
     * model itself.
     */
    public static ApiCallAsyncTask getBookACarApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate bookACarCallback, boolean isRideLater) {
        AbstractApiModel bookACarApiModel = new AbstractApiModel();
        bookACarApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        bookACarApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_URL);
        Logger.debug(bookACarApiModel.getRequestUrl());
        Logger.debug(bookACarApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(bookACarCallback);
        bookACarApiAsyncTask.setApiModel(bookACarApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, bookACarApiModel);
        if (isRideLater) {
            bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        } else {
            bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        }
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * Operator booking sends the same model type and method code as getBookACarApiTask, but to
     * BOOK_A_CAR_OPERATOR_URL. It uses search_cab_wait, since there is no ride-later switch.
     */
    public static ApiCallAsyncTask getBookACarOperatorApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate bookACarCallback) {
        AbstractApiModel bookACarApiModel = new AbstractApiModel();
        bookACarApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        bookACarApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_OPERATOR_URL);
        Logger.debug(bookACarApiModel.getRequestUrl());
        Logger.debug(bookACarApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(bookACarCallback);
        bookACarApiAsyncTask.setApiModel(bookACarApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, bookACarApiModel);
        bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * Sends the PromoCodeModel as JSON to PROMO_CODE_URL with method code 1 and please_wait. The
     * delegate is passed straight through as the task's callback, so the caller decides how an
     * accepted or rejected code is handled.
     */
    public static ApiCallAsyncTask getPromoCodeApiTask(PromoCodeModel promoCodeModel, Activity activity, ApiCallAsyncTaskDelegate bookACarCallback) {
        AbstractApiModel promoCodeApiModel = new AbstractApiModel();
        promoCodeApiModel.setPostJsonString(new Gson().toJson(promoCodeModel));
        promoCodeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PROMO_CODE_URL);
        Logger.debug(promoCodeApiModel.getRequestUrl());
        Logger.debug(promoCodeApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(bookACarCallback);
        bookACarApiAsyncTask.setApiModel(promoCodeApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, promoCodeApiModel);
        bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * The duty flag is a primitive boolean written into the path, so the URL can only end in
     * "true.json" or "false.json", e.g. DRIVER_DUTY_STATUS + "false.json". Method code 2 with no
     * body.
     */
    public static ApiCallAsyncTask getDriverDutyStatusAysncTask(Activity activity, boolean status, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel driverDutyStatusApiPostModel = new AbstractApiModel();
        driverDutyStatusApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_DUTY_STATUS + status + ".json");
        Logger.debug(driverDutyStatusApiPostModel.getRequestUrl());
        ApiCallAsyncTask driverDutyAsyncTask = new ApiCallAsyncTask(activity);
        driverDutyAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverDutyAsyncTask.setApiModel(driverDutyStatusApiPostModel);
        driverDutyAsyncTask.setHttpMethod(2);
        addHeader(activity, driverDutyStatusApiPostModel);
        driverDutyAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverDutyAsyncTask.setProgressBarCancellable(false);
        return driverDutyAsyncTask;
    }

    /**
     * Passenger cancellation writes tourId raw into the path, so "88" gives
     * CANCEL_TRIP_PASSENGER_URL + "88.json". It uses method code 2 with no body. Characters in
     * tourId are not encoded, so an id must already be path-safe.
     */
    public static ApiCallAsyncTask getCancelTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_PASSENGER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        // Reads the cancel_trip_wait text only when an activity was passed; with null, no progress
        // message is assigned to the task.
        if (activity != null) {
            cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        }
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    /**
     * Driver-side counterpart of getCancelTripPassengerApiTask using CANCEL_TRIP_DRIVER_URL and
     * method code 2. It reads the cancel_trip_wait resource without a null check, so it needs a
     * non-null activity.
     */
    public static ApiCallAsyncTask getCancelTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_DRIVER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        addHeader(activity, cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    /**
     * Notification list request: pageNo is fixed at 1 and afterTime is the caller's
     * lastCreatedTime, both passed through setParam, with method code 0. NOTIFICATION_HISTORY_URL
     * is shared with getDeleteNotificationMessageApiTask, which differs by method code 3 and an
     * apnsNotificationMessageId parameter. Changing that constant therefore affects both.
     */
    public static ApiCallAsyncTask getNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallBakck, long lastCreatedTime) {
        AbstractApiModel notificationApiModel = new AbstractApiModel();
        notificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        notificationApiModel.setParam("pageNo", 1);
        notificationApiModel.setParam("afterTime", lastCreatedTime);
        Logger.debug(notificationApiModel.getRequestUrl());
        ApiCallAsyncTask notificationApi = new ApiCallAsyncTask(activity);
        notificationApi.setApiCallAsyncTaskDelegate(apiCallBakck);
        notificationApi.setApiModel(notificationApiModel);
        notificationApi.setHttpMethod(0);
        addHeader(activity, notificationApiModel);
        notificationApi.setProgressBarVisible(true);
        notificationApi.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        notificationApi.setProgressBarCancellable(false);
        return notificationApi;
    }

    /**
     * Clears notifications with method code 0 and no body, showing a visible, non-cancellable
     * loading_wait dialog while the request runs.
     */
    public static ApiCallAsyncTask clearNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallBakck) {
        AbstractApiModel clearNotificationApiModel = new AbstractApiModel();
        clearNotificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CLEAR_NOTIFICATIONS_URL);
        Logger.debug(clearNotificationApiModel.getRequestUrl());
        ApiCallAsyncTask notificationApi = new ApiCallAsyncTask(activity);
        notificationApi.setApiCallAsyncTaskDelegate(apiCallBakck);
        notificationApi.setApiModel(clearNotificationApiModel);
        notificationApi.setHttpMethod(0);
        addHeader(activity, clearNotificationApiModel);
        notificationApi.setProgressBarVisible(true);
        notificationApi.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        notificationApi.setProgressBarCancellable(false);

        return notificationApi;
    }

    /**
     * Checks for a current job with method code 0 and no body, showing check_job_wait.
     * getShareRidesCurrentJobAsyncTask builds the same request for SHARE_RIDES_CURRENT_JOBS_URL
     * but hides the dialog.
     */
    public static ApiCallAsyncTask getCurrentJobAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel currentJobApiModel = new AbstractApiModel();
        currentJobApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CURRENT_JOBS_URL);
        Logger.debug(currentJobApiModel.getRequestUrl());
        addHeader(activity, currentJobApiModel);
        ApiCallAsyncTask currentJobApiAsyncTask = new ApiCallAsyncTask(activity);
        currentJobApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        currentJobApiAsyncTask.setApiModel(currentJobApiModel);
        currentJobApiAsyncTask.setHttpMethod(0);
        currentJobApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.check_job_wait));
        currentJobApiAsyncTask.setProgressBarCancellable(false);
        return currentJobApiAsyncTask;
    }

    /**
     * Direction requests carry no API key, while the distance-matrix requests below carry the
     * key; both go to the Google web-API base from the setting.
     */
    public static ApiCallAsyncTask getRouteAsyncTask(Double sourceLatitude, Double sourceLongitude, Double destinationLatitude, Double destinationLongitude, Activity activity, ApiCallAsyncTaskDelegate apiCallBack) {
        AbstractApiModel routeApiModel = new AbstractApiModel();
        // Coordinates use Double's default toString, so 12.9716 appears unchanged. Magnitudes
        // below 0.001 switch to scientific form, e.g. 0.0005 becomes "5.0E-4", and a null becomes
        // "null". Nothing in this URL is encoded.
        routeApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_BASE + "/api/directions/json?origin=" + sourceLatitude + "," + sourceLongitude + "&destination=" + destinationLatitude + "," + destinationLongitude + "&mode=driving&sensor=false");
        Logger.debug(routeApiModel.getRequestUrl());
        ApiCallAsyncTask routeApi = new ApiCallAsyncTask(activity);
        routeApi.setApiCallAsyncTaskDelegate(apiCallBack);
        routeApi.setApiModel(routeApiModel);
        routeApi.setHttpMethod(0);
        addHeader(activity, routeApiModel);
        // The route dialog is shown with calculate_wait, the same text getDistanceAsyncTask and
        // getEstimateFareApiTask use.
        routeApi.setProgressBarVisible(true);
        routeApi.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        routeApi.setProgressBarCancellable(false);
        return routeApi;
    }

    /**
     * Distance-matrix request built from the same coordinate pattern as getRouteAsyncTask, with
     * the same toString behaviour for small or null values. It uses the plural origins and
     * destinations keys and appends the place API key unencoded at the end. The dialog text is
     * calculate_wait, and visibility is not set here.
     */
    public static ApiCallAsyncTask getDistanceAsyncTask(Double sourceLatitude, Double sourceLongitude,
                                                        Double destinationLatitude, Double destinationLongitude, Activity activity, ApiCallAsyncTaskDelegate apiCallBack) {
        AbstractApiModel distanceApiModel = new AbstractApiModel();
        distanceApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_BASE + "/api/distancematrix/json?origins=" + sourceLatitude + "," + sourceLongitude + "&destinations=" + destinationLatitude +
                "," + destinationLongitude + "&mode=driving&key=" + AbstractApiModel.getPlaceApiKey());

        Logger.debug(distanceApiModel.getRequestUrl());
        ApiCallAsyncTask routeApi = new ApiCallAsyncTask(activity);
        routeApi.setApiCallAsyncTaskDelegate(apiCallBack);
        routeApi.setApiModel(distanceApiModel);
        routeApi.setHttpMethod(0);
        addHeader(activity, distanceApiModel);
        routeApi.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        routeApi.setProgressBarCancellable(false);
        return routeApi;
    }

    /**
     * Builds a URL identical to the one from getDistanceAsyncTask for the same arguments. The
     * differences are a hidden dialog and no message, so a change to the distance URL has to be
     * made in both factories.
     */
    public static ApiCallAsyncTask getAdminLocationDistanceAsyncTask(Double sourceLatitude, Double sourceLongitude,
                                                                     Double destinationLatitude, Double destinationLongitude,
                                                                     Activity activity, ApiCallAsyncTaskDelegate apiCallBack) {
        AbstractApiModel distanceApiModel = new AbstractApiModel();
        distanceApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_BASE + "/api/distancematrix/json?origins=" + sourceLatitude + "," + sourceLongitude + "&destinations=" + destinationLatitude + "," + destinationLongitude +
                "&mode=driving&key=" + AbstractApiModel.getPlaceApiKey());
        Logger.debug(distanceApiModel.getRequestUrl());
        ApiCallAsyncTask routeApi = new ApiCallAsyncTask(activity);
        routeApi.setApiCallAsyncTaskDelegate(apiCallBack);
        routeApi.setApiModel(distanceApiModel);
        routeApi.setHttpMethod(0);
        addHeader(activity, distanceApiModel);
        routeApi.setProgressBarVisible(false);
        routeApi.setProgressBarCancellable(false);
        return routeApi;
    }

    /**
     * Starts a trip with START_TOUR_URL + tourId + ".json", so tourId "55" ends in "55.json". It
     * uses method code 2, no body and a visible loading_wait dialog. The accept, cancel, waiting
     * and acknowledge factories follow the same shape with their own constants.
     */
    public static ApiCallAsyncTask getDriverStartTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.START_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Accepting uses ACCEPT_TOUR_URL with the same path form, method code and dialog as
     * getDriverStartTripApiAsyncTask. A tourId of "55" gives ACCEPT_TOUR_URL + "55.json".
     */
    public static ApiCallAsyncTask getDriverAcceptTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Driver cancellation through CANCEL_TOUR_URL, a different constant from
     * CANCEL_TRIP_DRIVER_URL used by getCancelTripDriverApiTask. Both use method code 2 with no
     * body, but this one shows loading_wait instead of cancel_trip_wait.
     */
    public static ApiCallAsyncTask getDriverCancelTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel cancelTripApiModel = new AbstractApiModel();
        cancelTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TOUR_URL + tourId + ".json");
        Logger.debug(cancelTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverCancelTripAcyncTask = new ApiCallAsyncTask(activity);
        driverCancelTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverCancelTripAcyncTask.setApiModel(cancelTripApiModel);
        driverCancelTripAcyncTask.setHttpMethod(2);
        addHeader(activity, cancelTripApiModel);
        driverCancelTripAcyncTask.setProgressBarVisible(true);
        driverCancelTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverCancelTripAcyncTask.setProgressBarCancellable(false);
        return driverCancelTripAcyncTask;
    }

    /*
    * Ends the trip, posting its fare details; falls back to the application context without an activity.
    * */
    public static ApiCallAsyncTask getTripEndApiCallAsyncTask(EndTripInputModel fareDetailModel, Activity activity,
                                                              ApiCallAsyncTaskDelegate farePaymentApiTaskDelegate) {
        // Posts the EndTripInputModel as JSON to END_TOUR_URL with method code 1 and a visible,
        // non-cancellable end_trip_wait dialog.
        AbstractApiModel farePaymentApiModel = new AbstractApiModel();
        farePaymentApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.END_TOUR_URL);
        Logger.debug(farePaymentApiModel.getRequestUrl());
        ApiCallAsyncTask farePaymentApiTask;
        // The activity null check appears twice and both must agree. Here it picks the context the
        // task is created with. Further down it picks the context used for headers and the
        // end_trip_wait text.
        if (activity == null) {
            farePaymentApiTask = new ApiCallAsyncTask(ApplicationController.getContext());
        } else {
            farePaymentApiTask = new ApiCallAsyncTask(activity);
        }
        Gson gson = new Gson();
        // The body is serialized once here and again for the log; only this first result is
        // attached to the model.
        farePaymentApiModel.setPostJsonString(gson.toJson(fareDetailModel));
        Logger.debug(new Gson().toJson(fareDetailModel));
        farePaymentApiTask.setApiCallAsyncTaskDelegate(farePaymentApiTaskDelegate);
        farePaymentApiTask.setApiModel(farePaymentApiModel);
        farePaymentApiTask.setHttpMethod(1);
        if (activity == null) {
            addHeader(ApplicationController.getContext(), farePaymentApiModel);
            farePaymentApiTask.setProgressBarVisible(true);
            farePaymentApiTask.setProgressBarMessage(ApplicationController.getContext().getResources().getString(R.string.end_trip_wait));
        } else {
            addHeader(activity, farePaymentApiModel);
            farePaymentApiTask.setProgressBarVisible(true);
            farePaymentApiTask.setProgressBarMessage(activity.getResources().getString(R.string.end_trip_wait));
        }
        farePaymentApiTask.setProgressBarCancellable(false);
        return farePaymentApiTask;
    }

    /**
     * Nearby-car search posts six fields with method code 1 and a hidden dialog: sLatitude,
     * sLongitude, dLatitude, dLongitude, carTypeId and rideShareNoOfPassenger. The coordinates are
     * boxed Doubles and are written as JSON numbers. carTypeId and the passenger count are
     * Strings, written as JSON strings, e.g. "2" rather than 2.
     */
    public static ApiCallAsyncTask getNearByCarsApiCallAsyncTask(Double sourceLatitude, Double sourceLongitude, Double destLatitude,
                                                                 Double destLongitude, Activity activity, ApiCallAsyncTaskDelegate carFaretaskCallback,
                                                                 String typeId, String noOfPassengers) {
        AbstractApiModel mapApiModel = new AbstractApiModel();
        mapApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NEARBY_CARS_URL);
        JSONObject object = new JSONObject();
        // org.json rejects NaN or infinite numbers with JSONException. The catch then leaves the
        // body holding only the keys put before the bad value, while a null Double or String
        // removes its key instead of failing.
        try {
            object.put("sLatitude", sourceLatitude);
            object.put("sLongitude", sourceLongitude);
            object.put("dLatitude", destLatitude);
            object.put("dLongitude", destLongitude);
            object.put("carTypeId", typeId);
            object.put("rideShareNoOfPassenger", noOfPassengers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapApiModel.setPostJsonString(object.toString());
        Logger.debug(mapApiModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(activity);
        locationApiTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        locationApiTask.setApiModel(mapApiModel);
        locationApiTask.setHttpMethod(1);
        addHeader(activity, mapApiModel);
        locationApiTask.setProgressBarVisible(false);
        locationApiTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        locationApiTask.setProgressBarCancellable(false);
        return locationApiTask;
    }

    /**
     * Takes a Context, so it can be built from code that has no activity, and hides the dialog.
     * The badge count is fetched with method code 0 and no body; the loading_wait message is still
     * looked up through that Context's resources.
     */
    public static ApiCallAsyncTask getBadgeCountApiCallAsyncTask(Context activity, ApiCallAsyncTaskDelegate carFaretaskCallback) {
        AbstractApiModel nearCarsApiPostModel = new AbstractApiModel();
        nearCarsApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BADGE_COUNT_URL);
        Logger.debug(nearCarsApiPostModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(activity);
        locationApiTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        locationApiTask.setApiModel(nearCarsApiPostModel);
        locationApiTask.setHttpMethod(0);
        addHeader(activity, nearCarsApiPostModel);
        locationApiTask.setProgressBarVisible(false);
        locationApiTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        locationApiTask.setProgressBarCancellable(false);
        return locationApiTask;
    }

    /**
     * Deletes one notification through the list endpoint. Method code 3 and the
     * apnsNotificationMessageId parameter set it apart from getNotificationApiTask, which uses the
     * same URL with code 0. The dialog shows deleting_wait.
     */
    public static ApiCallAsyncTask getDeleteNotificationMessageApiTask(String id, Activity activity, ApiCallAsyncTaskDelegate apiCallbackDelegate) {
        AbstractApiModel notificationApiModel = new AbstractApiModel();
        notificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        notificationApiModel.setParam("apnsNotificationMessageId", id);
        Logger.debug(notificationApiModel.getRequestUrl());
        ApiCallAsyncTask deleteNotificationApiTask = new ApiCallAsyncTask(activity);
        deleteNotificationApiTask.setApiCallAsyncTaskDelegate(apiCallbackDelegate);
        addHeader(activity, notificationApiModel);
        deleteNotificationApiTask.setApiModel(notificationApiModel);
        deleteNotificationApiTask.setHttpMethod(3);
        deleteNotificationApiTask.setProgressBarMessage(activity.getResources().getString(R.string.deleting_wait));
        deleteNotificationApiTask.setProgressBarCancellable(false);
        return deleteNotificationApiTask;
    }


    /**
     * The password-change body is a Gson JsonObject with oldPassword and newPassword, both written
     * as JSON strings. Its toString gives the compact form {"oldPassword":"a","newPassword":"b"}.
     * Posted with method code 1 and password_wait.
     */
    public static ApiCallAsyncTask getChangePasswordApiCallAsyncTask(String oldPassword, String newPassword, Activity activity, ApiCallAsyncTaskDelegate changePasswordApiCallback) {
        AbstractApiModel changePasswordApiPostModel = new AbstractApiModel();
        JsonObject passwordJsonObject = new JsonObject();
        passwordJsonObject.addProperty("oldPassword", oldPassword);
        passwordJsonObject.addProperty("newPassword", newPassword);
        changePasswordApiPostModel.setPostJsonString(passwordJsonObject.toString());
        changePasswordApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CHANGE_PASSWORD_URL);
        Logger.debug(changePasswordApiPostModel.getRequestUrl());
        ApiCallAsyncTask changePasswordApiCallAsyncTask = new ApiCallAsyncTask(activity);
        changePasswordApiCallAsyncTask.setApiCallAsyncTaskDelegate(changePasswordApiCallback);
        changePasswordApiCallAsyncTask.setApiModel(changePasswordApiPostModel);
        changePasswordApiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, changePasswordApiPostModel);
        changePasswordApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.password_wait));
        changePasswordApiCallAsyncTask.setProgressBarCancellable(false);
        return changePasswordApiCallAsyncTask;

    }

    /**
     * Resets the notification counter with method code 1, no body and a hidden dialog; please_wait
     * is assigned even though the dialog is set hidden.
     */
    public static ApiCallAsyncTask resetNotificationCountApiTask(Activity activity, ApiCallAsyncTaskDelegate asyncTaskCallback) {
        AbstractApiModel resetNotificationCountApiPostModel = new AbstractApiModel();
        resetNotificationCountApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.RESET_NOTIFICATION_COUNT_URL);
        Logger.debug(resetNotificationCountApiPostModel.getRequestUrl());
        addHeader(activity, resetNotificationCountApiPostModel);
        ApiCallAsyncTask resetNotificationCountApiCallAsyncTask = new ApiCallAsyncTask(activity);
        resetNotificationCountApiCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskCallback);
        addHeader(activity, resetNotificationCountApiPostModel);
        resetNotificationCountApiCallAsyncTask.setApiModel(resetNotificationCountApiPostModel);
        resetNotificationCountApiCallAsyncTask.setHttpMethod(1);
        resetNotificationCountApiCallAsyncTask.setProgressBarVisible(false);
        resetNotificationCountApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        resetNotificationCountApiCallAsyncTask.setProgressBarCancellable(false);
        return resetNotificationCountApiCallAsyncTask;
    }

    /**
     * Driver profile update mirrors getEditProfileApiTask but serializes a UserModel by its
     * declared class, so only that type's fields are written. It goes to UPDATE_DRIVER_DETAILS_URL
     * with method code 2 and save_wait.
     */
    public static ApiCallAsyncTask getDriverEditProfileApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel, UserModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_DRIVER_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json" + new Gson().toJson(userModel, UserModel.class));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        asyncTask.setApiModel(abstractApiModel);
        asyncTask.setHttpMethod(2);
        asyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        asyncTask.setProgressBarCancellable(false);
        return asyncTask;
    }

    /**
     * Marks a passenger trip as expired with method code 2 and no body. The dialog is hidden and
     * no message or cancellable flag is set, so this factory reads no string resources from the
     * activity.
     */
    public static ApiCallAsyncTask getExpireTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EXPIRE_TRIP_PASSENGER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        cancelTripApiAsyncCallAsyncTask.setProgressBarVisible(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    /**
     * Waiting notice for a trip, built as WAITING_TOUR_URL + tourId + ".json" with method code 2
     * and no body, like the other trip-state factories.
     */
    public static ApiCallAsyncTask getDriverWaitingTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel waitingTripApiModel = new AbstractApiModel();
        waitingTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.WAITING_TOUR_URL + tourId + ".json");
        Logger.debug(waitingTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverWaitingTripAcyncTask = new ApiCallAsyncTask(activity);
        driverWaitingTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverWaitingTripAcyncTask.setApiModel(waitingTripApiModel);
        driverWaitingTripAcyncTask.setHttpMethod(2);
        addHeader(activity, waitingTripApiModel);
        driverWaitingTripAcyncTask.setProgressBarVisible(true);
        driverWaitingTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverWaitingTripAcyncTask.setProgressBarCancellable(false);
        return driverWaitingTripAcyncTask;
    }

    /**
     * The driver rating body holds tripId, note and rate, all written as JSON strings because
     * addProperty receives Strings. A rating of "4" is sent as "4", not the number 4. Posted with
     * method code 1 to DRIVER_RATING_URL with submit_rating_wait.
     */
    public static ApiCallAsyncTask getRatingByDriverApiTask(String tripId, String note, String rating, Activity activity, ApiCallAsyncTaskDelegate ratingApiCallback) {
        AbstractApiModel driverRatingApiModel = new AbstractApiModel();
        JsonObject ratingJsonObject = new JsonObject();
        ratingJsonObject.addProperty("tripId", tripId);
        ratingJsonObject.addProperty("note", note);
        ratingJsonObject.addProperty("rate", rating);
        driverRatingApiModel.setPostJsonString(ratingJsonObject.toString());
        Logger.debug(ratingJsonObject.toString());
        driverRatingApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_RATING_URL);
        Logger.debug(driverRatingApiModel.getRequestUrl());
        ApiCallAsyncTask driverRatingApiAsyncTask = new ApiCallAsyncTask(activity);
        driverRatingApiAsyncTask.setApiCallAsyncTaskDelegate(ratingApiCallback);
        driverRatingApiAsyncTask.setApiModel(driverRatingApiModel);
        driverRatingApiAsyncTask.setHttpMethod(1);
        addHeader(activity, driverRatingApiModel);
        driverRatingApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        driverRatingApiAsyncTask.setProgressBarCancellable(false);
        return driverRatingApiAsyncTask;
    }

    /**
     * Same body and settings as getRatingByDriverApiTask; only PASSENGER_RATING_URL differs. If
     * the rating fields change, both factories must change together.
     */
    public static ApiCallAsyncTask getRatingByPassengerApiTask(String tripId, String note, String rating, Activity activity, ApiCallAsyncTaskDelegate ratingApiCallback) {
        AbstractApiModel passengerRatingApiModel = new AbstractApiModel();
        JsonObject ratingJsonObject = new JsonObject();
        ratingJsonObject.addProperty("tripId", tripId);
        ratingJsonObject.addProperty("note", note);
        ratingJsonObject.addProperty("rate", rating);
        passengerRatingApiModel.setPostJsonString(ratingJsonObject.toString());
        Logger.debug(ratingJsonObject.toString());
        passengerRatingApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_RATING_URL);
        Logger.debug(passengerRatingApiModel.getRequestUrl());
        ApiCallAsyncTask passengerRatingApiAsyncTask = new ApiCallAsyncTask(activity);
        passengerRatingApiAsyncTask.setApiCallAsyncTaskDelegate(ratingApiCallback);
        passengerRatingApiAsyncTask.setApiModel(passengerRatingApiModel);
        passengerRatingApiAsyncTask.setHttpMethod(1);
        addHeader(activity, passengerRatingApiModel);
        passengerRatingApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        passengerRatingApiAsyncTask.setProgressBarCancellable(false);
        return passengerRatingApiAsyncTask;
    }

    /**
     * Marks a driver as favourite with MARK_DRIVER_FAV_URL + driverId + ".json" and method code 1.
     * unmarkDriverFavApiTask builds the identical URL, so the method code alone tells the two
     * actions apart.
     */
    public static ApiCallAsyncTask markDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel markDriverFavApiModel = new AbstractApiModel();
        markDriverFavApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL + driverId + ".json");
        Logger.debug(markDriverFavApiModel.getRequestUrl());
        ApiCallAsyncTask markDriverFavApi = new ApiCallAsyncTask(activity);
        markDriverFavApi.setApiCallAsyncTaskDelegate(apiCallback);
        markDriverFavApi.setApiModel(markDriverFavApiModel);
        markDriverFavApi.setHttpMethod(1);
        addHeader(activity, markDriverFavApiModel);
        markDriverFavApi.setProgressBarCancellable(false);
        return markDriverFavApi;
    }

    /**
     * Unmark uses the same URL as markDriverFavApiTask, but with method code 3. For driverId "12",
     * both factories produce MARK_DRIVER_FAV_URL + "12.json".
     */
    public static ApiCallAsyncTask unmarkDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel unmarkDriverFavApiModel = new AbstractApiModel();
        unmarkDriverFavApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL + driverId + ".json");
        Logger.debug(unmarkDriverFavApiModel.getRequestUrl());
        ApiCallAsyncTask unmarkDriverFavApi = new ApiCallAsyncTask(activity);
        unmarkDriverFavApi.setApiCallAsyncTaskDelegate(apiCallback);
        unmarkDriverFavApi.setApiModel(unmarkDriverFavApiModel);
        unmarkDriverFavApi.setHttpMethod(3);
        addHeader(activity, unmarkDriverFavApiModel);
        unmarkDriverFavApi.setProgressBarCancellable(false);
        return unmarkDriverFavApi;
    }

    /**
     * Saves a favourite location by posting FavouriteLocationModel, serialized by its declared
     * class, with method code 1. updateLocationsApiTask sends an AddLocationModel to the same
     * MARK_LOCATION_FAV_URL with method code 2.
     */
    public static ApiCallAsyncTask markLocationFavApiTask(Activity activity, FavouriteLocationModel favouriteLocationModel, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel markLocationFavApiModel = new AbstractApiModel();
        markLocationFavApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_LOCATION_FAV_URL);
        markLocationFavApiModel.setPostJsonString(new Gson().toJson(favouriteLocationModel, FavouriteLocationModel.class));
        Logger.debug(markLocationFavApiModel.getRequestUrl());
        ApiCallAsyncTask markLocationFavApi = new ApiCallAsyncTask(activity);
        markLocationFavApi.setApiCallAsyncTaskDelegate(apiCallback);
        markLocationFavApi.setApiModel(markLocationFavApiModel);
        markLocationFavApi.setHttpMethod(1);
        addHeader(activity, markLocationFavApiModel);
        markLocationFavApi.setProgressBarCancellable(false);
        return markLocationFavApi;
    }

    /**
     * The path is fixed at FAV_DRIVER_LIST_URL + "0/10.json". Unlike the history factories, there
     * is no index argument to change those numbers.
     */
    public static ApiCallAsyncTask getFavDriverApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel favDriverApiModel = new AbstractApiModel();
        favDriverApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FAV_DRIVER_LIST_URL + "0/10.json");
        Logger.debug(favDriverApiModel.getRequestUrl());
        ApiCallAsyncTask favDriverApi = new ApiCallAsyncTask(activity);
        favDriverApi.setApiCallAsyncTaskDelegate(apiCallback);
        favDriverApi.setApiModel(favDriverApiModel);
        favDriverApi.setHttpMethod(0);
        addHeader(activity, favDriverApiModel);
        favDriverApi.setProgressBarCancellable(false);
        return favDriverApi;
    }

    /**
     * Reads the credit balance with method code 0, no body and a hidden, non-cancellable dialog;
     * no message is set.
     */
    public static ApiCallAsyncTask getCreditBalanceApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel creditBalanceApiModel = new AbstractApiModel();
        creditBalanceApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CREDIT_BALANCE_URL);
        Logger.debug(creditBalanceApiModel.getRequestUrl());
        ApiCallAsyncTask creditBalanceApi = new ApiCallAsyncTask(activity);
        creditBalanceApi.setApiCallAsyncTaskDelegate(apiCallback);
        creditBalanceApi.setApiModel(creditBalanceApiModel);
        creditBalanceApi.setHttpMethod(0);
        addHeader(activity, creditBalanceApiModel);
        creditBalanceApi.setProgressBarCancellable(false);
        creditBalanceApi.setProgressBarVisible(false);
        return creditBalanceApi;
    }

    /**
     * Previous destinations are fetched with method code 0 and the loading message.
     * getPreviousSourceApiTask is the same request for PREVIOUS_SOURCE_URL.
     */
    public static ApiCallAsyncTask getPreviousDestinationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel previousDestinationApiModel = new AbstractApiModel();
        previousDestinationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREVIOUS_DESTINATION_URL);
        Logger.debug(previousDestinationApiModel.getRequestUrl());
        ApiCallAsyncTask previousDestinationApi = new ApiCallAsyncTask(activity);
        previousDestinationApi.setApiCallAsyncTaskDelegate(apiCallback);
        previousDestinationApi.setApiModel(previousDestinationApiModel);
        previousDestinationApi.setHttpMethod(0);
        addHeader(activity, previousDestinationApiModel);
        previousDestinationApi.setProgressBarCancellable(false);
        previousDestinationApi.setProgressBarMessage(activity.getResources().getString(R.string.loading));
        return previousDestinationApi;
    }

    /**
     * Mirror of getPreviousDestinationApiTask for PREVIOUS_SOURCE_URL; dialog visibility is not
     * set in either.
     */
    public static ApiCallAsyncTask getPreviousSourceApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel previousSourceApiModel = new AbstractApiModel();
        previousSourceApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREVIOUS_SOURCE_URL);
        Logger.debug(previousSourceApiModel.getRequestUrl());
        ApiCallAsyncTask previousSourceApi = new ApiCallAsyncTask(activity);
        previousSourceApi.setApiCallAsyncTaskDelegate(apiCallback);
        previousSourceApi.setApiModel(previousSourceApiModel);
        previousSourceApi.setHttpMethod(0);
        addHeader(activity, previousSourceApiModel);
        previousSourceApi.setProgressBarCancellable(false);
        previousSourceApi.setProgressBarMessage(activity.getResources().getString(R.string.loading));
        return previousSourceApi;
    }

    /**
     * Place search against the full GOOGLE_PLACE_API_URL with method code 0 and a hidden dialog. A
     * space is put in front of the keyword before encoding, so "taxi" is sent as "+taxi", because
     * URLEncoder writes a space as '+'.
     */
    public static ApiCallAsyncTask getGooglePlaceApiTask(Activity activity, String searchKeyword, ApiCallAsyncTaskDelegate searchPlaceApiCallBack) {
        AbstractApiModel googlePlaceApiModel = new AbstractApiModel();
        googlePlaceApiModel.setRequestUrl(AbstractApiModel.GOOGLE_PLACE_API_URL);
        String searchInput = " " + searchKeyword;
        try {
            // The UTF-8 overload declares UnsupportedEncodingException, so the catch falls back to
            // the one-argument form with the platform charset. With UTF-8, "café" becomes
            // "+caf%C3%A9".
            googlePlaceApiModel.setParam("input", URLEncoder.encode(searchInput, "UTF-8"));
        } catch (Exception e) {
            googlePlaceApiModel.setParam("input", URLEncoder.encode(searchInput));
        }
        Logger.debug(googlePlaceApiModel.getRequestUrl());
        ApiCallAsyncTask googlePlaceApi = new ApiCallAsyncTask(activity);
        googlePlaceApi.setApiCallAsyncTaskDelegate(searchPlaceApiCallBack);
        googlePlaceApi.setApiModel(googlePlaceApiModel);
        googlePlaceApi.setHttpMethod(0);
        addHeader(activity, googlePlaceApiModel);
        googlePlaceApi.setProgressBarCancellable(false);
        googlePlaceApi.setProgressBarVisible(false);
        return googlePlaceApi;
    }

    /**
     * Sets a tip. The single tip property is a JSON string, e.g. "10" rather than 10, and the
     * JsonObject is serialized through Gson.toJson instead of toString. Method code 2 with
     * save_wait.
     */
    public static ApiCallAsyncTask getTipSetApiTask(String tipValue, Activity activity, ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel tipApiModel = new AbstractApiModel();
        JsonObject tipJsonObject = new JsonObject();
        tipJsonObject.addProperty("tip", tipValue);
        tipApiModel.setPostJsonString(new Gson().toJson(tipJsonObject));
        tipApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SET_TIP_URL);
        Logger.debug(tipApiModel.getRequestUrl());
        addHeader(activity, tipApiModel);
        ApiCallAsyncTask tipApiAsyncTask = new ApiCallAsyncTask(activity);
        tipApiAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        addHeader(activity, tipApiModel);
        tipApiAsyncTask.setApiModel(tipApiModel);
        tipApiAsyncTask.setHttpMethod(2);
        tipApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        tipApiAsyncTask.setProgressBarCancellable(false);
        return tipApiAsyncTask;
    }

    /**
     * Fetches a trip invoice from GET_TRIP_INVOICE_URL + tourId + ".json" with method code 0 and
     * fetching_wait; tourId "55" ends in "55.json".
     */
    public static ApiCallAsyncTask getTripInvoiceApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel tripInvoiceApiModel = new AbstractApiModel();
        tripInvoiceApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_TRIP_INVOICE_URL + tourId + ".json");
        Logger.debug(tripInvoiceApiModel.getRequestUrl());
        addHeader(activity, tripInvoiceApiModel);
        ApiCallAsyncTask tripInvoiceApiAsyncTask = new ApiCallAsyncTask(activity);
        tripInvoiceApiAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        addHeader(activity, tripInvoiceApiModel);
        tripInvoiceApiAsyncTask.setApiModel(tripInvoiceApiModel);
        tripInvoiceApiAsyncTask.setHttpMethod(0);
        tripInvoiceApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.fetching_wait));
        tripInvoiceApiAsyncTask.setProgressBarCancellable(false);
        return tripInvoiceApiAsyncTask;
    }

    /**
     * Loads user details from GET_USER_DETAILS_URL with method code 0. No message is set, and the
     * dialog is marked non-cancellable.
     */
    public static ApiCallAsyncTask getUserInfoAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel userInfoApiModel = new AbstractApiModel();
        userInfoApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_USER_DETAILS_URL);
        Logger.debug(userInfoApiModel.getRequestUrl());
        ApiCallAsyncTask userInfoApiAsyncTask = new ApiCallAsyncTask(activity);
        userInfoApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        userInfoApiAsyncTask.setApiModel(userInfoApiModel);
        userInfoApiAsyncTask.setHttpMethod(0);
        addHeader(activity, userInfoApiModel);
        userInfoApiAsyncTask.setProgressBarCancellable(false);
        return userInfoApiAsyncTask;
    }

    /**
     * States for a country: countryId 101 gives STATES_URL + "/101.json", with the slash added
     * here rather than by the constant. The progress text is a hard-coded English string, not a
     * resource, so it is not localized with the rest of the interface.
     */
    public static ApiCallAsyncTask getStatesApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate statesTaskCallback, int countryId) {
        AbstractApiModel statesApiModel = new AbstractApiModel();
        statesApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.STATES_URL + "/" + countryId + ".json");
        Logger.debug(statesApiModel.getRequestUrl());
        ApiCallAsyncTask statesApiTask = new ApiCallAsyncTask(activity);
        statesApiTask.setApiCallAsyncTaskDelegate(statesTaskCallback);
        statesApiTask.setApiModel(statesApiModel);
        statesApiTask.setHttpMethod(0);
        addHeader(activity, statesApiModel);
        statesApiTask.setProgressBarVisible(true);
        statesApiTask.setProgressBarMessage("Loading state list, please wait...");
        statesApiTask.setProgressBarCancellable(false);
        return statesApiTask;
    }

    /**
     * Fetches passenger cancellation charges from CANCELLAION_CHARGES_PASSENGER_URL with method
     * code 0, no body and please_wait.
     */
    public static ApiCallAsyncTask getCancellationChargesApiTask(Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancellationChargesApiModel = new AbstractApiModel();
        cancellationChargesApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCELLAION_CHARGES_PASSENGER_URL);
        Logger.debug(cancellationChargesApiModel.getRequestUrl());
        addHeader(activity, cancellationChargesApiModel);
        ApiCallAsyncTask cancellationChargesApiAsyncTask = new ApiCallAsyncTask(activity);
        cancellationChargesApiAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        cancellationChargesApiAsyncTask.setApiModel(cancellationChargesApiModel);
        cancellationChargesApiAsyncTask.setHttpMethod(0);
        cancellationChargesApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        cancellationChargesApiAsyncTask.setProgressBarCancellable(false);
        return cancellationChargesApiAsyncTask;
    }

    /**
     * Updates stored card details with method code 2 at UPDATE_CARD_URL. Adding a card goes to
     * ADD_CARD with method code 1, in addCardDetailsApiTask and addCardDetailsToServerApiTask,
     * which post the same CardDetailsModel type.
     */
    public static ApiCallAsyncTask getSaveCardDetailsApiTask(CardDetailsModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel saveCardApiModel = new AbstractApiModel();
        saveCardApiModel.setPostJsonString(new Gson().toJson(cardDetailsModel, CardDetailsModel.class));
        saveCardApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_CARD_URL);
        Logger.debug(saveCardApiModel.getRequestUrl());
        Logger.debug("post json" + new Gson().toJson(cardDetailsModel, CardDetailsModel.class));
        addHeader(activity, saveCardApiModel);
        ApiCallAsyncTask saveCardApiAsyncTask = new ApiCallAsyncTask(activity);
        saveCardApiAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        addHeader(activity, saveCardApiModel);
        saveCardApiAsyncTask.setApiModel(saveCardApiModel);
        saveCardApiAsyncTask.setHttpMethod(2);
        saveCardApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        saveCardApiAsyncTask.setProgressBarCancellable(false);
        return saveCardApiAsyncTask;
    }

    /**
     * Payment posts the MakePaymentModel, serialized by its declared class, with method code 1.
     * activity.getString returns the same text as the getResources().getString calls used
     * elsewhere.
     */
    public static ApiCallAsyncTask makePaymentApiTask(MakePaymentModel makePaymentModel, Activity activity, ApiCallAsyncTaskDelegate paymentApiCallback) {
        AbstractApiModel makePaymentApiModel = new AbstractApiModel();
        makePaymentApiModel.setPostJsonString(new Gson().toJson(makePaymentModel, MakePaymentModel.class));
        makePaymentApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MAKE_PAYMENT_URL);
        Logger.debug(makePaymentApiModel.getRequestUrl());
        Logger.debug("post json" + new Gson().toJson(makePaymentModel, MakePaymentModel.class));
        addHeader(activity, makePaymentApiModel);
        ApiCallAsyncTask makePaymentApiAsyncTask = new ApiCallAsyncTask(activity);
        makePaymentApiAsyncTask.setApiCallAsyncTaskDelegate(paymentApiCallback);
        addHeader(activity, makePaymentApiModel);
        makePaymentApiAsyncTask.setApiModel(makePaymentApiModel);
        makePaymentApiAsyncTask.setHttpMethod(1);
        makePaymentApiAsyncTask.setProgressBarMessage(activity.getString(R.string.processing_payment));
        makePaymentApiAsyncTask.setProgressBarCancellable(false);
        return makePaymentApiAsyncTask;
    }

    /**
     * Phone verification passes the entered code as the verificationCode parameter with method
     * code 2 and verifying_wait. The code is not checked for length or digits before the request
     * is built.
     */
    public static ApiCallAsyncTask getNumberVerificationAsyncTask(Activity activity, String code, ApiCallAsyncTaskDelegate verificationApiCallback) {
        AbstractApiModel numberVerificationApiModel = new AbstractApiModel();
        numberVerificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NUMBER_VERIFICATION_URL);
        numberVerificationApiModel.setParam("verificationCode", code);
        Logger.debug(numberVerificationApiModel.getRequestUrl());
        addHeader(activity, numberVerificationApiModel);
        ApiCallAsyncTask numberVerificationApiAsyncTask = new ApiCallAsyncTask(activity);
        numberVerificationApiAsyncTask.setApiCallAsyncTaskDelegate(verificationApiCallback);
        addHeader(activity, numberVerificationApiModel);
        numberVerificationApiAsyncTask.setApiModel(numberVerificationApiModel);
        numberVerificationApiAsyncTask.setHttpMethod(2);
        numberVerificationApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.verifying_wait));
        numberVerificationApiAsyncTask.setProgressBarCancellable(false);
        return numberVerificationApiAsyncTask;
    }

    /**
     * Resend of the verification code: method code 1, no body, and a visible, non-cancellable
     * loading_wait dialog.
     */
    public static ApiCallAsyncTask getResendApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate resendApiCallback) {
        AbstractApiModel resendCodeApiModel = new AbstractApiModel();
        resendCodeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.RESEND_VERIFICATION_CODE_URL);
        Logger.debug(resendCodeApiModel.getRequestUrl());
        ApiCallAsyncTask resendCodeApiAsyncTask = new ApiCallAsyncTask(activity);
        resendCodeApiAsyncTask.setApiCallAsyncTaskDelegate(resendApiCallback);
        resendCodeApiAsyncTask.setApiModel(resendCodeApiModel);
        resendCodeApiAsyncTask.setHttpMethod(1);
        addHeader(activity, resendCodeApiModel);
        resendCodeApiAsyncTask.setProgressBarVisible(true);
        resendCodeApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        resendCodeApiAsyncTask.setProgressBarCancellable(false);
        return resendCodeApiAsyncTask;
    }

    /**
     * The number and country code are concatenated raw onto UPDATE_PHONE_NUMBER, so the constant
     * has to end with the query key for the number. "5551234" and "44" give UPDATE_PHONE_NUMBER +
     * "5551234&phoneNoCode=44". Nothing is URL-encoded, and it uses method code 2 with a visible
     * update_wait dialog.
     */
    public static ApiCallAsyncTask getUpdatePhoneNumberAsyncTask(Activity activity, ApiCallAsyncTaskDelegate updatePhoneApiCallback, String number, String countryCode) {
        AbstractApiModel updatePhoneNumberApiModel = new AbstractApiModel();
        updatePhoneNumberApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_PHONE_NUMBER + number + "&phoneNoCode=" + countryCode);
        Logger.debug(updatePhoneNumberApiModel.getRequestUrl());
        ApiCallAsyncTask updatePhoneNumberApiAsyncTask = new ApiCallAsyncTask(activity);
        updatePhoneNumberApiAsyncTask.setApiCallAsyncTaskDelegate(updatePhoneApiCallback);
        updatePhoneNumberApiAsyncTask.setApiModel(updatePhoneNumberApiModel);
        updatePhoneNumberApiAsyncTask.setHttpMethod(2);
        addHeader(activity, updatePhoneNumberApiModel);
        updatePhoneNumberApiAsyncTask.setProgressBarVisible(true);
        updatePhoneNumberApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.update_wait));
        updatePhoneNumberApiAsyncTask.setProgressBarCancellable(false);
        return updatePhoneNumberApiAsyncTask;
    }

    /**
     * Driver registration posts the DriverSignUpModel with method code 1 and register_wait; Gson
     * leaves null fields out of the body.
     */
    public static ApiCallAsyncTask getDriverSignUpApiTask(DriverSignUpModel driverSignUpModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel driverSignUpApiModel = new AbstractApiModel();
        driverSignUpApiModel.setPostJsonString(new Gson().toJson(driverSignUpModel));
        driverSignUpApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_SIGNUP_URL);
        Logger.debug(driverSignUpApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(driverSignUpModel));
        ApiCallAsyncTask driverSignUpAsyncTask = new ApiCallAsyncTask(activity);
        driverSignUpAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, driverSignUpApiModel);
        driverSignUpAsyncTask.setApiModel(driverSignUpApiModel);
        driverSignUpAsyncTask.setHttpMethod(1);
        driverSignUpAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.register_wait));
        driverSignUpAsyncTask.setProgressBarCancellable(false);
        return driverSignUpAsyncTask;
    }

    /**
     * Reads the driver's current location from DRIVER_CURRENT_LOCATION with method code 0 and a
     * hidden dialog; no message or cancellable flag is set.
     */
    public static ApiCallAsyncTask getDriverLocationApi(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel driverLocationApiModel = new AbstractApiModel();
        driverLocationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CURRENT_LOCATION);
        Logger.debug(driverLocationApiModel.getRequestUrl());
        addHeader(activity, driverLocationApiModel);
        ApiCallAsyncTask driverLocationApiAsyncTask = new ApiCallAsyncTask(activity);
        driverLocationApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, driverLocationApiModel);
        driverLocationApiAsyncTask.setApiModel(driverLocationApiModel);
        driverLocationApiAsyncTask.setHttpMethod(0);
        driverLocationApiAsyncTask.setProgressBarVisible(false);
        return driverLocationApiAsyncTask;
    }

    /**
     * Reports the passenger as unavailable for tourId, with method code 2 and the cancel_trip_wait
     * text. getShareRidesPassengerUnavailableApiTask does the same for
     * SHARE_RIDES_PASSENGER_UNAVAILABLE_URL.
     */
    public static ApiCallAsyncTask getpassengerUnavailableApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel passengerUnavailableApiModel = new AbstractApiModel();
        passengerUnavailableApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_UNAVAILABLE_URL + tourId + ".json");
        Logger.debug(passengerUnavailableApiModel.getRequestUrl());
        addHeader(activity, passengerUnavailableApiModel);
        ApiCallAsyncTask passengerUnavailableApiAsyncTask = new ApiCallAsyncTask(activity);
        passengerUnavailableApiAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        addHeader(activity, passengerUnavailableApiModel);
        passengerUnavailableApiAsyncTask.setApiModel(passengerUnavailableApiModel);
        passengerUnavailableApiAsyncTask.setHttpMethod(2);
        passengerUnavailableApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        passengerUnavailableApiAsyncTask.setProgressBarCancellable(false);
        return passengerUnavailableApiAsyncTask;
    }

    /**
     * Attaches three headers in a fixed order: the stored session key under X_API_KEY, a language
     * code under X_LANGUAGE_CODE, and APPLICATION_JSON under CONTENT_TYPE. It takes a Context, so
     * Activity-based, Context-based and application-context callers all use it. The key comes from
     * a new AppPreferenceManager on each call, so it reflects storage at build time, not run time.
     */
    private static void addHeader(Context activity, AbstractApiModel postModel) {
        AppPreferenceManager preferenceManager = new AppPreferenceManager(activity);
        HeaderData apiKeyHeader = new HeaderData();
        apiKeyHeader.setHeaderKey(AbstractApiModel.X_API_KEY);
        apiKeyHeader.setHeaderValue(preferenceManager.getSessionKey());

        HeaderData languageHeader = new HeaderData();
        languageHeader.setHeaderKey(AbstractApiModel.X_LANGUAGE_CODE);

        // only supported languages are sent, anything else falls back to English
        if ("en,".contains(Locale.getDefault().getLanguage() + ",")) {
            languageHeader.setHeaderValue(Locale.getDefault().getLanguage());
        } else {
            // For example, "en" becomes "en," and is found, so "en" is sent; "fr" becomes "fr,"
            // and is not found, so "en" is sent. The appended comma keeps a prefix such as "e"
            // from matching, since "e," is not in "en,". A new language is added with its own
            // comma, e.g. "en,fr,".
            languageHeader.setHeaderValue("en");
        }

        HeaderData contentTypeHeader = new HeaderData();
        contentTypeHeader.setHeaderKey(AbstractApiModel.CONTENT_TYPE);
        contentTypeHeader.setHeaderValue(AbstractApiModel.APPLICATION_JSON);

        // A new list is built on each call and handed to the model, holding the three headers in
        // the order added.
        ArrayList<HeaderData> headerList = new ArrayList<>();
        headerList.add(apiKeyHeader);
        headerList.add(languageHeader);
        headerList.add(contentTypeHeader);
        postModel.setHeader(headerList);
    }

    /**
     * Cities for a parent id: pathValue 12 gives CITIES_URL + "/12.json". It uses method code 0
     * and a visible, non-cancellable loading_wait dialog.
     */
    public static ApiCallAsyncTask getCitiesApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate carFaretaskCallback, int pathValue) {
        AbstractApiModel citiesApiModel = new AbstractApiModel();
        citiesApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CITIES_URL + "/" + pathValue + ".json");
        Logger.debug(citiesApiModel.getRequestUrl());
        ApiCallAsyncTask citiesApiTask = new ApiCallAsyncTask(activity);
        citiesApiTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        citiesApiTask.setApiModel(citiesApiModel);
        citiesApiTask.setHttpMethod(0);
        addHeader(activity, citiesApiModel);
        citiesApiTask.setProgressBarVisible(true);
        citiesApiTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        citiesApiTask.setProgressBarCancellable(false);
        return citiesApiTask;
    }

    /**
     * Asks for the passenger booking status with method code 0 and no body. Taking a Context and
     * hiding the dialog lets it be built where no activity is at hand.
     */
    public static ApiCallAsyncTask getRequestStatusApiCallAsyncTask(Context activity, ApiCallAsyncTaskDelegate asyncTaskCallBack) {
        AbstractApiModel requestStatusApiPostModel = new AbstractApiModel();
        requestStatusApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_BOOKING_STATUS_URL);
        Logger.debug(requestStatusApiPostModel.getRequestUrl());
        ApiCallAsyncTask requestStatusCallAsyncTask = new ApiCallAsyncTask(activity);
        requestStatusCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskCallBack);
        requestStatusCallAsyncTask.setApiModel(requestStatusApiPostModel);
        requestStatusCallAsyncTask.setHttpMethod(0);
        addHeader(activity, requestStatusApiPostModel);
        requestStatusCallAsyncTask.setProgressBarVisible(false);
        requestStatusCallAsyncTask.setProgressBarCancellable(false);
        return requestStatusCallAsyncTask;
    }

    /**
     * Posts a MoovMoneyModel to MOOV_MONEY_REQUEST_URL with method code 1 and please_wait.
     * MoovPaymentConfirmTask later sends a TransactionHistoryModel to MOOV_MONEY_CONFIRM_URL.
     */
    public static ApiCallAsyncTask moovMoneyPaymentApiTask(MoovMoneyModel moovMoneyModel, Activity activity, ApiCallAsyncTaskDelegate resetPasswordApiCallback) {
        AbstractApiModel moovMoneyAuthorizeApiModel = new AbstractApiModel();
        moovMoneyAuthorizeApiModel.setPostJsonString(new Gson().toJson(moovMoneyModel));
        moovMoneyAuthorizeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOOV_MONEY_REQUEST_URL);
        Logger.debug(moovMoneyAuthorizeApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(moovMoneyModel));
        ApiCallAsyncTask returnPasswordApiCallAsyncTask = new ApiCallAsyncTask(activity);
        returnPasswordApiCallAsyncTask.setApiCallAsyncTaskDelegate(resetPasswordApiCallback);
        addHeader(activity, moovMoneyAuthorizeApiModel);
        returnPasswordApiCallAsyncTask.setApiModel(moovMoneyAuthorizeApiModel);
        returnPasswordApiCallAsyncTask.setHttpMethod(1);
        returnPasswordApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        returnPasswordApiCallAsyncTask.setProgressBarCancellable(false);
        return returnPasswordApiCallAsyncTask;
    }

    /**
     * Transaction history page: pageNo 3 gives TRASACTION_HISTORY_URL + "3/10.json". It uses
     * method code 0 with loading_wait.
     */
    public static ApiCallAsyncTask transactionHistoryApiTask(Activity activity, ApiCallAsyncTaskDelegate halfPaymentApiCall, int pageNo) {
        AbstractApiModel transactionApimodel = new AbstractApiModel();
        transactionApimodel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TRASACTION_HISTORY_URL + pageNo + "/10.json");
        Logger.debug(transactionApimodel.getRequestUrl());
        ApiCallAsyncTask transactionApi = new ApiCallAsyncTask(activity);
        transactionApi.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        addHeader(activity, transactionApimodel);
        transactionApi.setApiModel(transactionApimodel);
        transactionApi.setHttpMethod(0);
        transactionApi.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        transactionApi.setProgressBarCancellable(false);
        return transactionApi;
    }

    /**
     * Posts a TransactionHistoryModel as JSON to MOOV_MONEY_CONFIRM_URL with method code 1 and the
     * wait message; Gson leaves its null fields out.
     */
    public static ApiCallAsyncTask MoovPaymentConfirmTask(Activity activity, TransactionHistoryModel transactionModel, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel transationApiModel = new AbstractApiModel();
        transationApiModel.setPostJsonString(new Gson().toJson(transactionModel));
        transationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOOV_MONEY_CONFIRM_URL);
        Logger.debug(transationApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(transactionModel));
        ApiCallAsyncTask transactionApiTask = new ApiCallAsyncTask(activity);
        transactionApiTask.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        addHeader(activity, transationApiModel);
        transactionApiTask.setApiModel(transationApiModel);
        transactionApiTask.setHttpMethod(1);
        transactionApiTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        transactionApiTask.setProgressBarCancellable(false);
        return transactionApiTask;
    }

    /**
     * Requests a client token from GENERATE_CLIENT_TOKEN with method code 0, no body and a
     * non-cancellable authorize_wait dialog.
     */
    public static ApiCallAsyncTask generateClientTokenApiTask(Activity activity, ApiCallAsyncTaskDelegate asyncTaskCallback) {
        AbstractApiModel generateClientTokenApiModel = new AbstractApiModel();
        generateClientTokenApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GENERATE_CLIENT_TOKEN);
        Logger.debug(generateClientTokenApiModel.getRequestUrl());
        ApiCallAsyncTask generateClientTokenApiAsyncTask = new ApiCallAsyncTask(activity);
        generateClientTokenApiAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskCallback);
        generateClientTokenApiAsyncTask.setApiModel(generateClientTokenApiModel);
        generateClientTokenApiAsyncTask.setHttpMethod(0);
        generateClientTokenApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        generateClientTokenApiAsyncTask.setProgressBarCancellable(false);
        return generateClientTokenApiAsyncTask;
    }

    /**
     * Adds a card from three strings. Number, type and nonce token are copied into an
     * AddCardRequestModel and posted to ADD_CARD with method code 1. The progress text is the
     * literal "Please wait", so it does not come from the string resources.
     */
    public static ApiCallAsyncTask addCardApiTask(String cardNumber, String cardType, String nonce, Activity activity, ApiCallAsyncTaskDelegate addCardApiCallback) {
        AbstractApiModel addCardApiModel = new AbstractApiModel();
        AppPreferenceManager pref = new AppPreferenceManager(activity);
        AddCardRequestModel addCardRequestModel = new AddCardRequestModel();
        addCardRequestModel.setCardNumber(cardNumber);
        addCardRequestModel.setCardType(cardType);
        addCardRequestModel.setNonceToken(nonce);
        addCardApiModel.setPostJsonString(new Gson().toJson(addCardRequestModel));
        addCardApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(addCardApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(addCardRequestModel));
        if (pref.getSessionKey().equalsIgnoreCase("")) {
            addHeader(activity, addCardApiModel);
        } else {
            addHeader(activity, addCardApiModel);
        }
        ApiCallAsyncTask ridePigeonCardApiAsyncTask = new ApiCallAsyncTask(activity);
        ridePigeonCardApiAsyncTask.setApiCallAsyncTaskDelegate(addCardApiCallback);
        ridePigeonCardApiAsyncTask.setApiModel(addCardApiModel);
        ridePigeonCardApiAsyncTask.setHttpMethod(1);
        ridePigeonCardApiAsyncTask.setProgressBarMessage("Please wait");
        ridePigeonCardApiAsyncTask.setProgressBarCancellable(false);
        return ridePigeonCardApiAsyncTask;
    }

    /**
     * Posts a CardDetailsModel to the same ADD_CARD endpoint with method code 1 and
     * authorize_wait. addCardDetailsToServerApiTask is the same request shown with save_wait.
     */
    public static ApiCallAsyncTask addCardDetailsApiTask(CardDetailsModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate addCardApiCallback) {
        AbstractApiModel addCardApiModel = new AbstractApiModel();
        AppPreferenceManager pref = new AppPreferenceManager(activity);
        addCardApiModel.setPostJsonString(new Gson().toJson(cardDetailsModel));
        addCardApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(addCardApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(cardDetailsModel).toString());
        if (pref.getSessionKey().equalsIgnoreCase("")) {
            addHeader(activity, addCardApiModel);
        } else {
            addHeader(activity, addCardApiModel);
        }
        ApiCallAsyncTask ridePigeonCardApiAsyncTask = new ApiCallAsyncTask(activity);
        ridePigeonCardApiAsyncTask.setApiCallAsyncTaskDelegate(addCardApiCallback);
        ridePigeonCardApiAsyncTask.setApiModel(addCardApiModel);
        ridePigeonCardApiAsyncTask.setHttpMethod(1);
        ridePigeonCardApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        ridePigeonCardApiAsyncTask.setProgressBarCancellable(false);
        return ridePigeonCardApiAsyncTask;
    }

    /**
     * Loads emergency contact details from EMERGENCY_DETAILS_URL with method code 0 and a visible,
     * non-cancellable please_wait dialog.
     */
    public static ApiCallAsyncTask getEmergencyCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel emergencyApiPostModel = new AbstractApiModel();
        emergencyApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EMERGENCY_DETAILS_URL);
        Logger.debug(emergencyApiPostModel.getRequestUrl());
        ApiCallAsyncTask emergencyApiAsyncTaskCall = new ApiCallAsyncTask(activity);
        emergencyApiAsyncTaskCall.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        emergencyApiAsyncTaskCall.setApiModel(emergencyApiPostModel);
        emergencyApiAsyncTaskCall.setHttpMethod(0);
        addHeader(activity, emergencyApiPostModel);
        emergencyApiAsyncTaskCall.setProgressBarVisible(true);
        emergencyApiAsyncTaskCall.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        emergencyApiAsyncTaskCall.setProgressBarCancellable(false);
        return emergencyApiAsyncTaskCall;
    }

    /**
     * Deletes one emergency contact: contactNumberId "9" gives DELETE_EMERGENCY_CONTACT_URL +
     * "/9.json". It uses method code 3 with no body.
     */
    public static ApiCallAsyncTask deleteEmergencyContactApiTask(Activity activity, String contactNumberId, ApiCallAsyncTaskDelegate changePasswordApiCallback) {
        AbstractApiModel deleteEmergencyContactApiPostModel = new AbstractApiModel();
        deleteEmergencyContactApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DELETE_EMERGENCY_CONTACT_URL
                + "/" + contactNumberId + ".json");
        Logger.debug(deleteEmergencyContactApiPostModel.getRequestUrl());
        addHeader(activity, deleteEmergencyContactApiPostModel);
        ApiCallAsyncTask deleteEmergencyContactApiCallAsyncTask = new ApiCallAsyncTask(activity);
        deleteEmergencyContactApiCallAsyncTask.setApiCallAsyncTaskDelegate(changePasswordApiCallback);
        addHeader(activity, deleteEmergencyContactApiPostModel);
        deleteEmergencyContactApiCallAsyncTask.setApiModel(deleteEmergencyContactApiPostModel);
        deleteEmergencyContactApiCallAsyncTask.setHttpMethod(3);
        deleteEmergencyContactApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        deleteEmergencyContactApiCallAsyncTask.setProgressBarCancellable(false);
        return deleteEmergencyContactApiCallAsyncTask;
    }

    /**
     * Puts the contact id into a query string on SEND_SMS_URL, so id "9" gives SEND_SMS_URL +
     * "?emergencyNumberPersonalId=9". The id is not encoded, and it uses method code 1 with
     * sending_sms_wait.
     */
    public static ApiCallAsyncTask sendSMSApiTask(Activity activity, String id, ApiCallAsyncTaskDelegate changePasswordApiCallback) {
        AbstractApiModel SendSMSApiModel = new AbstractApiModel();
        SendSMSApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SEND_SMS_URL + "?emergencyNumberPersonalId=" + id);
        Logger.debug(SendSMSApiModel.getRequestUrl());
        addHeader(activity, SendSMSApiModel);
        ApiCallAsyncTask deleteEmergencyContactApiCallAsyncTask = new ApiCallAsyncTask(activity);
        deleteEmergencyContactApiCallAsyncTask.setApiCallAsyncTaskDelegate(changePasswordApiCallback);
        addHeader(activity, SendSMSApiModel);
        deleteEmergencyContactApiCallAsyncTask.setApiModel(SendSMSApiModel);
        deleteEmergencyContactApiCallAsyncTask.setHttpMethod(1);
        deleteEmergencyContactApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.sending_sms_wait));
        deleteEmergencyContactApiCallAsyncTask.setProgressBarCancellable(false);
        return deleteEmergencyContactApiCallAsyncTask;
    }

    /**
     * Wraps the contact maps under one key. Gson turns the list into a JSON array, and org.json
     * reparses it under "contactNumberList". One map {"k":"v"} yields
     * {"contactNumberList":[{"k":"v"}]}, and an empty list yields {"contactNumberList":[]}. Posted
     * with method code 1 and please_wait.
     */
    public static ApiCallAsyncTask addEmergencyContactApiTask(Activity activity, List<HashMap<String, Object>> addContactList, ApiCallAsyncTaskDelegate addtaskDelegate) {
        Gson gson = new Gson();

        AbstractApiModel addEmergencyContactApiPostModel = new AbstractApiModel();
        JSONObject postObj = new JSONObject();
        try {
            // A null list serializes to "null", which JSONArray cannot parse; the JSONException is
            // caught and the body goes out as {}.
            JSONArray objArray = new JSONArray(gson.toJson(addContactList).toString());
            postObj.put("contactNumberList",objArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        addEmergencyContactApiPostModel.setPostJsonString(postObj.toString());
        addEmergencyContactApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_EMERGENCY_CONTACT_URL);
        Logger.debug(addEmergencyContactApiPostModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + gson.toJson(addContactList)+ "\nobj to string: " +postObj.toString());

        addHeader(activity, addEmergencyContactApiPostModel);
        ApiCallAsyncTask addEmergencyContactApiCallAsyncTask = new ApiCallAsyncTask(activity);
        addEmergencyContactApiCallAsyncTask.setApiCallAsyncTaskDelegate(addtaskDelegate);
        addHeader(activity, addEmergencyContactApiPostModel);
        addEmergencyContactApiCallAsyncTask.setApiModel(addEmergencyContactApiPostModel);
        addEmergencyContactApiCallAsyncTask.setHttpMethod(1);
        addEmergencyContactApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        addEmergencyContactApiCallAsyncTask.setProgressBarCancellable(false);
        return addEmergencyContactApiCallAsyncTask;
    }

    /**
     * Driver accepts a ride-later booking: ACCEPT_RIDE_LATER_DRIVER_URL + tourId + ".json", with
     * method code 2 and please_wait.
     */
    public static ApiCallAsyncTask getAcceptRidelaterApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_RIDE_LATER_DRIVER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    /**
     * Driver cancels a ride-later booking via CANCEL_RIDE_LATER_DRIVER_URL with method code 2 and
     * cancel_trip_wait. This one needs a non-null activity for the message lookup.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_DRIVER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        addHeader(activity, cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    /**
     * Advance bookings page like the history lists: startIndex 10 gives
     * ADVANCE_BOOKING_HISTORY_URL + "10/10.json". It uses method code 0 and book_history_wait.
     */
    public static ApiCallAsyncTask getAdvanceBookingApiTask(Activity activity, int startIndex, ApiCallAsyncTaskDelegate bookHistoryApi) {
        AbstractApiModel passengerHistoryApi = new AbstractApiModel();
        passengerHistoryApi.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADVANCE_BOOKING_HISTORY_URL + startIndex + "/10.json");
        Logger.debug(passengerHistoryApi.getRequestUrl());
        ApiCallAsyncTask passengerHistoryApiCallAsycTask = new ApiCallAsyncTask(activity);
        passengerHistoryApiCallAsycTask.setApiCallAsyncTaskDelegate(bookHistoryApi);
        passengerHistoryApiCallAsycTask.setApiModel(passengerHistoryApi);
        passengerHistoryApiCallAsycTask.setHttpMethod(0);
        addHeader(activity, passengerHistoryApi);
        passengerHistoryApiCallAsycTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        passengerHistoryApiCallAsycTask.setProgressBarCancellable(false);
        return passengerHistoryApiCallAsycTask;
    }

    /**
     * Posts a BookACarModel to BOOK_CAR_LATER_URL with method code 1 and search_cab_wait.
     * getBookACarApiTask with isRideLater true still posts to BOOK_A_CAR_URL.
     */
    public static ApiCallAsyncTask getBookACarLaterApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate bookACarCallback) {
        AbstractApiModel bookACarApiModel = new AbstractApiModel();
        bookACarApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        bookACarApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_CAR_LATER_URL);
        Logger.debug(bookACarApiModel.getRequestUrl());
        Logger.debug(bookACarApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(bookACarCallback);
        bookACarApiAsyncTask.setApiModel(bookACarApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, bookACarApiModel);
        bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * Posts a PreBookingModel to PREBOOKING_API_URL with method code 1. No message is set.
     * callPrebookingApiTask reads PRE_BOOKING_URL with method code 0 instead.
     */
    public static ApiCallAsyncTask getPreBookingApiTask(Activity activity, PreBookingModel preBookingModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel preBookCarApiModel = new AbstractApiModel();
        preBookCarApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREBOOKING_API_URL);
        preBookCarApiModel.setPostJsonString(new Gson().toJson(preBookingModel));
        Logger.debug(preBookCarApiModel.getRequestUrl());
        ApiCallAsyncTask preBookCarAsyncTask = new ApiCallAsyncTask(activity);
        preBookCarAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        preBookCarAsyncTask.setApiModel(preBookCarApiModel);
        preBookCarAsyncTask.setHttpMethod(1);
        addHeader(activity, preBookCarApiModel);
        preBookCarAsyncTask.setProgressBarCancellable(false);
        return preBookCarAsyncTask;
    }

    /**
     * Requests MIN_MAX_TIME_URL + id + ".json" with method code 0. No message is set, so only
     * cancellability is configured for the dialog.
     */
    public static ApiCallAsyncTask getMinMaxTimeApiTask(Activity activity, ApiCallAsyncTaskDelegate carFaretaskCallback, String id) {
        AbstractApiModel nearCarsApiModel = new AbstractApiModel();
        nearCarsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MIN_MAX_TIME_URL + id + ".json");
        Logger.debug(nearCarsApiModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(activity);
        locationApiTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        locationApiTask.setApiModel(nearCarsApiModel);
        locationApiTask.setHttpMethod(0);
        addHeader(activity, nearCarsApiModel);
        locationApiTask.setProgressBarCancellable(false);
        return locationApiTask;
    }

    /**
     * Passenger cancels a ride-later booking via CANCEL_RIDE_LATER_PASSENGER_URL with method code
     * 2. Like getCancelTripPassengerApiTask, the cancel_trip_wait text is read only when an
     * activity is given.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_PASSENGER_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        if (activity != null) {
            cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        }
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }

    public static ApiCallAsyncTask getDashboardSummaryApiTask(int offset, int length, String summaryType, String year, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // Builds the query by hand: offset 0 and length 10 give "?offset=0&length=10&summaryType="
        // followed by summaryType, then "&year=" and year. None of the values is encoded, and a
        // null summaryType or year is written as "null".
        String dashboardString = "?offset=" + offset + "&length=" + length + "&summaryType=" + summaryType + "&year=" + year;
        AbstractApiModel dashboardSummaryApiModel = new AbstractApiModel();
        dashboardSummaryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DASHBOARD_SUMMARY_URL + dashboardString);
        Logger.debug(dashboardSummaryApiModel.getRequestUrl());
        ApiCallAsyncTask DashboardSummaryApiTask = new ApiCallAsyncTask(activity);
        DashboardSummaryApiTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        DashboardSummaryApiTask.setApiModel(dashboardSummaryApiModel);
        DashboardSummaryApiTask.setHttpMethod(0);
        addHeader(activity, dashboardSummaryApiModel);
        DashboardSummaryApiTask.setProgressBarVisible(true);
        DashboardSummaryApiTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        DashboardSummaryApiTask.setProgressBarCancellable(false);

        return DashboardSummaryApiTask;
    }

    /**
     * Loads car types for the driver from DRIVER_CAR_TYPE with method code 0, no body and a hidden
     * dialog.
     */
    public static ApiCallAsyncTask getDriverCarTypeApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel driverCarTypeApiModel = new AbstractApiModel();
        driverCarTypeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CAR_TYPE);
        Logger.debug(driverCarTypeApiModel.getRequestUrl());
        ApiCallAsyncTask driverCarTypeApiTask = new ApiCallAsyncTask(activity);
        driverCarTypeApiTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverCarTypeApiTask.setApiModel(driverCarTypeApiModel);
        driverCarTypeApiTask.setHttpMethod(0);
        addHeader(activity, driverCarTypeApiModel);
        driverCarTypeApiTask.setProgressBarVisible(false);
        driverCarTypeApiTask.setProgressBarCancellable(false);

        return driverCarTypeApiTask;
    }

    /**
     * Acknowledges a trip: ACKNOWLEDGE_TOUR_URL + tourId + ".json", with method code 2 and a
     * visible please_wait dialog. The share-ride variant uses SHARE_RIDES_ACKNOWLEDGE_TOUR_URL.
     */
    public static ApiCallAsyncTask getAcknowledgeTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACKNOWLEDGE_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Removes the profile image with method code 3 and no body. The Activity parameter, named
     * instance, is used for the task, the headers and the message alike.
     */
    public static ApiCallAsyncTask removeProfileImageApiCallAsyncTask(Activity instance, ApiCallAsyncTaskDelegate removeImageApiCallback) {
        AbstractApiModel removeProfileImagePostModel = new AbstractApiModel();
        removeProfileImagePostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REMOVE_IMAGE_URL);
        Logger.debug(removeProfileImagePostModel.getRequestUrl());
        ApiCallAsyncTask removeProfileImageApiCallAsyncTask = new ApiCallAsyncTask(instance);
        removeProfileImageApiCallAsyncTask.setApiCallAsyncTaskDelegate(removeImageApiCallback);
        removeProfileImageApiCallAsyncTask.setApiModel(removeProfileImagePostModel);
        removeProfileImageApiCallAsyncTask.setHttpMethod(3);
        addHeader(instance, removeProfileImagePostModel);
        removeProfileImageApiCallAsyncTask.setProgressBarVisible(true);
        removeProfileImageApiCallAsyncTask.setProgressBarMessage(instance.getResources().getString(R.string.please_wait));
        removeProfileImageApiCallAsyncTask.setProgressBarCancellable(false);

        return removeProfileImageApiCallAsyncTask;
    }

    /**
     * Voucher redemption body holds the single key voucherCode. With a null code, org.json removes
     * the key and the body is {}. Method code 1 with please_wait.
     */
    public static ApiCallAsyncTask getDriverVoucherRedeemApiTask(String voucherCode, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel voucherRedeemApiModel = new AbstractApiModel();
        JSONObject object = new JSONObject();
        try {
            object.put("voucherCode", voucherCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        voucherRedeemApiModel.setPostJsonString(object.toString());
        voucherRedeemApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_REDEEM_URL);
        Logger.debug(voucherRedeemApiModel.getRequestUrl());
        addHeader(activity, voucherRedeemApiModel);
        ApiCallAsyncTask voucherRedeemApiCallAsyncTask = new ApiCallAsyncTask(activity);
        voucherRedeemApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, voucherRedeemApiModel);
        voucherRedeemApiCallAsyncTask.setApiModel(voucherRedeemApiModel);
        voucherRedeemApiCallAsyncTask.setHttpMethod(1);
        voucherRedeemApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        voucherRedeemApiCallAsyncTask.setProgressBarCancellable(false);
        return voucherRedeemApiCallAsyncTask;
    }

    /**
     * Sends requestedNoOfRides as a JSON string because noOfRide is a String, e.g. "5" is written
     * as "5", not 5. Method code 1 with please_wait.
     */
    public static ApiCallAsyncTask getDriverVoucherRequestCodeApiTask(String noOfRide, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel voucherRequestCodeApiModel = new AbstractApiModel();
        JSONObject object = new JSONObject();
        try {
            object.put("requestedNoOfRides", noOfRide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        voucherRequestCodeApiModel.setPostJsonString(object.toString());
        voucherRequestCodeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_REQUEST_CODE_URL);
        Logger.debug(voucherRequestCodeApiModel.getRequestUrl());
        addHeader(activity, voucherRequestCodeApiModel);
        ApiCallAsyncTask voucherRequestCodeApiCallAsyncTask = new ApiCallAsyncTask(activity);
        voucherRequestCodeApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, voucherRequestCodeApiModel);
        voucherRequestCodeApiCallAsyncTask.setApiModel(voucherRequestCodeApiModel);
        voucherRequestCodeApiCallAsyncTask.setHttpMethod(1);
        voucherRequestCodeApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        voucherRequestCodeApiCallAsyncTask.setProgressBarCancellable(false);
        return voucherRequestCodeApiCallAsyncTask;
    }

    /**
     * Fetches voucher details from GET_VOUCHER_DETAILS_URL with method code 0 and a visible
     * please_wait dialog.
     */
    public static ApiCallAsyncTask getDriverVoucherDetailsApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel voucherHistoryApiModel = new AbstractApiModel();
        voucherHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_VOUCHER_DETAILS_URL);
        Logger.debug(voucherHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask voucherHistoryApiAsyncTask = new ApiCallAsyncTask(activity);
        voucherHistoryApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        voucherHistoryApiAsyncTask.setApiModel(voucherHistoryApiModel);
        voucherHistoryApiAsyncTask.setHttpMethod(0);
        addHeader(activity, voucherHistoryApiModel);
        voucherHistoryApiAsyncTask.setProgressBarVisible(true);
        voucherHistoryApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        voucherHistoryApiAsyncTask.setProgressBarCancellable(false);
        return voucherHistoryApiAsyncTask;
    }

    public static ApiCallAsyncTask getDriverVoucherHistoryApiTask(int offset, int length, String status, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // The query is concatenated by hand: offset 20, length 10 and status "x" give
        // "?offset=20&length=10&status=x". Nothing is encoded, and a null status becomes "null".
        String historyString = "?offset=" + offset + "&length=" + length + "&status=" + status;
        AbstractApiModel voucherHistoryApiModel = new AbstractApiModel();
        voucherHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_HISTORY_URL + historyString);
        Logger.debug(voucherHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask voucherHistoryApiAsyncTask = new ApiCallAsyncTask(activity);
        voucherHistoryApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        voucherHistoryApiAsyncTask.setApiModel(voucherHistoryApiModel);
        voucherHistoryApiAsyncTask.setHttpMethod(0);
        addHeader(activity, voucherHistoryApiModel);
        voucherHistoryApiAsyncTask.setProgressBarVisible(true);
        voucherHistoryApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        voucherHistoryApiAsyncTask.setProgressBarCancellable(false);
        return voucherHistoryApiAsyncTask;
    }
    /**
     * Manual booking posts the same BookACarModel type to MANUAL_BOOKING_URL with method code 1.
     * It uses please_wait rather than search_cab_wait.
     */
    public static ApiCallAsyncTask getManualBookingApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate bookACarCallback) {
        AbstractApiModel bookACarApiModel = new AbstractApiModel();
        bookACarApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        bookACarApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MANUAL_BOOKING_URL);
        Logger.debug(bookACarApiModel.getRequestUrl());
        Logger.debug(bookACarApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(bookACarCallback);
        bookACarApiAsyncTask.setApiModel(bookACarApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, bookACarApiModel);
        bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * tourId is appended to CCAVENUE_TRANSACTION_STATUS_URL with no ".json" suffix, unlike the
     * trip-state factories, so the URL ends exactly with the id. Method code 0 with loading_wait.
     */
    public static ApiCallAsyncTask getCCAvenueTransactionStatusApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel ccavenueTransactionStatusApiModel = new AbstractApiModel();
        ccavenueTransactionStatusApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL + tourId);
        Logger.debug(ccavenueTransactionStatusApiModel.getRequestUrl());
        ApiCallAsyncTask ccavenueTransactionStatusApiAsyncTask = new ApiCallAsyncTask(activity);
        ccavenueTransactionStatusApiAsyncTask.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        ccavenueTransactionStatusApiAsyncTask.setApiModel(ccavenueTransactionStatusApiModel);
        ccavenueTransactionStatusApiAsyncTask.setHttpMethod(0);
        addHeader(activity, ccavenueTransactionStatusApiModel);
        ccavenueTransactionStatusApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        ccavenueTransactionStatusApiAsyncTask.setProgressBarCancellable(false);
        return ccavenueTransactionStatusApiAsyncTask;
    }
    /**
     * Looks up a pending payment at PAYMENT_PENDING_URL with method code 0 and please_wait.
     * getMobileMoneyPendingPaymentApiTask does the same for MOBILE_MONEY_PAYMENT_PENDING_URL.
     */
    public static ApiCallAsyncTask getPendingPaymentApiTask(Activity activity, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel ccavenueTransactionStatusApiModel = new AbstractApiModel();
        ccavenueTransactionStatusApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PAYMENT_PENDING_URL);
        Logger.debug(ccavenueTransactionStatusApiModel.getRequestUrl());
        ApiCallAsyncTask ccavenueTransactionStatusApiAsyncTask = new ApiCallAsyncTask(activity);
        ccavenueTransactionStatusApiAsyncTask.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        ccavenueTransactionStatusApiAsyncTask.setApiModel(ccavenueTransactionStatusApiModel);
        ccavenueTransactionStatusApiAsyncTask.setHttpMethod(0);
        addHeader(activity, ccavenueTransactionStatusApiModel);
        ccavenueTransactionStatusApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        ccavenueTransactionStatusApiAsyncTask.setProgressBarCancellable(false);
        return ccavenueTransactionStatusApiAsyncTask;
    }
    /**
     * The URL is the full CCAVENUE_RSA_KEY_URL constant, without the server base. The body is a
     * JSONObject with orderId set from showPaymentDetailsTourId; a null id leaves {}. It is posted
     * with method code 1 behind a visible please_wait dialog.
     */
    public static ApiCallAsyncTask getCCAVENUERSAKey(Activity activity,ApiCallAsyncTaskDelegate apiCallback, String showPaymentDetailsTourId) {
        AbstractApiModel showPaymentDetailsApiModel = new AbstractApiModel();
        showPaymentDetailsApiModel.setRequestUrl( AbstractApiModel.CCAVENUE_RSA_KEY_URL);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId",showPaymentDetailsTourId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showPaymentDetailsApiModel.setPostJsonString(jsonObject.toString());
        Logger.debug(showPaymentDetailsApiModel.getRequestUrl());
        ApiCallAsyncTask ccavenueRSAKeyCall = new ApiCallAsyncTask(activity);
        ccavenueRSAKeyCall.setApiCallAsyncTaskDelegate(apiCallback);
        ccavenueRSAKeyCall.setApiModel(showPaymentDetailsApiModel);
        ccavenueRSAKeyCall.setHttpMethod(1);
        addHeader(activity, showPaymentDetailsApiModel);
        ccavenueRSAKeyCall.setProgressBarVisible(true);
        ccavenueRSAKeyCall.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        ccavenueRSAKeyCall.setProgressBarCancellable(false);
        return ccavenueRSAKeyCall;
    }

    /**
     * Fare estimate posts the EstimateFareRequestModel to ESTIMATE_FARE_URL with method code 1 and
     * calculate_wait. The body is logged twice, once after the URL and once alone.
     */
    public static ApiCallAsyncTask getEstimateFareApiTask(EstimateFareRequestModel estimateFareRequestModel, Activity activity, ApiCallAsyncTaskDelegate carFaretaskCallback) {
        AbstractApiModel estimateFarebApiModel = new AbstractApiModel();
        estimateFarebApiModel.setPostJsonString(new Gson().toJson(estimateFareRequestModel));
        estimateFarebApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ESTIMATE_FARE_URL);
        Logger.debug("RequestUrl"+estimateFarebApiModel.getRequestUrl() + " "+ estimateFarebApiModel.getPostJsonString());
        Logger.debug(estimateFarebApiModel.getPostJsonString());
        ApiCallAsyncTask bookACarApiAsyncTask = new ApiCallAsyncTask(activity);
        bookACarApiAsyncTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        bookACarApiAsyncTask.setApiModel(estimateFarebApiModel);
        bookACarApiAsyncTask.setHttpMethod(1);
        addHeader(activity, estimateFarebApiModel);
        bookACarApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        bookACarApiAsyncTask.setProgressBarCancellable(false);
        return bookACarApiAsyncTask;
    }

    /**
     * Same request as addCardDetailsApiTask, a CardDetailsModel posted to ADD_CARD with method
     * code 1, but shown with save_wait.
     */
    public static ApiCallAsyncTask addCardDetailsToServerApiTask(CardDetailsModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate addCardApiCallback) {
        AbstractApiModel addCardApiModel = new AbstractApiModel();
        AppPreferenceManager pref = new AppPreferenceManager(activity);
        addCardApiModel.setPostJsonString(new Gson().toJson(cardDetailsModel));
        addCardApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(addCardApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(cardDetailsModel).toString());
        if (pref.getSessionKey().equalsIgnoreCase("")) {
            addHeader(activity, addCardApiModel);
        } else {
            addHeader(activity, addCardApiModel);
        }
        ApiCallAsyncTask ridePigeonCardApiAsyncTask = new ApiCallAsyncTask(activity);
        ridePigeonCardApiAsyncTask.setApiCallAsyncTaskDelegate(addCardApiCallback);
        ridePigeonCardApiAsyncTask.setApiModel(addCardApiModel);
        ridePigeonCardApiAsyncTask.setHttpMethod(1);
        ridePigeonCardApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        ridePigeonCardApiAsyncTask.setProgressBarCancellable(false);
        return ridePigeonCardApiAsyncTask;
    }

    /**
     * Reads PRE_BOOKING_URL with method code 0, no body and please_wait. getPreBookingApiTask is
     * the factory that posts a PreBookingModel.
     */
    public static ApiCallAsyncTask callPrebookingApiTask(Activity activity, ApiCallAsyncTaskDelegate carFaretaskCallback) {
        AbstractApiModel nearCarsApiModel = new AbstractApiModel();
        nearCarsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PRE_BOOKING_URL);
        Logger.debug(nearCarsApiModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(activity);
        locationApiTask.setApiCallAsyncTaskDelegate(carFaretaskCallback);
        locationApiTask.setApiModel(nearCarsApiModel);
        locationApiTask.setHttpMethod(0);
        addHeader(activity, nearCarsApiModel);
        locationApiTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        locationApiTask.setProgressBarCancellable(false);
        return locationApiTask;
    }

    /**
     * App settings are fetched from APP_SETTINGS_URL with method code 0, no body and a hidden
     * dialog; the Activity parameter is named context.
     */
    public static ApiCallAsyncTask callAppSettingsApiTask(Activity context, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel nearCarsApiPostModel = new AbstractApiModel();
        nearCarsApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.APP_SETTINGS_URL);

        Logger.debug("requesturlsettings"+nearCarsApiPostModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(context);
        locationApiTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        locationApiTask.setApiModel(nearCarsApiPostModel);
        locationApiTask.setHttpMethod(0);
        locationApiTask.setProgressBarVisible(false);
        return locationApiTask;
    }

    /**
     * Validates a pickup by posting the LocationInputModel to VALIDATE_PICKUP_URL with method code
     * 1, behind a visible please_wait dialog. validateDestinationApiTask is the same apart from
     * VALIDATE_DESTINATION_URL.
     */
    public static ApiCallAsyncTask validatePickupApiTask(Activity activity,
                                                         LocationInputModel sourceLocationModel,
                                                         ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VALIDATE_PICKUP_URL);

        abstractApiModel.setPostJsonString(new Gson().toJson(sourceLocationModel));

        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Posts the same LocationInputModel type to VALIDATE_DESTINATION_URL, so both validations
     * accept the same model shape and Gson omits the same null fields.
     */
    public static ApiCallAsyncTask validateDestinationApiTask(Activity activity,
                                                              LocationInputModel sourceLocationModel,
                                                              ApiCallAsyncTaskDelegate asyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VALIDATE_DESTINATION_URL);

        abstractApiModel.setPostJsonString(new Gson().toJson(sourceLocationModel));

        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(asyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
     /**
      * Posts a GetTransactionStatusInputModel to GET_STATUS with method code 1 and
      * transaction_status_wait. Unlike the tour-id status factories, the identifiers travel in the
      * body, not the URL.
      */
     public static ApiCallAsyncTask getTransactionStatusTask(Activity activity, GetTransactionStatusInputModel transactionStatusInputModel, ApiCallAsyncTaskDelegate apiCallBack) {
        AbstractApiModel getTransactionStatusModel = new AbstractApiModel();
        getTransactionStatusModel.setPostJsonString(new Gson().toJson(transactionStatusInputModel));
        getTransactionStatusModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_STATUS);
        Logger.debug(getTransactionStatusModel.getRequestUrl());
        ApiCallAsyncTask transactionStatusTask = new ApiCallAsyncTask(activity);
        transactionStatusTask.setApiCallAsyncTaskDelegate(apiCallBack);
        addHeader(activity, getTransactionStatusModel);
        transactionStatusTask.setApiModel(getTransactionStatusModel);
        transactionStatusTask.setHttpMethod(1);
        transactionStatusTask.setProgressBarMessage(activity.getResources().getString(R.string.transaction_status_wait));
        transactionStatusTask.setProgressBarCancellable(false);
        return transactionStatusTask;
    }

    /**
     * Wallet recharge posts a WalletInputModel to WALLET_RECHARGE_URL with method code 1 and
     * please_wait. Gson omits null fields, so an unset field is absent rather than null.
     */
    public static ApiCallAsyncTask getrechargeWalletApiCallAsyncTask(Activity activity , WalletInputModel walletInputModel, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString( new Gson().toJson(walletInputModel));
        Logger.debug(new Gson().toJson(walletInputModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.WALLET_RECHARGE_URL);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallback);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    public static ApiCallAsyncTask getRechargeHistoryApiTask(Activity activity, int pageNo, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel rechargeHistoryApiModel = new AbstractApiModel();
        // Nothing separates RECHARGE_HISTORY_URL from pageNo, and "&length=10&status" follows it.
        // pageNo 2 gives RECHARGE_HISTORY_URL + "2&length=10&status", ending with a status key
        // that has no value.
        rechargeHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.RECHARGE_HISTORY_URL + pageNo + "&length=10&status");
        Logger.debug(rechargeHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask rechargeHistoryApi = new ApiCallAsyncTask(activity);
        rechargeHistoryApi.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        rechargeHistoryApi.setApiModel(rechargeHistoryApiModel);
        rechargeHistoryApi.setHttpMethod(0);
        addHeader(activity, rechargeHistoryApiModel);
        rechargeHistoryApi.setProgressBarMessage(activity.getResources().getString(R.string.recharge_history_wait));
        rechargeHistoryApi.setProgressBarCancellable(false);
        return rechargeHistoryApi;
    }

    /**
     * Favourite locations page: startIndex 0 gives GET_FAV_LOCATIONS_URL +
     * "0/10.json?searchText=", with an empty search text. removeLocationsApiTask uses the same
     * constant followed by a location id.
     */
    public static ApiCallAsyncTask getFavLocationsApiTask(Activity activity, int startIndex, ApiCallAsyncTaskDelegate bookHistoryApi) {
        AbstractApiModel getFavLocationsApiModel = new AbstractApiModel();
        getFavLocationsApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_FAV_LOCATIONS_URL + startIndex + "/10.json?searchText=");
        Logger.debug(getFavLocationsApiModel.getRequestUrl());
        ApiCallAsyncTask getFavLocationsApiCallAsycTask = new ApiCallAsyncTask(activity);
        getFavLocationsApiCallAsycTask.setApiCallAsyncTaskDelegate(bookHistoryApi);
        addHeader(activity, getFavLocationsApiModel);
        getFavLocationsApiCallAsycTask.setApiModel(getFavLocationsApiModel);
        getFavLocationsApiCallAsycTask.setHttpMethod(0);
        getFavLocationsApiCallAsycTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        getFavLocationsApiCallAsycTask.setProgressBarCancellable(false);
        return getFavLocationsApiCallAsycTask;
    }

    /**
     * Updates a saved location by sending an AddLocationModel to MARK_LOCATION_FAV_URL with method
     * code 2. markLocationFavApiTask posts to the same URL with code 1.
     */
    public static ApiCallAsyncTask updateLocationsApiTask(Activity activity, AddLocationModel addLocationModel, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel addLocationApiModel = new AbstractApiModel();
        addLocationApiModel.setPostJsonString(new Gson().toJson(addLocationModel));
        addLocationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_LOCATION_FAV_URL);
        Logger.debug(addLocationApiModel.getRequestUrl());
        ApiCallAsyncTask addLocationApi = new ApiCallAsyncTask(activity);
        addLocationApi.setApiCallAsyncTaskDelegate(apiCallback);
        addHeader(activity, addLocationApiModel);
        addLocationApi.setApiModel(addLocationApiModel);
        addLocationApi.setHttpMethod(2);
        addLocationApi.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        addLocationApi.setProgressBarCancellable(false);
        return addLocationApi;
    }

    /**
     * Removes a saved location with GET_FAV_LOCATIONS_URL + locationId + ".json" and method code
     * 3, so locationId "4" ends in "4.json".
     */
    public static ApiCallAsyncTask removeLocationsApiTask(Activity activity, String locationId, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel removeLocationApiModel = new AbstractApiModel();
        removeLocationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_FAV_LOCATIONS_URL + locationId + ".json");
        Logger.debug(removeLocationApiModel.getRequestUrl());
        ApiCallAsyncTask removeLocationApi = new ApiCallAsyncTask(activity);
        removeLocationApi.setApiCallAsyncTaskDelegate(apiCallback);
        addHeader(activity, removeLocationApiModel);
        removeLocationApi.setApiModel(removeLocationApiModel);
        removeLocationApi.setHttpMethod(3);
        removeLocationApi.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        removeLocationApi.setProgressBarCancellable(false);
        return removeLocationApi;
    }

    /**
     * Adds a favourite location at ADD_FAVOURITE_LOCATION with method code 1 and no progress
     * message. Gson leaves null fields of the AddLocationModel out of the body.
     */
    public static ApiCallAsyncTask addLocationApiTask(Activity activity, ApiCallAsyncTaskDelegate getSourceLocationFromSearchLatLongApiTask, AddLocationModel addLocationModel) {
        AbstractApiModel geoCodeFromSearchApiModel = new AbstractApiModel();
        geoCodeFromSearchApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_FAVOURITE_LOCATION);
        geoCodeFromSearchApiModel.setPostJsonString( new Gson().toJson(addLocationModel));
        Logger.debug(geoCodeFromSearchApiModel.getRequestUrl());
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(activity);
        asyncTask.setApiCallAsyncTaskDelegate(getSourceLocationFromSearchLatLongApiTask);
        asyncTask.setApiModel(geoCodeFromSearchApiModel);
        asyncTask.setHttpMethod(1);
        addHeader(activity, geoCodeFromSearchApiModel);
        asyncTask.setProgressBarCancellable(false);
        return asyncTask;
    }

    /**
     * Offset-based notification paging: offset 20 and length 10 give
     * PAGINATION_NOTIFICATION_HISTORY_URL + "20/10.json". Unlike getNotificationApiTask, both
     * numbers go in the path and no parameters are set.
     */
    public static ApiCallAsyncTask getPaginationNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallBakck, int offset, int length) {
        AbstractApiModel notificationApiModel = new AbstractApiModel();
        notificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PAGINATION_NOTIFICATION_HISTORY_URL + offset + "/" + length + ".json");
        Logger.debug(notificationApiModel.getRequestUrl());
        ApiCallAsyncTask notificationApi = new ApiCallAsyncTask(activity);
        notificationApi.setApiCallAsyncTaskDelegate(apiCallBakck);
        notificationApi.setApiModel(notificationApiModel);
        notificationApi.setHttpMethod(0);
        addHeader(activity, notificationApiModel);
        notificationApi.setProgressBarVisible(true);
        notificationApi.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        notificationApi.setProgressBarCancellable(false);

        return notificationApi;
    }
    /**
     * Share-ride tour details page: pageNo 1 gives GET_SHARE_RIDES_DETAILS_URL + "1/10.json". It
     * uses method code 0 with please_wait.
     */
    public static ApiCallAsyncTask getShareRidesTourDetailsApiTask(Activity activity, int pageNo, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel rechargeHistoryApiModel = new AbstractApiModel();
        rechargeHistoryApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_SHARE_RIDES_DETAILS_URL + pageNo + "/10.json");
        Logger.debug(rechargeHistoryApiModel.getRequestUrl());
        ApiCallAsyncTask rechargeHistoryApi = new ApiCallAsyncTask(activity);
        rechargeHistoryApi.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        rechargeHistoryApi.setApiModel(rechargeHistoryApiModel);
        rechargeHistoryApi.setHttpMethod(0);
        addHeader(activity, rechargeHistoryApiModel);
        rechargeHistoryApi.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        rechargeHistoryApi.setProgressBarCancellable(false);
        return rechargeHistoryApi;
    }
    /**
     * Writes the Boolean into the path like pushNotificationApiTask, so true gives "true.json" and
     * null gives "null.json". It uses method code 2 instead of 1.
     */
    public static ApiCallAsyncTask shareRidesRequestToggleApiTask(Boolean status, Activity activity, ApiCallAsyncTaskDelegate apiCallback) {
        AbstractApiModel pushNotificationApiModel = new AbstractApiModel();
        pushNotificationApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_REQUEST_TOGGLE_URL + status + ".json");
        Logger.debug(pushNotificationApiModel.getRequestUrl());
        addHeader(activity, pushNotificationApiModel);
        ApiCallAsyncTask pushNotificationApi = new ApiCallAsyncTask(activity);
        pushNotificationApi.setApiCallAsyncTaskDelegate(apiCallback);
        addHeader(activity, pushNotificationApiModel);
        pushNotificationApi.setApiModel(pushNotificationApiModel);
        pushNotificationApi.setHttpMethod(2);
        pushNotificationApi.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        pushNotificationApi.setProgressBarCancellable(false);
        return pushNotificationApi;
    }

    /**
     * The share-ride trip-state factories repeat the regular ones with SHARE_RIDES_ constants.
     * Each uses tourId + ".json" in the path, method code 2, no body and a visible dialog. This
     * one acknowledges via SHARE_RIDES_ACKNOWLEDGE_TOUR_URL.
     */
    public static ApiCallAsyncTask getShareRidesAcknowledgeTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel acknowledgeTripApiModel = new AbstractApiModel();
        acknowledgeTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_ACKNOWLEDGE_TOUR_URL + tourId + ".json");
        Logger.debug(acknowledgeTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverAcknowledgeTripAcyncTask = new ApiCallAsyncTask(activity);
        driverAcknowledgeTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverAcknowledgeTripAcyncTask.setApiModel(acknowledgeTripApiModel);
        driverAcknowledgeTripAcyncTask.setHttpMethod(2);
        addHeader(activity, acknowledgeTripApiModel);
        driverAcknowledgeTripAcyncTask.setProgressBarVisible(true);
        driverAcknowledgeTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        driverAcknowledgeTripAcyncTask.setProgressBarCancellable(false);
        return driverAcknowledgeTripAcyncTask;
    }

    /**
     * Share-ride start via SHARE_RIDES_START_TOUR_URL. It shows please_wait where the regular
     * start shows loading_wait.
     */
    public static ApiCallAsyncTask getShareRidesDriverStartTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_START_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Share-ride cancellation via SHARE_RIDES_CANCEL_TOUR_URL with please_wait; tourId "55" gives
     * SHARE_RIDES_CANCEL_TOUR_URL + "55.json".
     */
    public static ApiCallAsyncTask getShareRidesDriverCancelTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel cancelTripApiModel = new AbstractApiModel();
        cancelTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_CANCEL_TOUR_URL + tourId + ".json");
        Logger.debug(cancelTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverCancelTripAcyncTask = new ApiCallAsyncTask(activity);
        driverCancelTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverCancelTripAcyncTask.setApiModel(cancelTripApiModel);
        driverCancelTripAcyncTask.setHttpMethod(2);
        addHeader(activity, cancelTripApiModel);
        driverCancelTripAcyncTask.setProgressBarVisible(true);
        driverCancelTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        driverCancelTripAcyncTask.setProgressBarCancellable(false);
        return driverCancelTripAcyncTask;
    }
    /**
     * Share-ride waiting notice via SHARE_RIDES_WAITING_TOUR_URL with method code 2 and a visible
     * please_wait dialog.
     */
    public static ApiCallAsyncTask getShareRidesDriverWaitingTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_WAITING_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Share-ride accept via SHARE_RIDES_ACCEPT_TOUR_URL, keeping loading_wait like the regular
     * accept factory.
     */
    public static ApiCallAsyncTask getShareRidesDriverAcceptTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel startTripApiModel = new AbstractApiModel();
        startTripApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_ACCEPT_TOUR_URL + tourId + ".json");
        Logger.debug(startTripApiModel.getRequestUrl());
        ApiCallAsyncTask driverStartTripAcyncTask = new ApiCallAsyncTask(activity);
        driverStartTripAcyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        driverStartTripAcyncTask.setApiModel(startTripApiModel);
        driverStartTripAcyncTask.setHttpMethod(2);
        addHeader(activity, startTripApiModel);
        driverStartTripAcyncTask.setProgressBarVisible(true);
        driverStartTripAcyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        driverStartTripAcyncTask.setProgressBarCancellable(false);
        return driverStartTripAcyncTask;
    }

    /**
     * Share-ride version of getpassengerUnavailableApiTask using
     * SHARE_RIDES_PASSENGER_UNAVAILABLE_URL, with method code 2 and cancel_trip_wait.
     */
    public static ApiCallAsyncTask getShareRidesPassengerUnavailableApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate taskDelegate) {
        AbstractApiModel cancelTripApiPostModel = new AbstractApiModel();
        cancelTripApiPostModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_PASSENGER_UNAVAILABLE_URL + tourId + ".json");
        Logger.debug(cancelTripApiPostModel.getRequestUrl());
        addHeader(activity, cancelTripApiPostModel);
        ApiCallAsyncTask cancelTripApiAsyncCallAsyncTask = new ApiCallAsyncTask(activity);
        cancelTripApiAsyncCallAsyncTask.setApiCallAsyncTaskDelegate(taskDelegate);
        addHeader(activity, cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setApiModel(cancelTripApiPostModel);
        cancelTripApiAsyncCallAsyncTask.setHttpMethod(2);
        cancelTripApiAsyncCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        cancelTripApiAsyncCallAsyncTask.setProgressBarCancellable(false);
        return cancelTripApiAsyncCallAsyncTask;
    }
    /**
     * Takes a FragmentActivity, which is a Context, so addHeader and the task constructor accept
     * it directly. The dialog is set hidden although check_job_wait is assigned first.
     */
    public static ApiCallAsyncTask getShareRidesCurrentJobAsyncTask(FragmentActivity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel currentJobApiModel = new AbstractApiModel();
        currentJobApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDES_CURRENT_JOBS_URL);
        Logger.debug(currentJobApiModel.getRequestUrl());
        addHeader(activity, currentJobApiModel);
        ApiCallAsyncTask currentJobApiAsyncTask = new ApiCallAsyncTask(activity);
        currentJobApiAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        currentJobApiAsyncTask.setApiModel(currentJobApiModel);
        currentJobApiAsyncTask.setHttpMethod(0);
        currentJobApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.check_job_wait));
        currentJobApiAsyncTask.setProgressBarVisible(false);
        currentJobApiAsyncTask.setProgressBarCancellable(false);
        return currentJobApiAsyncTask;
    }

    /**
     * Driver location update sends latitude and longitude as JSON numbers with method code 2 and a
     * hidden, non-cancellable dialog. It accepts any Context, so it can be built away from a
     * screen.
     */
    public static ApiCallAsyncTask updateDriverLocationApi(Context activity, ApiCallAsyncTaskDelegate callBack, double latitude, double longitude) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_LOCATION_UPDATE_URL);

        JSONObject object = new JSONObject();
        // JSONObject.put rejects NaN and infinite doubles with JSONException. After the catch, the
        // body holds only what was put before, e.g. {} if latitude was NaN.
        try {
            object.put("latitude", latitude);
            object.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(object.toString());
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask updateDriver = new ApiCallAsyncTask(activity);
        updateDriver.setApiCallAsyncTaskDelegate(callBack);
        updateDriver.setApiModel(abstractApiModel);
        updateDriver.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        updateDriver.setProgressBarVisible(false);
        updateDriver.setProgressBarCancellable(false);
        return updateDriver;
    }
    /**
     * Pending mobile-money payment lookup: MOBILE_MONEY_PAYMENT_PENDING_URL, with method code 0
     * and please_wait.
     */
    public static ApiCallAsyncTask getMobileMoneyPendingPaymentApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallSelectPaymentCallBack) {
        AbstractApiModel pendingPaymentApiModel = new AbstractApiModel();
        pendingPaymentApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOBILE_MONEY_PAYMENT_PENDING_URL);
        Logger.debug(pendingPaymentApiModel.getRequestUrl());
        ApiCallAsyncTask pendingPaymentApiTask = new ApiCallAsyncTask(activity);
        pendingPaymentApiTask.setApiCallAsyncTaskDelegate(apiCallSelectPaymentCallBack);
        pendingPaymentApiTask.setApiModel(pendingPaymentApiModel);
        pendingPaymentApiTask.setHttpMethod(0);
        addHeader(activity, pendingPaymentApiModel);
        pendingPaymentApiTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        pendingPaymentApiTask.setProgressBarCancellable(false);
        return pendingPaymentApiTask;
    }
    /**
     * Posts the MobileMoneyAuthorizeRequestModel to MOBILE_MONEY_AUTHORIZE_API_URL with method
     * code 1 and please_wait; Gson omits its null fields.
     */
    public static ApiCallAsyncTask mobileMoneyAuthorizeApiTask(MobileMoneyAuthorizeRequestModel mobileMoneyAuthorizeRequestModel, Activity activity, ApiCallAsyncTaskDelegate resetPasswordApiCallback) {
        AbstractApiModel moovMoneyAuthorizeApiModel = new AbstractApiModel();
        moovMoneyAuthorizeApiModel.setPostJsonString(new Gson().toJson(mobileMoneyAuthorizeRequestModel));
        moovMoneyAuthorizeApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOBILE_MONEY_AUTHORIZE_API_URL);
        Logger.debug(moovMoneyAuthorizeApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(mobileMoneyAuthorizeRequestModel));
        addHeader(activity, moovMoneyAuthorizeApiModel);
        ApiCallAsyncTask returnPasswordApiCallAsyncTask = new ApiCallAsyncTask(activity);
        returnPasswordApiCallAsyncTask.setApiCallAsyncTaskDelegate(resetPasswordApiCallback);
        addHeader(activity, moovMoneyAuthorizeApiModel);
        returnPasswordApiCallAsyncTask.setApiModel(moovMoneyAuthorizeApiModel);
        returnPasswordApiCallAsyncTask.setHttpMethod(1);
        returnPasswordApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        returnPasswordApiCallAsyncTask.setProgressBarCancellable(false);
        return returnPasswordApiCallAsyncTask;
    }

    /**
     * tourId is appended to MOBILE_MONEY_TRANSACTION_STATUS_URL with no suffix, the same pattern
     * as getCCAvenueTransactionStatusApiTask. It uses method code 0 and loading_wait.
     */
    public static ApiCallAsyncTask getMobileMoneyTransactionStatusApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate halfPaymentApiCall) {
        AbstractApiModel mobileMoneyTransactionStatusApiModel = new AbstractApiModel();
        mobileMoneyTransactionStatusApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOBILE_MONEY_TRANSACTION_STATUS_URL + tourId);
        Logger.debug(mobileMoneyTransactionStatusApiModel.getRequestUrl());
        ApiCallAsyncTask mobileMoneyTransactionStatusApiAsyncTask = new ApiCallAsyncTask(activity);
        mobileMoneyTransactionStatusApiAsyncTask.setApiCallAsyncTaskDelegate(halfPaymentApiCall);
        mobileMoneyTransactionStatusApiAsyncTask.setApiModel(mobileMoneyTransactionStatusApiModel);
        mobileMoneyTransactionStatusApiAsyncTask.setHttpMethod(0);
        addHeader(activity, mobileMoneyTransactionStatusApiModel);
        mobileMoneyTransactionStatusApiAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        mobileMoneyTransactionStatusApiAsyncTask.setProgressBarCancellable(false);
        return mobileMoneyTransactionStatusApiAsyncTask;
    }



    /**
     * Passenger location update takes lat and lng as Strings, so they are written as JSON strings,
     * e.g. "12.9716". updateDriverLocationApi sends numbers instead. It uses method code 2 with a
     * hidden dialog, and a null string removes its key from the body.
     */
    public static ApiCallAsyncTask updateLocationAPIAsyncTask(Activity context, ApiCallAsyncTaskDelegate callBack, String lat, String lng ){
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_LOCATION_UPDATE_URL);
        JSONObject object = new JSONObject();
        try {
            object.put("latitude", lat);
            object.put("longitude", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(object.toString());
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask locationApiTask = new ApiCallAsyncTask(context);
        locationApiTask.setApiCallAsyncTaskDelegate(callBack);
        locationApiTask.setApiModel(abstractApiModel);
        locationApiTask.setHttpMethod(2);
        addHeader(context, abstractApiModel);
        locationApiTask.setProgressBarVisible(false);
        locationApiTask.setProgressBarMessage( context.getResources().getString(R.string.please_wait));
        locationApiTask.setProgressBarCancellable(false);
        return locationApiTask;
    }
}

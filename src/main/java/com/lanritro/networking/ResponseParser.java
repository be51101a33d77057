/*
 * Turns JSON response bodies from the app's server and from map lookups into model objects, and
 * shows server errors to the user along the way. Nearly every getter first passes the body to
 * parseIntoError, which reads it as a MessageModel. When the body is an error envelope, the error
 * is shown by dialog, toast or TextView and the getter returns null; otherwise the getter parses
 * the same body into its own model type with Gson. The setters choose which error output is used,
 * and they stay in effect for the life of the instance. A dialog's OK press goes through
 * DialogDelegate, which either hands it to a registered listener or, for an expired session,
 * clears stored data and opens the login screen.
 */
package com.lanritro.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanritro.LoginActivity;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.googleplacemodels.PlaceMapModel;
import com.lanritro.model.AddCardAuthoResponseModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AdminLocationModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.model.CCAvenueWalletTransactionModel;
import com.lanritro.model.ChargesModel;
import com.lanritro.model.CityModel;
import com.lanritro.model.ContactUsModel;
import com.lanritro.model.CreditApiModel;
import com.lanritro.model.DashboardModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.DriverRechargeHistoryListModel;
import com.lanritro.model.DriverRechargeModel;
import com.lanritro.model.EditProfileResponseModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.ExpireResponseModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.FavouriteDriverModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.GetTransactionStatusResponseModel;
import com.lanritro.model.GooglePlaceModel;
import com.lanritro.model.GooglePredictionModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MinMaxTimeModel;
import com.lanritro.model.MixResponseModel;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.NearbyCarResponseModel;
import com.lanritro.model.NearbyCarsModel;
import com.lanritro.model.NotificationHistoryModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.model.PreviousDestinationList;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.model.RechargeListModel;
import com.lanritro.model.RideShareFareReponseModel;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.model.ShareRideTourResponseModel;
import com.lanritro.model.StateModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.TourResponseModel;
import com.lanritro.model.TransactionHistoryModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.model.UserModel;
import com.lanritro.model.WalletRechargeResponseModel;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DeviceUtils;
import com.lanritro.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The display settings and the open dialog live on the instance, so a flag changed for one call
 * stays in effect for every later call on the same object.
 */
public class ResponseParser {
    private AlertDialogMessage alertDialogMessage;
    /**
     * When set, DialogDelegate calls this on every OK press instead of doing its own handling.
     * That includes the session-expired case, so a listener that wants the logout must perform it
     * itself.
     */
    private AlertDialogMessage.AlertDialogListener alertDialogListener;
    /**
     * Holds the dialog this instance is currently showing, so showDialog can dismiss it before
     * opening another. This keeps at most one dialog per instance on screen.
     */
    private CommonInfoDialog commonInfoDialog;
    /**
     * Third choice for non-401 errors. It is used only when no dialog is shown, either because
     * there is no activity or because dialogs are turned off. When false, txtErrorMsg is used
     * instead.
     */
    private boolean isToShowToast = true;
    /**
     * Second choice for non-401 errors and the gate for success dialogs. It only has an effect
     * when an activity is present.
     */
    private boolean isToShowErrorDialog = true;
    /**
     * Last fallback for error and success text when neither a dialog nor a toast is used. It stays
     * null unless setTxtErrorMsg is called, and in that case nothing is shown.
     */
    private TextView txtErrorMsg;
    /**
     * When true, parseIntoError reports non-401 errors as errors but shows no dialog, toast or
     * text. It is checked before every other display flag.
     */
    private boolean showNoErrorToast = false;

    /**
     * Null when the instance is built with the Context constructor, which turns off every dialog
     * path.
     */
    private Activity activity;
    /**
     * Used for toasts and for starting the login screen. When built from an Activity, this holds
     * the application context, not the activity.
     */
    private Context context;
    private Gson gson;

    /**
     * Toasts and the login Intent go through the application context. The activity itself is kept
     * only for dialogs, string lookups and the place-lookup toasts.
     */
    public ResponseParser(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Leaves activity null, so errors can only go to a toast or to txtErrorMsg. A 401 error is
     * still reported as an error, but with no UI at all.
     */
    public ResponseParser(Context context) {
        this.context = context;
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Overrides the built-in OK handling in DialogDelegate for every dialog that this instance
     * shows afterwards.
     */
    public void setAlertDialogListener(AlertDialogMessage.AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public void setTxtErrorMsg(TextView txtErrorMsg) {
        this.txtErrorMsg = txtErrorMsg;
    }

    /**
     * Passing false sends non-401 errors to the toast or txtErrorMsg path even when an activity is
     * present. Success messages then go only to txtErrorMsg.
     */
    public void setToShowErrorDialog(boolean isToShowErrorDialog) {
        this.isToShowErrorDialog = isToShowErrorDialog;
    }

    /**
     * Passing false routes error text to txtErrorMsg, or shows nothing if that view was never set.
     */
    public void setToShowErrorToast(boolean isToShowToast) {
        this.isToShowToast = isToShowToast;
    }

    /**
     * Passing true suppresses all display of non-401 errors. The getters still return null for
     * those errors.
     */
    public void setToNoShowErrorToast(boolean showNoErrorToast) {
        this.showNoErrorToast = showNoErrorToast;
    }

    /**
     * Pattern shared by most getters below: return null when parseIntoError reports an error,
     * otherwise map the same body onto the model class with Gson. A success body is therefore
     * parsed twice, once as a MessageModel and once as the target type.
     */
    public UserModel getUserModel(String json) {
        UserModel userModel = null;
        // A null body throws inside parseIntoError, is caught there and counts as not an error.
        // Gson then returns null for a null string, so the getter returns null.
        if (!parseIntoError(json)) {
            userModel = gson.fromJson(json, UserModel.class);
        }

        return userModel;
    }

    public EstimateFareResponseModel getEstimateFareResponseModel(String json) {
        EstimateFareResponseModel estimateFareResponseModel = null;
        if (!parseIntoError(json)) {
            estimateFareResponseModel = gson.fromJson(json, EstimateFareResponseModel.class);
        }

        return estimateFareResponseModel;
    }

    public BookingStatusResponseModel getBookingStatusResponse(String json) {
        BookingStatusResponseModel bookingStatusResponseModel = null;
        if (!parseIntoError(json)) {
            bookingStatusResponseModel = gson.fromJson(json, BookingStatusResponseModel.class);
        }

        return bookingStatusResponseModel;
    }

    public TripInvoiceModel getTripInvoiceModel(String json) {
        TripInvoiceModel tripInvoiceModel = null;
        if (!parseIntoError(json)) {
            tripInvoiceModel = gson.fromJson(json, TripInvoiceModel.class);
        }

        return tripInvoiceModel;
    }


    /**
     * Only error envelopes are filtered out here. A SUCCESS body is returned as a MessageModel
     * with nothing shown, unlike showSuccessMsg.
     */
    public MessageModel getSuccessModel(String json) {
        MessageModel messageModel = null;
        if (!parseIntoError(json)) {
            messageModel = gson.fromJson(json, MessageModel.class);
        }

        return messageModel;
    }

    public CreditApiModel getCreditBalanceModel(String json) {
        CreditApiModel messageModel = null;
        if (!parseIntoError(json)) {
            messageModel = gson.fromJson(json, CreditApiModel.class);
        }

        return messageModel;
    }
    /**
     * Skips parseIntoError, so nothing is shown. Any parse failure is logged and yields null,
     * which lets callers read an error envelope's fields themselves.
     */
    public MessageModel getErrorModel(String json) {
        MessageModel messageModel = null;
        try {
            messageModel = gson.fromJson(json, MessageModel.class);
        } catch (Exception e) {
            Logger.debug(e.getMessage());

        }
        return messageModel;
    }

    /**
     * Parses a single tour object. getPassengerBookingHistoryList parses the same model from an
     * array.
     */
    public TourDetailModel getCurrentJobModel(String json) {
        TourDetailModel jobBookingHistoryModel = null;
        if (!parseIntoError(json)) {
            jobBookingHistoryModel = gson.fromJson(json, TourDetailModel.class);

        }
        return jobBookingHistoryModel;

    }

    /**
     * An array body cannot be read as a MessageModel, so parseIntoError hits its
     * JsonSyntaxException branch and returns false, and the list parse below proceeds. The
     * TypeToken keeps the element type that erasure would drop. Gson builds an ArrayList for a
     * List target, which is why the result can be held as an ArrayList.
     */
    public ArrayList<NearbyCarsModel> getNearbyCarsModel(String json) {
        ArrayList<NearbyCarsModel> nearbyCarsList = null;
        if (!parseIntoError(json)) {
            Type carType = new TypeToken<List<NearbyCarsModel>>() {
            }.getType();
            nearbyCarsList = gson.fromJson(json, carType);
        }

        return nearbyCarsList;
    }

    public ArrayList<FavouriteDriverModel> getDriverList(String json) {
        ArrayList<FavouriteDriverModel> favouriteDriverModels = null;
        if (!parseIntoError(json)) {
            Type driverList = new TypeToken<List<FavouriteDriverModel>>() {
            }.getType();
            favouriteDriverModels = gson.fromJson(json, driverList);
        }

        return favouriteDriverModels;
    }

    public ArrayList<TransactionHistoryModel> getTransactionHistoryResponse(String json) {
        ArrayList<TransactionHistoryModel> transactionHistoryModels = null;
        if (!parseIntoError(json)) {
            Type transnsactionModels = new TypeToken<List<TransactionHistoryModel>>() {
            }.getType();
            transactionHistoryModels = gson.fromJson(json, transnsactionModels);
        }

        return transactionHistoryModels;
    }

    /**
     * Unlike the list getters around it, recharge history arrives as one wrapper object rather
     * than a bare array.
     */
    public RechargeListModel getRechargeHistoryResponse(String json) {
        RechargeListModel chargesModel = null;
        if (!parseIntoError(json)) {
            chargesModel = gson.fromJson(json, RechargeListModel.class);
        }

        return chargesModel;
    }

    public ChargesModel getChargesModel(String json) {
        ChargesModel chargesModel = null;
        if (!parseIntoError(json)) {
            chargesModel = gson.fromJson(json, ChargesModel.class);
        }

        return chargesModel;
    }

    public ContactUsModel getContactUsModel(String json) {
        ContactUsModel contactUsModel = null;
        if (!parseIntoError(json)) {
            // A fresh default Gson parses the same way as the shared field. Several getters below
            // also build their own instance.
            contactUsModel = new Gson().fromJson(json, ContactUsModel.class);
        }

        return contactUsModel;
    }

    public ArrayList<FareDetailModel> getCarTypeList(String json) {
        ArrayList<FareDetailModel> fareDetailList = null;
        if (!parseIntoError(json)) {
            Type carType = new TypeToken<List<FareDetailModel>>() {
            }.getType();
            fareDetailList = gson.fromJson(json, carType);
        }

        return fareDetailList;
    }

    public FareDetailModel getFareModel(String json) {
        FareDetailModel fareDetailModel = null;
        if (!parseIntoError(json)) {
            fareDetailModel = gson.fromJson(json, FareDetailModel.class);
        }
        return fareDetailModel;
    }

    public DriverLocationModel getDriverLocationModel(String json) {
        DriverLocationModel driverLocationModel = null;
        if (!parseIntoError(json)) {
            driverLocationModel = gson.fromJson(json, DriverLocationModel.class);
        }
        return driverLocationModel;
    }

    public ArrayList<AdminLocationModel> getAdminLocationList(String json) {
        ArrayList<AdminLocationModel> adminLocationModels = null;
        if (!parseIntoError(json)) {
            Type bookingHistoryType = new TypeToken<List<AdminLocationModel>>() {
            }.getType();
            adminLocationModels = gson.fromJson(json, bookingHistoryType);
        }

        return adminLocationModels;
    }

    /**
     * Same element type as getCurrentJobModel, read from a JSON array instead of a single object.
     */
    public ArrayList<TourDetailModel> getPassengerBookingHistoryList(String json) {
        ArrayList<TourDetailModel> passBookingHistoryList = null;
        if (!parseIntoError(json)) {
            Type bookingHistoryType = new TypeToken<List<TourDetailModel>>() {
            }.getType();
            passBookingHistoryList = gson.fromJson(json, bookingHistoryType);
        }

        return passBookingHistoryList;
    }


    public MixResponseModel getResponseModel(String json) {
        MixResponseModel mixResponseModel = null;
        if (!parseIntoError(json)) {
            mixResponseModel = gson.fromJson(json, MixResponseModel.class);
        }
        return mixResponseModel;
    }

    public TourResponseModel getTourResponseModel(String json) {
        TourResponseModel tourResponseModel = null;
        if (!parseIntoError(json)) {
            tourResponseModel = gson.fromJson(json, TourResponseModel.class);
        }
        return tourResponseModel;
    }

    public ArrayList<FavouriteLocationModel> getFavLocationsList(String json) {
        ArrayList<FavouriteLocationModel> favouriteLocationModels = null;
        if (!parseIntoError(json)) {
            Type type = new TypeToken<List<FavouriteLocationModel>>() {
            }.getType();
            favouriteLocationModels = gson.fromJson(json, type);
        }
        return favouriteLocationModels;

    }

    /**
     * Returns the model only when it has at least one prediction. A body that parses but has a
     * null or empty prediction list gives a no-suggestion toast and null, while an error envelope
     * returns null without that toast.
     */
    public PlaceMapModel getPlaceMapModel(String json) {
        PlaceMapModel model = null;
        if (!parseIntoError(json)) {
            PlaceMapModel placeMapModel = gson.fromJson(json, PlaceMapModel.class);
            if (placeMapModel != null && placeMapModel.getPredictionList() != null && placeMapModel.getPredictionList().size() > 0)
                model = placeMapModel;
            else {
                // The toast is built from activity, not context, so this path needs an instance
                // made with the Activity constructor.
                Toast.makeText(activity, activity.getResources().getString(R.string.no_place_suggestion), Toast.LENGTH_SHORT).show();
            }
        }
        return model;
    }

    /**
     * Same rule as getPlaceMapModel, applied to the geocode result list: the model is returned
     * only when that list has at least one entry.
     */
    public GeoCodeModel getGeoCodeModel(String json) {
        GeoCodeModel model = null;
        if (!parseIntoError(json)) {
            GeoCodeModel geoCodeModel = new Gson().fromJson(json, GeoCodeModel.class);
            if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0)
                model = geoCodeModel;
            else {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_place_suggestion), Toast.LENGTH_SHORT).show();
            }
        }
        return model;
    }

    public NotificationHistoryModel getNotificationHistoryModel(String json) {
        NotificationHistoryModel notificationHistoryModel = null;
        if (!parseIntoError(json)) {
            notificationHistoryModel = new Gson().fromJson(json, NotificationHistoryModel.class);

        }
        return notificationHistoryModel;
    }

    public ExpireResponseModel getExpireResponseModel(String json) {
        ExpireResponseModel expireResponseModel = null;
        if (!parseIntoError(json)) {
            expireResponseModel = gson.fromJson(json, ExpireResponseModel.class);
        }
        return expireResponseModel;
    }

    /**
     * Returns true only when the body is a server error envelope or the server HTML error page,
     * which tells the caller to skip its own parse and return null. Every other outcome returns
     * false, including bodies that fail to parse as a MessageModel and any exception raised while
     * showing the error.
     */
    private boolean parseIntoError(String json) {
        // Some outcomes return true, and the caller skips its parse. The outer catch turns any
        // failure into false.
        try {
            // A server HTML error page is matched by its fixed opening text. It gets a generic
            // toast and is reported as an error.
            if (json.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {

                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // Starts empty, so an error envelope with no messages is shown as empty text.
                String message = "";
                MessageModel messageModel;
                try{
                messageModel = gson.fromJson(json, MessageModel.class);}
                catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return false;
                }
                // The type is matched without regard to case, so "Error" and "error-bussiness"
                // both count. A body with no type field, or any other type such as SUCCESS, falls
                // through and returns false.
                if (messageModel != null && messageModel.getType() != null &&(messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                    if (messageModel.getMessages() != null) {
                        // Joins every message with a trailing comma; for example, ["Invalid card",
                        // "Try again"] becomes "Invalid card,Try again,".
                        for (String msg : messageModel.getMessages()) {
                            message += msg + ",";
                        }
                    }

                    // Drops only the final comma, giving "Invalid card,Try again". With no
                    // messages there is no comma, so the text stays empty.
                    if (message.lastIndexOf(',') != -1) {
                        message = message.substring(0, message.lastIndexOf(','));

                    }

                    // A 401 bypasses showNoErrorToast and isToShowErrorDialog. It always shows the
                    // session-expired dialog with the "invalid_session" action, which
                    // DialogDelegate turns into a logout. Without an activity, nothing is shown,
                    // but the body still counts as an error.
                    if (messageModel.getStatusCode() == 401) {
                        if (activity != null) {
                            showDialog(activity.getString(R.string.session_expired), "invalid_session", false);
                        }
                    } else {
                        // Checked before any display choice, so it silences the dialog, the toast
                        // and the text view alike.
                        if (showNoErrorToast) {
                            return true;
                        }
                        // Display order for non-401 errors: a dialog when an activity is present
                        // and dialogs are on, then a toast when isToShowToast is set, then
                        // txtErrorMsg if one was given, and otherwise nothing.
                        if (activity != null && isToShowErrorDialog)
                            showDialog(message, "", false);
                        else {
                            if (isToShowToast)
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            else if (txtErrorMsg != null) {
                                // The view is made visible here but never hidden by this class.
                                // Later successful calls leave the old text showing.
                                txtErrorMsg.setVisibility(View.VISIBLE);
                                txtErrorMsg.setText(message);
                            }
                        }
                    }

                    // Every error path returns true, whether or not anything was shown.
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A null body fails at the contains check and ends here as well.
            return false;
        }
    }

    /**
     * Shows the messages of a SUCCESS envelope and returns true. Any other type, a body that is
     * not a JSON object, or a null body returns false with nothing shown. Success text never goes
     * to a toast, and isToShowErrorDialog also gates the success dialog.
     */
    public boolean showSuccessMsg(String json) {
        MessageModel messageModel;
        try{
        messageModel = gson.fromJson(json, MessageModel.class);
        }
        catch (JsonSyntaxException e) {
        e.printStackTrace();
        return false;
    }
        if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
            String message = "";
            if (messageModel.getMessages() != null) {
                for (String msg : messageModel.getMessages()) {
                    message += msg + ",";
                }
            }

            // Same comma join and trim as in parseIntoError.
            if (message.lastIndexOf(',') != -1) {
                message = message.substring(0, message.lastIndexOf(','));
            }

            // The dialog is shown with an empty action, so its OK press does nothing unless
            // alertDialogListener is set.
            if (activity != null && isToShowErrorDialog)
                showDialog(message, "", false);
            else {
                if (txtErrorMsg != null) {
                    txtErrorMsg.setVisibility(View.VISIBLE);
                    txtErrorMsg.setText(message);
                }
            }
            return true;
        } else
            return false;
    }

    public BookingResponseModel getBookingResponseModel(String json) {
        BookingResponseModel bookingResponseModel = null;
        if (!parseIntoError(json)) {
            bookingResponseModel = gson.fromJson(json, BookingResponseModel.class);
        }

        return bookingResponseModel;
    }

    public EditProfileResponseModel getEditProfileResponseModel(String json) {
        EditProfileResponseModel editProfileResponseModel = null;
        if (!parseIntoError(json)) {
            editProfileResponseModel = gson.fromJson(json, EditProfileResponseModel.class);
        }
        return editProfileResponseModel;
    }

    /**
     * Returns an empty string, not null, when the body is an error envelope or lacks
     * profileImageURL, so callers should test for an empty result.
     */
    public String getUserImageUploadResponseModel(String json) {
        String userImageUrl = "";
        // Logs the full response body before any error check.
        Logger.debug("jsonvallll" + json);
        if (!parseIntoError(json)) {

            try {
                // JSONTokener reads the first JSON value in the body, and the cast expects that
                // value to be an object.
                JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                userImageUrl = jsonObject.getString("profileImageURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userImageUrl;
    }

    public AddCardAuthoResponseModel getAddCardAuthoResponseModel(String json) {
        AddCardAuthoResponseModel authoResponseModel = null;
        if (!parseIntoError(json)) {
            authoResponseModel = gson.fromJson(json, AddCardAuthoResponseModel.class);
        }
        return authoResponseModel;
    }

    public PreBookingResponseModel getPreBookingResponseModel(String json) {
        PreBookingResponseModel messageModel = null;
        if (!parseIntoError(json)) {
            messageModel = gson.fromJson(json, PreBookingResponseModel.class);
        }

        return messageModel;
    }

    public GooglePredictionModel getGooglePredictionModel(String json) {
        GooglePredictionModel tempMdel = null;
        if (!parseIntoError(json)) {
            tempMdel = gson.fromJson(json, GooglePredictionModel.class);
        }
        return tempMdel;
    }

    public MinMaxTimeModel getTimeModel(String json) {
        MinMaxTimeModel tempMdel = null;
        if (!parseIntoError(json)) {
            tempMdel = gson.fromJson(json, MinMaxTimeModel.class);
        }
        return tempMdel;
    }

    /**
     * Same join as parseIntoError, for callers that already hold a MessageModel, such as one from
     * getErrorModel. The argument must be non-null, since getMessages is called on it directly.
     */
    public String getMessage(MessageModel messageModel) {
        String message = "";
        if (messageModel.getMessages() != null) {
            for (String msg : messageModel.getMessages()) {
                message += msg + ",";
            }
        }

        if (message.lastIndexOf(',') != -1) {
            message = message.substring(0, message.lastIndexOf(','));
        }
        return message;
    }

    /**
     * Follows the array pattern of getNearbyCarsModel. An array body passes the error check
     * because it cannot be read as a MessageModel.
     */
    public ArrayList<StateModel> getStateModelList(String json) {
        ArrayList<StateModel> stateList = null;
        if (!parseIntoError(json)) {
            Type stateType = new TypeToken<List<StateModel>>() {
            }.getType();
            stateList = gson.fromJson(json, stateType);
        }

        return stateList;
    }

    public ArrayList<CityModel> getCityModelList(String json) {
        ArrayList<CityModel> citiesList = null;
        if (!parseIntoError(json)) {
            Type stateType = new TypeToken<List<CityModel>>() {
            }.getType();
            citiesList = gson.fromJson(json, stateType);
        }

        return citiesList;
    }

    public ArrayList<PreviousDestinationList> getDestinationList(String json) {
        ArrayList<PreviousDestinationList> citiesList = null;
        if (!parseIntoError(json)) {
            Type stateType = new TypeToken<List<PreviousDestinationList>>() {
            }.getType();
            citiesList = gson.fromJson(json, stateType);
        }

        return citiesList;
    }

    /**
     * Parses a list of place models, unlike getPlaceMapModel, which wraps predictions in one
     * object and shows a toast when the result is empty.
     */
    public ArrayList<GooglePlaceModel> getGooglePlaceList(String json) {
        ArrayList<GooglePlaceModel> citiesList = null;
        if (!parseIntoError(json)) {
            Type stateType = new TypeToken<List<GooglePlaceModel>>() {
            }.getType();
            citiesList = gson.fromJson(json, stateType);
        }

        return citiesList;
    }

    /**
     * Replaces any dialog this instance is showing with a CommonInfoDialog whose button text is
     * the OK string. The action is handed back to DialogDelegate when the button is pressed. The
     * dialog needs a non-null activity, and every caller checks for one first. Cancelability is
     * set after show, and every call passes false.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Only the dialog this instance opened is tracked. Dialogs from other ResponseParser instances
     * are left alone.
     */
    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing())
            commonInfoDialog.dismiss();
    }

    /**
     * Dashboard data uses the same check-then-parse pattern with a fresh Gson.
     */
    public DashboardModel getDriverDashboardModel(String json) {
        DashboardModel driverDashboardModel = null;
        if (!parseIntoError(json)) {
            driverDashboardModel = new Gson().fromJson(json, DashboardModel.class);
        }
        return driverDashboardModel;
    }

    public DriverRechargeModel getDriverRechargeModel(String json) {
        DriverRechargeModel driverRechargeModel = null;
        if (!parseIntoError(json)) {
            driverRechargeModel = new Gson().fromJson(json, DriverRechargeModel.class);
        }
        return driverRechargeModel;
    }

    public DriverRechargeHistoryListModel getDriverRechargeHistoryModel(String json) {
        DriverRechargeHistoryListModel driverRechargeHistoryListModel = null;
        if (!parseIntoError(json)) {
            driverRechargeHistoryListModel = new Gson().fromJson(json, DriverRechargeHistoryListModel.class);
        }
        return driverRechargeHistoryListModel;
    }

    public AppSettingsModel getAppSettingsModel(String json) {
        AppSettingsModel appSettingsModel = null;
        if (!parseIntoError(json)) {
            appSettingsModel = gson.fromJson(json, AppSettingsModel.class);
        }
        return appSettingsModel;
    }

    /**
     * Parses into RSAResponseModel with a fresh Gson once the error check passes.
     */
    public RSAResponseModel getRSAResponseModel(String json) {
        RSAResponseModel rsaResponseModel = null;
        if (!parseIntoError(json)) {
            rsaResponseModel = new Gson().fromJson(json, RSAResponseModel.class);
        }
        return rsaResponseModel;
    }


    public PendingPaymentResponseModel getPendingPaymentResponseModel(String json) {
        PendingPaymentResponseModel paymentResponseModel = null;
        if (!parseIntoError(json)) {
            paymentResponseModel = new Gson().fromJson(json, PendingPaymentResponseModel.class);
        }
        return paymentResponseModel;
    }

    public PendingPaymentDetailsModel getPendingPaymentDetailsModel(String json) {
        PendingPaymentDetailsModel pendingPaymentDetailsModel = null;
        if (!parseIntoError(json)) {
            pendingPaymentDetailsModel = new Gson().fromJson(json, PendingPaymentDetailsModel.class);
        }
        return pendingPaymentDetailsModel;
    }

    /**
     * Bypasses parseIntoError, so an error envelope is silently parsed into a
     * LocationServiceModel. Any exception yields null.
     */
    public LocationServiceModel getLocationServiceResponseModel(String json) {
        LocationServiceModel locationServiceResponseModel = null;
        try {
            locationServiceResponseModel = new Gson().fromJson(json, LocationServiceModel.class);
        } catch (Exception e) {
            // do nothing
        }
        return locationServiceResponseModel;
    }

    public GetTransactionStatusResponseModel getTransactionStatusModel(String json) {
        GetTransactionStatusResponseModel messageModel = null;
        if (!parseIntoError(json)) {
            messageModel = gson.fromJson(json, GetTransactionStatusResponseModel.class);
        }

        return messageModel;
    }

    /**
     * Parses into WalletRechargeResponseModel with the shared Gson. getWalletRechargeResponse
     * parses into the same type with a fresh one, and the two give the same result.
     */
    public WalletRechargeResponseModel getRechargeResponseModel(String json) {
        WalletRechargeResponseModel rechargeResponseModel = null;
        if (!parseIntoError(json)) {
            rechargeResponseModel = gson.fromJson(json, WalletRechargeResponseModel.class);
        }
        return rechargeResponseModel;
    }

    public AddLocationResponseModel getAddLocationResponseModel(String json) {
        AddLocationResponseModel addLocationResponseModel = null;
        if (!parseIntoError(json)) {
            addLocationResponseModel = gson.fromJson(json, AddLocationResponseModel.class);
        }
        return addLocationResponseModel;
    }

    /**
     * Parses into the same type as getRechargeResponseModel, so callers may use either.
     */
    public WalletRechargeResponseModel getWalletRechargeResponse(String json) {
        WalletRechargeResponseModel rechargeResponseModel = null;
        if (!parseIntoError(json)) {
            rechargeResponseModel = new Gson().fromJson(json, WalletRechargeResponseModel.class);
        }
        return rechargeResponseModel;
    }

    public CCAvenueWalletTransactionModel getCCAvenueWalletStatusResponseModel(String json) {
        CCAvenueWalletTransactionModel ccAvenueWalletTransactionModel = null;
        if (!parseIntoError(json)) {
            ccAvenueWalletTransactionModel = gson.fromJson(json, CCAvenueWalletTransactionModel.class);
        }
        return ccAvenueWalletTransactionModel;
    }

    /**
     * A single wrapper object, whereas getNearbyCarsModel reads a bare array of cars.
     */
    public NearbyCarResponseModel getNearbyCarsResponseModel(String json) {
        NearbyCarResponseModel nearbyCarResponseModel = null;
        if (!parseIntoError(json)) {
            nearbyCarResponseModel = gson.fromJson(json, NearbyCarResponseModel.class);
        }
        return nearbyCarResponseModel;
    }

    public RideShareFareReponseModel getRideShareFareResponseModel(String json) {
        RideShareFareReponseModel nearbyCarResponseModel = null;
        if (!parseIntoError(json)) {
            nearbyCarResponseModel = gson.fromJson(json, RideShareFareReponseModel.class);
        }
        return nearbyCarResponseModel;
    }

    public ShareRideTourResponseModel getShareRideTourResponseModel(String json) {
        ShareRideTourResponseModel tourResponseModel = null;
        if (!parseIntoError(json)) {
            tourResponseModel = gson.fromJson(json, ShareRideTourResponseModel.class);
        }
        return tourResponseModel;
    }

    /**
     * Reads one shared-ride tour object, while getShareRideTourResponseModel reads its response
     * wrapper.
     */
    public ShareRideTourModel getCurrentShareRideTourResponseModel(String json) {
        ShareRideTourModel shareRideTourModel = null;
        if (!parseIntoError(json)) {
            shareRideTourModel = gson.fromJson(json, ShareRideTourModel.class);
        }
        return shareRideTourModel;
    }

    /**
     * One of three mobile-money getters that follow the check-then-parse pattern with a fresh
     * Gson.
     */
    public MobileMoneyPendingPaymentResponseModel getMobileMoneyPendingPaymentResponseModel(String json) {

        MobileMoneyPendingPaymentResponseModel mobileMoneyPendingPaymentResponseModel = null;
        if (!parseIntoError(json)) {
            mobileMoneyPendingPaymentResponseModel = new Gson().fromJson(json, MobileMoneyPendingPaymentResponseModel.class);
        }
        return mobileMoneyPendingPaymentResponseModel;
    }

    public MobileMoneyAuthorizeResponseModel getMobileMoneyAuthorizeResponseModel(String json) {

        MobileMoneyAuthorizeResponseModel mobileMoneyAuthorizeResponseModel = null;
        if (!parseIntoError(json)) {
            mobileMoneyAuthorizeResponseModel = new Gson().fromJson(json, MobileMoneyAuthorizeResponseModel.class);
        }
        return mobileMoneyAuthorizeResponseModel;
    }

    public PaymentCompletedResponseModel getPaymentCompletedResponseModel(String json) {

        PaymentCompletedResponseModel paymentCompletedResponseModel = null;
        if (!parseIntoError(json)) {
            paymentCompletedResponseModel = new Gson().fromJson(json, PaymentCompletedResponseModel.class);
        }
        return paymentCompletedResponseModel;
    }

    /**
     * Receives the action string given to showDialog when the dialog's OK button is pressed.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // A registered listener takes every OK press, so the session logout below runs only
            // when no listener is set.
            if (alertDialogListener != null)
                alertDialogListener.onAlertDialogOkButtonListener();
            else if (action.equalsIgnoreCase("invalid_session")) {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
                // Stored app data is cleared before the login screen starts.
                appPreferenceManager.clearAllData();

                DeviceUtils deviceUtils = new DeviceUtils();
                deviceUtils.clearActivityStack();

                Intent intent = new Intent(context, LoginActivity.class);
                // The context here is the application context when built from an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Clears stored data and opens the login screen like DialogDelegate's invalid-session branch,
     * but without the DeviceUtils step. It implements the listener type that
     * setAlertDialogListener takes.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
            appPreferenceManager.clearAllData();

            // Started with FLAG_ACTIVITY_NEW_TASK for the same reason as in DialogDelegate, since
            // context may not be an activity.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


    }
}

/*
 * Renders a passenger's trip history as list rows and lets the user cancel trips that have not
 * started yet. The constructor prepares fonts, stored user data and a two-decimal number format
 * once. getView then inflates or reuses a row, fills in the date, driver, addresses and fare, and
 * branches on the trip's status string to decide which status label, amount, trip id and cancel
 * button appear. The adapter does not cancel anything itself. The row button and the dialog
 * callbacks pass a list position to the fragment's CancelTripDelegate, then call
 * notifyDataSetChanged so the rows are redrawn from the list reference the caller passed in.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class BookingHistoryListAdapter extends BaseAdapter {
    /**
     * Row index that the dialog callbacks pass to cancelTripDelegate; the row button passes its
     * own captured position instead.
     */
    int selectedPosition;
    private LayoutInflater inflater;
    private Activity activity;
    private BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private List<TourDetailModel> passengerBookingHistoryList;
    /**
     * Font given to every TextView of a newly inflated row by setAllTypeface.
     */
    private Typeface typeFaceMyriad;
    private ResponseParser responseParser;
    private DialogDelegate dialogDelegate;
    private final UserModel userModel;
    private AppPreferenceManager appPreferenceManager;
    private NumberFormat formatter;
    private final DecimalFormat decimalFormat;
    /**
     * Font for the cancel button, applied after the row-wide font so it overrides it on that
     * button only.
     */
    private Typeface typeFaceGeosansLight;
    private int defaultImageWidth;


    /**
     * The activity must be a SlidingFragmentActivity, because the constructor casts it to load the
     * row font; any other Activity makes the cast throw ClassCastException.
     */
    public BookingHistoryListAdapter(Activity activity, List<TourDetailModel> passengerBookingHistoryList, BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.passengerBookingHistoryList = passengerBookingHistoryList;
        this.cancelTripDelegate = cancelTripDelegate;
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // Created once here and reused for every row, rather than loaded per getView call.
        typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");
        responseParser = new ResponseParser(activity);
        dialogDelegate = new DialogDelegate();
        final Gson gson = new Gson();
        AppPreferenceManager _appPreferenceManager = new AppPreferenceManager(activity);
        // The stored user JSON is parsed once when the adapter is built, so later changes to the
        // stored data are not seen by this instance.
        userModel = gson.fromJson(_appPreferenceManager.getUserData(), UserModel.class);
        formatter = ApplicationController.getNumberFormatter();
        // US symbols force '.' as the decimal separator whatever the device locale is.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        // The "#" pattern has no grouping and drops trailing zeros, and at most two decimals are
        // kept: 7.0 prints as "7" and 12.5 as "12.5".
        decimalFormat = new DecimalFormat("#", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);
    }

    @Override
    public int getCount() {
        return passengerBookingHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return passengerBookingHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // items are removed.
        return position;
    }


    /**
     * Binds one row. Every view whose visibility or text depends on status is set explicitly on
     * each call, because a recycled row still shows whatever the previous trip left in it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This fresh holder is only kept when a new row is inflated; for a recycled row it is
        // replaced by the holder stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_booking_history_list, null);
            // Runs before the cancel button gets its own font, so the button first receives the
            // row font and is then switched to the other one.
            setAllTypeface(convertView);
            holder.txtDateAndTime = (TextView) convertView.findViewById(R.id.txt_datetime_value);
            holder.txtDriverName = (TextView) convertView.findViewById(R.id.txt_driver_name);
            holder.txtPickUp = (TextView) convertView.findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination_value);
            holder.txtCancelled = (TextView) convertView.findViewById(R.id.txt_status_cancel);
            holder.driverImage = (SimpleDraweeView) convertView.findViewById(R.id.img_profile_pic_driver);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_actual_amount);
            typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                    "Varela-Regular.ttf");
            holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id_driver);
            holder.txtTripIdValue = (TextView) convertView.findViewById(R.id.txt_trip_id_value);
            holder.btnCancelTrip = (Button) convertView.findViewById(R.id.btn_cancel_trip);
            holder.btnCancelTrip.setTypeface(typeFaceGeosansLight);
            // The currency lookups below read this field, which is only assigned here, when a row
            // is inflated.
            appPreferenceManager = new AppPreferenceManager(activity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The status string read from this model further down must be non-null, since every status
        // check calls equalsIgnoreCase on it.
        TourDetailModel bookingHistoryModel = passengerBookingHistoryList.get(position);

        // The date is shown only when it is non-null, non-empty and not the literal "null". It is
        // then parsed as a long epoch value and printed on two lines, date then time; any other
        // value shows "----". A non-numeric string makes Long.valueOf throw.
        holder.txtDateAndTime.setText((bookingHistoryModel.getDateTime() != null && (bookingHistoryModel.getDateTime() == null || !bookingHistoryModel.getDateTime().equals("") && !bookingHistoryModel.getDateTime().equals("null"))) ?
                DateUtils.getInstance().getDateFromLong(Long.valueOf(bookingHistoryModel.getDateTime()), "MM/dd/yyyy, \nhh:mm aa") : "----");


        // Both names must be present for a name to show, yet only the first name is displayed;
        // missing either one shows "----".
        if (TextUtils.isEmpty(bookingHistoryModel.getFirstName()) || TextUtils.isEmpty(bookingHistoryModel.getLastName())) {
            holder.txtDriverName.setText("----");
        } else {

            holder.txtDriverName.setText(bookingHistoryModel.getFirstName());
        }

        // A missing photo path falls back to the bundled driver icon, so a recycled row never
        // keeps another driver's picture.
        if (!TextUtils.isEmpty(bookingHistoryModel.getPhotoUrl())) {
            loadDriverImage(bookingHistoryModel.getPhotoUrl(), holder.driverImage);
        } else {
            holder.driverImage.setImageResource(R.drawable.icon_driver_profile_pic);
        }


        // Charges are converted to a Double here and this one value is reused by every status
        // branch that shows an amount.
        final Double finalAmount = Double.valueOf(bookingHistoryModel.getCharges());

        // The amount reads as the trimmed currency symbol, a space, then the formatted number:
        // with symbol "$" and charges 12.5 the text is "$ 12.5".
        holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));


        holder.txtPickUp.setText(bookingHistoryModel.getSourceAddress());
        // The drop-off address is shown only when both coordinates are non-zero; a zero latitude
        // or longitude counts as having no destination.
        if (!(bookingHistoryModel.getDestinationLatitude() == 0.0) && !(bookingHistoryModel.getDestinationLongitude() == 0.0)) {

            holder.txtDestination.setText(bookingHistoryModel.getDestinationAddress());
        } else {
            holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));
        }


        // For these closed statuses the trip id text is blanked here. Each of them is matched
        // again by a status branch below, which rewrites the id text, so this value only survives
        // for statuses that reach the final else. Matching is case-insensitive throughout.
        if (bookingHistoryModel.getStatus().equalsIgnoreCase("ended") ||
                bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable") || bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger") || bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver") || bookingHistoryModel.getStatus().equalsIgnoreCase("expired")) {

            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(R.string.blank_space);
        } else {
            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
        }


        // Hidden by default; only the pending, new and assigned branch shows it again, so recycled
        // rows never keep a visible cancel button.
        holder.btnCancelTrip.setVisibility(View.GONE);

        // Trips not yet under way can still be cancelled: the driver name is blanked, the cancel
        // button is shown, and the status label and amount are hidden.
        if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending") || bookingHistoryModel.getStatus().equalsIgnoreCase("new")
                || bookingHistoryModel.getStatus().equalsIgnoreCase("assigned")) {

            holder.txtDriverName.setText(activity.getResources().getString(R.string.blank_space));
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtAmount.setVisibility(View.GONE);

            // Every matched status repeats this rule: show the trip id when present, otherwise a
            // blank placeholder, with the view always visible.
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("accepted")) {

            // Accepted trips show an acceptance label instead of a fare.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_accept_status_passenger_side));
            holder.txtAmount.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("arrived & waiting")) {

            // While the driver is waiting on arrival, only the waiting label and the trip id are
            // shown.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.passenger_status_driver_arrive_waiting));
            holder.txtAmount.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver")) {

            // A driver cancellation shows its label and hides the amount.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_cancel));
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            holder.txtAmount.setVisibility(View.GONE);
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger") && bookingHistoryModel.isInvoice()) {
            // A passenger cancellation with an invoice shows the cancellation label and the
            // charged amount. Without an invoice, the next branch shows the same label and amount.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtAmount.setVisibility(View.VISIBLE);
            holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            try {

                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            } catch (Exception e) {
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));
            }
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")) {
            // Reached for passenger cancellations whose isInvoice() is false; the amount is still
            // displayed.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtAmount.setVisibility(View.VISIBLE);
            holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));


            try {

                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));
            } catch (Exception e) {
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            }
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }


        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("expired")) {
            // Expired bookings show their label and no amount.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.booking_expired));
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            holder.txtAmount.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("started")) {

            // A trip in progress shows its progress label and no amount.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.trip_progress));
            holder.txtAmount.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("ended")) {

            // Finished trips show the invoice prompt together with the fare.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.tap_invoice));
            holder.txtAmount.setVisibility(View.VISIBLE);
            holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            try {
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));
            } catch (Exception e) {
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            }

            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable")) {


            // A trip closed because the passenger was absent shows its own label and the charged
            // amount.
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.cancel_your_absence));
            holder.txtAmount.setVisibility(View.VISIBLE);
            holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));

            try {

                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));
            } catch (Exception e) {
                holder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + decimalFormat.format(finalAmount));
            }
            if (!TextUtils.isEmpty(bookingHistoryModel.getUserTourId())) {

                Logger.debug("tourid present" + bookingHistoryModel.getUserTourId());
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(bookingHistoryModel.getUserTourId());
            } else {
                Logger.debug("tourid absent" + bookingHistoryModel.getUserTourId());
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
        } else {
            // Statuses not listed above hide both the label and the amount, and keep the trip id
            // text set before the branches.
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtAmount.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so a recycled button always reports the position of
        // the trip it now shows.
        holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position));

        return convertView;
    }

    /**
     * The stored path is relative; the full URL is the server base address, then the project name,
     * then the path.
     */
    private void loadDriverImage(String imageUrl, SimpleDraweeView imgDriver) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;

        if (!TextUtils.isEmpty(imageUrl)) {
            String imageName = photoUrl;
            // The placeholder is set first so it shows while the network image is loading.
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
        }

    }

    /**
     * Walks the view tree depth-first and gives the row font to every TextView, including Buttons
     * since they extend TextView. Empty ViewGroups and other non-text views are left as they are.
     */
    private void setAllTypeface(View view) {
        if ((view instanceof ViewGroup) && (((ViewGroup) view).getChildCount() != 0)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }


    /**
     * Shows a yes/no dialog whose action string is later passed to TwoButtonDialog. Cancelable is
     * applied after show(), so it takes effect on the dialog that is already visible.
     */
    private void showTwoButtonDialog(String message, String action, boolean cancelable) {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, action, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(cancelable);
    }


    /**
     * Reacts only to the "call_cancel_trip" action, in any letter case: it cancels the trip at
     * selectedPosition and redraws. Other actions do nothing.
     */
    public class TwoButtonDialog implements CommunicationInterface {

        @Override
        public void setCommunication(String action) {
            if (action.equalsIgnoreCase("call_cancel_trip")) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
                notifyDataSetChanged();

            }

        }
    }


    /**
     * Callback that ignores every action.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String action) {

        }
    }


    /**
     * Cancels the trip at selectedPosition only for the "CANCEL_TRIP" action, but redraws the list
     * for any action.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String action) {
            if (action.equalsIgnoreCase("CANCEL_TRIP")) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row position captured at bind time, so the cancel request targets the trip shown
     * when the row was last bound.
     */
    private class CancelTripOnClickListener implements View.OnClickListener {

        private int position;

        public CancelTripOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            cancelTripDelegate.cancelTripDelegate(position);
            // Redraws straight away, so rows reflect any change the delegate made to the shared
            // list.
            notifyDataSetChanged();
        }
    }

    /**
     * Row views are looked up once per inflated row and cached in the row's tag. getView fills
     * only the fields it uses, and the rest stay null.
     */
    class ViewHolder {
        TextView txtDateAndTime, txtDriverName, txtDriverNo, txtPickUp, txtDestination,
                txtCancelled, txtCharges, txtTripId, txtTripIdValue, txtDriverNoValue,
                txtChargesValue;
        TextView txtAmount;
        Button btnCallDriver, btnCancelTrip;
        ImageView carImage;
        TextView carName;
        LinearLayout rltLayoutBookingHistoryButtons;
        SimpleDraweeView driverImage;
    }
}

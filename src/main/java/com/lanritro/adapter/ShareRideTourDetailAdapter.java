/*
 * Binds a list of ride-share trip models to list rows and turns each row's buttons into callbacks
 * that the hosting screen registers. getView reuses rows through a ViewHolder kept in the row's
 * tag. It fills the passenger, address, seat, rating and charge views, then shows at most one
 * action panel, chosen from the trip's status and acknowledged flag. Every button gets a
 * TripStatusManagerClickListener that carries the row's model and an event key. On click it calls
 * the matching registered listener and then asks the list to redraw, so rows are rebound from the
 * models' current state.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.model.ShareRideTourModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;

import java.util.List;

/**
 * Adapter for the trip list. The list passed to the constructor is held by reference, not copied,
 * so callers change trips in that same list and then call notifyDataSetChanged to have the rows
 * rebound.
 */
public class ShareRideTourDetailAdapter extends BaseAdapter {

    /**
     * INTEGER Variables
     */
    int selectedPosition;

    /**
     * Imported OBJECTS
     */
    private Activity activity;
    private List<ShareRideTourModel> shareRideTourModelList;

    /**
     * Created OBJECTS
     */
    private LayoutInflater inflater;

    /**
     * Click Listeners
     */
    private AcknowledgeTripClickListener acknowledgeTripClickListener;
    /**
     * These listener fields, like acknowledgeTripClickListener above, stay null until their
     * setters run. Each is called only from TripStatusManagerClickListener.onClick when its event
     * key matches, so each must be set before a button carrying that key is clicked.
     */
    private AcceptTripClickListener acceptTripClickListener;
    private RejectTripClickListener rejectTripClickListener;
    private CancelAfterAcceptTripClickListener cancelAfterAcceptTripClickListener;
    private ArrivednWaitingTripClickListener arrivednWaitingTripClickListener;
    private StartTripClickListener startTripClickListener;
    private CancelAfterArrivedTripClickListener cancelAfterArrivedTripClickListener;
    private CallPassengerClickListener callPassengerClickListener;
    private EndTripClickListener endTripClickListener;

    /**
     * Constants
     */
    private final String TRIP_START = "TRIP_START";
    /**
     * The event keys, starting with TRIP_START above, are final fields with constant initializers,
     * so they are compile-time constants. That lets onClick use them as switch case labels. Each
     * key must stay distinct, because two equal labels in one switch do not compile.
     */
    private final String TRIP_END = "TRIP_END";
    private final String TRIP_REFUSE = "TRIP_REFUSE";
    private final String TRIP_WAITING = "TRIP_WAITING";
    private final String TRIP_CANCEL = "TRIP_CANCEL";
    private final String TRIP_ACCEPT = "TRIP_ACCEPT";
    private final String TRIP_ACKNOWLEDGE = "TRIP_ACKNOWLEDGE";
    private final String CALL_PASSENGER = "CALL_PASSENGER";
    /**
     * Typefaces
     */
    private Typeface typeFaceMyriad;
    /**
     * The event key given to btnCancelTrip, which onClick routes to
     * cancelAfterArrivedTripClickListener.
     */
    private final String TRIP_CANCEL_AFTER_ARRIVED = "TRIP_CANCEL_AFTER_ARRIVED";
    /**
     * Source of the stored app settings string, which getView parses on every bind to get the
     * currency symbol for charges.
     */
    private AppPreferenceManager appPreferenceManager;


    public ShareRideTourDetailAdapter(Activity activity, List<ShareRideTourModel> shareRideTourModelList) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.shareRideTourModelList = shareRideTourModelList;
        appPreferenceManager = new AppPreferenceManager(activity);
        // The cast requires the activity passed in to be a SlidingFragmentActivity; any other
        // Activity makes this constructor throw ClassCastException.
        typeFaceMyriad = ((SlidingFragmentActivity)activity).createTypeFace("VarelaRound-Regular.ttf");
    }


    @Override
    public int getCount() {
        // The row count is read straight from the shared list, so the list must be non-null.
        return shareRideTourModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareRideTourModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a trip's id changes if the list is reordered.
        return position;
    }

    /**
     * The list calls this for each visible row. convertView is either null or a row this method
     * returned earlier that is now being reused for another position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        // A new row looks up every child view once and stores them in the holder. Recycled rows
        // skip these findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_ride_details,null);
            holder.txtTripId = (TextView)convertView.findViewById(R.id.txt_trip_id);
            holder.txtPassengerName = (TextView)convertView.findViewById(R.id.txt_passenger_name);
            holder.txtDestinationAddress = (TextView)convertView.findViewById(R.id.txt_destination_address);
            holder.txtPickupAddress = (TextView)convertView.findViewById(R.id.txt_pickup_address);
            holder.btnAcknowledgeTrip = (Button)convertView.findViewById(R.id.btn_acknowledge_trip);


            holder.btnRejectTrip = (Button)convertView.findViewById(R.id.btn_reject_trip);
            holder.btnAcceptTrip = (Button)convertView.findViewById(R.id.btn_accept_trip);
            holder.btnRejectArrivedWaitingTrip = (Button)convertView.findViewById(R.id.btn_reject_waiting);
            holder.btnArrivedWaitingTrip = (Button)convertView.findViewById(R.id.btn_arrived_waiting);
            holder.btnCancelTrip = (Button)convertView.findViewById(R.id.btn_cancel_trip);
            holder.btnStartTrip = (Button)convertView.findViewById(R.id.btn_start_trip);
            holder.btnEndTrip = (Button)convertView.findViewById(R.id.btn_end_trip);
            holder.btnCallArrivedWaiting = (Button)convertView.findViewById(R.id.btn_call_arrived_waiting);
            holder.btnCallStartTrip = (Button)convertView.findViewById(R.id.btn_call_start_trip);



            holder.prlAcceptRejectTrip = (LinearLayout)convertView.findViewById(R.id.prl_driver_accept_reject);
            holder.prlArrivedWaitingTrip = (LinearLayout)convertView.findViewById(R.id.prl_driver_arrived_waiting);
            holder.prlStartTrip = (LinearLayout)convertView.findViewById(R.id.prl_driver_start);
            holder.prlEndTrip = (LinearLayout)convertView.findViewById(R.id.prl_driver_end_trip);
            holder.lnrLayoutAcknowledgeTrip = (LinearLayout)convertView.findViewById(R.id.lnr_layout_acknowledge_trip);



            holder.imgPassenger = (SimpleDraweeView) convertView.findViewById(R.id.img_passenger);
            holder.txtNoRatingAvailable = (TextView) convertView.findViewById(R.id.txt_no_rating_available);
            holder.rbPassenger = (RatingBar) convertView.findViewById(R.id.rb_passenger);
            holder.txtEstimatedChargesValue = (TextView)convertView.findViewById(R.id.txt_estimated_charges_value);
            holder.txtEstimatedChargesText = (TextView)convertView.findViewById(R.id.txt_estimated_charges_text);
            holder.txtNoOfSeats = (TextView)convertView.findViewById(R.id.txt_no_of_seats);

            // Keeping the holder in the row's tag is what lets the recycled branch below get it
            // back.
            convertView.setTag(holder);
        }else {
            // A recycled row already carries a holder filled for this layout, so the new holder
            // made above is replaced.
            holder = (ViewHolder) convertView.getTag();
        }

            // All five panels are hidden first because a recycled row may still show the panel of
            // the trip it held before. The status chain below then shows at most one panel. A
            // status that matches no branch leaves every panel hidden.
            holder.prlAcceptRejectTrip.setVisibility(View.GONE);
            holder.prlArrivedWaitingTrip.setVisibility(View.GONE);
            holder.prlStartTrip.setVisibility(View.GONE);
            holder.prlEndTrip.setVisibility(View.GONE);
            holder.lnrLayoutAcknowledgeTrip.setVisibility(View.GONE);

            // Every row, fresh or recycled, is bound to its position. The model captured here is
            // the one the row's click listeners report.
            final ShareRideTourModel shareRideTourModel = shareRideTourModelList.get(position);
            String status = shareRideTourModel.getStatus();
            float rating = shareRideTourModel.getRating();
            String sourceAddress = shareRideTourModel.getSourceAddress();
            String destinationAddress = shareRideTourModel.getDestinationAddress();
            String passengerName = shareRideTourModel.getPassengerName();
            String userTourId = shareRideTourModel.getUserTourId();
            String passengerphotoUrl = shareRideTourModel.getPassengerPhotoUrl();
            String noOfSeats = shareRideTourModel.getRideShareNoOfPassenger();
            boolean isAcknowledged = shareRideTourModel.isAcknowledged();
            double charges = shareRideTourModel.getCharges();



            // The full image address is the server IP, then the project name, then the model's
            // relative path, joined with no separator. Fresco's placeholder is set before the
            // network URI. An empty path shows the bundled profile drawable instead.
            if(!TextUtils.isEmpty(passengerphotoUrl)){
                String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + passengerphotoUrl;
                ImageUtils.setPlaceHolderFresco( holder.imgPassenger );
                holder.imgPassenger.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
            }else {
                holder.imgPassenger.setImageResource(R.drawable.img_profile_pic);
            }

            if(!TextUtils.isEmpty(sourceAddress))
                holder.txtPickupAddress.setText(""+sourceAddress);

            // The seat count must be a plain decimal integer string, because parseInt throws on
            // anything else. The seats line is filled only when the count is above one; for
            // example "3" is formatted into the two_seats string, and "1" leaves the view empty.
            holder.txtNoOfSeats.setText("");
            if(!TextUtils.isEmpty(noOfSeats)){
                int seats = Integer.parseInt(noOfSeats);
                if(seats > 1){
                    holder.txtNoOfSeats.setText(String.format(activity.getString(R.string.two_seats), seats+""));
                }
            }
            if(!TextUtils.isEmpty(destinationAddress))
                holder.txtDestinationAddress.setText(""+destinationAddress);

            if(!TextUtils.isEmpty(userTourId))
                holder.txtTripId.setText("Trip Id - "+userTourId);

            if(!TextUtils.isEmpty(passengerName))
                holder.txtPassengerName.setText(""+passengerName);


            // A positive rating shows the bar set to that value and hides the no-rating text. A
            // rating of 0, or below, shows the text and hides the bar.
            if(rating > 0){
                holder.txtNoRatingAvailable.setVisibility(View.GONE);
                holder.rbPassenger.setVisibility(View.VISIBLE);
                holder.rbPassenger.setRating(rating);
            }else {
                holder.txtNoRatingAvailable.setVisibility(View.VISIBLE);
                holder.rbPassenger.setVisibility(View.GONE);
            }

            // Charges show only when they are positive and a settings string is stored. The value
            // is the trimmed currency symbol, a space, then the double's default text. For
            // example, a symbol " $" and charges of 12.5 give "$ 12.5".
            if(charges > 0){
                if(activity != null && appPreferenceManager != null && !TextUtils.isEmpty(appPreferenceManager.getAppSettingsData())) {
                    holder.txtEstimatedChargesValue.setVisibility(View.VISIBLE);
                    holder.txtEstimatedChargesText.setVisibility(View.VISIBLE);

                    holder.txtEstimatedChargesValue.setText(""+CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() +" "+charges);
                }
            }else {
                holder.txtEstimatedChargesValue.setVisibility(View.GONE);
                holder.txtEstimatedChargesText.setVisibility(View.GONE);
            }




            // The status must be non-null, because equalsIgnoreCase is called on it. The checks
            // are case-insensitive, and their order matters: the unacknowledged "accepted" case is
            // tested before the plain "accepted" case.
            if(status.equalsIgnoreCase("assigned")){
                holder.prlAcceptRejectTrip.setVisibility(View.VISIBLE);
            }else if(status.equalsIgnoreCase("accepted") && !isAcknowledged){
                holder.prlAcceptRejectTrip.setVisibility(View.GONE);
                holder.lnrLayoutAcknowledgeTrip.setVisibility(View.VISIBLE);
            }else if(status.equalsIgnoreCase("arrived & waiting")){
                holder.prlStartTrip.setVisibility(View.VISIBLE);
            }else if(status.equalsIgnoreCase("accepted")){
                holder.prlArrivedWaitingTrip.setVisibility(View.VISIBLE);
            }else if(status.equalsIgnoreCase("started")){
                holder.prlEndTrip.setVisibility(View.VISIBLE);
            }


            // Every button gets a fresh listener on every bind, whether or not its panel is
            // visible. This replaces any listener left from the row's earlier position. Both call
            // buttons share the CALL_PASSENGER key.
            holder.btnAcknowledgeTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_ACKNOWLEDGE));

            holder.btnAcceptTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_ACCEPT));
            holder.btnRejectTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_REFUSE));
            holder.btnRejectArrivedWaitingTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_CANCEL));
            holder.btnCallArrivedWaiting.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, CALL_PASSENGER));
            holder.btnArrivedWaitingTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_WAITING));
            holder.btnCancelTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_CANCEL_AFTER_ARRIVED));

            holder.btnCallStartTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, CALL_PASSENGER));
            holder.btnStartTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_START));
            holder.btnEndTrip.setOnClickListener(new TripStatusManagerClickListener(shareRideTourModel, TRIP_END));


        return convertView;
    }

    /**
     * Holds the row's child views, found once when a row is inflated and then reused through the
     * row's tag.
     */
    class ViewHolder{
        TextView txtTripId,txtPassengerName,txtDestinationAddress,txtPickupAddress,txtNoRatingAvailable;
        TextView txtEstimatedChargesValue,txtEstimatedChargesText,txtNoOfSeats;
        Button btnAcknowledgeTrip,btnAcceptTrip,btnRejectTrip,btnRejectArrivedWaitingTrip,btnArrivedWaitingTrip;
        Button btnCancelTrip,btnStartTrip,btnEndTrip,btnCallArrivedWaiting,btnCallStartTrip;
        SimpleDraweeView imgPassenger;
        RatingBar rbPassenger;
        LinearLayout prlAcceptRejectTrip,prlArrivedWaitingTrip,prlStartTrip,prlEndTrip,lnrLayoutAcknowledgeTrip;
    }



    /**
     * Each setter stores one callback and replaces any earlier one. Passing null clears it.
     */
    public void setAcknowledgeTripClickListener(AcknowledgeTripClickListener acknowledgeTripClickListener) {
        this.acknowledgeTripClickListener = acknowledgeTripClickListener;
    }

    public void setAcceptTripClickListener(AcceptTripClickListener acceptTripClickListener) {
        this.acceptTripClickListener = acceptTripClickListener;
    }

    public void setRejectTripClickListener(RejectTripClickListener rejectTripClickListener) {
        this.rejectTripClickListener = rejectTripClickListener;
    }

    public void setCancelAfterAcceptTripClickListener(CancelAfterAcceptTripClickListener cancelAfterAcceptTripClickListener) {
        this.cancelAfterAcceptTripClickListener = cancelAfterAcceptTripClickListener;
    }

    public void setArrivednWaitingTripClickListener(ArrivednWaitingTripClickListener arrivednWaitingTripClickListener) {
        this.arrivednWaitingTripClickListener = arrivednWaitingTripClickListener;
    }

    public void setStartTripClickListener(StartTripClickListener startTripClickListener) {
        this.startTripClickListener = startTripClickListener;
    }

    public void setCancelAfterArrivedTripClickListener(CancelAfterArrivedTripClickListener cancelAfterArrivedTripClickListener) {
        this.cancelAfterArrivedTripClickListener = cancelAfterArrivedTripClickListener;
    }

    public void setCallPassengerClickListener(CallPassengerClickListener callPassengerClickListener) {
        this.callPassengerClickListener = callPassengerClickListener;
    }

    public void setEndTripClickListener(EndTripClickListener endTripClickListener) {
        this.endTripClickListener = endTripClickListener;
    }

    /**
     * Each callback interface has one method, which receives the model bound to the row whose
     * button was clicked.
     */
    public interface AcknowledgeTripClickListener{
        void onAcknowledgeTripClick(ShareRideTourModel shareRideTourModel);
    }


    public interface AcceptTripClickListener{
        void onAcceptTripClick(ShareRideTourModel shareRideTourModel);
    }
    public interface RejectTripClickListener{
        void onRejectTripClick(ShareRideTourModel shareRideTourModel);
    }
    public interface CancelAfterAcceptTripClickListener{
        void onCancelAfterAcceptTripClick(ShareRideTourModel shareRideTourModel);
    }
    public interface ArrivednWaitingTripClickListener{
        void onArrivednWaitingTripClickListener(ShareRideTourModel shareRideTourModel);
    }
    public interface StartTripClickListener{
        void onStartTripClick(ShareRideTourModel shareRideTourModel);
    }
    public interface CancelAfterArrivedTripClickListener{
        void onCancelAfterArrivedTripClick(ShareRideTourModel shareRideTourModel);
    }

    public interface CallPassengerClickListener{
        void onCallPassengerClick(ShareRideTourModel shareRideTourModel);
    }
    public interface EndTripClickListener{
        void onEndTripClick(ShareRideTourModel shareRideTourModel);
    }


    /**
     * One instance per button per bind. It pairs the row's model with an event key, and on click
     * it routes the model to the adapter's listener for that key.
     */
    private class TripStatusManagerClickListener implements View.OnClickListener{

        private ShareRideTourModel shareRideTourModel;
        private String event;

        public TripStatusManagerClickListener(ShareRideTourModel shareRideTourModel, String event) {
            this.shareRideTourModel = shareRideTourModel;
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            // A key that matches no case calls no listener, but the data-set change below is still
            // signalled.
            if(event != null){
                switch (event){
                    case TRIP_ACKNOWLEDGE:
                        acknowledgeTripClickListener.onAcknowledgeTripClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    case TRIP_ACCEPT:
                        acceptTripClickListener.onAcceptTripClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    case TRIP_REFUSE:
                        rejectTripClickListener.onRejectTripClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    // TRIP_CANCEL comes from btnRejectArrivedWaitingTrip and is routed to the
                    // cancel-after-accept listener.
                    case TRIP_CANCEL:
                        cancelAfterAcceptTripClickListener.onCancelAfterAcceptTripClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    case TRIP_CANCEL_AFTER_ARRIVED:
                        cancelAfterArrivedTripClickListener.onCancelAfterArrivedTripClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    // Both call buttons, btnCallArrivedWaiting and btnCallStartTrip, arrive here
                    // with the same key.
                    case CALL_PASSENGER:
                        callPassengerClickListener.onCallPassengerClick((ShareRideTourModel)shareRideTourModel);
                        break;
                    case TRIP_WAITING:
                        arrivednWaitingTripClickListener.onArrivednWaitingTripClickListener((ShareRideTourModel)shareRideTourModel);
                        break;
                    case TRIP_START:
                        startTripClickListener.onStartTripClick((ShareRideTourModel) shareRideTourModel);
                        break;
                    case TRIP_END:
                        endTripClickListener.onEndTripClick((ShareRideTourModel) shareRideTourModel);
                        break;
                }
            }
            // Runs after every click, once the callback has returned. The list then calls getView
            // again, so if the callback changed the model's status or acknowledged flag, the row
            // switches to the matching panel.
            notifyDataSetChanged();

        }



    }
}

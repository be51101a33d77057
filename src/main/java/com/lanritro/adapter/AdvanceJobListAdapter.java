/*
 * getView binds one TourDetailModel per row into a recycled ViewHolder and works out from the
 * status which action buttons to show. It attaches a new ConfirmClickListener on every bind,
 * carrying the row position and an action tag. ConfirmClickListener opens a No/Yes dialog, and
 * DialogCommunicationDelegate maps the returned tag to the matching fragment delegate. A button
 * appears only when its delegate is non-null, so a delegate is only called when one is present.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.fragment.driver.AdvanceJobListFragment;
import com.lanritro.model.TourDetailModel;
import com.lanritro.utils.DateUtils;

import java.util.List;

/**
 * The driver's ride-later jobs. With the fragment's delegates, an open job offers "Cancel Trip"
 * and, once the driver is waiting, "No Show"; each asks for confirmation before the delegate
 * gets the row position.
 */
public class AdvanceJobListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<TourDetailModel> jobList;
    private AdvanceJobListFragment.DriverCancelTripDelegate cancelTripDelegate;
    private AdvanceJobListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate;

    public AdvanceJobListAdapter(Activity activity, List<TourDetailModel> jobList) {
        // Read-only use: with both delegates null, both buttons are hidden in every row.
        this(activity, jobList, null, null);
    }

    public AdvanceJobListAdapter(Activity activity, List<TourDetailModel> jobList,
                                 AdvanceJobListFragment.DriverCancelTripDelegate cancelTripDelegate,
                                 AdvanceJobListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate) {
        this.activity = activity;
        this.jobList = jobList;
        this.cancelTripDelegate = cancelTripDelegate;
        this.passengerUnavailableDelegate = passengerUnavailableDelegate;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_advance_job_list, parent, false);
            holder = new ViewHolder();
            holder.txtPassengerName = (TextView) convertView.findViewById(R.id.txt_passenger_name);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txt_datetime_value);
            holder.txtPickup = (TextView) convertView.findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination_value);
            holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id_value);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.btnCancelTrip = convertView.findViewById(R.id.btn_cancel_trip);
            holder.btnPassengerUnavailable = convertView.findViewById(R.id.btn_passenger_unavailable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TourDetailModel job = jobList.get(position);
        // When the last name is null or empty, the first name is shown alone with no trailing
        // space.
        holder.txtPassengerName.setText(TextUtils.isEmpty(job.getLastName()) ? job.getFirstName()
                : job.getFirstName() + " " + job.getLastName());
        holder.txtDateTime.setText(formatDate(job.getDateTime()));
        holder.txtPickup.setText(job.getSourceAddress());
        // The destination shows only when both coordinates are non-zero. For example, latitude 0.0
        // with longitude 39.2 shows the not_defined text.
        holder.txtDestination.setText(job.getDestinationLatitude() != 0.0 && job.getDestinationLongitude() != 0.0
                ? job.getDestinationAddress() : activity.getString(R.string.not_defined));
        holder.txtTripId.setText(job.getUserTourId());
        holder.txtStatus.setText(job.getStatus());

        // A null status becomes "", which counts as open.
        String status = job.getStatus() == null ? "" : job.getStatus();
        // Closed statuses are matched case-insensitively, and any status starting with
        // "cancelled", such as "Cancelled by passenger", also counts as closed.
        boolean isOpen = !status.equalsIgnoreCase("ended") && !status.equalsIgnoreCase("started")
                && !status.equalsIgnoreCase("expired") && !status.equalsIgnoreCase("passenger unavailable")
                && !status.toLowerCase().startsWith("cancelled");
        // Visibility is set on both branches because a recycled row keeps its previous state.
        holder.btnCancelTrip.setVisibility(cancelTripDelegate != null && isOpen ? View.VISIBLE : View.GONE);
        // No Show depends only on the status "arrived & waiting". That status is also open, so
        // both buttons show together.
        holder.btnPassengerUnavailable.setVisibility(passengerUnavailableDelegate != null
                && status.equalsIgnoreCase("arrived & waiting") ? View.VISIBLE : View.GONE);
        // New listeners on every bind make a recycled view carry this row's position, not the one
        // it was last bound to.
        holder.btnCancelTrip.setOnClickListener(new ConfirmClickListener(position,
                activity.getString(R.string.cancel_trip_msg), "TRIP_ACTION"));
        holder.btnPassengerUnavailable.setOnClickListener(new ConfirmClickListener(position,
                activity.getString(R.string.dlg_passenger_unavailable_msg), "UNAVAILABLE"));
        return convertView;
    }

    /**
     * dateTime is epoch milliseconds held as a string. Null or non-numeric text gives "", since
     * Long.valueOf throws NumberFormatException for null as well. The "\n" in the pattern puts the
     * time on a second line.
     */
    private String formatDate(String dateTime) {
        try {
            return DateUtils.getInstance().getDateFromLong(Long.valueOf(dateTime), "MM/dd/yyyy, \nhh:mm aa");
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private class ViewHolder {
        TextView txtPassengerName, txtDateTime, txtPickup, txtDestination, txtTripId, txtStatus;
        View btnCancelTrip, btnPassengerUnavailable;
    }

    private class ConfirmClickListener implements View.OnClickListener {
        private int position;
        private String message;
        private String action;

        ConfirmClickListener(int position, String message, String action) {
            this.position = position;
            this.message = message;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // The dialog gets the action tag and the delegate for this position, labelled "no" and
            // "yes".
            new CommonMessageDialog(activity, activity.getString(R.string.no), activity.getString(R.string.yes),
                    message, action, new DialogCommunicationDelegate(position)).show();
        }
    }

    private class DialogCommunicationDelegate implements CommunicationInterface {
        private int position;

        DialogCommunicationDelegate(int position) {
            this.position = position;
        }

        @Override
        public void setCommunication(String action) {
            // TRIP_ACTION goes to the cancel delegate and UNAVAILABLE to the no-show delegate;
            // other tags are ignored. The position is the row index captured when the row was
            // bound.
            if (action.equals("TRIP_ACTION")) {
                cancelTripDelegate.cancelTripDelegate(position);
            } else if (action.equals("UNAVAILABLE")) {
                passengerUnavailableDelegate.passengerUnavailableDelegate(position);
            }
        }
    }
}

/*
 * Shows wallet recharge records as list rows with date, amount and a colored status, and lets the
 * user ask the server for the current status of a pending record. Tapping a row's status button
 * stores its position in selectedPosition and, when the record has a log id, starts an
 * asynchronous status request. GetStatusApiResult parses the reply and calls updateStatus, which
 * rewrites the record at selectedPosition, refreshes the list and, on success, passes the credits
 * to the StatusUpdateListener supplied by the caller. Because a reply is applied to
 * selectedPosition as it stands when the reply arrives, the row updated is the one tapped last.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.model.GetTransactionStatusInputModel;
import com.lanritro.model.GetTransactionStatusResponseModel;
import com.lanritro.model.RechargeHistoryModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.Logger;

import java.util.List;

public class WalletHistoryListAdapter extends BaseAdapter implements AppConstants {

    private LayoutInflater inflater;
    /**
     * Shared across getView calls; it always refers to the holder of the row bound most recently.
     */
    private ViewHolder holder;
    private Typeface typeFaceGeosansLight;
    private final Typeface typeFaceMyriad;
    private final List<RechargeHistoryModel> rechargeHistoryModels;
    private Activity activity;
    AppPreferenceManager appPreferenceManager;
    /**
     * Written by the click listener and read by updateStatus; it is the only link between a reply
     * and its row.
     */
    private int selectedPosition;
    private StatusUpdateListener statusUpdateListener;
    private ResponseParser responseParser;

    public WalletHistoryListAdapter(final Activity context,
            final List<RechargeHistoryModel> rechargeHistoryModels_, AppPreferenceManager appPreferenceManager, StatusUpdateListener statusUpdateListener) {
        inflater = LayoutInflater.from(context);
        activity = context;
        this.rechargeHistoryModels = rechargeHistoryModels_;
        this.appPreferenceManager = appPreferenceManager;
        this.statusUpdateListener = statusUpdateListener;
        // Requires the activity to be a SlidingFragmentActivity; any other Activity fails this
        // cast.
        typeFaceMyriad = ((SlidingFragmentActivity) context).createTypeFace("VarelaRound-Regular.ttf");

        responseParser = new ResponseParser(context);
    }

    @Override
    public int getCount() {
        return rechargeHistoryModels.size();
    }

    @Override
    public Object getItem(final int position) {
        return rechargeHistoryModels.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        holder =new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wallet_history, null);
            holder.txtDateAndTime = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.btnGetStatus = (Button) convertView.findViewById(R.id.btn_getstatus);
            holder.layoutPending = (LinearLayout) convertView.findViewById(R.id.ln_layout_pending);

            // This font is loaded again on every inflation and is read only by setFont.
            typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext()
                            .getAssets(),
                    "Varela-Regular.ttf");

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row's button carries the position that row now shows.
        holder.btnGetStatus.setOnClickListener(new PendingButtonOnClicklistener(position));

        // The date must be a numeric epoch-millisecond string and the amount a numeric string;
        // otherwise parsing throws during binding.
        Long dateInLong = Long.parseLong(rechargeHistoryModels.get(position).getDate());
        holder.txtDateAndTime.setText(DateUtils.getDateStringFromLong(dateInLong, "MM/dd/yyyy, \nhh:mm aa"));
        holder.txtAmount.setText(activity.getString(R.string.currency_name)+" "+ CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(rechargeHistoryModels.get(position).getAmount())));
        holder.txtStatus.setText(rechargeHistoryModels.get(position).getOrderStatus());
        // The color is derived from the text just set: "Declined" gives the failed color, and an
        // unknown status gives black.
        holder.txtStatus.setTextColor(getStatusColor(holder.txtStatus.getText().toString()));

        // Pending is matched against a string resource, while updateStatus matches the literal
        // "Pending". Pending rows hide the status text and show the layout holding the status
        // button.
        if (rechargeHistoryModels.get(position).getOrderStatus().equalsIgnoreCase(activity.getString(R.string.wallet_history_status_pending))) {
            holder.txtStatus.setVisibility(View.GONE);
            holder.layoutPending.setVisibility(View.VISIBLE);
        } else {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.layoutPending.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setFont(ViewHolder holder){
        holder.txtStatus.setTypeface(typeFaceGeosansLight);
        holder.txtAmount.setTypeface(typeFaceGeosansLight);
        holder.txtDateAndTime.setTypeface(typeFaceGeosansLight);
        holder.btnGetStatus.setTypeface(typeFaceGeosansLight);
    }

    /**
     * Class which is used to hold controls
     */
    class ViewHolder {
        TextView txtDateAndTime, txtAmount, txtStatus;
        Button btnGetStatus;
        LinearLayout layoutPending;
    }

    /**
     * Comparison ignores case: "Success" maps to the success color, "Failed" or "Declined" to the
     * failed color, and anything else to black. The resource is resolved through the activity.
     */
    private int getStatusColor(final String status) {
        int colorResources = R.color.black;
        if (status.equalsIgnoreCase("Success")) {
            colorResources = R.color.color_status_sucess;
        } else if (status.equalsIgnoreCase("Failed") || status.equalsIgnoreCase("Declined")) {
            colorResources = R.color.color_status_failed;
        }
        return activity.getResources().getColor(colorResources);
    }

    public void callGetStatusApi(final String rechargeCcavenueResponseLogId) {
        GetTransactionStatusInputModel getTransactionStatusInputModel = new GetTransactionStatusInputModel();
        getTransactionStatusInputModel.setRechargeOrderId(rechargeCcavenueResponseLogId);

        ApiCallAsyncTaskDelegate getStatusApiResult = new GetStatusApiResult();
        ApiCallAsyncTask getStatusApiCall = AsyncTaskForRequest.getTransactionStatusTask(activity, getTransactionStatusInputModel, getStatusApiResult);
        getStatusApiCall.execute(getStatusApiCall);
    }

    private class GetStatusApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(final String response) {
            // A reply containing the start of an HTML page is treated as a server error page, so
            // it shows a generic toast and is not parsed.
            if (response.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                GetTransactionStatusResponseModel transactionStatusModel = responseParser
                        .getTransactionStatusModel(response);
                // A null model or a null status ends handling here without any message, and the
                // row stays pending.
                if (transactionStatusModel != null) {
                    String status = transactionStatusModel.getOrderStatus();
                    String credits = String.valueOf(transactionStatusModel.getCredits());
                    if (status != null) {
                        updateStatus(status, credits);
                    }
                }
            }
        }
    }

    public void updateStatus(String status, String credits) {
        // Unlike the rest of the adapter, this matching is case-sensitive: "success" falls to
        // default and appears as a toast instead of updating the row.
        switch (status) {
            case "Success":
                rechargeHistoryModels.get(selectedPosition).setOrderStatus("Success");
                notifyDataSetChanged();
                // Credits reach the listener only in the Success case.
                if (credits != null) {
                    Logger.debug("Transaction status:"+status+" Updating credits to "+credits);
                    statusUpdateListener.onStatusSuccess(credits);
                }
                break;
            case "Failed":
                rechargeHistoryModels.get(selectedPosition).setOrderStatus("Failed");
                notifyDataSetChanged();
                break;
            case "Declined":
                rechargeHistoryModels.get(selectedPosition).setOrderStatus("Declined");
                notifyDataSetChanged();
                break;
            case "Pending":
                // The record is left unchanged, and the user is told that no update happened.
                Toast.makeText(activity, activity.getString(R.string.status_not_updated), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, status, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class PendingButtonOnClicklistener implements View.OnClickListener {
        private int position;

        public PendingButtonOnClicklistener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Set before the null check, so tapping a row without a log id still changes which row
            // a later reply updates.
            selectedPosition = position;
            if (rechargeHistoryModels.get(selectedPosition).getRechargeCcavenueResponseLogId() != null) {
                String rechargeCcavenueResponseLogId = rechargeHistoryModels.get(selectedPosition).getRechargeCcavenueResponseLogId();
                callGetStatusApi(rechargeCcavenueResponseLogId);
            }
        }
    }

    /**
     * Implemented by the caller to receive the new credit value after a status check returns
     * Success.
     */
    public interface StatusUpdateListener {
        void onStatusSuccess(String credits);
    }
}

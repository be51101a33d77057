/*
 * Binds a list of transaction records to rows of an Android list and lets the user confirm pending
 * ones. getView inflates or reuses a row, hides every optional view, then shows either the pending
 * layout with a confirm button or the settled layout with status text and icon. Tapping confirm
 * starts an asynchronous request through transactionConfirmApi. TransactionConfirmResult then
 * writes the outcome into that record, refreshes the list and shows a dialog whose DialogDelegate
 * may finish the host activity. The adapter holds the caller's list by reference and changes
 * records in place, so the caller's list sees status changes.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TransactionHistoryModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.Logger;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount always reads the current size of the caller's
     * list.
     */
    private List<TransactionHistoryModel> transactionHistoryModels;
    private LayoutInflater inflater;
    private Typeface typeFaceMyriad;
    private Typeface typeFaceGeosans;
    private AppPreferenceManager appPreferenceManager;
    private Activity activity;
    private ResponseParser responseParser;

    public TransactionHistoryAdapter(Activity context,
                                     List<TransactionHistoryModel> passengerBookingHistoryList) {
        activity = context;
        inflater = LayoutInflater.from(context);
        appPreferenceManager = new AppPreferenceManager(context);
        this.transactionHistoryModels = passengerBookingHistoryList;

        // The host activity must be a SlidingFragmentActivity, because both fonts are loaded
        // through this cast; any other Activity throws ClassCastException here.
        typeFaceMyriad = ((SlidingFragmentActivity) context)
                .createTypeFace("VarelaRound-Regular.ttf");
        typeFaceGeosans = ((SlidingFragmentActivity) context)
                .createTypeFace("Varela-Regular.ttf");
        responseParser = new ResponseParser(context);
    }

    @Override
    public int getCount() {
        return transactionHistoryModels.size();
    }

    @Override
    public Object getItem(final int position) {
        return transactionHistoryModels.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is just the position, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh holder is created on every call, but it is replaced by the tagged one when a row
        // is recycled.
        ViewHolder holder = new ViewHolder();

        if (position == 0) {
            Logger.debug("Position -->"+ position);
        }
        if (convertView == null) {
            // Fonts and view lookups run only on first inflation; recycled rows keep both through
            // the tag.
            convertView = inflater.inflate(R.layout.item_transaction_action, null);
            setAllTypeface(convertView);

            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txtAmountValue = (TextView) convertView.findViewById(R.id.txt_amount_value);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txtDateValue = (TextView) convertView.findViewById(R.id.txt_date_value);
            holder.txtOrderId = (TextView) convertView.findViewById(R.id.txt_orderid);
            holder.txtOrderIdValue = (TextView) convertView.findViewById(R.id.txt_orderid_value);
            holder.btnConfirmPayment = (Button) convertView
                    .findViewById(R.id.btn_confirm_pay);
            holder.txtLiveTransaction = (TextView) convertView
                    .findViewById(R.id.txt_live_transaction);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txtStatusValue = (TextView) convertView.findViewById(R.id.txt_status_value);
            holder.txtTransacionModeName = (TextView) convertView
                    .findViewById(R.id.txt_transaction_mode_name);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_transaction_status);
            holder.imgTransactionType = (ImageView) convertView
                    .findViewById(R.id.img_transaction_type);
            holder.imgTransactionLogo = (ImageView) convertView
                    .findViewById(R.id.img_icon_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every optional view is hidden first because a recycled row still shows whatever the
        // previous record turned on; each branch below makes visible only what it needs.
        holder.btnConfirmPayment.setVisibility(View.GONE);
        holder.txtLiveTransaction.setVisibility(View.GONE);
        holder.txtStatus.setVisibility(View.GONE);
        holder.txtStatusValue.setVisibility(View.GONE);
        holder.imgTransactionLogo.setVisibility(View.GONE);
        holder.imgStatus.setVisibility(View.GONE);
        holder.imgTransactionType.setVisibility(View.GONE);
        holder.txtTransacionModeName.setVisibility(View.GONE);
        // A null status is stored back into the record as an empty string so the comparisons below
        // cannot throw; such a record takes the settled branch and, not being "failed", shows the
        // success icon.
        if (transactionHistoryModels.get(position).getStatus() == null) transactionHistoryModels.get(position).setStatus("");
        if (transactionHistoryModels.get(position).getStatus().equalsIgnoreCase("Pending")) {
            // A new listener is attached on each bind so the button acts on this row's position,
            // not the position the recycled view showed before.
            holder.btnConfirmPayment.setOnClickListener(new ConfirmPaymentOnClickListener(
                    position));
            holder.txtOrderIdValue.setText(transactionHistoryModels.get(position)
                    .getOrderId());
            // createdAt must be a decimal epoch-millisecond string; a null or non-numeric value
            // makes Long.parseLong throw while the row is being bound.
            holder.txtDateValue.setText(new DateUtils().getDateFromLong(Long.parseLong(transactionHistoryModels.get(position)
                            .getCreatedAt()), "dd MMM yyyy     hh:mm:ss aa"));
            holder.txtAmountValue.setText(transactionHistoryModels.get(position).getAmount());

            holder.btnConfirmPayment.setVisibility(View.VISIBLE);
            holder.imgTransactionLogo.setVisibility(View.VISIBLE);
            holder.txtLiveTransaction.setVisibility(View.VISIBLE);
        } else {
            holder.txtOrderIdValue.setText(transactionHistoryModels.get(position)
                    .getOrderId());
            holder.txtDateValue.setText(new DateUtils().getDateFromLong(Long.parseLong(transactionHistoryModels.get(position)
                    .getCreatedAt()), "dd MMM yyyy      hh:mm:ss aa"));
            holder.txtAmountValue.setText(transactionHistoryModels.get(position).getAmount());
            holder.txtStatusValue.setText(transactionHistoryModels.get(position)
                    .getStatus());

            holder.imgTransactionType.setImageResource(R.drawable.paystack_icon);
            holder.txtTransacionModeName.setVisibility(View.VISIBLE);
            holder.imgTransactionType.setVisibility(View.VISIBLE);
            holder.txtTransacionModeName.setText(transactionHistoryModels.get(position).getPaymentType());

            holder.txtStatusValue.setVisibility(View.VISIBLE);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setVisibility(View.VISIBLE);

            // Only "failed", in any case, gets the failure icon; every other non-pending status,
            // for example "success" or "", gets the success icon.
            if (transactionHistoryModels.get(position).getStatus().equalsIgnoreCase("failed")) {
                holder.imgStatus.setImageResource(R.drawable.img_failed);
            } else {
                holder.imgStatus.setImageResource(R.drawable.img_success);
            }
        }

        return convertView;
    }

    /**
     * Walks the view tree depth-first and applies the regular font to each leaf TextView, which
     * includes Buttons because they extend TextView; a ViewGroup with no children matches neither
     * branch and is skipped.
     */
    private void setAllTypeface(final View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }

    /**
     * The reply does not come back as a return value; it arrives later on a
     * TransactionConfirmResult built for this same record.
     */
    private void transactionConfirmApi(final TransactionHistoryModel transactionHistoryModel) {
        ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate = new TransactionConfirmResult(transactionHistoryModel);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.MoovPaymentConfirmTask(activity, transactionHistoryModel, apiCallAsyncTaskDelegate);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void showDialog(final String responseMsg, final String commaFrom,
                            final boolean setCancelable) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources()
                .getString(R.string.ok), responseMsg, commaFrom, new DialogDelegate());
        dialog.show();
        // Cancelability is set after show; with false the dialog can be closed only through its OK
        // button, which reports its key to DialogDelegate.
        dialog.setCancelable(setCancelable);
    }

    /**
     * Class which is used to hold controls
     */
    class ViewHolder {
        TextView txtDate, txtStatus, txtAmount, txtOrderId, txtOrderIdValue, txtDateValue, txtAmountValue, txtLiveTransaction, txtStatusValue, txtTransacionModeName;
        Button btnConfirmPayment;
        ImageView imgStatus, imgTransactionType, imgTransactionLogo;
    }

    private class ConfirmPaymentOnClickListener implements View.OnClickListener {
        private int position;
        private String status;

        public ConfirmPaymentOnClickListener(int position) {
            this.position = position;
            this.status = status;
        }

        @Override
        public void onClick(final View v) {
            // The result is written to the row that sent the request, so tapping a second row
            // before the first reply does not redirect it.
            transactionConfirmApi(transactionHistoryModels.get(position));
        }
    }

    private class TransactionConfirmResult implements ApiCallAsyncTaskDelegate {
        private final TransactionHistoryModel model;

        TransactionConfirmResult(TransactionHistoryModel model) {
            this.model = model;
        }

        @Override
        public void apiCallResult(final String result) {
            // Matching is done on the raw response text, so the key and value must appear exactly,
            // with no whitespace around the colon; any other type leaves the status unchanged but
            // still refreshes the list.
            if (result.contains("\"type\":\"SUCCESS\"")) {
                model.setStatus("success");
            } else if (result.contains("\"type\":\"ERROR-BUSSINESS\"")) {
                model.setStatus("failed");
            }
            notifyDataSetChanged();
            // The no-op alert listener is installed only around the parse call and cleared right
            // after, so any alert raised while parsing gets an OK button that does nothing.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            MessageModel mesageModels = responseParser.getSuccessModel(result);
            responseParser.setAlertDialogListener(null);
            if (mesageModels != null) {
                // Only the first message is shown, so the parsed model must hold at least one; the
                // key lets DialogDelegate recognize that this dialog came from this screen.
                showDialog(mesageModels.getMessages()[0], "Transaction_History", false);
                Logger.debug("moov money result" + result);
            }
        }
    }

    private class ApiErrorOkButtonListener implements
            AlertDialogMessage.AlertDialogListener {

        /**
         * Does nothing, so pressing OK on a parse alert leaves the screen as it is.
         */
        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String key) {
            // Keys other than this one are ignored. When both low-credit preferences are true, the
            // status flag is cleared and the activity closes with RESULT_OK for the screen that
            // started it.
            if (key.equalsIgnoreCase("Transaction_History")) {
                if (appPreferenceManager.getIsLowCreditUpdate() && new AppPreferenceManager(activity).getLowCreditStatus()) {
                    new AppPreferenceManager(activity).setLowCreditStatus(false);
                    new AppPreferenceManager(activity).setLowCreditStatus(false);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }
}

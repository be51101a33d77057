/*
 * Binds each notification to a row with its message, its age as text from DateUtils and a delete
 * button. A tap on delete starts the delete API task for that message id. DeleteApiCallResult then
 * parses the reply with ResponseParser. Only when the reply's type is SUCCESS does it remove the
 * notification from the local table and from the list, then redraw. The list passed in is the one
 * changed, so the caller sees the removal; any other reply leaves everything as it was.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.MessageModel;
import com.lanritro.model.NotificationModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.DateUtils;

import java.util.List;

/**
 * Notification inbox rows: the message, how long ago it came, and a delete button that removes it
 * on the server, from the local table and from the shown list.
 */
public class NotificationHistoryListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<NotificationModel> notificationList;
    /**
     * One parser made with the activity, shared by every delete result of this adapter.
     */
    private ResponseParser responseParser;

    public NotificationHistoryListAdapter(Activity activity, List<NotificationModel> notificationList) {
        this.activity = activity;
        this.notificationList = notificationList;
        inflater = LayoutInflater.from(activity);
        responseParser = new ResponseParser(activity);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_notification_history, parent, false);
            holder = new ViewHolder();
            holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_message);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.btnDelete = convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationModel notification = notificationList.get(position);
        holder.txtMessage.setText(notification.getMessage());
        // A notification without a creation time shows an empty age instead of passing null to
        // DateUtils.
        holder.txtTime.setText(notification.getCreatedAt() == null ? ""
                : DateUtils.getInstance().getTimeDifference(notification.getCreatedAt(), activity));
        // A new listener per bind ties the button to the notification shown now, so a recycled row
        // never deletes the one it showed before.
        holder.btnDelete.setOnClickListener(new DeleteClickListener(notification));
        return convertView;
    }

    private class ViewHolder {
        TextView txtMessage, txtTime;
        View btnDelete;
    }

    private class DeleteClickListener implements View.OnClickListener {
        private NotificationModel notification;

        DeleteClickListener(NotificationModel notification) {
            this.notification = notification;
        }

        @Override
        public void onClick(View v) {
            ApiCallAsyncTask task = AsyncTaskForRequest.getDeleteNotificationMessageApiTask(
                    notification.getNotificationMessageId(), activity, new DeleteApiCallResult(notification));
            task.execute(task);
        }
    }

    private class DeleteApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * The notification object, not its position, is kept, so the right row is removed even if
         * the list changed while the request ran.
         */
        private NotificationModel notification;

        DeleteApiCallResult(NotificationModel notification) {
            this.notification = notification;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // A null model or any type other than SUCCESS, in any case, leaves the table and the
            // list untouched.
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                NotificationModel.deleteNotification(notification.getNotificationMessageId());
                // Removal is by object equality and comes after the local row is gone, so the
                // table and the list agree before notifyDataSetChanged redraws.
                notificationList.remove(notification);
                notifyDataSetChanged();
            }
        }
    }
}

/*
 * Turns incoming Firebase data messages into system notifications or in-app broadcasts.
 * onMessageReceived checks a permission on newer Android versions, maps the data payload into a
 * NotificationResponseModel, and routes it by notificationType to the general, new-job or
 * payment-completed handler. Each handler reads the stored user role from AppPreferenceManager,
 * and every posted notification also needs a non-empty stored session key. The new-job and payment
 * handlers read the static IS_PAUSED flag on ApplicationController, and the new-job handler also
 * reads and sets IS_NEW_JOB_NOTIFICATION_TRIGGERED, so these static fields carry state shared with
 * the rest of the app.
 */
package com.lanritro.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.NotificationResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;

import java.util.Map;

public class PushMessagingService extends FirebaseMessagingService implements AppConstants {
    /**
     * Posting again with an ID already in use replaces the earlier notification, so a second
     * message of the same kind overwrites the first instead of stacking.
     * PERMISSION_REQUEST_ACCESS_NOTIFICATION_POLICY is a request code that PermissionUtil maps to
     * a permission name.
     */
    public static final int DRIVER_NOTIFICATION_ID = 1597;
    public static final int PASSENGER_NOTIFICATION_ID = 4567;
    public static final int DRIVER_NEW_JOB_NOTIFICATION_ID = 1598;
    public static final int PASSENGER_PAYMENT_COMPLETED_NOTIFICATION_ID = 1600;
    public static final int PERMISSION_REQUEST_ACCESS_NOTIFICATION_POLICY = 116;
    PermissionUtil permissionUtil = new PermissionUtil();
    /**
     * Reassigned by each handler before it posts.
     */
    private NotificationManager mNotificationManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        boolean hasPermission = false;
        // Below Android N the check is skipped; from N on, the message is dropped unless the
        // permission PermissionUtil returns for this request code is granted. The check uses
        // ApplicationController.context rather than this service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            hasPermission = true;
        } else {
            if (ContextCompat.checkSelfPermission(ApplicationController.context, permissionUtil
                    .getPermissionName(PERMISSION_REQUEST_ACCESS_NOTIFICATION_POLICY)) == PackageManager
                    .PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }

        if (!hasPermission) {
            return;
        }

        if (remoteMessage.getData() == null) {
            return;
        }

        NotificationResponseModel notificationResponseModel = getNotificationResponseModel(remoteMessage.getData());

        // A message without a body is dropped, whatever its type.
        if (notificationResponseModel == null || TextUtils.isEmpty(notificationResponseModel.getMessage())) {
            return;
        }

        // Type matching trims and ignores case, so " new_job" still reaches the new-job handler,
        // and RIDE_SHARE_NEW_JOB shares that handler. A type matching none of the four names is
        // dropped, while a missing or empty type is shown as a general notification.
        if (!TextUtils.isEmpty(notificationResponseModel.getNotificationType())) {
            if (notificationResponseModel.getNotificationType().trim().equalsIgnoreCase("GENERAL")) {
                sendNotification(notificationResponseModel);
            } else if (notificationResponseModel.getNotificationType().trim().equalsIgnoreCase
                    ("NEW_JOB")) {
                sendNewJobNotification(notificationResponseModel);
            } else if (notificationResponseModel.getNotificationType().trim().equalsIgnoreCase
                    ("PAYMENT_COMPLETED")) {
                sendPaymentCompletedNotification(notificationResponseModel);
            } else if (notificationResponseModel.getNotificationType().trim().equalsIgnoreCase
                    ("RIDE_SHARE_NEW_JOB")) {
                sendNewJobNotification(notificationResponseModel);
            }
        } else {
            sendNotification(notificationResponseModel);
        }

    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void sendNotification(NotificationResponseModel notificationResponseModel) {
        // Posts the message as a tappable notification that opens the passenger menu for role "5"
        // or the driver menu for role "6", with IS_TO_NOTIFICATION set to true.
        String msg = notificationResponseModel.getMessage();

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String role = new AppPreferenceManager(getApplicationContext()).getUserRole();
        Intent newIntent = new Intent();
        if (role.equalsIgnoreCase("5")) {
            newIntent.setClass(getApplicationContext(), PassengerMenuActivity.class);
            newIntent.putExtra("IS_TO_NOTIFICATION", true);
        } else if (role.equalsIgnoreCase("6")) {
            newIntent.setClass(getApplicationContext(), DriverMenuActivity.class);
            newIntent.putExtra("IS_TO_NOTIFICATION", true);
        }
        // CLEAR_TOP clears any activities that sit above an existing instance of the target menu
        // activity in its task.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once; all three handlers here pass the
        // same request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(getNotificationIcon())
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);
        // DEFAULT_ALL applies the system default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        String sessionKey = new AppPreferenceManager(getApplicationContext())
                .getSessionKey();

        // Roles other than "5" use the driver ID, so a general message for any such role takes the
        // driver notification slot.
        if (null != sessionKey && !sessionKey.equals("")) {
            if (role.equalsIgnoreCase("5")) {
                mNotificationManager.notify(PASSENGER_NOTIFICATION_ID, mBuilder.build());
            } else {
                mNotificationManager.notify(DRIVER_NOTIFICATION_ID, mBuilder.build());
            }
        }
    }


    /**
     * The role is fixed to "6", so the result depends only on API level: the white notification
     * icon from Lollipop on, the driver launcher icon before it.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        String role = "6";
        int icon;
        if (role.equalsIgnoreCase("5")) {
            icon = useWhiteIcon ? R.drawable.icon_notification_gcm_white : R.drawable.ic_launcher_passenger;
        } else {
            icon = useWhiteIcon ? R.drawable.icon_notification_gcm_white : R.drawable.ic_launcher_driver;
        }
        return icon;
    }


    /**
     * Copies the notificationType, body and extraData entries, and an empty or absent value leaves
     * its model field unset. extraData is parsed as payment-completed JSON and attached only when
     * parsing returns a non-null model. A model object is always returned, so callers must test
     * its fields, not the result itself.
     */
    private NotificationResponseModel getNotificationResponseModel(Map<String, String> notificationData) {
        String notificationType = notificationData.get("notificationType");
        String message = notificationData.get("body");
        String extraDataJson = notificationData.get("extraData");
        NotificationResponseModel notificationResponseModel = new NotificationResponseModel();
        if (!TextUtils.isEmpty(notificationType)) {
            notificationResponseModel.setNotificationType(notificationType);
        }
        if (!TextUtils.isEmpty(message)) {
            notificationResponseModel.setMessage(message);
        }
        if (!TextUtils.isEmpty(extraDataJson)) {
            ResponseParser responseParser = new ResponseParser(ApplicationController.context);
            PaymentCompletedResponseModel responseModel = responseParser.getPaymentCompletedResponseModel
                    (extraDataJson);
            if (null != responseModel) {
                notificationResponseModel.setExtraData(responseModel);
            }
        }
        return notificationResponseModel;
    }

    /**
     * Raises the notification stream to its maximum; flag 0 changes it without showing the volume
     * UI. The change stays in effect after the alert has played.
     */
    public void increaseNotificationVolume() {
        if (getApplicationContext() != null) {
            AudioManager audio = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume
                    (AudioManager.STREAM_NOTIFICATION), 0);
        }
    }

    /**
     * Only users whose role is empty or not "5" get new-job alerts, and only while
     * ApplicationController.IS_PAUSED is true. The first message that qualifies sets
     * IS_NEW_JOB_NOTIFICATION_TRIGGERED, so later new-job messages post nothing while that flag
     * stays true.
     */
    private void sendNewJobNotification(NotificationResponseModel notificationResponseModel) {
        String msg = notificationResponseModel.getMessage();
        String role = new AppPreferenceManager(getApplicationContext()).getUserRole();
        if (TextUtils.isEmpty(role) || !role.equalsIgnoreCase("5")) {
            if (ApplicationController.IS_PAUSED && !ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED) {
                try {
                    AppPreferenceManager appPreferenceManager = new AppPreferenceManager(getApplicationContext());
                    // Records when the alert fired; a failure to store the time is ignored, so the
                    // alert is still posted.
                    appPreferenceManager.setNewJobTime(System.currentTimeMillis());
                } catch (Exception e) {
                }
                ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = true;
                mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent newIntent = new Intent();
                newIntent.setClass(getApplicationContext(), DriverMenuActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // One of two boolean extras marks whether a regular or a ride-share job arrived.
                if (notificationResponseModel.getNotificationType().trim().equalsIgnoreCase
                        ("NEW_JOB")) {
                    newIntent.putExtra("NEW_JOB_NOTIFICATION", true);
                } else if (notificationResponseModel.getNotificationType().trim()
                        .equalsIgnoreCase("RIDE_SHARE_NEW_JOB")) {
                    newIntent.putExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", true);
                }
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent
                        .FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(getNotificationIcon
                                ())
                                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                .setContentText(msg);
                increaseNotificationVolume();
                // Plays the app's new_job_sound raw resource through an android.resource URI;
                // unlike the other handlers, setDefaults is not called here.
                mBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() +
                        "/" + R.raw.new_job_sound));
                mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentIntent(contentIntent);
                String sessionKey = new AppPreferenceManager(getApplicationContext()).getSessionKey();
                if (null != sessionKey && !sessionKey.equals("")) {
                    if (role.equalsIgnoreCase("5")) {
                        mNotificationManager.notify(PASSENGER_NOTIFICATION_ID, mBuilder.build());
                    } else {
                        mNotificationManager.notify(DRIVER_NEW_JOB_NOTIFICATION_ID, mBuilder.build());
                    }
                }
            }
        }
    }


    /**
     * Acts for any role except "6". When IS_PAUSED is false, the payment data goes out as an
     * in-app broadcast instead of a notification; otherwise the notification opens the passenger
     * menu and carries the payment data as JSON.
     */
    private void sendPaymentCompletedNotification(NotificationResponseModel notificationResponseModel) {
        String msg = notificationResponseModel.getMessage();

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String role = new AppPreferenceManager(getApplicationContext()).getUserRole();
        if (!role.equalsIgnoreCase("6")) {
            if (!ApplicationController.IS_PAUSED) {
                paymentCompletedBroadcast(notificationResponseModel);
            } else {
                Intent newIntent = new Intent();
                newIntent.setClass(getApplicationContext(), PassengerMenuActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("PAYMENT_COMPLETED", true);
                newIntent.putExtra("PAYMENT_COMPLETED_JSON", new Gson().toJson(notificationResponseModel
                        .getExtraData()).toString());
                // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the
                // newest payment JSON is the one delivered.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent
                        .FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(getNotificationIcon
                                ())
                                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                .setContentText(msg);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentIntent(contentIntent);
                String sessionKey = new AppPreferenceManager(getApplicationContext())
                        .getSessionKey();

                if (null != sessionKey && !sessionKey.equals("")) {
                    // Role "5" uses the passenger payment ID; any other role that is not "6",
                    // including an empty one, falls back to DRIVER_NOTIFICATION_ID.
                    if (role.equalsIgnoreCase("5")) {
                        mNotificationManager.notify(PASSENGER_PAYMENT_COMPLETED_NOTIFICATION_ID, mBuilder.build());
                    } else {
                        mNotificationManager.notify(DRIVER_NOTIFICATION_ID, mBuilder.build());
                    }
                }
            }
        }
    }

    /**
     * Sends nothing when extraData was absent or failed to parse. The JSON re-serialises the
     * parsed model, not the raw payload, and setPackage limits delivery to this app.
     */
    private void paymentCompletedBroadcast(NotificationResponseModel notificationResponseModel) {
        PaymentCompletedResponseModel responseModel = notificationResponseModel.getExtraData();
        if (null != responseModel) {
            Intent intent = new Intent();
            intent.setAction("com.lanritro.driver.PaymentCompletedBroadcast");
            intent.setPackage(getPackageName());
            intent.putExtra("PAYMENT_COMPLETED_JSON", new Gson().toJson(responseModel).toString());
            ApplicationController.context.sendBroadcast(intent);
        }
    }
}

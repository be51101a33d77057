/*
 * Keeps one shared WebSocket connection to the job server for driver-side users and turns its text
 * messages into notifications or in-app broadcasts. getInstance refreshes the shared context,
 * preferences and role, and initSocketHelper opens the socket when none is connected. onConnect
 * sends a registration frame, and the server's reply marks the helper as registered. Disconnects
 * and errors clear both flags and start a countdown timer that retries every ten seconds. Incoming
 * messages are matched on a leading code and routed to a notification when the app is paused, or
 * to a broadcast otherwise.
 */
package com.lanritro.socket;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.codebutler.android_websockets.WebSocketClient;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.fcm.GcmUtils;
import com.lanritro.fcm.PushMessagingService;
import com.lanritro.location.LocationTracker;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.apache.http.message.BasicNameValuePair;

public class SocketHelper implements WebSocketClient.Listener, AppConstants {

	/**
	 * Tick interval of the retry timer, in milliseconds.
	 */
	private static final long TEN_SECONDS = 10000;

	/**
	 * Single instance, created lazily by getInstance and reused on every later call.
	 */
	private static SocketHelper chatHelper = null;

	private WebSocketClient webSocketClient;

	private boolean isRegistedred = false;

	private boolean isConnected = false;

	/**
	 * Static, so each getInstance call swaps in the latest context for every method, including the
	 * timer callbacks.
	 */
	private static Context context;

	private ErrorListener errorListener;

	private static AppPreferenceManager appPreferenceManager;

	/**
	 * Role read at the last getInstance call; the connect and retry checks compare it against
	 * "operator" and "business owner", ignoring case.
	 */
	private static String userRole;

	/**
	 * Every notification built here uses this id, so a newer one replaces whatever is still shown.
	 */
	public static final int NOTIFICATION_ID = 456789;

	private String userId;

	/**
	 * Codes the server puts at the start of a text frame; onMessage matches them with startsWith,
	 * except REGISTERED, which must match the whole frame.
	 */
	private static final String SHARE_RIDE_NEW_JOB = "RSNJ";

	private static final String CANCLE_JOB = "CGB";

	private static final String NEW_JOB = "NGB";

	private static final String REGISTERED = "SRE";

	private static final String CLOSED = "CLOSE";

	private static final String RIDE_LATER_JOB = "RLNJ";

	private static final String PASSENGER_CURRENT_BOOKING = "PCB";

	private Activity activity;

	// Notification stream volume saved before it is raised to the maximum
	private int currentNotificationVolume;

	/**
	 * True while the retry timer runs, so a second disconnect or error does not restart it.
	 */
	private boolean isStarted;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The duration passed is the epoch time at construction, which as a duration spans decades, so
	 * in practice the timer ends only through cancel() and keeps ticking every TEN_SECONDS until
	 * then.
	 */
	private SocketCountDownTimer socketCountDownTimer = new SocketCountDownTimer(System.currentTimeMillis(), TEN_SECONDS);

	protected SocketHelper() {

	}

	public boolean isRegistedred() {
		return isRegistedred;
	}

	public void setRegistedred(boolean isRegistedred) {
		this.isRegistedred = isRegistedred;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public WebSocketClient getWebSocketClient() {
		return webSocketClient;
	}

	public void setWebSocketClient(WebSocketClient webSocketClient) {
		this.webSocketClient = webSocketClient;
	}

	/**
	 * Even when the instance already exists, each call rebuilds the preference manager and
	 * replaces the static context and role, so callers should pass a context that stays valid.
	 */
	public static SocketHelper getInstance(Context context) {
		appPreferenceManager = new AppPreferenceManager(context);
		userRole = appPreferenceManager.getUserRole();
		SocketHelper.context = context;
		if (null == chatHelper) {
			chatHelper = new SocketHelper();
		}
		return chatHelper;
	}

	/**
	 * errorListener is passed through as it stands; connectChatService only forwards it.
	 */
	public void initSocketHelper() {
		if (!isConnected()) {
			connectChatService(errorListener);
		}
	}

	/**
	 * Restarts the timer from a cancelled state. The isStarted guard makes repeated calls during
	 * one outage harmless.
	 */
	private void checkChatServiceConnected() {
		if (null != socketCountDownTimer && !isStarted) {
			isStarted = true;
			socketCountDownTimer.cancel();
			socketCountDownTimer.start();
		}
	}

	private class SocketCountDownTimer extends CountDownTimer {

		public SocketCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		/**
		 * Each tick retries only if the socket is still down, a non-empty session key exists and
		 * the role is allowed. Otherwise it stops itself and clears isStarted, so the next failure
		 * can start it again.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Keep retrying the connection until connected or the user may not use the socket
			if (!isConnected() && appPreferenceManager.getSessionKey() != null
					&& !appPreferenceManager.getSessionKey().equals("") && !userRole.equalsIgnoreCase("operator")
					&& !userRole.equalsIgnoreCase("business owner")) {
				connectChatService(errorListener);

			} else {
				socketCountDownTimer.cancel();
				isStarted = false;
			}
		}
	}

	/**
	 * Builds a new client on every call and sends the session key as a cookie. For example, key
	 * "abc" gives the header Cookie: session=abc. The singleton is the listener, so the callbacks
	 * below receive this client's events. Nothing happens without a network or for the two
	 * excluded roles.
	 */
	private void connectChatService(ErrorListener errorListener) {
		if (NetworkUtils.getInstance().isNetworkAvailable(context) && !userRole.equalsIgnoreCase("operator")
				&& !userRole.equalsIgnoreCase("business owner")) {
			List<BasicNameValuePair> extraHeaders = Arrays
					.asList(new BasicNameValuePair("Cookie", "session=" + appPreferenceManager.getSessionKey()));
			WebSocketClient client = new WebSocketClient(URI.create(com.lanritro.networking.AbstractApiModel.SOCKET_URL), chatHelper,
					extraHeaders);
			// The client is stored before connect() so that onConnect and dissconnectSocket reach
			// the same client.
			setWebSocketClient(client);
			getWebSocketClient().connect();

		}
	}

	/**
	 * Stops any retry loop first and then registers right away. The server must see the REG frame
	 * before it answers with REGISTERED.
	 */
	@Override
	public void onConnect() {
		Logger.debug("Chat connected");
		socketCountDownTimer.cancel();
		isStarted = false;
		setConnected(true);
		registerUserToChatService();
	}

	/**
	 * Cancels the retry timer first, so a pending tick cannot reconnect after the disconnect.
	 */
	public void dissconnectSocket() {
		if (null != socketCountDownTimer) {
			socketCountDownTimer.cancel();
		}
		if (null != getWebSocketClient()) {
			getWebSocketClient().disconnect();
		}
	}

	/**
	 * Reads the user id, push token and session key at send time, so values changed since
	 * connecting are used. It relies on getWebSocketClient() being set by connectChatService.
	 */
	public void registerUserToChatService() {
		if (null == appPreferenceManager) {
			Logger.debug("Apppreferece manage is null");
		}
		userId = appPreferenceManager.getUserId();
		String deviceToken = GcmUtils.getInstance(context).getRegIdFromPref();
		String sessionKey = appPreferenceManager.getSessionKey();
		String registerMessage = createRegisterUserMessage(userId, deviceToken, sessionKey);
		SocketMessage chatMessage = new SocketMessage(registerMessage);
		Logger.debug("Registering user with chat service");
		getWebSocketClient().send(chatMessage.toString());
	}

	/**
	 * Exactly one branch runs per frame, chosen by its prefix in the order written. Payloads are
	 * taken by removing "CODE," from the frame. For example, "NGB,{...}" yields "{...}". Unknown
	 * prefixes are ignored.
	 */
	@Override
	public void onMessage(String message) {
		Logger.debug("Web com.lanritro.socket-->" + message);
		// Registration is confirmed only here. The true status broadcast is the counterpart of the
		// false one sent in onDisconnect.
		if (message.equalsIgnoreCase(REGISTERED)) {
			setRegistedred(true);
			Logger.debug(message);
			Intent intent = new Intent();
			intent.setAction("com.lanritro.driver.SocketStatusBroadcast");
			intent.putExtra("com.lanritro.driver.SocketStatusBroadcast", true);
			context.sendBroadcast(intent);
		} else if (message.startsWith(CANCLE_JOB)) {
			sendCancelJobByPassengerNotification();
		} else if (message.startsWith(RIDE_LATER_JOB)) {
			sendNewRideLaterJobNotification();
		} else if (message.startsWith(SHARE_RIDE_NEW_JOB)) {
			// Share-ride and normal jobs set this flag in opposite ways, so it reflects the type
			// of the latest job offer.
			ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS = true;
			appPreferenceManager.setNewJobTime(System.currentTimeMillis());
			sendNewShareRidesJobNotification(message);
		} else if (message.startsWith(NEW_JOB)) {
			// A bare "NGB" with no payload is ignored. Only frames that carry a tour model are
			// treated as a new job.
			if (!message.equalsIgnoreCase(NEW_JOB)) {
				ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS = false;
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
				appPreferenceManager.setNewJobTime(System.currentTimeMillis());
				sendNewJobNotification(message);
			}
		} else if (message.startsWith(CLOSED)) {
			dissconnectSocket();
			appPreferenceManager.clearAllData();
			Intent intent = new Intent(context.getApplicationContext(), LocationTracker.class);
			context.stopService(intent);
		} else if (message.startsWith(PASSENGER_CURRENT_BOOKING)) {
			// The booking JSON is forwarded only when the stored role is neither "6" nor empty.
			if (!appPreferenceManager.getUserRole().equalsIgnoreCase("6")
					&& !appPreferenceManager.getUserRole().equalsIgnoreCase("")) {
				Intent intent = new Intent();
				intent.setAction("com.lanritro.driver.PassengerCurrentBookingBrodcast");
				intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", message.replace(PASSENGER_CURRENT_BOOKING + ",", ""));
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Joins the fields with backticks. For example, user 42, token t1 and key k9 give
	 * "REG`42`t1`k9".
	 */
	private String createRegisterUserMessage(String userId, String clientId, String sessionKey) {
		String reg = "REG`" + userId + "`" + clientId + "`" + sessionKey;
		return reg;
	}

	/**
	 * Binary frames are only logged and never dispatched.
	 */
	@Override
	public void onMessage(byte[] data) {
		Logger.debug("New Message Recieved-->" + data.toString());

	}

	/**
	 * Clears both flags and always broadcasts the false status. The timer is reset, and the retry
	 * loop restarts only when the close code is 0.
	 */
	@Override
	public void onDisconnect(int code, String reason) {
		Logger.debug("Chat disconnected--->" + code + ":" + reason);
		setConnected(false);
		setRegistedred(false);
		socketCountDownTimer.cancel();
		isStarted = false;
		if (code == 0) {
			checkChatServiceConnected();
		}
		Intent intent = new Intent();
		intent.setAction("com.lanritro.driver.SocketStatusBroadcast");
		intent.putExtra("com.lanritro.driver.SocketStatusBroadcast", false);
		context.sendBroadcast(intent);
	}

	/**
	 * Unlike onDisconnect, an error always starts the retry loop and sends no status broadcast.
	 */
	@Override
	public void onError(Exception error) {
		Logger.debug("exeception-->" + error.getMessage());
		setConnected(false);
		setRegistedred(false);
		checkChatServiceConnected();
	}

	/**
	 * When the app is paused, a system notification is posted with the tour model attached for
	 * DriverMenuActivity. Otherwise the payload is broadcast to a running screen. Any open alert
	 * dialog is dismissed first in both cases.
	 */
	private void sendNewJobNotification(String message) {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			// While this global flag is set, further new-job notifications are skipped. It is
			// shared with the share-ride path, and nothing in this class clears it.
			if (!ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED) {
				appPreferenceManager.setNewJobTime(System.currentTimeMillis());
				ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = true;
				// Volume is raised before notify and restored after it. The two calls must stay
				// paired around each notification, because they share one saved value.
				increaseNotificationVolume();
				String notificationMsg = context.getResources().getString(R.string.hi_text) + " "
						+ appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n"
						+ context.getString(R.string.new_job_dialog_notification_msg);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(context, DriverMenuActivity.class);
				intent.putExtra("NEW_JOB_NOTIFICATION", true);
				intent.putExtra("TOUR_MODEL",message.replace(NEW_JOB + ",", ""));
				// Request code 0 with FLAG_ONE_SHOT means the tap intent can be used once.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(PushMessagingService.getNotificationIcon())
						.setContentTitle(context.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
						.setContentText(notificationMsg);
				mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_sound));
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
				mBuilder.setAutoCancel(true);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
				resetNotificationVolume();
			}
		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.driver.NewJobBroadCast");
			intent.putExtra("TOUR_MODEL",message.replace(NEW_JOB + ",", ""));
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Cancellations have no payload and no once-only flag, so every cancel frame posts or
	 * broadcasts.
	 */
	private void sendCancelJobByPassengerNotification() {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			String notificationMsg = context.getResources().getString(R.string.hi_text) + " "
					+ appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n"
					+ context.getString(R.string.cancel_job_dialog_notification_msg);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, DriverMenuActivity.class);
			intent.putExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(PushMessagingService.getNotificationIcon())
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
					.setContentText(notificationMsg);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
			mBuilder.setAutoCancel(true);
			// -1 sets every default bit, so this notification uses the default sound, vibration
			// and lights instead of the custom job sound.
			mBuilder.setDefaults(-1);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.driver.CancelJobBroadcast");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Ride-later jobs are not gated by IS_NEW_JOB_NOTIFICATION_TRIGGERED, so each frame raises the
	 * volume and posts a notification.
	 */
	private void sendNewRideLaterJobNotification() {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			increaseNotificationVolume();
			String notificationMsg = context.getResources().getString(R.string.hi_text) + " "
					+ appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n"
					+ context.getString(R.string.new_job_dialog_notification_msg);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, DriverMenuActivity.class);
			intent.putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", true);
			intent.putExtra("com.lanritro.driver.AdvanceBookingBroadcast", false);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(PushMessagingService.getNotificationIcon())
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
					.setContentText(notificationMsg);
			mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_sound));
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
			mBuilder.setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			resetNotificationVolume();
		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.driver.AdvanceBookingBroadcast");
			intent.putExtra("com.lanritro.driver.AdvanceBookingBroadcast", false);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Shares the once-only flag with the normal new-job path, so whichever arrives first while
	 * paused blocks the other's notification. The broadcast path carries the payload stripped of
	 * "RSNJ,".
	 */
	private void sendNewShareRidesJobNotification(String message) {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			if (!ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED) {
				ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = true;
				increaseNotificationVolume();
				String notificationMsg = context.getResources().getString(R.string.hi_text) + " "
						+ appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n"
						+ context.getString(R.string.new_share_rides_job_dialog_notification_msg);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(context, DriverMenuActivity.class);
				intent.putExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", true);
				intent.putExtra("com.lanritro.driver.ShareRidesBookingBroadcast", false);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(PushMessagingService.getNotificationIcon())
						.setContentTitle(context.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
						.setContentText(notificationMsg);
				mBuilder.setSound(
						Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_sound));
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
				mBuilder.setAutoCancel(true);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
				resetNotificationVolume();
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("SHARE_RIDES_MODEL", message.replace(SHARE_RIDE_NEW_JOB + ",", ""));
			intent.setAction("com.lanritro.driver.ShareRidesBookingBroadcast");
			intent.putExtra("com.lanritro.driver.ShareRidesBookingBroadcast", false);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Saves the current notification stream level into the shared field and then sets the stream
	 * to its maximum without UI flags. Calling it twice before a reset would save the maximum as
	 * the level to restore.
	 */
	public void increaseNotificationVolume() {
		if (null != context) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			currentNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
					0);
		}
	}

	/**
	 * Restores the level saved by the last increaseNotificationVolume call. Without a prior
	 * increase it writes 0, the field's default.
	 */
	public void resetNotificationVolume() {
		if (null != context) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationVolume, 0);
		}
	}
}

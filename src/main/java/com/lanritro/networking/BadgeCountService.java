/*
 * Runs as a started service that asks the server for the unread notification count every minute. A
 * main-thread Handler reposts one runnable, which builds and runs a new ApiCallAsyncTask each
 * time. Each reply that parses sets ApplicationController.BADGE_COUNT and broadcasts the count so
 * open screens can update. onDestroy removes the pending runnable and cancels the last task.
 */
package com.lanritro.networking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.NotificationHistoryModel;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.Logger;

/**
 * Polls the unread notification count while the menu screens run, keeps it in
 * ApplicationController.BADGE_COUNT and broadcasts it under BADGE_COUNT_BROADCAST.
 */
public class BadgeCountService extends Service implements AppConstants {
    /**
     * 60000 ms, one minute between polls.
     */
    private static final long POLL_INTERVAL = 60000;

    /**
     * Bound to the main looper, so the runnable, and with it AsyncTask.execute, always runs on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = new PollRunnable();
    private ApiCallAsyncTask badgeCountApiCallAsyncTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removes any queued run first, so repeated start commands restart the one loop instead of
        // adding another.
        handler.removeCallbacks(pollRunnable);
        handler.post(pollRunnable);
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the polling again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        if (badgeCountApiCallAsyncTask != null) {
            // Only the most recent task is kept; an older call still running isn't cancelled.
            badgeCountApiCallAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PollRunnable implements Runnable {
        @Override
        public void run() {
            // The application context means ApiCallAsyncTask shows no dialog for this call.
            badgeCountApiCallAsyncTask = AsyncTaskForRequest.getBadgeCountApiCallAsyncTask(getApplicationContext(), new BadgeCountApiCallResult());
            badgeCountApiCallAsyncTask.execute(badgeCountApiCallAsyncTask);
            // The next poll is scheduled at once, without waiting for this reply, so a slow reply
            // can overlap the next call.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    }

    private class BadgeCountApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A failed call leaves the stored count and the screens as they were.
            if (result == null) {
                return;
            }
            try {
                NotificationHistoryModel model = new Gson().fromJson(result, NotificationHistoryModel.class);
                if (model != null) {
                    // The shared field is updated first, so a screen that reads it after the
                    // broadcast sees the new count.
                    ApplicationController.BADGE_COUNT = model.getBadgeCount();
                    Intent badgeIntent = new Intent(BADGE_COUNT_BROADCAST);
                    badgeIntent.putExtra(BADGE_COUNT, model.getBadgeCount());
                    sendBroadcast(badgeIntent);
                }
            } catch (Exception e) {
                Logger.debug("Badge count not read: " + e.getMessage());
            }
        }
    }
}

/*
 * Fetches the Firebase token off the main thread, saves it with the current app version code
 * through GcmUtils, and reports the outcome to a delegate on the main thread. The delegate must be
 * set before the task runs, because onPostExecute calls it without a null check.
 */
package com.lanritro.fcm;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanritro.utils.AppConstants;

public class RegisterDeviceAsyncTask extends AsyncTask<Void, Void, String[]> implements AppConstants {
    private GoogleCloudMessaging gcm;
    private String regid;
    private Context context;

    private RegisterDeviceDelegate delegate;

    public RegisterDeviceDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(RegisterDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    public RegisterDeviceAsyncTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected String[] doInBackground(Void... params) {

        // Index 0 holds the token, and index 1 holds "SUCCESS" or an error text; on any exception
        // the token slot is null.
        String[] result = new String[2];
        try {
            regid = FirebaseInstanceId.getInstance().getToken();
            String msg = regid;
            GcmUtils.getInstance(context).setRegIdToPref(regid);
            // The version code is saved next to the token so that, after a version change, the
            // stored token is reported as stale.
            GcmUtils.getInstance(context).setAppVersionPref(GcmUtils.getInstance(context).getAppVersion(context));
            result[0] = regid;
            result[1] = "SUCCESS";
        } catch (Exception ex) {
            String msg = "Error :" + ex.getMessage();
            result[0] = null;
            result[1] = msg;
        }
        return result;

    }

    @Override
    protected void onPostExecute(String[] result) {
        delegate.registerDeviceResult(result[0], result[1]);
        super.onPostExecute(result);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute(AsyncTask<Void, Void, String[]> registerDeviceAsyncTask) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            registerDeviceAsyncTask.execute();
        } else {
            registerDeviceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public interface RegisterDeviceDelegate {
        void registerDeviceResult(String registrationId, String message);
    }

}

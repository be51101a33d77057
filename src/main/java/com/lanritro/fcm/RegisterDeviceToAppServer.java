/*
 * Starts GcmRegister with a callback. When that callback gets a non-empty registration id, it
 * posts the id through the register-device request, and the server's reply is only logged. Nothing
 * is returned to the caller, so a failed step shows up only in the debug log.
 */
package com.lanritro.fcm;

import android.content.Context;

import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.utils.Logger;

/**
 * Gets the push token (stored or fresh) and registers this device with it on the app server.
 */
public class RegisterDeviceToAppServer {
    private final Context context;

    public RegisterDeviceToAppServer(Context context) {
        this.context = context;
    }

    public void startRegisteringDevice() {
        new GcmRegister(context, new RegisterDeviceResult()).startRegister();
    }

    private class RegisterDeviceResult implements RegisterDeviceAsyncTask.RegisterDeviceDelegate {
        @Override
        public void registerDeviceResult(String registrationId, String message) {
            // A null or "" id means no token was obtained; the message is logged and no request is
            // sent.
            if (registrationId == null || registrationId.isEmpty()) {
                Logger.debug("No push token: " + message);
                return;
            }
            ApiCallAsyncTask registerApiCallAsyncTask = AsyncTaskForRequest.getRegisterDeviceAsyncTask(context, registrationId, new RegisterApiCallResult());
            registerApiCallAsyncTask.execute(registerApiCallAsyncTask);
        }
    }

    private class RegisterApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Device registration result " + result);
        }
    }
}

/*
 * Sends one HTTP request off the main thread and returns the body to a delegate on the main
 * thread. Before execute, set the model, method code, delegate and dialog options. onPreExecute
 * may show a ProgressDialog. doInBackground builds the URL from the model, sends headers and body,
 * and reads the response. onPostExecute dismisses the dialog and then calls the delegate. Every
 * failure inside doInBackground becomes a null result, and cancelling only dismisses the dialog
 * without calling the delegate.
 */
package com.lanritro.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanritro.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs the request an AbstractApiModel describes and hands the body to the delegate. Method codes:
 * 0 GET, 1 POST, 2 PUT, 3 DELETE. An HTTP error status still hands over the body (the server's
 * error envelope, which ResponseParser reads); a failed connection hands over null.
 */
public class ApiCallAsyncTask extends AsyncTask<Object, Void, String> {
    /**
     * Indexed by httpMethod; a code outside 0 to 3 throws inside doInBackground and so yields a
     * null result.
     */
    private static final String[] HTTP_METHODS = {"GET", "POST", "PUT", "DELETE"};

    private Context context;
    private ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate;
    private AbstractApiModel apiModel;
    private int httpMethod;
    private String progressBarMessage;
    private boolean progressBarCancellable;
    /**
     * On by default; callers that poll in the background turn it off.
     */
    private boolean progressBarVisible = true;
    private ProgressDialog progressDialog;

    public ApiCallAsyncTask(Context context) {
        this.context = context;
    }

    public void setApiCallAsyncTaskDelegate(ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        this.apiCallAsyncTaskDelegate = apiCallAsyncTaskDelegate;
    }

    public void setApiModel(AbstractApiModel apiModel) {
        this.apiModel = apiModel;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setProgressBarMessage(String progressBarMessage) {
        this.progressBarMessage = progressBarMessage;
    }

    public void setProgressBarCancellable(boolean progressBarCancellable) {
        this.progressBarCancellable = progressBarCancellable;
    }

    public void setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible = progressBarVisible;
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs an Activity window. With an application context, or an Activity already
        // finishing, no dialog is shown and progressDialog stays null.
        if (progressBarVisible && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            if (progressBarMessage != null) {
                progressDialog.setMessage(progressBarMessage);
            }
            progressDialog.setCancelable(progressBarCancellable);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Object... tasks) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            connection.setRequestMethod(HTTP_METHODS[httpMethod]);
            // Gives up after 30 s trying to connect and 60 s waiting for data; either timeout
            // throws and ends as a null result.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            for (HeaderData headerData : apiModel.getHeader()) {
                // Headers whose value is null are skipped rather than sent as empty.
                if (headerData.getHeaderValue() != null) {
                    connection.setRequestProperty(headerData.getHeaderKey(), headerData.getHeaderValue());
                }
            }
            String body = apiModel.getPostJsonString();
            // POST and PUT always send a body, an empty one when none is set; DELETE sends one
            // only when a body exists; GET never does.
            if (httpMethod == 1 || httpMethod == 2 || (httpMethod == 3 && body != null)) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                // The body is encoded as UTF-8 bytes, whatever the Content-Type header says.
                outputStream.write((body == null ? "" : body).getBytes("UTF-8"));
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            // Status 400 and above reads the error stream so the server's error body still reaches
            // the delegate. That stream can be null, and the result is then null too.
            InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String result = inputStream == null ? null : readAll(inputStream);
            Logger.debug("Response " + responseCode + " " + result);
            return result;
        } catch (Exception e) {
            // Any exception, such as a bad URL, a timeout or a bad method code, becomes null, the
            // same as a failed connection.
            Logger.error("Api call failed: " + apiModel.getRequestUrl() + " " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike; connection is null only when building the URL
                // or opening the connection failed.
                connection.disconnect();
            }
        }
    }

    /**
     * Params are appended as they are: callers encode the values that need it.
     */
    private String buildUrl() {
        StringBuilder url = new StringBuilder(apiModel.getRequestUrl());
        for (Map.Entry<String, Object> param : apiModel.getParams().entrySet()) {
            // Adds '?' before the first param only when the URL has none yet. Example: "cities"
            // with {a=1, b=x} gives "cities?a=1&b=x"; "user/phone.json?phoneNo=5" with {a=1} gives
            // "user/phone.json?phoneNo=5&a=1".
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
        }
        return url.toString();
    }

    private String readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        // Decodes the whole body as UTF-8 only after all bytes are read, so a multi-byte character
        // split across chunks is still read correctly.
        return outputStream.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the delegate runs, so a delegate that opens another
        // screen doesn't leave the dialog behind.
        dismissProgressDialog();
        // Without a delegate, the result is dropped.
        if (apiCallAsyncTaskDelegate != null) {
            apiCallAsyncTaskDelegate.apiCallResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel, onPostExecute doesn't run, so the delegate never hears about this call.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.debug("Progress dialog already gone: " + e.getMessage());
        }
    }
}

/*
 * Sums the sizes of the added files, opens a chunked multipart POST to fileUploadUrl, and writes
 * one part per file while publishing percent progress. It then reads the reply body whatever the
 * status code. The delegate hears each phase on the main thread: postExecute gets the body,
 * including an error body, and onError is reserved for exceptions. The progress dialog is
 * separate; callers build it with initProgressDialog before showDialog and close it with
 * dismissProgressDailog.
 */
package com.lanritro.fileupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lanritro.R;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Multipart upload of local files to the upload URL, reporting progress in percent and the raw
 * reply. Built with only an Activity, an instance serves just as the progress dialog.
 */
public class ProfileImageUploadAsyncTask extends AsyncTask<Object, Integer, String> {
    /**
     * Must not occur inside the file data; it separates the parts and, with a trailing "--",
     * closes the body.
     */
    private static final String BOUNDARY = "----LanritroUploadBoundary";
    private static final String LINE_END = "\r\n";

    private FileUploadApiDelegate delegate;
    private Activity activity;
    private String fileUploadUrl;
    /**
     * Insertion order is kept, so parts go out in the order addFilePart was called; adding the
     * same field name again replaces its path.
     */
    private final LinkedHashMap<String, String> fileParts = new LinkedHashMap<>();
    private ProgressDialog progressDialog;
    /**
     * Set only when doInBackground throws; onPostExecute uses it to choose between onError and
     * postExecute.
     */
    private String errorMessage;

    public ProfileImageUploadAsyncTask(Activity activity) {
        this.activity = activity;
    }

    public ProfileImageUploadAsyncTask(FileUploadApiDelegate delegate, Activity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFileUploadUrl(String fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    public void addFilePart(String fieldName, String filePath) {
        fileParts.put(fieldName, filePath);
    }

    public void initProgressDialog(boolean cancellable) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(cancellable);
    }

    public void showDialog() {
        // Does nothing unless initProgressDialog has run, and skips an activity that is finishing.
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public boolean isProgressDialogVisible() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void dismissProgressDailog() {
        if (isProgressDialogVisible()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (delegate != null) {
            delegate.preExecute();
        }
    }

    @Override
    protected String doInBackground(Object... tasks) {
        HttpURLConnection connection = null;
        try {
            long totalBytes = 0;
            for (String path : fileParts.values()) {
                // A missing file has length 0, so it adds nothing to the total.
                totalBytes += new File(path).length();
            }
            connection = (HttpURLConnection) new URL(fileUploadUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Chunked mode streams the body in 8192-byte chunks instead of buffering it whole, so
            // no total length is needed up front.
            connection.setChunkedStreamingMode(8192);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The session key header is added only when an activity is present to read preferences
            // from.
            if (activity != null) {
                connection.setRequestProperty(AbstractApiModel.X_API_KEY, new AppPreferenceManager(activity).getSessionKey());
            }
            OutputStream outputStream = connection.getOutputStream();
            long sentBytes = 0;
            for (Map.Entry<String, String> part : fileParts.entrySet()) {
                File file = new File(part.getValue());
                // The part header holds the boundary line, a Content-Disposition with the field
                // name and the file's own name, and a generic binary type, followed by the blank
                // line that precedes the bytes.
                outputStream.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                try (InputStream inputStream = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                        sentBytes += count;
                        // The percentage covers all files together: with 20000 bytes in total, the
                        // first 8192-byte read gives 8192 * 100 / 20000 = 40. Math.max keeps the
                        // divisor at least 1 when every file is empty.
                        publishProgress((int) (sentBytes * 100 / Math.max(totalBytes, 1)));
                    }
                }
                outputStream.write(LINE_END.getBytes("UTF-8"));
            }
            // The closing boundary ends with "--"; closing the stream finishes the request body
            // before the response is read.
            outputStream.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            outputStream.close();

            int responseCode = connection.getResponseCode();
            // For codes of 400 and above the body comes from the error stream, which may be null,
            // so the server's reply still reaches postExecute.
            InputStream responseStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (responseStream != null) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = responseStream.read(buffer)) != -1) {
                    response.write(buffer, 0, count);
                }
                responseStream.close();
            }
            Logger.debug("Upload response " + responseCode + " " + response);
            return response.toString("UTF-8");
        } catch (Exception e) {
            Logger.error("Upload failed: " + e);
            // String.valueOf turns a null exception message into "null", so errorMessage is
            // non-null after any exception and onError is chosen.
            errorMessage = String.valueOf(e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (delegate != null) {
            delegate.publishProgress(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate == null) {
            return;
        }
        if (errorMessage != null) {
            delegate.onError(errorMessage);
        } else {
            delegate.postExecute(result);
        }
    }
}

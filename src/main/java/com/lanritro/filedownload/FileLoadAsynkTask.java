/*
 * Uses a non-empty file at the model's local path as it is; otherwise it streams the URL into a
 * ".part" file beside it and renames that file into place. In both cases the delegate gets the
 * path through publishProgress on the main thread. imageLoadAsyncTaskListOnComplete follows only
 * if the task returned true and the activity is not finishing.
 */
package com.lanritro.filedownload;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanritro.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the model's URL to its local path, unless that file is already there, and tells the
 * delegate once the file can be read.
 */
public class FileLoadAsynkTask extends AsyncTask<Object, String, Boolean> {
    private final FileLoadAsyncTaskListDelegate delegate;
    private final FileDownloadModel fileDownloadModel;
    private final String directory;
    private final Activity activity;

    public FileLoadAsynkTask(FileLoadAsyncTaskListDelegate delegate, FileDownloadModel fileDownloadModel, String directory, Activity activity) {
        this.delegate = delegate;
        this.fileDownloadModel = fileDownloadModel;
        this.directory = directory;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Object... tasks) {
        File localFile = new File(fileDownloadModel.getImageLocalPath());
        // length() is 0 for a missing file, so both an absent file and an empty one lead to a
        // download.
        if (localFile.length() > 0) {
            publishProgress(localFile.getPath());
            return true;
        }
        // The parent directory is created first; mkdirs does nothing if it already exists.
        new File(directory).mkdirs();
        // Writing to a side file means the real path appears only through the rename, so a cut-off
        // download is not taken for a cached file on the next run.
        File partFile = new File(localFile.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileDownloadModel.getImageUrl()).openConnection();
            // Status codes of 400 and above return false without creating any file.
            if (connection.getResponseCode() >= 400) {
                return false;
            }
            try (InputStream inputStream = connection.getInputStream(); OutputStream outputStream = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            }
            if (!partFile.renameTo(localFile)) {
                return false;
            }
            publishProgress(localFile.getPath());
            return true;
        } catch (Exception e) {
            Logger.debug("Download failed " + fileDownloadModel.getImageUrl() + " " + e.getMessage());
            // Removes any half-written part left by an exception.
            partFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... paths) {
        delegate.imageLoadAsyncTaskListUpdates(paths[0]);
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (loaded && activity != null && !activity.isFinishing()) {
            delegate.imageLoadAsyncTaskListOnComplete();
        }
    }
}

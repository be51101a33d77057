/*
 * Callbacks of ProfileImageUploadAsyncTask: start, percent progress, raw reply and exception
 * message.
 */
package com.lanritro.fileupload;

public interface FileUploadApiDelegate {
    void preExecute();

    void publishProgress(Integer[] values);

    void postExecute(String result);

    void onError(String error);
}

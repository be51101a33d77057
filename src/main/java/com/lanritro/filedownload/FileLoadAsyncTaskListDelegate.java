/*
 * Callbacks from FileLoadAsynkTask: one with the ready file path, one on success.
 */
package com.lanritro.filedownload;

public interface FileLoadAsyncTaskListDelegate {
    void imageLoadAsyncTaskListUpdates(String imagePath);

    void imageLoadAsyncTaskListOnComplete();
}

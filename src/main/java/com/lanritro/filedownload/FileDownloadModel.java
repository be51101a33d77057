/*
 * Holds the remote URL and the local file path for one download; FileLoadAsynkTask fetches the
 * first into the second.
 */
package com.lanritro.filedownload;

public class FileDownloadModel {
    private String imageUrl;
    private String imageLocalPath;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}

/*
 * Holds a badge count, a list of NotificationModel entries and a total page count as a plain bean.
 */
package com.lanritro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationHistoryModel {

    private int badgeCount;

    /**
     * Gson's SerializedName maps the JSON key notificationMap onto this field, so the list lives
     * under that key though the field and getter say notificationList.
     */
    @SerializedName("notificationMap")
    private List<NotificationModel> notificationList;

    private int totalPages;

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public List<NotificationModel> getNotificationList() {
        return notificationList;
    }

    public void setNotificationMap(List<NotificationModel> notificationMap) {
        this.notificationList = notificationMap;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}

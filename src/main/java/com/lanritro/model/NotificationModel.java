/*
 * Carries one notification's message text, creation time and message id, and also offers static
 * helpers that read and write notifications in the local SQLite database through TaxiJetDAO. Each
 * helper opens the shared database from DbHelper, hands it to a new TaxiJetDAO, delegates one
 * call, prints the stack trace of any Exception and closes the database in a finally block.
 * Instances sort newest first by createdAt.
 */
package com.lanritro.model;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.lanritro.dao.DbHelper;
import com.lanritro.dao.TaxiJetDAO;

import java.util.ArrayList;

public class NotificationModel implements Comparable<NotificationModel> {

    private String message;

    private Long createdAt;

    @SerializedName("apnsNotificationMessageId")
    private String notificationMessageId;


    /**
     * Returns 0L when the DAO call throws, since the exception is caught and the initial value is
     * kept.
     */
    public static long getLastCreatedTime() {
        long time = 0L;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            time = dao.getLastCreatedTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDatabase runs in finally so each openDatabase call is matched by a close, even
            // when the DAO throws.
            DbHelper.sharedDbHelper().closeDatabase();
        }

        return time;
    }

    /**
     * Returns whatever list the DAO gives, or null if the call throws, so callers must check for
     * null before use.
     */
    public static ArrayList<NotificationModel> getNotificationList() {
        ArrayList<NotificationModel> modelList = null;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            modelList = dao.getNotificationList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }

        return modelList;
    }

    /**
     * Returns false both when the DAO reports no insert and when the call throws, so the two cases
     * look the same to the caller.
     */
    public static boolean insertNotificationData(ArrayList<NotificationModel> modelList) {
        boolean isInserted = false;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            isInserted = dao.insertNotificationData(modelList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }

        return isInserted;
    }

    /**
     * Returns nothing; an exception from the DAO is printed and swallowed, so the caller cannot
     * tell whether the table was cleared.
     */
    public static void clearNotificationTable() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            dao.clearNotificationTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    public static boolean deleteNotification(String messageId) {
        boolean isDeleted = false;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            isDeleted = dao.deleteNotification(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }

        return isDeleted;

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getNotificationMessageId() {
        return notificationMessageId;
    }

    public void setNotificationMessageId(String notificationMessageId) {
        this.notificationMessageId = notificationMessageId;
    }

    // Newest first
    @Override
    public int compareTo(NotificationModel another) {
        // With this.createdAt 100 and another.createdAt 200, 200.compareTo(100) is positive, so
        // this sorts after the newer one; both createdAt values must be non-null or the call
        // throws NullPointerException.
        return another.getCreatedAt().compareTo(this.getCreatedAt());
    }
}

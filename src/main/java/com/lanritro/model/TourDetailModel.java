/*
 * Carries one tour's fields with getters only and adds static helpers for the stored tour data.
 * Each helper opens the database through the shared DbHelper, builds a TaxiJetDAO on it, makes one
 * call and closes the database in finally. This keeps every open paired with a close even when the
 * DAO throws. Exceptions are printed and swallowed, so lookups then return null and writes fail
 * silently, and callers cannot tell a failure from an empty result.
 */
package com.lanritro.model;

import android.database.sqlite.SQLiteDatabase;

import com.lanritro.dao.DbHelper;
import com.lanritro.dao.TaxiJetDAO;

import java.util.ArrayList;

/**
 * One tour of a driver or passenger. The static helpers open the shared database, run one
 * TaxiJetDAO call and close the database in finally, as CityModel does.
 */
public class TourDetailModel {

    private String tourId;

    private String userTourId;

    private String status;

    /**
     * Epoch milliseconds as a numeric string.
     */
    private String dateTime;

    /**
     * charges is a string and total is a double; they are separate values, and neither is derived
     * from the other here.
     */
    private String charges;

    private double total;

    /**
     * Only the destination has coordinates; the source is address text alone.
     */
    private String sourceAddress;

    private String destinationAddress;

    private double destinationLatitude;

    private double destinationLongitude;

    private String firstName;

    private String lastName;

    private String phone;

    private String photoUrl;

    private boolean isInvoice;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCharges() {
        return charges;
    }

    public double getTotal() {
        return total;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isInvoice() {
        return isInvoice;
    }

    /**
     * Returns the id of the stored tour that has not ended, or null when there is none or the
     * lookup throws.
     */
    public static String getCurrentTourId() {
        // Starts as null, so the method returns null when the DAO throws.
        String tourId = null;
        // The open happens before try, so if openDatabase throws, the exception reaches the caller
        // and no close is issued for an open that never happened.
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            tourId = taxiJetDAO.getCurrentTourId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after failure, so every successful open is matched by exactly
            // one close.
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return tourId;
    }

    /**
     * Returns null if the DAO throws.
     */
    public static ArrayList<TourDetailModel> getTourDetailList() {
        // Null rather than an empty list when the DAO throws, so callers must check for null
        // before iterating.
        ArrayList<TourDetailModel> tourList = null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            tourList = taxiJetDAO.getTourDetailList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return tourList;
    }

    /**
     * Errors are printed and swallowed, so callers get no sign that the clear failed.
     */
    public static void clearHistoryTable() {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.clearHistoryTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Deletes one row of the job history.
     */
    public static void deleteJobDetail(String tourId) {
        // tourId goes to the DAO unchecked; how a null or unknown id behaves is left to the DAO.
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.deleteJobDetail(tourId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Deletes the stored current tour and its GPS points.
     */
    public static void deleteTourData(String tourId) {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            // A new DAO is made on each call, so no DAO or database handle outlives the helper.
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.deleteTourData(tourId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Stores the tour the driver took as the current tour.
     */
    public static void insertCurrentTour(String tourId) {
        // Nothing here prevents a second insert; whether duplicates are allowed is left to the
        // DAO.
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.insertCurrentTour(tourId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Writes the given status text as it is, with no check that it is a known status.
     */
    public static void updateTourStatus(String tourId, String status) {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.updateTourStatus(tourId, status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}

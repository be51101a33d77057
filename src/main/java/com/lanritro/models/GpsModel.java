/*
 * Holds one GPS fix and stores fixes in two places: the route of a tour, keyed by tour id, and a
 * filter store that feeds an average speed. Each static helper opens the shared database, builds a
 * TaxiJetDAO on it for one call and closes the database in finally. Exceptions inside the call are
 * printed and swallowed, so callers never see a failure. A failed read returns 0, and a failed
 * insert simply stores nothing.
 */
package com.lanritro.models;

import android.database.sqlite.SQLiteDatabase;

import com.lanritro.dao.DbHelper;
import com.lanritro.dao.TaxiJetDAO;

/**
 * One GPS fix. The static helpers open the shared database, run one TaxiJetDAO call and close the
 * database in finally, as CityModel does.
 */
public class GpsModel {

    /**
     * Boxed types here and for the coordinates, so a fix built with the empty constructor holds
     * null until set; unboxing such a value throws.
     */
    private Long locationTime;

    private Double lat;

    private Double lng;

    private Double accuracy;

    /**
     * km/h.
     */
    private double speed;

    /**
     * 1 for an accepted fix, else 0.
     */
    private int isValid;

    public Long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(Long locationTime) {
        this.locationTime = locationTime;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public GpsModel() {
    }

    /**
     * Takes the values in field order; speed is primitive, so it can't be null, unlike the boxed
     * fields.
     */
    public GpsModel(Long locationTime, Double lat, Double lng, Double accuracy, double speed, int isValid) {
        this.locationTime = locationTime;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.speed = speed;
        this.isValid = isValid;
    }

    /**
     * Average speed of the accepted fixes stored for filtering; 0 when there are none or the
     * lookup throws.
     */
    public static double getAverageSpeedFromDb() {
        // Starts at 0 and stays 0 when the DAO throws, so a failed lookup looks the same as an
        // empty store.
        double avgSpeed = 0;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            avgSpeed = taxiJetDAO.getAverageSpeed();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each openDatabase is matched by one closeDatabase here, even when the DAO
            // constructor or query throws.
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return avgSpeed;
    }

    /**
     * Stores a fix of the tour's route.
     */
    public static void insertGpsData(String tourId, GpsModel gpsModel) {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            // The DAO gets the caller's object as it is; nothing here checks the fix or its
            // isValid flag.
            taxiJetDAO.insertGpsData(tourId, gpsModel);
        } catch (Exception e) {
            // The failure is only printed, so the caller can't tell whether the fix was stored.
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Stores an accepted fix for the average speed.
     */
    public static void insertGpsDataForFilter(GpsModel gpsModel) {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            // Unlike insertGpsData, this takes no tour id: these fixes are shared across tours and
            // feed getAverageSpeedFromDb.
            taxiJetDAO.insertGpsDataForFilter(gpsModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}

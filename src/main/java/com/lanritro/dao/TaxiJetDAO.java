/*
 * Maps rows of the six DbHelper tables to models and back: cities, notifications, the single
 * current tour, cached tour history as JSON, and GPS fixes either for a tour or for speed
 * filtering. No method opens or closes the database, or leaves a transaction open after it
 * returns. The caller owns the database's lifetime.
 */
package com.lanritro.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lanritro.model.CityModel;
import com.lanritro.model.NotificationModel;
import com.lanritro.model.TourDetailModel;
import com.lanritro.models.GpsModel;

import java.util.ArrayList;

/**
 * Reads and writes the tables of DbHelper on a database the caller opened. Methods throw on SQL
 * errors; the models' static helpers catch them.
 */
public class TaxiJetDAO {

    /**
     * Package-private so DbHelper builds its schema from the same names.
     */
    static final String TABLE_CITY = "city";
    static final String TABLE_NOTIFICATION = "notification";
    static final String TABLE_TOUR_HISTORY = "tour_history";
    static final String TABLE_CURRENT_TOUR = "current_tour";
    static final String TABLE_GPS = "gps_data";
    static final String TABLE_GPS_FILTER = "gps_filter";

    /**
     * Owned by the caller; this class never closes it.
     */
    private final SQLiteDatabase database;

    public TaxiJetDAO(SQLiteDatabase database) {
        this.database = database;
    }

    public ArrayList<CityModel> getcitiesList(int stateId) {
        ArrayList<CityModel> citiesList = new ArrayList<>();
        // Cities of one state, sorted by name; the state id is bound as a string argument.
        Cursor cursor = database.query(TABLE_CITY, null, "state_id = ?", new String[]{String.valueOf(stateId)},
                null, null, "city_name");
        try {
            while (cursor.moveToNext()) {
                citiesList.add(readCity(cursor));
            }
        } finally {
            cursor.close();
        }
        return citiesList;
    }

    /**
     * A row with the same city id is replaced.
     */
    public boolean insertCityData(CityModel cityModel) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityModel.getCityId());
        values.put("city_name", cityModel.getCityName());
        values.put("state_id", cityModel.getStateId());
        values.put("country_id", cityModel.getCountryId());
        values.put("latitude", cityModel.getLatitude());
        values.put("longitude", cityModel.getLongitude());
        // insertWithOnConflict returns -1 on failure, which becomes false.
        return database.insertWithOnConflict(TABLE_CITY, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public void clearCityTable() {
        // Removes every city row; the table itself stays.
        database.delete(TABLE_CITY, null, null);
    }

    /**
     * Returns null when no city has this id.
     */
    public CityModel getCity(int cityId) {
        Cursor cursor = database.query(TABLE_CITY, null, "city_id = ?", new String[]{String.valueOf(cityId)},
                null, null, null);
        try {
            // city_id is the primary key, so at most one row matches and only the first is read.
            return cursor.moveToFirst() ? readCity(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing; the callers query with a null
     * projection, so every column is present.
     */
    private CityModel readCity(Cursor cursor) {
        CityModel cityModel = new CityModel();
        cityModel.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("city_id")));
        cityModel.setCityName(cursor.getString(cursor.getColumnIndexOrThrow("city_name")));
        cityModel.setStateId(cursor.getInt(cursor.getColumnIndexOrThrow("state_id")));
        cityModel.setCountryId(cursor.getInt(cursor.getColumnIndexOrThrow("country_id")));
        cityModel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        cityModel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        return cityModel;
    }

    /**
     * Creation time of the newest stored notification, or 0 when there is none.
     */
    public long getLastCreatedTime() {
        Cursor cursor = database.rawQuery("SELECT MAX(created_at) FROM " + TABLE_NOTIFICATION, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Newest first.
     */
    public ArrayList<NotificationModel> getNotificationList() {
        ArrayList<NotificationModel> modelList = new ArrayList<>();
        // Rows with the same created_at keep no defined order among themselves.
        Cursor cursor = database.query(TABLE_NOTIFICATION, null, null, null, null, null, "created_at DESC");
        try {
            while (cursor.moveToNext()) {
                NotificationModel model = new NotificationModel();
                model.setNotificationMessageId(cursor.getString(cursor.getColumnIndexOrThrow("message_id")));
                model.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                model.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
                modelList.add(model);
            }
        } finally {
            cursor.close();
        }
        return modelList;
    }

    /**
     * Inserts all rows in one transaction; a row with a stored message id is replaced. Returns
     * false if any insert fails, and then nothing is stored.
     */
    public boolean insertNotificationData(ArrayList<NotificationModel> modelList) {
        database.beginTransaction();
        try {
            // An empty list commits nothing and still returns true.
            for (NotificationModel model : modelList) {
                ContentValues values = new ContentValues();
                values.put("message_id", model.getNotificationMessageId());
                values.put("message", model.getMessage());
                // getLastCreatedTime and the newest-first order both compare this value, so every
                // row must store it in the same unit.
                values.put("created_at", model.getCreatedAt());
                if (database.insertWithOnConflict(TABLE_NOTIFICATION, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back
                    // every row inserted so far.
                    return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    public void clearNotificationTable() {
        database.delete(TABLE_NOTIFICATION, null, null);
    }

    public boolean deleteNotification(String messageId) {
        // True only when a row with this id existed and was removed.
        return database.delete(TABLE_NOTIFICATION, "message_id = ?", new String[]{messageId}) > 0;
    }

    /**
     * The stored tour whose status is not "ended", or null.
     */
    public String getCurrentTourId() {
        // The limit of one returns a single row even if several match; a NULL status counts as not
        // ended.
        Cursor cursor = database.query(TABLE_CURRENT_TOUR, new String[]{"tour_id"}, "status IS NULL OR status <> ?",
                new String[]{"ended"}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes the tour the one current tour, not ended.
     */
    public void insertCurrentTour(String tourId) {
        // Clearing the table first keeps at most one current tour row.
        database.delete(TABLE_CURRENT_TOUR, null, null);
        ContentValues values = new ContentValues();
        values.put("tour_id", tourId);
        // The status column is left NULL, which getCurrentTourId reads as not ended.
        database.insert(TABLE_CURRENT_TOUR, null, values);
    }

    /**
     * Sets the status of the one current tour: the share trip collected last ends it even when
     * another trip of the car was taken after it.
     */
    public void updateTourStatus(String tourId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // With no where clause the status goes on every row; insertCurrentTour keeps that to one
        // row.
        database.update(TABLE_CURRENT_TOUR, values, null, null);
    }

    /**
     * Deletes the current tour row and the GPS points of the tour.
     */
    public void deleteTourData(String tourId) {
        database.delete(TABLE_CURRENT_TOUR, "tour_id = ?", new String[]{tourId});
        // Filter fixes in gps_filter are not tied to a tour and stay.
        database.delete(TABLE_GPS, "tour_id = ?", new String[]{tourId});
    }

    /**
     * The cached job history, or null when no row is cached.
     */
    public ArrayList<TourDetailModel> getTourDetailList() {
        // Left null until the first row is read, so an empty table gives null, never an empty
        // list.
        ArrayList<TourDetailModel> tourList = null;
        Gson gson = new Gson();
        Cursor cursor = database.query(TABLE_TOUR_HISTORY, new String[]{"tour_json"}, null, null, null, null, null);
        try {
            // Rows come back in no stated order.
            while (cursor.moveToNext()) {
                if (tourList == null) {
                    tourList = new ArrayList<>();
                }
                // Each row's tour_json is parsed with Gson on its own; invoice_json is not read
                // here.
                tourList.add(gson.fromJson(cursor.getString(0), TourDetailModel.class));
            }
        } finally {
            cursor.close();
        }
        return tourList;
    }

    public void deleteJobDetail(String tourId) {
        // Removes the cached history row only; the current tour and GPS data are left.
        database.delete(TABLE_TOUR_HISTORY, "tour_id = ?", new String[]{tourId});
    }

    public void clearHistoryTable() {
        database.delete(TABLE_TOUR_HISTORY, null, null);
    }

    public void updateInvoice(String tourId, String invoiceJson) {
        ContentValues values = new ContentValues();
        values.put("invoice_json", invoiceJson);
        // When no history row has this tour id, nothing changes and no row is added.
        database.update(TABLE_TOUR_HISTORY, values, "tour_id = ?", new String[]{tourId});
    }

    public void insertGpsData(String tourId, GpsModel gpsModel) {
        ContentValues values = gpsValues(gpsModel);
        // The GPS table has the filter table's columns plus tour_id, so only the tour id is added
        // to the common values.
        values.put("tour_id", tourId);
        database.insert(TABLE_GPS, null, values);
    }

    public void insertGpsDataForFilter(GpsModel gpsModel) {
        database.insert(TABLE_GPS_FILTER, null, gpsValues(gpsModel));
    }

    /**
     * Average speed of the stored filter fixes; 0 when there are none.
     */
    public double getAverageSpeed() {
        Cursor cursor = database.rawQuery("SELECT AVG(speed) FROM " + TABLE_GPS_FILTER, null);
        try {
            // AVG covers every filter fix stored, since no method of this class deletes from
            // gps_filter.
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One mapping for both GPS tables keeps their columns in step.
     */
    private ContentValues gpsValues(GpsModel gpsModel) {
        ContentValues values = new ContentValues();
        values.put("location_time", gpsModel.getLocationTime());
        values.put("lat", gpsModel.getLat());
        values.put("lng", gpsModel.getLng());
        values.put("accuracy", gpsModel.getAccuracy());
        values.put("speed", gpsModel.getSpeed());
        values.put("is_valid", gpsModel.getIsValid());
        return values;
    }
}

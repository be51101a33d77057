/*
 * Creates the six tables TaxiJetDAO works on and hands out one shared SQLiteDatabase. init must
 * run first, since sharedDbHelper returns null until it does. Callers pass the database from
 * openDatabase to a TaxiJetDAO for the actual reads and writes, and must pair every open with one
 * closeDatabase.
 */
package com.lanritro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's shared SQLite database. Opens are counted: the database is closed when the last
 * openDatabase is paired with its closeDatabase.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lanritro.db";

    /**
     * Raising this makes onUpgrade drop and recreate every table on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static DbHelper sharedDbHelper;

    private final Context context;

    private SQLiteDatabase database;

    private int openCount;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Must be called with the application context before any model reads or writes the database.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built only when none exists or the application context differs, so
        // repeated init calls keep the one in use.
        if (sharedDbHelper == null || sharedDbHelper.context != appContext) {
            sharedDbHelper = new DbHelper(appContext);
        }
    }

    public static synchronized DbHelper sharedDbHelper() {
        return sharedDbHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first open asks the helper for the database; later opens get the same instance
        // while the count is above zero.
        if (openCount == 0) {
            database = getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        // For example, two opens bring the count to 2. The first close drops it to 1 and keeps the
        // database open; the second closes it. A close with the count at 0 does nothing.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table names come from TaxiJetDAO, so both classes use the same strings.
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_CITY + " (city_id INTEGER PRIMARY KEY, city_name TEXT,"
                + " state_id INTEGER, country_id INTEGER, latitude REAL, longitude REAL)");
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_NOTIFICATION + " (message_id TEXT PRIMARY KEY, message TEXT,"
                + " created_at INTEGER)");
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_TOUR_HISTORY + " (tour_id TEXT PRIMARY KEY, tour_json TEXT,"
                + " invoice_json TEXT)");
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_CURRENT_TOUR + " (tour_id TEXT PRIMARY KEY, status TEXT)");
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_GPS + " (tour_id TEXT, location_time INTEGER, lat REAL,"
                + " lng REAL, accuracy REAL, speed REAL, is_valid INTEGER)");
        db.execSQL("CREATE TABLE " + TaxiJetDAO.TABLE_GPS_FILTER + " (location_time INTEGER, lat REAL, lng REAL,"
                + " accuracy REAL, speed REAL, is_valid INTEGER)");
    }

    /**
     * Everything stored is a cache of server data or of the running tour, so an upgrade starts
     * from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TaxiJetDAO.TABLE_CITY, TaxiJetDAO.TABLE_NOTIFICATION,
                TaxiJetDAO.TABLE_TOUR_HISTORY, TaxiJetDAO.TABLE_CURRENT_TOUR, TaxiJetDAO.TABLE_GPS,
                TaxiJetDAO.TABLE_GPS_FILTER}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}

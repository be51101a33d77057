/*
 * Models a city with ids that link it to a state and a country, plus coordinates, and offers
 * static helpers that read and write cities in the local SQLite database. Each helper opens the
 * shared database through DbHelper, wraps it in a TaxiJetDAO for one call, and closes it in a
 * finally block, so every successful open is paired with a close. Failures inside the DAO work are
 * printed and swallowed, leaving the default result.
 */
package com.lanritro.model;

import android.database.sqlite.SQLiteDatabase;

import com.lanritro.dao.DbHelper;
import com.lanritro.dao.TaxiJetDAO;

import java.util.ArrayList;

public class CityModel {

    private String cityName;
    private int cityId;
    private int stateId;
    private int countryId;
    private double latitude;
    private double longitude;


    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the DAO's cities for the given state id, or null if the DAO work throws. An
     * exception from openDatabase itself is not caught, since that call runs before the try.
     */
    public static ArrayList<CityModel> getCitiesList(int stateId) {
        SQLiteDatabase database = null;
        ArrayList<CityModel> citiesList = null;
        database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            citiesList = taxiJetDAO.getcitiesList(stateId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return citiesList;
    }


    /**
     * Returns the DAO's insert result, or false when the DAO work throws.
     */
    public static boolean insertCityData(CityModel cityModel) {
        boolean isDataInserted = false;
        SQLiteDatabase database = null;
        database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            isDataInserted = taxiJetDAO.insertCityData(cityModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return isDataInserted;
    }

    /**
     * Empties the city table through clearCityTable; errors are printed and never reported to the
     * caller.
     */
    public static void cleareStateTable() {
        SQLiteDatabase database = null;
        database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            taxiJetDAO.clearCityTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }


    /**
     * Converting a city to a string yields just its name, which is null while cityName is unset.
     */
    @Override
    public String toString() {
        return cityName;
    }

    /**
     * Looks up one city by id, returning null if the DAO work throws.
     */
    public static CityModel getCity(int cityId) {
        SQLiteDatabase database = null;
        CityModel cityList = null;
        database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            cityList = taxiJetDAO.getCity(cityId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return cityList;
    }
}

/*
 * Read-only. The first and last names are stored separately and are never joined here.
 */
package com.lanritro.model;

/**
 * One driver from the favourite driver list.
 */
public class FavouriteDriverModel {

    private String driverId;

    private String firstName;

    private String lastName;

    public String getDriverId() {
        return driverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

/*
 * Read-only counterpart of AddLocationModel. It uses the same key names plus favouriteLocationsId.
 * The coordinates are boxed Double, so a location without them reads null.
 */
package com.lanritro.model;

/**
 * A saved favourite location with its nickname and coordinates.
 */
public class FavouriteLocationModel {

    /**
     * Uses the same id name that AddLocationResponseModel returns after an add.
     */
    private String favouriteLocationsId;

    private String favouriteAddress;

    private String favouriteNickname;

    private Double favouriteLatitude;

    private Double favouriteLongitude;

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }

    public String getFavouriteAddress() {
        return favouriteAddress;
    }

    public String getFavouriteNickname() {
        return favouriteNickname;
    }

    public Double getFavouriteLatitude() {
        return favouriteLatitude;
    }

    public Double getFavouriteLongitude() {
        return favouriteLongitude;
    }
}

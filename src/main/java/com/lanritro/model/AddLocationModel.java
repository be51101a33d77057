/*
 * Request holder that callers fill through setters. Only the address and nickname can be read
 * back. The coordinates are boxed Double, so unset ones stay null rather than 0.0, and the JSON
 * key names match what FavouriteLocationModel reads.
 */
package com.lanritro.model;

/**
 * Body of the add and update favourite-location calls. Its keys are those of
 * FavouriteLocationModel, because the update call shares the mark-favourite URL.
 */
public class AddLocationModel {

    private String favouriteAddress;

    private Double favouriteLatitude;

    private Double favouriteLongitude;

    private String favouriteNickname;

    /**
     * Null unless a caller sets it.
     */
    private String favouritePlaceId;

    /**
     * True when the location is the trip's pickup, false for its destination.
     */
    private boolean isSource;

    /**
     * Links the location to a trip. It stays null when setTourId is never called.
     */
    private String tourId;

    public String getFavouriteAddress() {
        return favouriteAddress;
    }

    public void setFavouriteAddress(String favouriteAddress) {
        this.favouriteAddress = favouriteAddress;
    }

    public void setFavouriteLatitude(Double favouriteLatitude) {
        this.favouriteLatitude = favouriteLatitude;
    }

    public void setFavouriteLongitude(Double favouriteLongitude) {
        this.favouriteLongitude = favouriteLongitude;
    }

    public String getFavouriteNickname() {
        return favouriteNickname;
    }

    public void setFavouriteNickname(String favouriteNickname) {
        this.favouriteNickname = favouriteNickname;
    }

    public void setFavouritePlaceId(String favouritePlaceId) {
        this.favouritePlaceId = favouritePlaceId;
    }

    /**
     * The setter is named setSource but writes the isSource field.
     */
    public void setSource(boolean source) {
        isSource = source;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}

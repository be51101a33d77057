/*
 * Getters only. The id is a string and is null when the reply lacks it.
 */
package com.lanritro.model;

/**
 * Reply to adding a favourite location: its new id and the server message.
 */
public class AddLocationResponseModel {

    private String favouriteLocationsId;

    private String message;

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Holds a photo URL, a first name and a tour id as strings, each with a plain getter and setter;
 * dPhotoUrl uses getdPhotoUrl and setdPhotoUrl.
 */
package com.lanritro.model;

public class RateDailogModel {

    private String dPhotoUrl;

    private String firstName;

    private String tourId;

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public void setdPhotoUrl(String dPhotoUrl) {
        this.dPhotoUrl = dPhotoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}

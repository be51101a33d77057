/*
 * A plain holder of three strings. As the extraData of NotificationResponseModel, it is where a
 * message's tour and driver are read from.
 */
package com.lanritro.model;

/**
 * A completed payment for a tour, with the driver to rate.
 */
public class PaymentCompletedResponseModel {

    private String tourId;

    private String driverName;

    /**
     * Stored as given; it may be null or empty.
     */
    private String driverPhotoUrl;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhotoUrl() {
        return driverPhotoUrl;
    }

    public void setDriverPhotoUrl(String driverPhotoUrl) {
        this.driverPhotoUrl = driverPhotoUrl;
    }
}

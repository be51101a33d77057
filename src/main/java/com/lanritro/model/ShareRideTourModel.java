/*
 * Holds one tour as the server sends it, with getters only, so nothing can be changed once it is
 * filled. Primitives default to zero or false and strings stay null.
 */
package com.lanritro.model;

/**
 * One passenger tour of a driver's ride-share trip.
 */
public class ShareRideTourModel {

    /**
     * tourId and userTourId are kept apart, so callers must pass the one the target call expects.
     */
    private String tourId;

    private String userTourId;

    private String status;

    /**
     * A string with no format stated here; callers parse it themselves.
     */
    private String dateTime;

    private String sourceAddress;

    private double sourceLatitude;

    private double sourceLongitude;

    private String destinationAddress;

    private double destinationLatitude;

    private double destinationLongitude;

    /**
     * firstName and passengerName are separate fields; either may be filled while the other is
     * null.
     */
    private String firstName;

    private String passengerName;

    private String passengerPhone;

    private String passengerPhoneCode;

    private String passengerPhotoUrl;

    /**
     * The passenger count is kept as a string, so callers must parse it before doing arithmetic.
     */
    private String rideShareNoOfPassenger;

    private float rating;

    private double charges;

    /**
     * An int with no unit given here; it is 0 when missing.
     */
    private int jobExpireTime;

    /**
     * Read through isAcknowledged(); it is false when missing, so unacknowledged and absent look
     * the same.
     */
    private boolean isAcknowledged;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public String getPassengerPhoneCode() {
        return passengerPhoneCode;
    }

    public String getPassengerPhotoUrl() {
        return passengerPhotoUrl;
    }

    public String getRideShareNoOfPassenger() {
        return rideShareNoOfPassenger;
    }

    public float getRating() {
        return rating;
    }

    public double getCharges() {
        return charges;
    }

    public int getJobExpireTime() {
        return jobExpireTime;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }
}

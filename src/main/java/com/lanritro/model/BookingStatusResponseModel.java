/*
 * Status, names, photo and pickup coordinates are read-only. The car and driver contact fields
 * also have setters, so callers can overwrite them after parsing. The coordinates are primitive
 * doubles and read 0.0 when missing, while surgePrice is boxed and can be null.
 */
package com.lanritro.model;

/**
 * Status of the passenger's current booking, with the assigned driver and car. The same JSON is
 * also read as DriverLocationModel, so shared keys have the same names there.
 */
public class BookingStatusResponseModel {

    /**
     * Read-only, and kept as the reply's string.
     */
    private String status;

    private String carColor;

    private String carPlateNo;

    private String carTypeId;

    private String carYear;

    private String modelName;

    private String driverNumber;

    private String driverPhoneNumberCode;

    /**
     * A numeric string.
     */
    private String rating;

    /**
     * Its getter is getdPhotoUrl, keeping the lower-case d.
     */
    private String dPhotoUrl;

    private String firstName;

    private String fullName;

    /**
     * Primitive, unlike DriverLocationModel's boxed slatitude, so a missing value shows up here as
     * 0.0.
     */
    private double slatitude;

    private double slongitude;

    private Double surgePrice;

    /**
     * Independent of surgePrice. Neither field is checked against the other.
     */
    private boolean isSurgePriceApplied;

    public String getStatus() {
        return status;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    /**
     * Read-only, unlike driverNumber, which has a setter.
     */
    public String getDriverPhoneNumberCode() {
        return driverPhoneNumberCode;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Stores the string unchanged; no numeric check is made here.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public double getSlatitude() {
        return slatitude;
    }

    public double getSlongitude() {
        return slongitude;
    }

    public Double getSurgePrice() {
        return surgePrice;
    }

    public boolean isSurgePriceApplied() {
        return isSurgePriceApplied;
    }
}

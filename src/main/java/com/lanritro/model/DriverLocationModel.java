/*
 * Holds the driver's live position next to the trip's pickup and drop points. Setters exist for
 * latitude, longitude, status and the pickup pair, so a caller can move the position or change
 * status in place; the other fields are read-only. The pickup coordinates are boxed and may be
 * null, while the driver and drop coordinates are primitive and default to 0.0.
 */
package com.lanritro.model;

/**
 * Position of the driver on the passenger's current booking, with the pickup and drop points. The
 * same JSON is also read as BookingStatusResponseModel, so shared keys have the same names there.
 */
public class DriverLocationModel {

    private double latitude;

    private double longitude;

    /**
     * Boxed, unlike BookingStatusResponseModel's primitive slatitude read from the same JSON. A
     * missing key gives null here but 0.0 there.
     */
    private Double slatitude;

    private Double slongitude;

    private double dlatitude;

    private double dlongitude;

    private String status;

    private String carTypeId;

    private String tourId;

    private String dPhotoUrl;

    private String firstName;

    /**
     * Plain int, so it reads 0 when absent.
     */
    private int paymentType;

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

    public Double getSlatitude() {
        return slatitude;
    }

    public void setSlatitude(Double slatitude) {
        this.slatitude = slatitude;
    }

    public Double getSlongitude() {
        return slongitude;
    }

    public void setSlongitude(Double slongitude) {
        this.slongitude = slongitude;
    }

    public double getDlatitude() {
        return dlatitude;
    }

    public double getDlongitude() {
        return dlongitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getTourId() {
        return tourId;
    }

    /**
     * The getter keeps the lower-case d prefix.
     */
    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getPaymentType() {
        return paymentType;
    }
}

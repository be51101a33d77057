/*
 * Holds one bus listing's display values as mutable fields: travels name, bus type, journey time
 * and duration, charges and ratings as strings, and seats left as an int. Nothing is computed or
 * checked here, and every getter returns exactly what its setter stored.
 */
package com.lanritro.model;

public class BusDetailModel {

    private String busType;
    private String journeyTime;
    private String journeyDuration;
    private String charges;
    /**
     * Being a primitive, seatsLeft reads 0 until set, so a fresh instance looks the same as a bus
     * with no seats left.
     */
    private int seatsLeft;
    private String ratings;
    private String travelsName;

    public String getTravelsName() {
        return travelsName;
    }

    public void setTravelsName(String travelsName) {
        this.travelsName = travelsName;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getJourneyTime() {
        return journeyTime;
    }

    public void setJourneyTime(String journeyTime) {
        this.journeyTime = journeyTime;
    }

    public String getJourneyDuration() {
        return journeyDuration;
    }

    public void setJourneyDuration(String journeyDuration) {
        this.journeyDuration = journeyDuration;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public int getSeatsLeft() {
        return seatsLeft;
    }

    public void setSeatsLeft(int seatsLeft) {
        this.seatsLeft = seatsLeft;
    }

    public String getRatings() {
        return ratings;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;
    }
}

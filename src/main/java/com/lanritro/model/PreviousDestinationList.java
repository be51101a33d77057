/*
 * Holds one trip's two endpoints with getters only. Despite the List name it holds a single trip,
 * not a collection.
 */
package com.lanritro.model;

/**
 * One earlier trip of the passenger, offered as a destination.
 */
public class PreviousDestinationList {

    private String sourceAddress;

    /**
     * Coordinates are primitive doubles, so a missing value reads as 0.0, a real point at sea,
     * rather than null; check the address as well.
     */
    private double sourceLatitude;

    private double sourceLongitude;

    private String destinationAddress;

    private double destinationLatitude;

    private double destinationLongitude;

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
}

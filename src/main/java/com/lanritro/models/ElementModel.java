/*
 * Result for one origin and destination cell: its own status string and the distance and duration
 * amounts, each a ValueModel; getters only, so parsing fills the fields.
 */
package com.lanritro.models;

/**
 * One origin and destination pair of a Google distance matrix reply.
 */
public class ElementModel {

    private String status;

    private ValueModel distance;

    private ValueModel duration;

    public String getStatus() {
        return status;
    }

    public ValueModel getDistance() {
        return distance;
    }

    public ValueModel getDuration() {
        return duration;
    }
}

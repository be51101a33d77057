/*
 * A single whole-number amount whose unit depends on which field holds it.
 */
package com.lanritro.models;

/**
 * A Google distance (metres) or duration (seconds).
 */
public class ValueModel {

    private long value;

    public long getValue() {
        return value;
    }
}

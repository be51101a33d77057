/*
 * toString returns stateName, so anything that prints the object shows the name, or null when it
 * is unset.
 */
package com.lanritro.model;

/**
 * A state, shown by name in the state selector.
 */
public class StateModel {

    private String stateName;

    public String getStateName() {
        return stateName;
    }

    @Override
    public String toString() {
        return stateName;
    }
}

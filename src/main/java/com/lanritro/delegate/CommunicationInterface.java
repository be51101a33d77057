/*
 * Callback for passing a single action string to whatever implements it.
 */
package com.lanritro.delegate;

public interface CommunicationInterface {
    void setCommunication(String action);
}

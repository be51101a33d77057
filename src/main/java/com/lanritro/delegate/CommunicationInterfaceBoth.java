/*
 * Callback for passing a message together with an action type to its implementer.
 */
package com.lanritro.delegate;

public interface CommunicationInterfaceBoth {
    void setCommunication(String message, String actionType);
}

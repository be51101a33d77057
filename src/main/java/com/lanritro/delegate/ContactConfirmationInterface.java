/*
 * Callback for handing over a chosen contact's name and number.
 */
package com.lanritro.delegate;

public interface ContactConfirmationInterface {
    void setContactDetails(String name, String number);
}

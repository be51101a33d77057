/*
 * Shared string constants, each equal to its own name, for card, contact, phone, release and
 * machine values.
 */
package com.lanritro.utils;

public interface BundleConstants {

    String CARD_NUMBER = "CARD_NUMBER";
    String EMERGENCY_CONTACTS = "EMERGENCY_CONTACTS";
    String PHONE_NUMBER = "PHONE_NUMBER";
    String RELEASE_ID = "RELEASE_ID";
    String MACHINE_ID = "MACHINE_ID";

}

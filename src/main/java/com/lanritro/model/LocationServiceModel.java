/*
 * Holds only the message, which is null when the reply omits it.
 */
package com.lanritro.model;

/**
 * Reply to the location validation calls. A non-empty message means the service is not offered
 * there.
 */
public class LocationServiceModel {

    private String message;

    public String getMessage() {
        return message;
    }
}

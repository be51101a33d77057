/*
 * Holds one string; getStatusCode returns null when the reply omits it.
 */
package com.lanritro.model;

/**
 * Reply to the booking expiry call. Its status code is a string, unlike MessageModel's.
 */
public class ExpireResponseModel {

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}

/*
 * Holds the reply fields behind getters. getMessages is the only method that computes anything: it
 * flattens the messages array into one string.
 */
package com.lanritro.model;

/**
 * Reply to a booking call. It has the server envelope (type, status code, messages) plus the new
 * tour id.
 */
public class BookingResponseModel {

    private String type;

    private int statusCode;

    private String tourId;

    private String[] messages;

    public String getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTourId() {
        return tourId;
    }

    /**
     * The envelope's messages joined with commas, or "" when there are none.
     */
    public String getMessages() {
        String message = "";
        if (messages != null) {
            for (String msg : messages) {
                message += msg + ",";
            }
        }
        // For example, {"a","b"} builds "a,b," and the last comma is cut, giving "a,b". A null or
        // empty array adds no comma, so the trim is skipped.
        if (message.lastIndexOf(',') != -1) {
            message = message.substring(0, message.lastIndexOf(','));
        }
        return message;
    }
}

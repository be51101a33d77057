/*
 * Gives getters for all three values, but only type and messages can be overwritten; statusCode
 * has no setter, so it is 0 unless filled from outside.
 */
package com.lanritro.model;

/**
 * The server's reply envelope: a type such as SUCCESS or ERROR, a status code and the messages.
 */
public class MessageModel {

    private String type;

    private int statusCode;

    /**
     * May be null or empty, so callers reading a message must check the array first.
     */
    private String[] messages;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }
}

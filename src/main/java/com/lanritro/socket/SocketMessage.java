/*
 * Wraps one prepared text frame; toString returns it unchanged so it can be sent as is.
 */
package com.lanritro.socket;

/**
 * A text frame for the web socket; the fields are already joined by backticks.
 */
public class SocketMessage {
    private final String message;

    public SocketMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

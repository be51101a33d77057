/*
 * Message getter only; it returns null when the reply has no message.
 */
package com.lanritro.model;

/**
 * Reply to the charges call; only its message is shown.
 */
public class ChargesModel {

    private String message;

    public String getMessage() {
        return message;
    }
}

/*
 * Reply holder with getters and no setters. Fields the reply leaves out keep their Java defaults:
 * null for strings and false for cardAvailable.
 */
package com.lanritro.model;

/**
 * Reply to adding a card: the stored card's number and type, the server message and whether a card
 * is on file.
 */
public class AddCardResponseModel {

    /**
     * The card number is kept exactly as the string the server sends.
     */
    private String cardNumber;

    private String cardType;

    private String message;

    private boolean cardAvailable;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }
}

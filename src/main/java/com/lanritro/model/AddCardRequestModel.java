/*
 * Carries the card number, nonce token and card type as plain strings set one at a time. It holds
 * a narrower set of the fields that CardDetailsModel holds, with no validation or defaults.
 */
package com.lanritro.model;

public class AddCardRequestModel {

    private String cardNumber;
    private String nonceToken;
    private String cardType;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNonceToken() {
        return nonceToken;
    }

    public void setNonceToken(String nonceToken) {
        this.nonceToken = nonceToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}

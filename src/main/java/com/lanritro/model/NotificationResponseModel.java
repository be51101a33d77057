/*
 * Has getters and setters for all three fields, so callers can build a message locally as well as
 * read one.
 */
package com.lanritro.model;

/**
 * A push message: its type, text and extra payment data.
 */
public class NotificationResponseModel {

    private String notificationType;

    private String message;

    /**
     * Always typed as a payment completion, whatever notificationType holds, and null when not
     * set.
     */
    private PaymentCompletedResponseModel extraData;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PaymentCompletedResponseModel getExtraData() {
        return extraData;
    }

    public void setExtraData(PaymentCompletedResponseModel extraData) {
        this.extraData = extraData;
    }
}

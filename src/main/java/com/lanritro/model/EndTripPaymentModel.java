package com.lanritro.model;

/**
 * Holds the payment result message and status code.
 */
public class EndTripPaymentModel {

    private String message;
    /**
     * A primitive int, so it reads 0 when absent.
     */
    private int paymentStatusCode;

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    /**
     *
     *
     * @return
     *     The message
     */
    public String getMessage() {
        return message;
    }

    /**
     *
     *
     * @param message
     *     The message
     */
    public void setMessage(String message) {
        this.message = message;
    }


    }

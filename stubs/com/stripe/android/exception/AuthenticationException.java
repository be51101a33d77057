// Stand-in for Stripe's com.stripe.android.exception.AuthenticationException: a publishable key that is no such key.
package com.stripe.android.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}

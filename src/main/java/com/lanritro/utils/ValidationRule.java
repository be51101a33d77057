/*
 * Checks form input: digits-only phone numbers, email addresses, full names and a minimum password
 * length. Every check returns false for null.
 */
package com.lanritro.utils;

import android.util.Patterns;

public class ValidationRule {
    private static final int MIN_PASSWORD_LENGTH = 5;

    public static boolean isPhoneNumber(String text) {
        // After trimming, the text must be one or more ASCII digits, so "+255 7" and "" both fail.
        return text != null && text.trim().matches("[0-9]+");
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean isValidFullName(String name) {
        // Accepts letters of any script plus space, dot, apostrophe and hyphen, checked after
        // trimming.
        return name != null && name.trim().matches("[\\p{L} .'-]+");
    }

    public boolean isPasswordLengthValid(String password) {
        // The password is not trimmed, so five spaces pass.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}

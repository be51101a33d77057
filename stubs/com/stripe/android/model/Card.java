// Stand-in for Stripe's com.stripe.android.model.Card: the card checks (Luhn, expiry, CVC) and the brand.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        String type = getType();
        int length = number.length();
        return sum % 10 == 0 && (type.equals(AMERICAN_EXPRESS) ? length == 15
                : type.equals(DINERS_CLUB) ? length == 14 : type.equals(UNKNOWN) || length == 16);
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? expYear + 2000 : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            return false;
        }
        String type = getType();
        // An American Express code must be exactly 4 digits in this stub, so a 3-digit Amex code
        // fails; Stripe's Card accepts a 3-digit code for any brand, so such a card passes there.
        return type.equals(AMERICAN_EXPRESS) ? cvc.length() == 4 : type.equals(UNKNOWN) || cvc.length() == 3;
    }

    public String getType() {
        if (number == null || number.isEmpty()) {
            return UNKNOWN;
        }
        if (number.matches("3[47].*")) {
            return AMERICAN_EXPRESS;
        }
        if (number.matches("(6011|64[4-9]|65|622).*")) {
            return DISCOVER;
        }
        if (number.matches("35.*")) {
            return JCB;
        }
        if (number.matches("(30[0-5]|309|36|38|39).*")) {
            return DINERS_CLUB;
        }
        if (number.startsWith("4")) {
            return VISA;
        }
        if (number.matches("(5[1-5]|2[2-7]).*")) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }
}

/*
 * Holds the values a caller sets before sending one of these requests, and nothing in the class
 * reads or checks them. Only email has a getter, so the other fields can be written but not read
 * back through this class.
 */
package com.lanritro.model;

/**
 * Body of the login, sign-up and profile edit calls. The field names are the JSON keys the server
 * reads.
 */
public class LoginRequestModel {

    private String email;

    private String password;

    private String firstName;

    private String lastName;

    private String phoneNo;

    private String phoneNoCode;

    private String photoUrl;

    private String referralCode;

    private String roleId;

    /**
     * A primitive boolean, so it is false until setCardAvailable is called, while unset string
     * fields stay null.
     */
    private boolean cardAvailable;

    /**
     * The card details go inside this body as a nested object and stay null unless set.
     */
    private CardDetailsModel creditCardDetails;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }
}

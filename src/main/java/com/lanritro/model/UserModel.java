/*
 * Holds the user's account and session values. Server-set values such as userId, apiSessionKey,
 * userRole and status have getters only, while the editable profile fields have both. Nothing here
 * checks any value.
 */
package com.lanritro.model;

/**
 * The logged-in user as the server returns it, also kept in preferences as JSON. Operator login
 * and the driver profile edit send it as the body.
 */
public class UserModel {

    private String userId;

    /**
     * Getter only, and nothing in this class clears it, so the key stays in the object until the
     * object is replaced.
     */
    private String apiSessionKey;

    /**
     * userRole has only a getter and roleId only a setter; they are separate fields, and setting
     * one does not change the other.
     */
    private String userRole;

    private String roleId;

    private String email;

    /**
     * Write-only here, so the password can be set for a request body but not read back through
     * this class.
     */
    private String password;

    private String firstName;

    private String lastName;

    /**
     * A field of its own; setting the first or last name does not update it.
     */
    private String fullName;

    private String phoneNo;

    private String phoneNoCode;

    private String photoUrl;

    private String status;

    private String notificationStatus;

    private String tip;

    private CardDetailsModel creditCardDetails;

    private boolean onDuty;

    private boolean isRideShareService;

    /**
     * Boxed: null means the server did not say, which callers treat as verified.
     */
    private Boolean isVerified;

    public String getUserId() {
        return userId;
    }

    public String getApiSessionKey() {
        return apiSessionKey;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneNoCode() {
        return phoneNoCode;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getTip() {
        return tip;
    }

    public CardDetailsModel getCreditCardDetails() {
        return creditCardDetails;
    }

    public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }

    /**
     * Named getOnDuty rather than isOnDuty; the field is primitive, so it is false when missing.
     */
    public boolean getOnDuty() {
        return onDuty;
    }

    public boolean isRideShareService() {
        return isRideShareService;
    }

    /**
     * Returns the boxed value, so callers must test for null before unboxing, because using a null
     * Boolean in a condition throws NullPointerException.
     */
    public Boolean isVerified() {
        return isVerified;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }
}

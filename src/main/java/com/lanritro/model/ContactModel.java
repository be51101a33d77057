/*
 * Holds one contact's name and phone number, a selection flag, and an emergency-number personal
 * id. The strings start as "" rather than null, so the getters return "" until set, and the
 * accessors expose name and phoneNo as the contact name and contact number.
 */
package com.lanritro.model;

public class ContactModel {

    private String name = "";
    private String phoneNo = "";
    private boolean isSelected = false;
    private String emergencyNumberPersonalId = "";

    public String getContactName() {
        return name;
    }

    public void setContactName(String name) {
        this.name = name;
    }

    public String getContactNumber() {
        return phoneNo;
    }

    public void setContactNumber(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public String getEmergencyNumberPersonalId() {
        return emergencyNumberPersonalId;
    }

    public void setEmergencyNumberPersonalId(String emergencyNumberPersonalId) {
        this.emergencyNumberPersonalId = emergencyNumberPersonalId;
    }
}

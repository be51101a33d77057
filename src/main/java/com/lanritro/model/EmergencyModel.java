/*
 * Gathers emergency data: a police number, a trackMe string, a list of ContactModel entries and a
 * list of PoliceNumberModel entries. The two strings start as "", while both lists stay null until
 * set, so code that iterates them must check first.
 */
package com.lanritro.model;

import java.util.ArrayList;

public class EmergencyModel {

    private String policeNumber = "";
    private String trackMe = "";
    private ArrayList<ContactModel> emergencyContact;
    private ArrayList<PoliceNumberModel> emergencyPoliceNumbers;

    public String getPoliceNumber() {
        return policeNumber;
    }

    public void setPoliceNumber(String policeNumber) {
        this.policeNumber = policeNumber;
    }

    public String getTrackMe() {
        return trackMe;
    }

    public void setTrackMe(String trackMe) {
        this.trackMe = trackMe;
    }

    /**
     * Accessor for emergencyContact; it returns the stored list itself, not a copy.
     */
    public ArrayList<ContactModel> getmContactModel() {
        return emergencyContact;
    }

    public void setmContactModel(ArrayList<ContactModel> emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public ArrayList<PoliceNumberModel> getPoliceNumberList() {
        return emergencyPoliceNumbers;
    }

    public void setPoliceNumberList(ArrayList<PoliceNumberModel> emergencyPoliceNumbers) {
        this.emergencyPoliceNumbers = emergencyPoliceNumbers;
    }
}

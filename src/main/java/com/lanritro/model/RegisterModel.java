/*
 * Collects device and app details before registration. All fields are write-only strings with no
 * checks, so an unset one stays null.
 */
package com.lanritro.model;

/**
 * Body of the device registration call for push messages.
 */
public class RegisterModel {

    private String appName;

    /**
     * Version values are strings, so any version text is accepted as it is.
     */
    private String appVersion;

    private String deviceModel;

    private String deviceName;

    private String deviceToken;

    private String deviceType;

    /**
     * deviceUid and deviceToken are separate fields; setting one does not fill the other.
     */
    private String deviceUid;

    private String deviceVersion;

    /**
     * The push flags are strings, not booleans, so whatever text the caller sets is kept
     * unchanged.
     */
    private String pushAlert;

    private String pushBadge;

    private String pushSound;

    /**
     * Free-form text; the class does not check its format.
     */
    private String timezone;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setPushAlert(String pushAlert) {
        this.pushAlert = pushAlert;
    }

    public void setPushBadge(String pushBadge) {
        this.pushBadge = pushBadge;
    }

    public void setPushSound(String pushSound) {
        this.pushSound = pushSound;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}

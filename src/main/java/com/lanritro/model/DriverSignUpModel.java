package com.lanritro.model;

/**
 * Body of the driver sign-up call.
 */
public class DriverSignUpModel {
}

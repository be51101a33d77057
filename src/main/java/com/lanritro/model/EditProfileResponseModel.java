package com.lanritro.model;

/**
 * Reply to the profile edit call.
 */
public class EditProfileResponseModel {
}

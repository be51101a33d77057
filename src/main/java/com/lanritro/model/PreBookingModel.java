package com.lanritro.model;

/**
 * Body of the pre-booking call.
 */
public class PreBookingModel {
}

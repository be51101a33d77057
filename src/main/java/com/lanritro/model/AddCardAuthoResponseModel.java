package com.lanritro.model;

/**
 * Reply to the card authorisation call. Callers only test it for null.
 */
public class AddCardAuthoResponseModel {
}

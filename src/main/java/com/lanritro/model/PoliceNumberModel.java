package com.lanritro.model;

/**
 * One police number of the emergency data.
 */
public class PoliceNumberModel {
}

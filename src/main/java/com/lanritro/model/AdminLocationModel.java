package com.lanritro.model;

/**
 * One admin location from the admin location list.
 */
public class AdminLocationModel {
}

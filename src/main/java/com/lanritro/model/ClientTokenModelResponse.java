package com.lanritro.model;

/**
 * Payment client token reply. Declared as a field by its callers and never filled.
 */
public class ClientTokenModelResponse {
}

/*
 * Holds one getter-only string, null until filled.
 */
package com.lanritro.model;

/**
 * The RSA key for CCAvenue card encryption.
 */
public class RSAResponseModel {

    private String rsaKey;

    public String getRsaKey() {
        return rsaKey;
    }
}

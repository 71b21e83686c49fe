/*
 * Holds the three sign-in values as final strings fixed by the constructor and exposed only
 * through getters. Nothing is validated, so any of them may arrive null or empty and the caller
 * must check them.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

/**
 * A driver's sign-in details: phone number, PIN and the accepted terms-of-service version.
 */
public class Credentials {
    private final String userPhoneNumber;
    private final String pin;
    private final String tos;

    public Credentials(String userPhoneNumber, String pin, String tos) {
        this.userPhoneNumber = userPhoneNumber;
        this.pin = pin;
        this.tos = tos;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public String getPin() {
        return pin;
    }

    public String getTos() {
        return tos;
    }
}

/*
 * HTTP methods a transmitter can issue; the enum names double as method strings.
 */
package com.garvotia.android.client.service;

public enum RequestMethod {
    GET, POST, PUT, DELETE
}

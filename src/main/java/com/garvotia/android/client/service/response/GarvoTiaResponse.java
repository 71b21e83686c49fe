/*
 * Response type carrying the HTTP status code that composers and transmitters set.
 */
package com.garvotia.android.client.service.response;

public interface GarvoTiaResponse {

    public int getResponseCode();

    public void setResponseCode(int responseCode);
}

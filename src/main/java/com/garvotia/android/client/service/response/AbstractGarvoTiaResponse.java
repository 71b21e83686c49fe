/*
 * Every response type gets one mutable response code. It can be set at construction or later
 * through the setter, and is read back through the GarvoTiaResponse interface.
 */
package com.garvotia.android.client.service.response;

/**
 * Base response holding the HTTP response code that the composers and transmitters set.
 */
public abstract class AbstractGarvoTiaResponse implements GarvoTiaResponse {

    private int responseCode;

    /**
     * The no-argument constructor leaves the code at 0 until setResponseCode runs.
     */
    public AbstractGarvoTiaResponse() {
    }

    public AbstractGarvoTiaResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}

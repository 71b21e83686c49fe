package com.garvotia.android.client.service.handlers;

import com.garvotia.android.client.service.response.GarvoTiaResponse;

/**
 * Callback for response from a request. It may be either success response or server-defined error
 */
public interface ResponseHandler<RESPONSE extends GarvoTiaResponse> {
    
    /**
     * May receive null when parsing fails. For 204 it gets a NoContentResponse, whatever RESPONSE
     * is.
     */
    void responseReceived(RESPONSE response);
}

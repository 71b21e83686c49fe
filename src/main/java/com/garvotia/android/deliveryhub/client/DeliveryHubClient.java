package com.garvotia.android.deliveryhub.client;

import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.deliveryhub.service.handler.DeliveryHubErrorHandler;

/**
 * Manages DeliveryHub specific details for communicating to the backend.
 */
public interface DeliveryHubClient {
    /**
     * The name of the header that carries the client's current change id. It is sent along with
     * the driver token header when a token exists.
     */
    public static final String HEADER_CHANGE_ID = "change-id";
    public static final String HEADER_TOKEN = "driver-token";

    /**
     * Sends a request, registering the responseHandler to process the response when it is
     * ready.
     *
     * @param request         The request
     * @param responseHandler The object to receive the response, if one is generated
     * @param errorHandler    Object to handle any issues that may occur
     */
    public void send(GarvoTiaRequest request, ResponseHandler<? extends GarvoTiaResponse> responseHandler, DeliveryHubErrorHandler errorHandler);

    public void setServiceUri(String serviceUri);

    public long getChangeId();

    public void setChangeId(long changeId);

    /**
     * Sets the change id back to -1, the value getChangeId also reports when none is held.
     */
    public void resetChangeId();

}

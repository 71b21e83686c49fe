/*
 * Specializes the shared HTTP transmitter by turning each failure callback into an
 * ErrorDetailsImpl built by ErrorDetailsFactory. Each result goes to a single
 * DeliveryHubErrorHandler. Sending, response composing and success handling stay in the
 * superclass, which receives every constructor argument except the error handler. Parsing and
 * network exceptions keep the exception as the cause with no message. Status-code failures carry
 * only a message built from the code.
 */
package com.garvotia.android.deliveryhub.client.service;

import ch.boye.httpclientandroidlib.client.HttpClient;

import com.garvotia.android.client.service.RequestMethod;
import com.garvotia.android.client.service.composers.GarvoTiaResponseComposer;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.service.transmission.AbstractHttpClientRequestTransmitter;
import com.garvotia.android.deliveryhub.service.handler.DeliveryHubErrorHandler;

import java.util.Map;

/**
 * <p> Sends delivery hub requests to the server and reports failures to the error handler. </p>
 *
 */
public class DeliveryHubRequestTransmitter<RESPONSE extends GarvoTiaResponse> extends AbstractHttpClientRequestTransmitter<RESPONSE> {

    /**
     * Receives every failure this transmitter reports. There is no null check, so a null handler
     * throws NullPointerException on the first failure.
     */
    private final DeliveryHubErrorHandler errorHandler;

    public DeliveryHubRequestTransmitter(HttpClient httpClient,
                                         String requestUrl,
                                         RequestMethod requestMethod,
                                         String payload,
                                         Map<String, String> headers,
                                         GarvoTiaResponseComposer<RESPONSE> responseComposer,
                                         ResponseHandler<RESPONSE> responseHandler,
                                         DeliveryHubErrorHandler errorHandler,
                                         NetworkActivityObserver networkActivityObserver) {
        // All request data, including the URL, method, payload, headers and observer, is owned by
        // the superclass.
        super(httpClient, requestUrl, requestMethod, payload, headers, responseComposer, responseHandler, networkActivityObserver);
        this.errorHandler = errorHandler;
    }

    @Override
    public void handleClientParsingException(Exception parseException) {
        // Classified as CLIENT_PARSING_ERROR, with the exception kept as the cause and no message.
        errorHandler.errorReceived(ErrorDetailsFactory.makeErrorDetailsForClientParsingException(parseException));
    }

    @Override
    public void handleCommunicationException(Exception communicationException) {
        // Transport failures become NETWORK_COMMUNICATION_ERROR, with the exception as the cause
        // and a null message.
        errorHandler.errorReceived(ErrorDetailsFactory.makeErrorDetailsForNetworkException(communicationException));
    }

    @Override
    public void handleCommunicationException(int receivedStatusCode) {
        // A status code with no exception is reported as SERVER_ERROR with a message such as
        // Received : 404. This overload shares its factory method with handleServerException, so
        // the resulting details are identical for the same code and the handler cannot tell the
        // two callbacks apart.
        errorHandler.errorReceived(ErrorDetailsFactory.makeErrorDetailsForErrorHttpStatusCodeNoContent(receivedStatusCode));
    }

    @Override
    public void handleUnauthorizedException(int receivedStatusCode) {
        // Reported as UNAUTHORIZED_ACTION_ERROR with a message such as 401 - UnAuthorized Access.
        // This is the only status callback whose error type differs from SERVER_ERROR.
        errorHandler.errorReceived(ErrorDetailsFactory.makeErrorDetailsForUnAuthorizedAccess(receivedStatusCode));
    }

    @Override
    public void handleServerException(int receivedStatusCode) {
        // A code of 500, for example, yields SERVER_ERROR with the message Received : 500.
        errorHandler.errorReceived(ErrorDetailsFactory.makeErrorDetailsForErrorHttpStatusCodeNoContent(receivedStatusCode));
    }

}

/*
 * Runs a request via execute and declares the hooks that implementations call for parse failures,
 * server errors, communication failures and unauthorized responses.
 */
package com.garvotia.android.client.service.transmission;

public interface RequestTransmitter {

    /** starts actual request/response process*/
    public void execute();

    void handleClientParsingException(Exception e);

    void handleServerException(int httpStatusCode);

    void handleCommunicationException(int httpStatusCode);

    void handleCommunicationException(Exception ioException);

    void handleUnauthorizedException(int httpStatusCode);
}

/*
 * Static builders that map each kind of failure to an ErrorDetailsImpl. Each one chooses the
 * ErrorType and sets either the exception as the cause or a message, never both.
 */
package com.garvotia.android.deliveryhub.client.service;

import com.garvotia.android.client.service.response.ErrorResponse;

public class ErrorDetailsFactory {

    private ErrorDetailsFactory() {
    } // utility class

    public static ErrorDetailsImpl makeErrorDetailsForErrorResponse(ErrorResponse errorResponse) {
        // Copies the server's own error message into a SERVER_ERROR with no cause; a null
        // errorResponse throws NullPointerException here.
        return new ErrorDetailsImpl(ErrorType.SERVER_ERROR, null, errorResponse.getErrorMessage());
    }

    public static ErrorDetailsImpl makeErrorDetailsForClientParsingException(Exception parsingException) {
        return new ErrorDetailsImpl(ErrorType.CLIENT_PARSING_ERROR, parsingException, null);
    }

    public static ErrorDetailsImpl makeErrorDetailsForUnAuthorizedAccess(int receivedStatusCode) {
        // The message is the code followed by fixed text, e.g. 403 becomes 403 - UnAuthorized
        // Access.
        return new ErrorDetailsImpl(ErrorType.UNAUTHORIZED_ACTION_ERROR , null, receivedStatusCode + " - " + "UnAuthorized Access");
    }

    public static ErrorDetailsImpl makeErrorDetailsForNetworkException(Exception communicationException) {
        return new ErrorDetailsImpl(ErrorType.NETWORK_COMMUNICATION_ERROR, communicationException, null);
    }

    public static ErrorDetailsImpl makeErrorDetailsForErrorHttpStatusCodeNoContent(int responseCode) {
        // Both the no-content status path and the server status path use this message form, e.g.
        // 503 becomes Received : 503.
        return new ErrorDetailsImpl(ErrorType.SERVER_ERROR, null, "Received : " + responseCode);
    }
}

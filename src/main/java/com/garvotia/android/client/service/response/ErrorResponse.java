/*
 * Adds a single message to the shared response code. The message stays null until setErrorMessage
 * is called, so a reader must allow for a null message.
 */
package com.garvotia.android.client.service.response;

/**
 * The server's error reply, carrying its message.
 */
public class ErrorResponse extends AbstractGarvoTiaResponse {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

/*
 * Immutable value holding an ErrorType, an optional message and an optional cause exception.
 * ErrorDetailsFactory builds it and passes it to the error handler. Equality and hashing cover all
 * three fields and accept nulls, and toString renders them on one line.
 */
package com.garvotia.android.deliveryhub.client.service;

import com.garvotia.android.client.service.ErrorDetails;

import java.io.Serializable;

public class ErrorDetailsImpl implements Serializable, ErrorDetails {

    private final ErrorType errorType;
    private final String errorMessage;
    private final Exception cause;

    /**
     * The argument order is type, cause, message, which differs from the field declaration order.
     */
    public ErrorDetailsImpl(ErrorType errorType, Exception cause, String errorMessage) {
        this.cause = cause;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getCause() {
        return cause;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ErrorDetailsImpl that = (ErrorDetailsImpl) o;

        // Null-safe comparison of each field. Throwable does not override equals, so causes match
        // only when they are the same object, unless an exception subclass overrides it.
        return (cause != null ? cause.equals(that.cause) : that.cause == null)
                && (errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null)
                && (errorType == that.errorType);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same three fields as equals, using 0 for a
        // null, so equal details always hash alike.
        int result = errorType != null ? errorType.hashCode() : 0;
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        result = 31 * result + (cause != null ? cause.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ErrorDetails{");
        // A null message prints as null, e.g.
        // ErrorDetails{NETWORK_COMMUNICATION_ERROR|null|IOException:timeout} for a network
        // failure.
        sb.append(errorType).append("|").append(errorMessage);
        if (cause != null) {
            sb.append("|").append(cause.getClass().getSimpleName()).append(":").append(cause.getMessage());
        }
        sb.append("}");
        return sb.toString();
    }

}

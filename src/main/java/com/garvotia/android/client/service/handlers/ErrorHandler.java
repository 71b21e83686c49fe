package com.garvotia.android.client.service.handlers;

import com.garvotia.android.client.service.ErrorDetails;

/** Callback for error details */
public interface ErrorHandler {
    /** callback for non-fatal, developer-oriented errors */
    void errorReceived(ErrorDetails error);
}

/*
 * Callback type for errors that carry the delivery hub's own ErrorDetailsImpl; tasks use it as
 * their server error handler.
 */
package com.garvotia.android.deliveryhub.service.handler;

import com.garvotia.android.deliveryhub.client.service.ErrorDetailsImpl;

/**
 * Handler for delivery hub-specific errors.
 */
public interface DeliveryHubErrorHandler {

    void errorReceived(final ErrorDetailsImpl errorDetails);

}

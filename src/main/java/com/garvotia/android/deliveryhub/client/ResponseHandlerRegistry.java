package com.garvotia.android.deliveryhub.client;

import com.google.inject.Singleton;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.AbstractGarvoTiaResponse;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages registration of various listeners to receive updates as they are pushed from the server.
 */
@Singleton
public class ResponseHandlerRegistry {
    /**
     * A set, so a handler registered twice is notified once, and the notification order is not
     * fixed. All access is guarded by synchronizing on this set.
     */
    private final Set<ResponseHandler> handlers = new HashSet<ResponseHandler>();

    /**
     * Registers the handler to receive push updates
     *
     * @param handler The handler.
     */
    public void register(ResponseHandler handler) {
        // A handler must not register or unregister from inside responseReceived. The lock is
        // reentrant, so the set would change while notifyHandlers iterates over it.
        synchronized (handlers) {
            GhLog.d("DHUB", "Registering handler: " + handler);
            handlers.add(handler);
        }
    }

    /**
     * Unregisters the handler to receive push updates
     *
     * @param handler The handler.
     */
    public void unregister(ResponseHandler handler) {
        synchronized (handlers) {
            GhLog.d("DHUB", "Unregistering handler: " + handler);
            handlers.remove(handler);
        }
    }

    /**
     * Find all the appropriate handlers and notifies them
     * @param response  The response received from the server.
     */
    public void notifyHandlers(AbstractGarvoTiaResponse response) {
        boolean wasHandled = false;
        synchronized (handlers) {
            for (ResponseHandler handler : handlers) {
                try {
                    GhLog.d("DHUB","Looking for something that can handle " + response.getClass());
                    // getMethod only matches a public method whose parameter is exactly the
                    // response's runtime class. A method taking a supertype throws
                    // NoSuchMethodException, which skips that handler.
                    if (null != handler.getClass().getMethod("responseReceived", response.getClass())) {
                        wasHandled = true;
                        handler.responseReceived(response);
                    }
                } catch (NoSuchMethodException e) {

                }
            }
        }
        // Nothing else happens to an unhandled response; it is dropped after this log line.
        if (!wasHandled) {
            GhLog.d("DHUB", "No response handler for " + response);
        }
    }
}

/*
 * Lists each delivery hub endpoint with its relative path, HTTP method, an authentication flag and
 * a body flag. Each request class returns one entry. RequestTransmitterFactory appends the path
 * the request reports to the service URL and takes the HTTP method from the entry.
 */
package com.garvotia.android.deliveryhub.client.service;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.RequestMethod;

public enum DeliveryHubServiceDescriptor implements GarvoTiaServiceDescriptor {

    AUTHENTICATE("/authenticate", RequestMethod.POST, false, true),

    LOCATION("/location", RequestMethod.POST, true, true),

    DELIVERY("/delivery", RequestMethod.POST, true, true),

    /**
     * This is the only GET and the only entry declared without a body.
     */
    DRIVER_DELIVERIES("/driver/deliveries", RequestMethod.GET, true, false),

    DINER_COMMUNICATION("/dinerMessage", RequestMethod.POST, true, true),

    PIN_RESET("/pinRequest", RequestMethod.POST, false, true),

    DEVICE_INFO("/driver/device", RequestMethod.POST, true, true);


    private final String path;
    private final RequestMethod requestMethod;
    private final boolean authenticated;
    /**
     * The authenticated and body flags are only stored here and exposed through isAuthenticated
     * and hasBody.
     */
    private final boolean body; // true if this request contains a body

    DeliveryHubServiceDescriptor(String path, RequestMethod requestMethod, boolean authenticated, boolean body) {

        this.path = path;
        this.requestMethod = requestMethod;
        this.authenticated = authenticated;
        this.body = body;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public String getPathWithParams(Object... params) {
        // Treats the path as a String.format pattern. No entry contains a format specifier, so any
        // params passed are ignored and the plain path comes back; a percent sign added to a path
        // would be read as a specifier.
        return String.format(path, params);
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean hasBody() {
        return body;
    }
}

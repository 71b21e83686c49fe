/*
 * Describes a service endpoint: its name, its path with or without parameters, HTTP method, and
 * authentication and body flags.
 */
package com.garvotia.android.client.service;

public interface GarvoTiaServiceDescriptor {

    String name();

    String getPath();

    String getPathWithParams(Object... params);

    RequestMethod getRequestMethod();

    boolean isAuthenticated();

    boolean hasBody();
}

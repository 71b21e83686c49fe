/*
 * Request exposing its service descriptor and the parameter-filled service path.
 */
package com.garvotia.android.client.service.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;

public interface GarvoTiaRequest {
    GarvoTiaServiceDescriptor getServiceDescriptor();

    String getServicePathWithParameters();
}

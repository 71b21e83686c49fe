/*
 * Parameterless request for the DRIVER_DELIVERIES entry, an authenticated GET without a body, so
 * there is no state to carry.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

/**
 * <p> Used to get a snapshot of current deliveries. </p>
 *
 */
public class DriverDeliveriesRequest implements GarvoTiaRequest {

    @Override
    public String getServicePathWithParameters() {
        // The bare path is returned because the entry has no placeholders.
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.DRIVER_DELIVERIES;
    }
}

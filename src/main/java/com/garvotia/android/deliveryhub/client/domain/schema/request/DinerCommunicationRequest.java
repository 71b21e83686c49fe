/*
 * Bundles a delivery id, a driver id, a flag for whether the driver sent the message, and a
 * DinerMessageType. It targets the DINER_COMMUNICATION entry, which the descriptor marks as an
 * authenticated POST with a body.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.DinerMessageType;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

/**
 * <p> This object is used to send a message of a given type to the diner of a delivery. </p>
 *
 */
public class DinerCommunicationRequest implements GarvoTiaRequest {

    /**
     * These fields are not final, but the class has only getters, so the values fixed by the
     * constructor are the ones read back.
     */
    private long deliveryId;
    private long driverId;
    private boolean sentByDriver;
    private DinerMessageType dinerMessageType;

    /**
     * No check is made on the values: a zero id or a null message type is stored exactly as given.
     */
    public DinerCommunicationRequest(long deliveryId, long driverId, boolean sentByDriver, DinerMessageType
            dinerMessageType) {
        this.deliveryId = deliveryId;
        this.driverId = driverId;
        this.sentByDriver = sentByDriver;
        this.dinerMessageType = dinerMessageType;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public long getDriverId() {
        return driverId;
    }

    public boolean isSentByDriver() {
        return sentByDriver;
    }

    public DinerMessageType getDinerMessageType() {
        return dinerMessageType;
    }

    @Override
    public String getServicePathWithParameters() {
        // The path is used as is, because the DINER_COMMUNICATION path contains no parameters to
        // substitute.
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.DINER_COMMUNICATION;
    }
}

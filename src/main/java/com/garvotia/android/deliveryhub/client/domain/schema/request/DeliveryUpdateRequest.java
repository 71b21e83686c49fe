/*
 * Wraps one SimpleDelivery for the DELIVERY entry, an authenticated POST with a body. The request
 * fixes only the target descriptor and path, and the delivery is exposed unchanged through its
 * getter.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

/**
 * <p> Used to send current delivery update to server. </p>
 *
 */
public class DeliveryUpdateRequest implements GarvoTiaRequest {

    /**
     * Final and set once, so the request always describes the delivery it was built with; the
     * constructor does not reject null.
     */
    private final SimpleDelivery delivery;

    public DeliveryUpdateRequest(SimpleDelivery delivery) {
        this.delivery = delivery;
    }

    public SimpleDelivery getDelivery() {
        return delivery;
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.DELIVERY;
    }

    @Override
    public String getServicePathWithParameters() {
        return getServiceDescriptor().getPath();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DeliveryUpdateRequest{");
        // The delivery's own toString supplies the text, and a null delivery prints as null inside
        // the quotes, e.g. DeliveryUpdateRequest{ Delivery='null'}.
        sb.append(" Delivery='").append(delivery).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Carries just a phone number to the PIN_RESET entry. That entry is one of the two descriptor
 * entries, with AUTHENTICATE, that are not marked as authenticated.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

public class PinResetRequest implements GarvoTiaRequest {

    /**
     * Not final, but only assigned in the constructor, since the class has no setter.
     */
    private String phoneNumber;

    public PinResetRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getServicePathWithParameters() {
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.PIN_RESET;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

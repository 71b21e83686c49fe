/*
 * Immutable carrier for the phone, pin and tos values sent to the authenticate service. It always
 * resolves to the AUTHENTICATE descriptor, which the descriptor marks as a POST with a body that
 * needs no prior authentication.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

public class AuthenticateRequest implements GarvoTiaRequest {

    private final String phone, pin, tos;

    public AuthenticateRequest(String phone, String pin, String tos) {
        this.phone = phone;
        this.pin = pin;
        this.tos = tos;
    }

    @Override
    public String getServicePathWithParameters() {
        // Returns the bare path rather than formatting it, because the AUTHENTICATE path holds no
        // placeholders to fill.
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.AUTHENTICATE;
    }

    public String getPhone() {
        return phone;
    }

    public String getPin() {
        return pin;
    }

    public String getTos() {
        return tos;
    }
}

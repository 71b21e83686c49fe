/*
 * Carries a device token for the DEVICE_INFO service. The phone type and app version are the same
 * for every instance, because both come from class-level constants.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

public class DeviceInfoRequest implements GarvoTiaRequest {

    /**
     * Package-private static constants returned by the instance getters, so every request reports
     * Android and 1.0 whatever token it holds.
     */
    static final String phoneType = "Android";
    static final String appVersion = "1.0";
    private String deviceToken;

    public DeviceInfoRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String getServicePathWithParameters() {
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.DEVICE_INFO;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getAppVersion() {
        return appVersion;
    }


    public String getDeviceToken() {
        return deviceToken;
    }
}

/*
 * Serializes a DeviceInfoRequest into a DeviceInfoReq message holding one DeliveryDeviceInfo
 * element, whose PhoneType, AppVersion and DeviceToken attributes come straight from the request
 * getters.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeviceInfoRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from DeviceInfoRequest to a DeviceInfoReq xml message.
 */

public class DeviceInfoWriter implements GarvoTiaXMLWriter<DeviceInfoRequest> {

    @Override
    public void write(DeviceInfoRequest data, XMLComposer composer) {

        composer.initialize("DeviceInfoReq");

            // Written between initialize and end so the element is nested in DeviceInfoReq.
            composer.write("DeliveryDeviceInfo",
                    "PhoneType", data.getPhoneType(),
                    "AppVersion", data.getAppVersion(),
                    "DeviceToken", data.getDeviceToken()
            );

        composer.end();

    }

}

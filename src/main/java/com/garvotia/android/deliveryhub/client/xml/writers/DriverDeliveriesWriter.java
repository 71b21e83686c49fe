/*
 * Writes a bare DriverDeliveriesReq element with no attributes and, unlike the message writers
 * here, calls neither initialize nor end, so opening and closing a root is left to the caller.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DriverDeliveriesRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from DriverDeliveriesRequest to a DriverDeliveriesReq xml element.
 */
public class DriverDeliveriesWriter implements GarvoTiaXMLWriter<DriverDeliveriesRequest> {
    @Override
    public void write(DriverDeliveriesRequest data, XMLComposer composer) {
        composer.write("DriverDeliveriesReq");
    }
}

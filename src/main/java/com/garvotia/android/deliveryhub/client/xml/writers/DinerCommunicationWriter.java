/*
 * Serializes a DinerCommunicationRequest into a DinnerCommunicationReq message with one
 * DinerCommunication element, each attribute value converted to a string first.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DinerCommunicationRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from DinerCommunicationRequest to a DinnerCommunicationReq xml message.
 */
public class DinerCommunicationWriter implements GarvoTiaXMLWriter<DinerCommunicationRequest> {

    @Override
    public void write(DinerCommunicationRequest request, XMLComposer composer) {
        composer.initialize("DinnerCommunicationReq");

        // Ids and the flag go through String.valueOf, so a delivery id of 42 becomes "42" and a
        // true flag "true"; the message type is written as its enum constant name.
        composer.write("DinerCommunication",
                "DeliveryId", String.valueOf(request.getDeliveryId()),
                "DriverId", String.valueOf(request.getDriverId()),
                "MsgType", request.getDinerMessageType().name(),
                "SentByDriver", String.valueOf(request.isSentByDriver()));

        composer.end();
    }
}

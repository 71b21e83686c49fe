/*
 * Builds a DeliveryUpdateReq message by opening the root, handing the request's delivery to the
 * injected SimpleDeliveryWriter, which adds one SimpleDeliveryUpdate element, and then closing the
 * root.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeliveryUpdateRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from DeliveryUpdateRequest to a DeliveryUpdateReq xml message.
 */
public class DeliveryUpdateWriter implements GarvoTiaXMLWriter<DeliveryUpdateRequest> {

    SimpleDeliveryWriter simpleDeliveryWriter;

    public DeliveryUpdateWriter(SimpleDeliveryWriter simpleDeliveryWriter) {
        this.simpleDeliveryWriter = simpleDeliveryWriter;
    }

    @Override
    public void write(DeliveryUpdateRequest data, XMLComposer composer) {

        composer.initialize("DeliveryUpdateReq");

        // The delegate writes no root of its own, so it has to run between initialize and end for
        // its element to land inside DeliveryUpdateReq.
        simpleDeliveryWriter.write(data.getDelivery(), composer);

        composer.end();

    }
}

/*
 * Writes a SimpleDelivery as one SimpleDeliveryUpdate element with DeliveryId, DriverId and Status
 * attributes and no enclosing root, which DeliveryUpdateWriter supplies when it delegates here.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from SimpleDelivery to a SimpleDeliveryUpdate xml element.
 */
public class SimpleDeliveryWriter implements GarvoTiaXMLWriter<SimpleDelivery> {
    public static final SimpleDeliveryWriter instance = new SimpleDeliveryWriter();

    @Override
    public void write(SimpleDelivery simpleDelivery, XMLComposer composer) {
        // The ids are converted with String.valueOf, so a driver id of 7 is written as "7"; Status
        // is passed as returned.
        composer.write(
                "SimpleDeliveryUpdate",
                "DeliveryId", String.valueOf(simpleDelivery.getDeliveryId()),
                "DriverId", String.valueOf(simpleDelivery.getDriverId()),
                "Status", simpleDelivery.getStatus());
    }
}

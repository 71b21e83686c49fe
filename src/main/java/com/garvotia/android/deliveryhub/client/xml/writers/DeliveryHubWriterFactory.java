/*
 * Maps a service descriptor to the XML writer that serializes that service's request. The writers
 * are built once in the constructor and held in final fields, and with Guice singleton scoping one
 * factory serves the injector, so each lookup for a given descriptor hands back the same writer
 * object. Lookup converts the generic descriptor to the delivery-hub enum by name, then switches
 * on it.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.google.inject.Singleton;
import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

@Singleton
public class DeliveryHubWriterFactory {

    private final AuthenticateWriter authenticateWriter;
    private final LocationUpdateWriter locationUpdateWriter;
    private final DeliveryUpdateWriter deliveryUpdateWriter;
    private final DriverDeliveriesWriter driverDeliveriesWriter;
    private final DinerCommunicationWriter dinerCommunicationWriter;
    private final PinResetWriter pinResetWriter;
    private final DeviceInfoWriter deviceInfoWriter;

    public DeliveryHubWriterFactory() {
        authenticateWriter = new AuthenticateWriter();
        locationUpdateWriter = new LocationUpdateWriter(new LocationWriter());
        deliveryUpdateWriter = new DeliveryUpdateWriter(new SimpleDeliveryWriter());
        driverDeliveriesWriter = new DriverDeliveriesWriter();
        dinerCommunicationWriter = new DinerCommunicationWriter();
        pinResetWriter = new PinResetWriter();
        deviceInfoWriter = new DeviceInfoWriter();
    }

    public GarvoTiaXMLWriter getWriterFor(GarvoTiaServiceDescriptor serviceDescriptor) {
        // valueOf matches the constant name exactly, so a descriptor whose name has no
        // DeliveryHubServiceDescriptor counterpart throws IllegalArgumentException before the
        // switch; a name of LOCATION, for example, selects locationUpdateWriter.
        DeliveryHubServiceDescriptor descriptor = DeliveryHubServiceDescriptor.valueOf(serviceDescriptor.name());
        switch (descriptor) {
            case AUTHENTICATE:
                return authenticateWriter;
            case LOCATION:
                return locationUpdateWriter;
            case DELIVERY:
                return deliveryUpdateWriter;
            case DRIVER_DELIVERIES:
                return null;
            case DINER_COMMUNICATION:
                return dinerCommunicationWriter;
            case PIN_RESET:
                return pinResetWriter;
            case DEVICE_INFO:
                return deviceInfoWriter;
        }
        // Reached only for enum constants that have no case above.
        throw new RuntimeException("Writer not yet defined for " + serviceDescriptor);
    }
}

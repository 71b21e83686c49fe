/*
 * Builds a PinResetRequest message containing one PinRequest element whose only attribute is the
 * request's phone number, opening the root before the element and closing it after.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.PinResetRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Generates the PinResetRequest xml message.
 */
public class PinResetWriter implements GarvoTiaXMLWriter<PinResetRequest>{
    @Override
    public void write(PinResetRequest data, XMLComposer composer) {
        composer.initialize("PinResetRequest");
        composer.write("PinRequest",
                "PhoneNumber", data.getPhoneNumber());
        composer.end();
    }
}

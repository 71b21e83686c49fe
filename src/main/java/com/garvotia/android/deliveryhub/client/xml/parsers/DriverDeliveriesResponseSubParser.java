/*
 * Root sub-parser for the driver deliveries reply: it creates the response when the root tag opens
 * and attaches nothing when it closes.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.DriverDeliveriesResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDriverDeliveriesResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DriverDeliveriesResponseSubParser extends GenericUpdateResponseSubParser<DriverDeliveriesResponse> {

    @Override
    public String getTag() {
        return XMLDriverDeliveriesResponse.DriverDeliveryResponse_Element;
    }

    @Override
    public DriverDeliveriesResponse startElement(Void parent, Attributes attributes) throws SAXException {
        // Builds a new, empty response for each root element.
        return new DriverDeliveriesResponse();
    }

    @Override
    public void endElement(Void parent, Void parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        // Null, since nothing encloses the root; the parent types are Void.
        return null;
    }
}

/*
 * Root sub-parser for the location update reply: it creates the response when the root tag opens
 * and has no parent to hand it to.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLLocationUpdateResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocationUpdateResponseSubParser extends GenericUpdateResponseSubParser<LocationUpdateResponse> {

    @Override
    public String getTag() {
        return XMLLocationUpdateResponse.LocationUpdateResponse_Element;
    }

    @Override
    public LocationUpdateResponse startElement(Void parent, Attributes attributes) throws SAXException {
        // Creates a new response for each root element; no attributes are read.
        return new LocationUpdateResponse();
    }

    @Override
    public void endElement(Void parent, Void parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        // Null because no sub-parser encloses this root, consistent with its Void parent types.
        return null;
    }
}

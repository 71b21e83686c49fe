/*
 * Root sub-parser for the delivery update reply: it creates the response object when the root tag
 * opens, and there is no enclosing element to attach it to.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.DeliveryUpdateResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDeliveryUpdateResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeliveryUpdateResponseSubParser extends GenericUpdateResponseSubParser<DeliveryUpdateResponse> {


    @Override
    public String getTag() {
        return XMLDeliveryUpdateResponse.DeliveryUpdateResp_Element;
    }

    @Override
    public DeliveryUpdateResponse startElement(Void parent, Attributes attributes) throws SAXException {
        // Creates a new response for each root element; no attributes are read.
        return new DeliveryUpdateResponse();
    }

    @Override
    public void endElement(Void parent, Void parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        // Null, since no sub-parser encloses this one; the parent types are Void.
        return null;
    }
}

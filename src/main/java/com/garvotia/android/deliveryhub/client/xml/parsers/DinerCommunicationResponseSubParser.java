/*
 * Handles the root tag of the diner communication reply by creating the response object; as a root
 * element it has nothing to attach to when it closes.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.DinerCommunicationResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDinerCommunication_Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DinerCommunicationResponseSubParser extends GenericUpdateResponseSubParser<DinerCommunicationResponse> {

    @Override
    public String getTag() {
        return XMLDinerCommunication_Response.DinerCommunicationResponse_Element;
    }

    @Override
    public DinerCommunicationResponse startElement(Void parent, Attributes attributes) throws SAXException {
        // No attributes are read; the response starts empty.
        return new DinerCommunicationResponse();
    }

    @Override
    public void endElement(Void parent, Void parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        // Null because the root has no parent sub-parser, in line with the Void type arguments.
        return null;
    }
}

/*
 * Root sub-parser for the device info reply: it creates the response when the root tag opens and
 * has no parent to attach it to.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.DeviceInfoResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDeviceInfo_Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceInfoResponseSubParser extends GenericUpdateResponseSubParser<DeviceInfoResponse> {

    @Override
    public String getTag() {
        return XMLDeviceInfo_Response.XMLDeviceInfoResponse_Element;
    }

    @Override
    public DeviceInfoResponse startElement(Void parent, Attributes attributes) throws SAXException {
        // One new response per root element, built without reading attributes.
        return new DeviceInfoResponse();
    }

    @Override
    public void endElement(Void parent, Void parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        // No enclosing sub-parser exists, which matches the Void parent types.
        return null;
    }

}

/*
 * Marks the enclosing DeviceInfoResponse as having an upgrade when an UpgradeAvailable element
 * opens, and sets whether the upgrade is required from the Required attribute. When the element
 * closes, it stores the element's trimmed text as the update notice. It runs only directly under a
 * DeviceInfoResponseSubParser.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.response.DeviceInfoResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpgradeAvailableSubParser extends SubParser<DeviceInfoResponse, DeviceInfoResponse,DeviceInfoResponseSubParser> {
    @Override
    public String getTag() {
        return "UpgradeAvailable";
    }

    @Override
    public DeviceInfoResponse startElement(DeviceInfoResponse parent, Attributes attributes) throws SAXException {
        parent.setUpdateAvailable(true);
        String attr = ParserUtils.getAttributeString(attributes, "Required");
        // The comparison is exact and case-sensitive, so "True", "1" or a missing attribute all
        // set required to false.
        if ("true".equals(attr))
            parent.setUpdateRequired(true);
        else
            parent.setUpdateRequired(false);
        // Returns the parent itself as its result, so the results stack holds the same
        // DeviceInfoResponse while this element is open.
        return parent;
    }

    @Override
    public boolean wantsText() {
        return true;
    }

    @Override
    public void endElement(DeviceInfoResponse parent, DeviceInfoResponseSubParser parentParser, String value) throws SAXException {
        // The driver passes the collected text rather than null, so an empty element stores an
        // empty notice.
        if (parent.isUpdateAvailable() &&
                value != null) {
            parent.setUpdateNotice(value.trim());
        }
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return DeviceInfoResponseSubParser.class;
    }
}

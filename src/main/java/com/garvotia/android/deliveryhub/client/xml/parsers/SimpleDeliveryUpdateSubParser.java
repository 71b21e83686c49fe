/*
 * Builds a SimpleDelivery from the DeliveryId, DriverId and Status attributes of a
 * SimpleDeliveryUpdate element. When the element closes, it files that delivery into the enclosing
 * DataUpdate. Whether it goes in as an update or as a deletion depends on the list type reported
 * by the parent DeliveryUpdateListSubParser.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.util.GhLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleDeliveryUpdateSubParser extends SubParser<SimpleDelivery, DataUpdate, DeliveryUpdateListSubParser> {

    /**
     * Set by startElement and read by endElement, so those two calls must pair up for the same
     * element. The registry holds one shared instance of this class.
     */
    SimpleDelivery delivery;

    @Override
    public String getTag() {
        return "SimpleDeliveryUpdate";
    }

    @Override
    public SimpleDelivery startElement(DataUpdate parent, Attributes attributes) throws SAXException {
        delivery = new SimpleDelivery();
        delivery.setDeliveryId(ParserUtils.getAttributeLong(attributes, "DeliveryId"));
        delivery.setDriverId(ParserUtils.getAttributeLong(attributes, "DriverId"));
        delivery.setStatus(ParserUtils.getAttributeString(attributes, "Status"));
        return delivery;
    }

    @Override
    public void endElement(DataUpdate parent, DeliveryUpdateListSubParser parentParser, String value) throws SAXException {
        // Only update and delete lists accept the record. Any other list type is logged as an
        // error and the delivery is dropped.
        if (parentParser.getListType() == DeliveryUpdateListSubParser.ListType.update) {
            parent.addSimpleUpdate(delivery);
        }
        else if (parentParser.getListType() == DeliveryUpdateListSubParser.ListType.delete) {
            parent.addDeleted(delivery);
        }
        else {
            GhLog.e("SimpleDeliveryUpdateSubParser", "Invalid data scenario - trying to do a full update but I only have a partial 'simple delivery' record");
        }
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return DeliveryUpdateListSubParser.class;
    }
}

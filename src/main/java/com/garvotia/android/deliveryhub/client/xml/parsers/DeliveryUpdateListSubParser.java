/*
 * Reads a delivery list's UpdateType and passes the enclosing DataUpdate through unchanged as the
 * parent for its Delivery children, which look up the stored type when they close.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDeliveryUpdateList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeliveryUpdateListSubParser extends SubParser<DataUpdate,DataUpdate,DataUpdateSubParser> {


    public enum ListType {
        update, full, delete
    }

    private ListType listType;

    @Override
    public String getTag() {
        return "DeliveryUpdateList";
    }

    @Override
    public DataUpdate startElement(DataUpdate parent, Attributes attributes) throws SAXException {
        // valueOf is case-sensitive: update, full and delete work, Full throws
        // IllegalArgumentException, and a null value would throw NullPointerException.
        listType = ListType.valueOf( ParserUtils.getAttributeString(attributes, XMLDeliveryUpdateList.UpdateType_Attribute) );
        // A full list is the whole snapshot, so it replaces what is stored.
        if (listType == ListType.full) {
            parent.setWipeExistingDeliveryRecords(true);
        }
        return parent;
    }

    /**
     * Nothing to attach here, because the children already added their deliveries to the parent.
     */
    @Override
    public void endElement(DataUpdate parent, DataUpdateSubParser parentParser, String value) throws SAXException {

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return DataUpdateSubParser.class;
    }

    public ListType getListType() {
        return listType;
    }
}

/*
 * Creates a DataUpdate from the ChangeId and RefChangeId attributes and attaches it to the
 * enclosing update response when the element closes; delivery lists nested inside get this object
 * as their parent.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDataUpdate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataUpdateSubParser extends SubParser<DataUpdate,GenericUpdateResponse,GenericUpdateResponseSubParser> {

    /**
     * Kept between startElement and endElement, since endElement gets only the parent response.
     */
    private DataUpdate dataUpdate;

    @Override
    public String getTag() {
        return "DataUpdate";
    }

    @Override
    public DataUpdate startElement(GenericUpdateResponse parent, Attributes attributes) throws SAXException {
        dataUpdate = new DataUpdate(
            ParserUtils.getAttributeLong( attributes, XMLDataUpdate.ChangeId_Attribute ),
            ParserUtils.getAttributeLong( attributes, XMLDataUpdate.RefChangeId_Attribute )
        );
        return dataUpdate;
    }

    @Override
    public void endElement(GenericUpdateResponse parent, GenericUpdateResponseSubParser parentParser, String value)
            throws SAXException {
        // Attaching at the end hands the response an update whose lists and deliveries are already
        // filled in.
        parent.setDataUpdate(dataUpdate);
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return GenericUpdateResponseSubParser.class;
    }
}

/*
 * Builds a CommunicationParameters object when its element opens and attaches it to the enclosing
 * update response when it closes; child sub-parsers such as the AcquireTime one fill it in
 * between.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.CommunicationParameters;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommunicationParametersSubParser extends SubParser<CommunicationParameters,GenericUpdateResponse,GenericUpdateResponseSubParser> {

    /**
     * Holds the object from start to end, because endElement receives the parent, not the object
     * that startElement returned.
     */
    private CommunicationParameters params;

    @Override
    public String getTag() {
        return "CommunicationParameters";
    }

    @Override
    public CommunicationParameters startElement(GenericUpdateResponse parent, Attributes attributes) throws SAXException {
        params = new CommunicationParameters();
        return params;
    }

    @Override
    public void endElement(GenericUpdateResponse parent, GenericUpdateResponseSubParser parentParser, String value)
            throws SAXException {
        parent.setCommunicationParameters(params);
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return GenericUpdateResponseSubParser.class;
    }
}

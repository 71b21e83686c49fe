/*
 * Takes the text of the AcquireTime element inside CommunicationParameters and stores it as an int
 * on the enclosing parameters object.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.CommunicationParameters;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AcquireTimeSubParser extends SubParser<String,CommunicationParameters,CommunicationParametersSubParser> {

    @Override
    public String getTag() {
        return "AcquireTime";
    }

    @Override
    public boolean wantsText() {
        return true;
    }

    @Override
    public String startElement(CommunicationParameters parent, Attributes attributes) throws SAXException {
        // Nothing is built when the element opens; the value comes as text when it closes.
        return null;
    }

    @Override
    public void endElement(CommunicationParameters parent, CommunicationParametersSubParser parentParser, String value)
            throws SAXException {
        // Integer.parseInt does not trim, so text of 30 stores 30, but blank, padded or
        // non-numeric text throws NumberFormatException.
        parent.setAcquireTime(Integer.parseInt(value));
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return CommunicationParametersSubParser.class;
    }
}

/*
 * Reads the text of a SleepTime element as an integer and stores it on the enclosing
 * CommunicationParameters object. It creates no result object of its own. The driver only starts
 * it directly under a CommunicationParametersSubParser.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.CommunicationParameters;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SleepTimeSubParser extends SubParser<String, CommunicationParameters, CommunicationParametersSubParser> {

    @Override
    public String getTag() {
        return "SleepTime";
    }

    @Override
    public boolean wantsText() {
        return true;
    }

    @Override
    public String startElement(CommunicationParameters parent, Attributes attributes) throws SAXException {
        return null;
    }

    @Override
    public void endElement(CommunicationParameters parent, CommunicationParametersSubParser parentParser, String value) throws SAXException {
        // The text is not trimmed, so an empty element or whitespace around the number makes
        // Integer.parseInt throw NumberFormatException.
        parent.setSleepTime(Integer.parseInt(value));
    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return CommunicationParametersSubParser.class;
    }
}

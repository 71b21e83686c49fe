/*
 * Gives XMLParser implementations validSeek, which requires the named element to come next and
 * throws ValidationException otherwise.
 */
package com.garvotia.common.xml;

public abstract class AbstractXMLParser<REQ> implements XMLParser<REQ> {

    protected void validSeek(XMLPullParser parser, String element) {
        boolean found = parser.seek(element);
        if (!found) {
            throw new ValidationException(element + " must be provided");
        }
    }
}

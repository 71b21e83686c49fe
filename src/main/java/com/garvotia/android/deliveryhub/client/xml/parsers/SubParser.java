/*
 * Defines what each tag handler gives SubParserDrivenParser: its tag, whether it needs the
 * element's text, the object it creates at start, how it finishes at end given the parent object
 * and parent parser, and the parent parser type it must sit under.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class SubParser<RESULT, PARENT_OBJ, PARENT_PARSER> {

    protected SubParser() {}

    public abstract String getTag();

    public boolean wantsText() {
        return false;
    }
    public abstract RESULT startElement(PARENT_OBJ parent, Attributes attributes) throws SAXException;
    public abstract void endElement(PARENT_OBJ parent, PARENT_PARSER parentParser, String value) throws SAXException;
    /**
     * Returning null lets the handler start at any depth, whatever parser is open.
     */
    public abstract Class<? extends SubParser> getParentParserType();
}

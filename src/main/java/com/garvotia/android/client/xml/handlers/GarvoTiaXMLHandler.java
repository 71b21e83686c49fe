package com.garvotia.android.client.xml.handlers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler. Subclasses fill response while parsing and push StringBuilders on stack to
 * collect element text.
 */
public abstract class GarvoTiaXMLHandler<RESPONSE> extends DefaultHandler {
    protected boolean inTextNode;
    /**
     * While inTextNode is set, characters() expects a StringBuilder on top of this stack.
     */
    protected Stack<Object> stack = new Stack<Object>();
    protected RESPONSE response;

    public RESPONSE getResponse() {
        return response;
    }

    /**
     * Receive notification of the start of an element.
     * <p/>
     * <p>Leaves text node mode. Subclasses may override this
     * method to take specific actions at the start of each element.</p>
     *
     * @param uri        the Namespace URI, or the empty string if the
     *                   element has no Namespace URI or if Namespace
     *                   processing is not being performed.
     * @param localName  the local name (without prefix), or the
     *                   empty string if Namespace processing is not being
     *                   performed.
     * @param qName      the qualified name (with prefix), or the
     *                   empty string if qualified names are not available.
     * @param attributes the attributes attached to the element.  If
     *                   there are no attributes, it shall be an empty
     *                   Attributes object.
     * @throws SAXException any SAX exception, possibly
     *                      wrapping another exception.
     * @see org.xml.sax.ContentHandler#startElement
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Every element boundary ends text capture, so a subclass that wants an element's text
        // must set inTextNode after calling this.
        this.inTextNode = false;
    }

    /**
     * Receive notification of the end of an element.
     * <p/>
     * <p>Leaves text node mode. Subclasses may override this
     * method to take specific actions at the end of each element.</p>
     *
     * @param uri       the Namespace URI, or the empty string if the
     *                  element has no Namespace URI or if Namespace
     *                  processing is not being performed.
     * @param localName the local name (without prefix), or the
     *                  empty string if Namespace processing is not being
     *                  performed.
     * @param name      the qualified name (with prefix), or the
     *                  empty string if qualified names are not available.
     * @throws SAXException any SAX exception, possibly
     *                      wrapping another exception.
     * @see org.xml.sax.ContentHandler#endElement
     */
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        this.inTextNode = false;
    }

    /**
     * Receive notification of character data.
     * <p/>
     * <p>While inside a text node, appends the characters to the
     * StringBuilder on top of the stack.</p>
     *
     * @param ch     the characters.
     * @param start  the start position in the character array.
     * @param length the number of characters to use from the
     *               character array.
     * @throws SAXException any SAX exception, possibly
     *                      wrapping another exception.
     * @see org.xml.sax.ContentHandler#characters
     */
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // SAX may deliver one text node in several chunks, so text is appended, not assigned. Any
        // other type on top throws ClassCastException.
        if (this.inTextNode)
            ((StringBuilder) this.stack.peek()).append(ch, start, length);
    }

    protected Date getAttributeDate(Attributes attributes, String name) {
        return makeDateFromLongString(attributes.getValue(name));
    }

    /**
     * Expects epoch milliseconds. Null or blank gives null; non-numeric text throws
     * NumberFormatException.
     */
    protected Date makeDateFromLongString(String ts) {
        Date date = null;
        if (StringUtils.isNotBlank(ts)) {
            Long time = Long.valueOf(ts);
            date = new Date(time);
        }
        return date;
    }

    protected Long getAttributeLong(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        // A blank value means absent and gives null; malformed numbers throw
        // NumberFormatException.
        return StringUtils.isBlank(value) ? null : Long.valueOf(value);
    }

    protected Integer getAttributeInteger(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return StringUtils.isBlank(value) ? null : Integer.valueOf(value);
    }

    protected String getAttributeString(Attributes attributes, String name) {
        String attr = attributes.getValue(name);
        // Whitespace-only values are treated as missing.
        return StringUtils.isBlank(attr) ? null : attr;
    }

    protected Boolean getAttributeBoolean(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        // Any non-blank value other than "true", in any case, is false, e.g. "yes" gives false.
        return StringUtils.isBlank(value) ? null : "true".equalsIgnoreCase(value);
    }

    protected Boolean getAttributeBoolean(Attributes attributes, String name, boolean defaultVal) {
        String value = attributes.getValue(name);
        return StringUtils.isBlank(value) ? defaultVal : "true".equalsIgnoreCase(value);
    }

    protected BigDecimal getAttributeBigDecimal(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        // Always rounded to two decimals, half up: 23.995 becomes 24.00 and 23.994 becomes 23.99.
        return StringUtils.isBlank(value) ? null : new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
    }
}

/*
 * Holds the navigation state shared by pull-parser implementations and builds typed reads on one
 * abstract step, findNext. Subclasses drive findNext either to the next start tag (ELEMENT) or to
 * the next text (PAYLOAD). As it goes, findNext updates currentElement, the stack of open element
 * names and the attribute map. seek, seekUntil and the payload getters only call findNext and read
 * that state, while attribute getters read the map as the latest start tag left it. Listeners
 * registered by element name are kept here for the subclass to call on closing tags.
 */
package com.garvotia.common.xml;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractXMLPullParser implements XMLPullParser {
    private static final Logger log = LoggerFactory.getLogger(AbstractXMLPullParser.class);


    protected AbstractXMLPullParser() {
    }

    protected AbstractXMLPullParser(int version) {
        this.version = version;
    }

    protected String currentElement;
    protected int currentType;
    /**
     * Names and values of the most recent start tag's attributes; a subclass replaces them at each
     * start tag.
     */
    protected HashMap<String, String> attributes = new HashMap<String, String>();
    protected HashMap<String, EndElementListener> endElementListeners = new HashMap<String, EndElementListener>();
    protected Stack<String> stack = new Stack<String>();
    protected int version = 1;
    protected String rootElement = null;
    /**
     * True when the last element seen counts as consumed, so the next seek must advance; false
     * after seek(name) failed, so the next seek(name) tests the same element again without moving.
     */
    protected boolean lastSeek = true;


    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    public void registerListener(String elementName, EndElementListener listener) {
        endElementListeners.put(elementName, listener);
    }

    @Override
    public String getRootElement() {
        return rootElement;
    }

    @Override
    public String getCurrentElement() {
        return currentElement;
    }

    /**
     * Joins the open elements from the root down, e.g. a stack holding payload, order and item
     * gives "payload/order/item".
     */
    public String getPath() {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String tag : stack) {
            if (first) {
                first = false;
            } else {
                result.append('/');
            }
            result.append(tag);
        }
        return result.toString();
    }

    public boolean seek() {
        findNext(SeekType.ELEMENT);
        lastSeek = true;
        return (currentElement != null);
    }

    /**
     * Lets callers probe optional elements in order: positioned before <b>, seek("a") advances to
     * b and returns false, then seek("b") tests b without advancing and returns true.
     */
    public boolean seek(String name) {
        if (lastSeek) {
            findNext(SeekType.ELEMENT);
        }
        lastSeek = (currentElement != null && name.equals(currentElement));
        return lastSeek;
    }

    public boolean seekUntil(String name) {
        log.trace("seekUntil {}", name);
        // Advances element by element until the name matches or the document ends. The else branch
        // covers a failed seek(name) that left the wanted element current, which is accepted in
        // place.
        if (lastSeek || !name.equals(currentElement)) {
            while (true) {
                if (seek()) {
                    if (name.equals(currentElement)) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } else {
            lastSeek = true;
            return true;
        }
    }

    public String getString() {
        return findNext(SeekType.PAYLOAD);
    }

    public Long getLong() {
        String value = getString();
        // An empty or null payload gives null; other non-numeric text makes the constructor throw
        // NumberFormatException, as in getDecimal and getInt.
        return StringUtils.isEmpty(value)?null:new Long(value);
    }

    public BigDecimal getDecimal() {
        String value = getString();
        return StringUtils.isEmpty(value)?null:new BigDecimal(value);
    }

    public Integer getInt() {
        String value = getString();
        return StringUtils.isEmpty(value)?null:new Integer(value);
    }

    public boolean getBoolean() {
        String value = getString();
        // Only "1" or a case-insensitive "true" give true; null, empty and any other text give
        // false.
        return "1".equals(value) ? true : Boolean.parseBoolean(value);
    }

    /**
     * The payload is read as epoch milliseconds; empty or missing text gives null.
     */
    public Date getDate() {
        Long value = getLong();
        return value == null ? null : new Date(value);
    }

    @Override
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Long getAttributeLong(String name) {
        String value = attributes.get(name);
        // Unlike getLong, only a missing attribute gives null; any present value, empty included,
        // is parsed.
        return value == null ? null : new Long(value);
    }

    @Override
    public boolean getAttributeBoolean(String name) {
        String value = attributes.get(name);
        return value == null ? false : "1".equals(value) ? true : Boolean.parseBoolean(value);
    }

    @Override
    public BigDecimal getAttributeDecimal(String name) {
        String value = attributes.get(name);
        return value == null ? null : new BigDecimal(value);
    }

    @Override
    public Integer getAttributeInt(String name) {
        String value = attributes.get(name);
        return value == null ? null : new Integer(value);
    }

    @Override
    public Date getAttributeDate(String name) {
        String value = attributes.get(name);
        // Read as epoch milliseconds, like getDate.
        return value == null ? null : new Date(Long.parseLong(value));
    }

    /**
     * Must process events from the current position until the requested kind is reached, returning
     * the text for PAYLOAD and keeping currentElement, stack and attributes in step.
     */
    protected abstract String findNext(SeekType type);

    private class EndSeekListener implements EndElementListener {

        boolean found = false;

        @Override
        public void endElement(String elementName) {
            found = true;
        }
    }

    public enum SeekType {
        ELEMENT, PAYLOAD;
    }

}

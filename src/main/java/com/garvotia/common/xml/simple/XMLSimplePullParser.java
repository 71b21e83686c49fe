/*
 * Adapts an org.xmlpull XmlPullParser to the navigation model of AbstractXMLPullParser.
 * Construction reads up to and past the root start tag, recording the root name, its attributes
 * and its namespace, so the first findNext starts inside the root. findNext acts on the parser's
 * current event and only then calls next(), so the parser always rests on the first unhandled
 * event. ELEMENT calls stop just past a start tag, and PAYLOAD calls stop just past text or an end
 * tag.
 */
package com.garvotia.common.xml.simple;

import com.garvotia.common.xml.AbstractXMLPullParser;
import com.garvotia.common.xml.EndElementListener;
import com.garvotia.common.xml.XMLFailedException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLSimplePullParser extends AbstractXMLPullParser {
    private static final Logger log = LoggerFactory.getLogger(XMLSimplePullParser.class);


    private XmlPullParser pullParser;

    private XMLSimplePullParser() {
    }

    /**
     * Errors from the factory or setInput become XMLFailedException, and start() then places the
     * reader inside the root.
     */
    public XMLSimplePullParser(Reader xml, int version) {
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(xml);
        } catch (XmlPullParserException e) {
            throw new XMLFailedException("Could not create XmlPullParser", e);
        }
        start();
    }

    public XMLSimplePullParser(Reader xml) {
        this(xml, 1);
    }

    public XMLSimplePullParser(String xml, int version) {
        this(new StringReader(xml), version);
    }

    public XMLSimplePullParser(String xml) {
        this(new StringReader(xml), 1);
    }

    private void start() {
        try {
            // Loops until the first start tag supplies the root or input ends; the root is pushed
            // so getPath begins with it and its end tag later pops it.
            while ((rootElement == null) && (pullParser.next() != XmlPullParser.END_DOCUMENT)) {
                currentType = pullParser.getEventType();
                switch (currentType) {
                    case XmlPullParser.START_DOCUMENT:
                        log.trace("Document started");
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        throw new RuntimeException("Unexpected end of document");

                    case XmlPullParser.START_TAG:
                        rootElement = pullParser.getName();
                    	stack.push(rootElement);
                    	int attrCnt = pullParser.getAttributeCount();
                        if (attrCnt > 0) {
                            readAttributes(attrCnt);
                        }
                    	String ns = pullParser.getNamespace();
                    	// The root's namespace is exposed to callers as the xmlns attribute. A parser
                    	// that is not namespace aware reports it as an attribute already.
                    	if (!attributes.containsKey("xmlns")) {
                    	    attributes.put("xmlns", ns);
                    	}
                        break;

                    default:
                        log.trace("unimplemented event type: {}", pullParser.getEventType());
                        break;
                }
            }
            // Steps past the root start tag so findNext begins with the root's first child or
            // text, not the root itself.
            pullParser.next();
        } catch (XmlPullParserException e) {
            throw new XMLFailedException("Failed to process XML message", e);
        } catch (IOException e) {
            throw new XMLFailedException("Failed to process XML message", e);
        }
        log.debug("Root element: {}", rootElement);
    }

    /**
     * Trace for <payload><a>1</a><b/></payload>: seek("a") pushes a and rests on the text; getLong
     * reads "1" and rests on </a>. seek("b") then pops a and stops past <b>.
     */
    protected String findNext(SeekType type) {
        String value = null;
        boolean done = false;
        while (!done) {
            try {
                // Works on the event already current; the matching next() comes at the bottom of
                // the loop.
                currentType = pullParser.getEventType();
                switch (currentType) {
                    case XmlPullParser.END_DOCUMENT:
                        currentElement = null;
                        value = null;
                        done = true;
                        break;

                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        break;

                    case XmlPullParser.START_TAG:
                        currentElement = pullParser.getName();
                        log.trace("start element: {}", currentElement);
                        stack.push(currentElement);
                        // Attributes are replaced at each start tag, so the attribute getters
                        // describe the latest tag opened.
                        attributes.clear();
                        value = null;
                        int attrCnt = pullParser.getAttributeCount();
                        if (attrCnt > 0) {
                            readAttributes(attrCnt);
                        }
                        // ELEMENT stops here; PAYLOAD goes on to read this element's text.
                        if (type == SeekType.ELEMENT) {
                            done = true;
                            break;
                        } else {
                            done = false;
                        }
                        break;

                    // Text is returned only to PAYLOAD; ELEMENT passes over it, including
                    // whitespace between tags.
                    case XmlPullParser.TEXT:
                        value = pullParser.getText();
                        log.trace("Payload of {} element [{}]", currentElement, value);
                        if (type == SeekType.ELEMENT) {
                            log.trace("Skipped Payload of {}", currentElement);
                        }
                        if (type == SeekType.PAYLOAD) {
                            done = true;
                            break;
                        }
                        done = false;
                        break;

                    // For PAYLOAD an end tag returns null, so an empty element such as <b/> reads
                    // as null; ELEMENT moves on to the next start tag.
                    case XmlPullParser.END_TAG:
                        String item = stack.pop();
                        log.trace("end element: {} ({})", pullParser.getName(), item);
                        currentElement = null;
                        value = null;
                        if (type == SeekType.PAYLOAD) {
                            done = true;
                        } else {
                            done = false;
                        }
                        // Listeners fire after the pop, looked up by the name taken off the stack.
                        EndElementListener listener = endElementListeners.get(item);
                        if (listener != null) {
                            listener.endElement(item);
                        }
                        break;

                    default:
                        log.trace("unimplemented event type: {}", pullParser.getEventType());
                        break;
                }
                // At END_DOCUMENT the parser is not advanced, so every later call returns null
                // with currentElement null.
                if (currentType != XmlPullParser.END_DOCUMENT) {
                    pullParser.next();
                }
            } catch (XmlPullParserException e) {
                throw new XMLFailedException("Failed to process XML message", e);
            } catch (IOException e) {
                throw new XMLFailedException("Failed to process XML message", e);
            }
        }
        return value;
    }

    /**
     * Copies the current start tag's attributes into the map, overwriting entries with the same
     * name.
     */
    private void readAttributes(int count) {
        for (int i = 0; i < count; i++) {
            String name = pullParser.getAttributeName(i);
            attributes.put(name, pullParser.getAttributeValue(i));
        }
    }
}

/*
 * Drives a SAX parse by looking up each tag in a SubParserRegistry and delegating to the matching
 * sub-parser. Two stacks move in step: one holds the sub-parser for each open handled element and
 * the other holds the object it produced. A child's startElement therefore receives the nearest
 * handled ancestor's result as its parent, and its endElement also receives that ancestor's
 * parser. Tags with no sub-parser leave both stacks untouched. Text is gathered on the inherited
 * value stack, which gets a fresh StringBuilder at start and is popped at end.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.client.xml.handlers.GarvoTiaXMLHandler;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SubParserDrivenParser<T> extends GarvoTiaXMLHandler {

    private static final String TAG = "SubParserDrivenParser";

    /**
     * Pushed in place of a sub-parser found in the wrong context. This keeps the stacks balanced,
     * and the out-of-place element's end is then discarded rather than handed to the real
     * sub-parser.
     */
    static final SubParser PLACEHOLDER = new SubParser() {
        @Override
        public String getTag() {
            return null;
        }

        @Override
        public Object startElement(Object parent, Attributes attributes) throws SAXException {
            return null;
        }

        @Override
        public void endElement(Object parent, Object parentParser, String value) throws SAXException {
            // NOOP
        }

        @Override
        public Class<? extends SubParser> getParentParserType() {
            return null;
        }
    };

    private SubParserRegistry registry;
    /**
     * Kept at the same depth as subParsers: each start of a handled tag pushes onto both stacks,
     * and each matching end pops both.
     */
    private Stack<Object> subParserResults;
    private Stack<SubParser> subParsers;

    public SubParserDrivenParser(SubParserRegistryFactory registryFactory) {
        this.registry = registryFactory.obtainRegistry();
        subParserResults = new Stack<Object>();
        subParsers = new Stack<SubParser>();
        // Seeds the bottom frame with the inherited response and a null parser. Top-level
        // sub-parsers see that response as their parent, and isValidContext rejects any sub-parser
        // that names a parent type while nothing is open.
        subParserResults.push(response);
        subParsers.push(null);
    }

    @Override
    public void startElement(String uri, String tag, String qName, Attributes attributes) throws SAXException {
        inTextNode = false;
        GhLog.d(TAG, "Starting element " + tag);
        try {
            SubParser subParser = registry.getSubParser(tag);

            if (subParser != null) {

                if (isValidContext(subParser)) {
                    if (subParser.wantsText()) {
                        inTextNode = true;
                        // The StringBuilder is pushed only when the sub-parser is actually
                        // started, so an element skipped by isValidContext collects no text.
                        stack.push(new StringBuilder());
                    }
                    Object parentObj = peekResultsStack();
                    Object result = subParser.startElement(parentObj , attributes);
                    subParsers.push(subParser);
                    subParserResults.push(result);

                    // The first result produced is kept as response if response is still null,
                    // which makes it the outermost handled element's object.
                    if (response == null) response = result;
                }

                else {
                    // This is to prevent us from accidentally ending the wrong element, in case
                    // we hit a subparser that's expected elsewhere in the document.
                    subParsers.push(PLACEHOLDER);
                    // No StringBuilder is pushed here, which matches the placeholder branch in
                    // endElement, where nothing is popped from the value stack.
                    subParserResults.push(null);
                }
            }
            else {
                GhLog.d(TAG, "No parser for tag " + tag);
            }
        } catch (SAXException sax) {
            GhLog.e(TAG, "Unable to start element", sax);
            // Errors are logged and rethrown unchanged, so the SAX parse still aborts.
            throw sax;
        } catch (RuntimeException rex) {
            GhLog.e(TAG, "Unable to start element", rex);
            throw rex;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void endElement(String uri, String tag, String qName) throws SAXException {
		inTextNode = false;
        GhLog.d(TAG, "Ending element " + tag);
        try {
            SubParser subParser = registry.getSubParser(tag);

            // Identity check against the top of the stack, so only the element this sub-parser
            // started is finished. An end tag for a registered sub-parser that is neither on top
            // nor covered by a placeholder changes nothing.
            if (subParser != null && subParser == peekSubParserStack()) {
                GhLog.d(TAG, "    My sub-parser is one of these: " + subParser.getClass());
                // Both frames are popped before endElement so that the peeks below return the
                // parent's object and parser. For example, closing MaxError passes the object
                // produced by its CommunicationParametersSubParser together with that parser.
                subParserResults.pop();
                subParsers.pop();

                // Handlers that don't want text receive an empty string, never null.
                String tagValue = "";
                if (subParser.wantsText()) {
                    GhLog.d(TAG, "     Tag wants text - will pop stack");
                    tagValue = ((StringBuilder) stack.pop()).toString();
                }

                GhLog.d(TAG, "    The parent-object is a " + peekResultsStack());
                GhLog.d(TAG, "    The parent-parser is a " + peekSubParserStack());
                GhLog.d(TAG, "    The tag-value is '" + tagValue + "'");

                subParser.endElement(peekResultsStack(), peekSubParserStack(), tagValue);
                GhLog.d(TAG, "Tag " + tag + " has been ended");
            }
            else if (subParser != null && peekSubParserStack() == PLACEHOLDER) {
                // Closes an element that isValidContext skipped, removing the placeholder frame
                // pushed at its start.
                subParsers.pop();
                subParserResults.pop();
            }
            else if (subParser == null) {
                GhLog.d(TAG, "No parser for tag " + tag);
            }
        } catch (SAXException sax) {
            GhLog.e(TAG, "Unable to end element", sax);
            throw sax;
        } catch (RuntimeException rex) {
            GhLog.e(TAG, "Unable to end element", rex);
            throw rex;
        }
    }

    boolean isValidContext(SubParser subParser) {
        if (subParser == null || subParser.getParentParserType() == null)
            return true;

        SubParser parentParser = peekSubParserStack();

        // isAssignableFrom accepts the declared parent type or any subclass of it. PLACEHOLDER
        // never matches a real parent type, so a child that names a parent type inside a skipped
        // element is skipped too.
        if (parentParser == null || !subParser.getParentParserType().isAssignableFrom(parentParser.getClass())) {
            GhLog.w(TAG, "Found a subparser for tag '" + subParser.getTag() + "' in an unexpected position.");
            GhLog.w(TAG, "  Was expecting a parent-parser of type " + subParser.getParentParserType() + " but found a " + (parentParser == null ? null : parentParser.getClass()));
            return false;
        }
        else
            return true;
    }


    SubParser peekSubParserStack() {
        return this.subParsers.peek();
    }

    Object peekResultsStack() {
        return this.subParserResults.peek();
    }


    /**
     * Pushing onto one stack without the other breaks the pairing that endElement relies on.
     */
    void pushCurrentParser(SubParser parser) {
        this.subParsers.push(parser);
    }

    void pushCurrentResult(Object object) {
        this.subParserResults.push(object);
    }

    Object peekValueStack() {
        return this.stack.peek();
    }

    boolean isInTextMode() {
        return this.inTextNode;
    }

}

/*
 * Builds an XML document as text in a StringBuilder, which toString returns. initialize must run
 * first: it writes the complete root start tag and seeds the stack of open elements. A newly
 * opened tag is left unterminated, and startMode records how to close it, so addAttributes can
 * still extend it. The next output calls checkStart to add '>' after start or '/>' after write.
 * end closes the innermost open element, and finish closes the root once every other element is
 * closed.
 */
package com.garvotia.common.xml.simple;

import com.garvotia.common.xml.XMLComposer;

import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class XMLSimpleComposer implements XMLComposer {
    private static final String NS_PREFIX = "xmlns";

    final StringBuilder buffer = new StringBuilder();
    private MODE mode = MODE.Simple;
    /**
     * Open elements, root first; each node records whether a child was written so end can put its
     * closing tag on a new line.
     */
    private LinkedList<Node> stack = new LinkedList<Node>();
    private String namespace = null;
    private int version = 1;

    public XMLSimpleComposer() {
    }

    public XMLSimpleComposer(String namespace) {
        this.namespace = namespace;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String toString() {
        return buffer.toString();
    }

    public void initialize() {
        initialize("payload");
    }

    /**
     * The root tag is closed at once, so startMode stays complete and the first child needs no
     * pending terminator.
     */
    public void initialize(String rootElement) {
        buffer.append('<').append(rootElement);
        if (namespace != null) {
            addAttributes(NS_PREFIX, namespace);
        }
        buffer.append('>');
        stack.add(new Node(rootElement));
    }

    /**
     * The element stays on the stack until end(); in Compact mode start("order"),
     * addAttributes("id", "7"), write("item"), end() gives <order id="7"><item/></order>.
     */
    public void start(String name) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        startMode = START.start;
        updateStack(name, true);
    }

    public void start(String name, String... attr) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        addAttributes(attr);
        startMode = START.start;
        updateStack(name, true);
    }

    public void start(String name, Map<String, String> attr) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        addAttributes(attr);
        startMode = START.start;
        updateStack(name, true);
    }

    /**
     * Writes an element without children: it is never pushed, and the next output or end closes it
     * with '/>'.
     */
    public void write(String name) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        startMode = START.write;
        updateStack(name, false);
    }

    public void write(String name, String... attr) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        addAttributes(attr);
        startMode = START.write;
        updateStack(name, false);
    }

    public void write(String name, Map<String, String> attr) {
        checkStart();
        pad();
        buffer.append('<').append(name);
        addAttributes(attr);
        startMode = START.write;
        updateStack(name, false);
    }

    /**
     * Closes the start tag itself and marks it complete, so end finds nothing pending; the node
     * has no child, so no padding comes before the closing tag, e.g. writePayload("a", "x&y")
     * gives <a>x&amp;y</a>, and an empty or null payload gives <a></a>.
     */
    public void writePayload(String name, String payload, String... attr) {
        start(name, attr);
        buffer.append('>');
        startMode = START.complete;
        if (StringUtils.isNotEmpty(payload)) {
            buffer.append(StringEscapeUtils.escapeXml(payload));
        }
        end();
    }

    public void writePayload(String name, String payload, Map<String, String> attr) {
        start(name, attr);
        buffer.append('>');
        startMode = START.complete;
        if (StringUtils.isNotEmpty(payload)) {
            buffer.append(StringEscapeUtils.escapeXml(payload));
        }
        end();
    }

    public void addAttributes(Map<String, String> attr) {
        if (attr != null) {
            // Attributes appear in the map's own iteration order.
            for (Map.Entry<String, String> entry : attr.entrySet()) {
                String value = entry.getValue();
                // the varargs overload escapes the value and maps null to ""
                addAttributes(entry.getKey(), value);
            }
        }
    }

    public void addAttributes(String... attrList) {
        if (attrList != null) {
            // Values come as name/value pairs, so an array holding only "id" is rejected.
            if ((attrList.length % 2) != 0) {
                throw new IllegalArgumentException("Invalid Number of Attributes (" + attrList.length + ") must be even");
            }
            for (int i = 0; i < attrList.length; i += 2) {
                String value = attrList[i + 1];
                buffer.append(" ").append(attrList[i]).append("=\"").append(value == null ? "" : StringEscapeUtils.escapeXml(value)).append("\"");
            }
        }
    }

    /**
     * Completes the element opened by the last start with text and its closing tag, never padded:
     * start("a") then addPayloadEnd("1") gives <a>1</a>.
     */
    public void addPayloadEnd(String payload) {
        checkStart();
        if (StringUtils.isNotEmpty(payload)) {
            buffer.append(StringEscapeUtils.escapeXml(payload));
        }
        Node last = stack.removeLast();
        buffer.append("</").append(last.name).append('>');
    }

    public void end() {
        checkStart();
        Node last = stack.removeLast();
        // Only a node with children gets its closing tag on a new line, indented to the parent's
        // depth because the node is already popped.
        if (last.hasChild) {
            pad();
        }
        buffer.append("</").append(last.name).append('>');
    }

    public void finish() {
        // An empty stack means the root was already closed.
        if (stack.size() == 0) {
            throw new IllegalStateException("Composer has already been finished");
        }
        checkStart();
        Node root = stack.removeLast();
        // Anything left below the root was opened by start without a matching end.
        if (stack.size() > 0) {
            throw new IllegalStateException("Document not complete, missing end() call - (depth:" + stack.size() + ")");
        }
        // The root's closing tag gets a newline but no indentation, even in Pretty mode.
        if (mode != MODE.Compact) {
            buffer.append("\n");
        }
        buffer.append("</").append(root.name).append('>');
    }

    private enum START {start, write, complete}

    /**
     * Compact adds nothing and Simple adds a newline. Pretty adds a newline plus two spaces per
     * open element, so a child of the root gets two spaces.
     */
    private void pad() {
        if (mode != MODE.Compact) {
            buffer.append('\n');
            if (mode == MODE.Pretty) {
                for (int depth = stack.size(); depth > 0; depth--) {
                    buffer.append("  ");
                }
            }
        }
    }

    /**
     * start means the open tag still needs '>', write means it needs '/>', and complete means
     * nothing is pending.
     */
    private START startMode = START.complete;

    private void updateStack(String name, boolean append) {
        // The parent's flag is set even for write, so a parent with only self-closing children
        // still puts its closing tag on a new line; an empty stack gives null here, hence
        // initialize first.
        stack.peekLast().hasChild = true;
        if (append) {
            stack.addLast(new Node(name));
        }
    }

    private void checkStart() {
        if (startMode != START.complete) {
            buffer.append(startMode == START.start ? ">" : "/>");
            startMode = START.complete;
        }
    }

    private class Node {
        boolean hasChild = false;
        String name;

        public Node(String name) {
            this.name = name;
        }
    }

}

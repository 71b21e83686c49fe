package com.garvotia.android.client.xml;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * XML Composer class for writing out xml messages.
 */
@Deprecated
public class XMLComposer {
    /**
     * Output accumulates in call order; nothing checks that opened nodes are later closed or
     * properly nested.
     */
    final StringBuilder buffer = new StringBuilder();

    /**
     * Returns the XMLComposer's Buffer as a String.
     *
     * @return the String containing the Buffer contents
     */
    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Writes an open node  e.g. &lt;Token&gt;
     *
     * @param nodeName the node name
     */
    public void openNode(String nodeName) {
        buffer.append("<").append(nodeName).append(">");
    }

    /**
     * Writes an open node  with attributes e.g. &lt;Token id="1234567"&gt;
     *
     * @param nodeName   the node name
     * @param attributes array containing attribute names and values  (  even numbers of arguments are expected, i.e. ("PromoTotal","23.99","PromoCode","ABCD" )  )
     */
    public void openNode(String nodeName, String... attributes) {
        // Unlike the one-argument overload, attribute values are escaped here, and an odd
        // attribute count is rejected.
        writeNode(false, nodeName, attributes);
    }

    /**
     * closeNode true writes a self-closing tag. A null array writes no attributes. An odd-length
     * array throws after the tag start was already appended.
     */
    void writeNode(boolean closeNode, String nodeName, String... attributes) {
        this.buffer.append("<").append(nodeName);

        if (attributes != null) { // write extra attributes
            if (attributes.length % 2 != 0)
                throw new IllegalArgumentException("Invalid Number of Attributes (" + attributes.length + ") must be even");

            // Pairs are read as name then value, e.g. ("PromoCode","ABCD") gives PromoCode="ABCD".
            for (int i = 0; i < attributes.length; i += 2) {
                String value = attributes[i + 1];
                String name = attributes[i];

                // Only values are escaped; names are written as given.
                buffer.append(" ").append(name).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\"");
            }
        }

        if (closeNode)
            this.buffer.append("/>");
        else
            this.buffer.append(">");
    }

    /**
     * Writes a self closing node with attributes e.g. &lt;Token id="1234567"/&gt;
     *
     * @param nodeName   the node name
     * @param attributes array containing attribute names and values  (  even numbers of arguments are expected, i.e. ("PromoTotal","23.99","PromoCode","ABCD" )  )
     */
    public void writeNode(String nodeName, String... attributes) {
        writeNode(true, nodeName, attributes);
    }

    /*
    * Writes an open node with attributes, the escaped payload text and the closing node.
    */
    public void writePayload(String name, String payload, String... attributes) {
        openNode(name, attributes);
        // A blank payload yields an open tag followed directly by its close tag, not a
        // self-closing tag.
        writeText(payload);
        closeNode(name);
    }

    /**
     * Writes escaped text only to the buffer, skipping blank text
     */
    public void writeText(String text) {
        // Null, empty and whitespace-only text is dropped rather than escaped.
        if (StringUtils.isNotBlank(text)) {
            buffer.append(StringEscapeUtils.escapeXml(text));
        }
    }

    /**
     * Writes a closed node       e.g. &lt;/Payment&gt;
     *
     * @param nodeName the node name
     */
    public void closeNode(String nodeName) {
        buffer.append("</").append(nodeName).append(">");
    }

    /**
     * writes an empty node  e.g. &lt;Empty/&gt;
     */
    public void emptyNode(String nodeName) {
        buffer.append("<").append(nodeName).append("/>");
    }

}

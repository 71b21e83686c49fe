/*
 * Declares a writer that builds XML element by element. initialize opens the root, and start or
 * write open elements with or without children. end closes the innermost open element and finish
 * closes the root. addAttributes extends the tag just opened, and MODE selects how the output is
 * spaced.
 */
package com.garvotia.common.xml;

import java.util.Map;

public interface XMLComposer {

    void start(String name);

    void start(String name, String... attributes);

    void start(String name, Map<String, String> attributes);

    void write(String name);

    void write(String name, String... attributes);

    void write(String name, Map<String, String> attributes);

    void addAttributes(Map<String, String> attributes);

    void addAttributes(String... attributeList);

    void addPayloadEnd(String payload);

    void writePayload(String name, String value, Map<String, String> attr);

    void writePayload(String name, String value, String... attr);

    void end();

    void finish();

    enum MODE {Compact, Simple, Pretty}

    void setMode(MODE mode);

    int getVersion();

    void setVersion(int version);

    void initialize();

    void initialize(String rootElement);

    static final String NS_PREFIX = "xmlns";
}

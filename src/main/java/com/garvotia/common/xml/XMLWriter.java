/*
 * Writes a response object of type RSP through an XMLComposer.
 */
package com.garvotia.common.xml;

public interface XMLWriter<RSP> {
    public void write(RSP response, XMLComposer composer);
}

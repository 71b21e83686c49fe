/*
 * Callback the pull parser runs with the name of each closing element registered for it.
 */
package com.garvotia.common.xml;

public interface EndElementListener {
    public void endElement(String name);
}

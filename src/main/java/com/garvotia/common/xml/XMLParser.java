/*
 * Turns what an XMLPullParser reads into one request object of type REQ.
 */
package com.garvotia.common.xml;

public interface XMLParser<REQ> {
    public REQ parse(XMLPullParser xml);
}

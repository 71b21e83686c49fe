/*
 * Serializes one request object to an XML string. Each compose call creates a fresh composer, lets
 * the writer emit the request into it, and returns the composer's text.
 */
package com.garvotia.android.client.service.composers;

import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.common.xml.XMLComposer;
import com.garvotia.common.xml.simple.XMLSimpleComposer;

public class GarvoTiaRequestComposer<REQUEST extends GarvoTiaRequest> {

    final REQUEST request;
    GarvoTiaXMLWriter<REQUEST> writer;

    public GarvoTiaRequestComposer(REQUEST request, GarvoTiaXMLWriter<REQUEST> writer) {
        this.request = request;
        this.writer = writer;
    }

    public String compose() {
        XMLComposer xmlComposer = new XMLSimpleComposer();
        // No composer state is kept between calls, so repeated compose calls build separate
        // strings.
        writer.write(request, xmlComposer);
        return xmlComposer.toString();
    }
}

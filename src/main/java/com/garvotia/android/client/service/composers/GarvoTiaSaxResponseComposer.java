/*
 * Parses a response body with a namespace-aware SAX parser that drives the injected handler. It
 * then reads the built response back from that handler and sets the HTTP code on it.
 */
package com.garvotia.android.client.service.composers;

import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.xml.handlers.GarvoTiaXMLHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class GarvoTiaSaxResponseComposer<RESPONSE extends GarvoTiaResponse> implements GarvoTiaResponseComposer<RESPONSE> {

    protected final GarvoTiaXMLHandler<RESPONSE> xmlHandler;

    public GarvoTiaSaxResponseComposer(GarvoTiaXMLHandler<RESPONSE> xmlHandler) {
        this.xmlHandler = xmlHandler;
    }

    @Override
    public RESPONSE processResponse(int responseCode, InputStream inputStream) {

        // Stays null if the handler yields nothing or if any exception occurs, because the outer
        // catch swallows every failure.
        RESPONSE response = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Turning off external general and parameter entities keeps the parser from fetching
            // resources the document names; a factory that rejects these features is used without
            // them.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser implementation doesn't support these features
            }
            SAXParser parser = factory.newSAXParser();
            parser.parse(inputStream, xmlHandler);

            response = xmlHandler.getResponse();
            if (response != null) {
                response.setResponseCode(responseCode);
            }

        } catch (Exception e) {
        }

        return response;
    }


}

/*
 * Parses a response body with a pull parser. The raw stream is wrapped in a reader and a simple
 * pull parser, handed to the injected XMLParser, and the HTTP code is then set on the result.
 */
package com.garvotia.android.client.service.composers;

import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.common.xml.XMLParser;
import com.garvotia.common.xml.simple.XMLSimplePullParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GarvoTiaPullResponseComposer<RESPONSE extends GarvoTiaResponse> implements GarvoTiaResponseComposer<RESPONSE> {

    protected final XMLParser<RESPONSE> parser;

    public GarvoTiaPullResponseComposer(XMLParser<RESPONSE> parser) {
        this.parser = parser;
    }

    @Override
    public RESPONSE processResponse(int responseCode, InputStream inputStream) {

        // creating parser
        Reader reader = new InputStreamReader(inputStream);
        // InputStreamReader built without a charset decodes with the platform default, whatever
        // encoding the XML declares.
        XMLSimplePullParser pullParser = new XMLSimplePullParser(reader);

        RESPONSE response = parser.parse(pullParser);

        // A null result from the parser is returned as is, without a code.
        if (response != null) {
            response.setResponseCode(responseCode);
        }

        return response;
    }


}

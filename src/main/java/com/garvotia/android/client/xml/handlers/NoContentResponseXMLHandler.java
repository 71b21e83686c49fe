/*
 * SAX handler whose response is an empty NoContentResponse created at construction, so getResponse
 * returns it without any element handling.
 */
package com.garvotia.android.client.xml.handlers;

import com.garvotia.android.client.service.response.NoContentResponse;

public class NoContentResponseXMLHandler extends GarvoTiaXMLHandler<NoContentResponse> {

    public NoContentResponseXMLHandler() {
        super();
        response = new NoContentResponse();//just create an empty response
    }

}

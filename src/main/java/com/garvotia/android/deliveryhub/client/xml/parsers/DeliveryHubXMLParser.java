package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.xml.handlers.GarvoTiaXMLHandler;

import java.util.Stack;

/**
 * Base handler for DeliveryHub responses. It exposes the inherited parse stack and text flag to
 * sub-parsers in this package.
 */
public abstract class DeliveryHubXMLParser<RESPONSE extends GarvoTiaResponse> extends GarvoTiaXMLHandler<RESPONSE> {
    // used by the sub-parsers, but Java doesn't want to let them access directly since they're in a different package
    Stack<Object> getStack() { return stack; }
    boolean isInTextNode() { return inTextNode; }
}

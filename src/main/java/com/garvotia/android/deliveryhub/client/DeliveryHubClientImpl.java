/*
 * Turns requests into XML and hands them to a new transmitter on each send. The request is written
 * by a writer chosen by its service descriptor. makeHeaders adds the change id and security token.
 * A response composer chosen by the same descriptor, the headers, and the caller's response and
 * error handlers all go into the transmitter, which is then executed. The service URI starts from
 * the configured environment and can be replaced with setServiceUri. The change id is state shared
 * by every send on this singleton and starts at -1.
 */
package com.garvotia.android.deliveryhub.client;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubRequestTransmitter;
import com.garvotia.android.deliveryhub.client.service.RequestTransmitterFactory;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubResponseComposerFactory;
import com.garvotia.android.deliveryhub.client.xml.writers.DeliveryHubWriterFactory;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.service.handler.DeliveryHubErrorHandler;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.common.xml.XMLComposer;
import com.garvotia.common.xml.simple.XMLSimpleComposer;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of DeliveryHubClient
 */
@Singleton
public class DeliveryHubClientImpl implements DeliveryHubClient {
    private DeliveryHubPreferences preferences;
    private String serviceUri;
    private final DeliveryHubWriterFactory writerFactory;
    private final DeliveryHubResponseComposerFactory responseComposerFactory;
    private final RequestTransmitterFactory transmitterFactory;
    /**
     * Boxed so makeHeaders can test for null, but the constructor calls resetChangeId and
     * setChangeId takes a primitive, so after construction it always holds a value.
     */
    private Long changeId;

    @Inject
    public DeliveryHubClientImpl(DeliveryHubPreferences preferences,
                                 DeliveryHubWriterFactory writerFactory,
                                 DeliveryHubResponseComposerFactory responseComposerFactory,
                                 RequestTransmitterFactory transmitterFactory) {
        this.preferences = preferences;
        // Read once at construction; a later environment change in preferences reaches this client
        // only through setServiceUri.
        this.serviceUri = preferences.getEnvironment().getServiceUrl();
        this.writerFactory = writerFactory;
        this.responseComposerFactory = responseComposerFactory;
        this.transmitterFactory = transmitterFactory;
        resetChangeId();
    }

    @Override
    public void send(GarvoTiaRequest request, ResponseHandler<? extends GarvoTiaResponse> responseHandler, DeliveryHubErrorHandler errorHandler) {
        String payload = generateRequestPayload(request);
        // Checked first so the payload message is only concatenated when logging is on.
        if (GhLog.isEnabled()) {
            GhLog.d("DHUB", "About to transmit a payload to " + serviceUri + " with the following payload:\n" + payload);
        }
        // Headers are computed here, so a change id or token set after this call does not affect
        // this request.
        DeliveryHubRequestTransmitter transmitter =
                transmitterFactory.makeTransmitter(
                        serviceUri, request, payload, makeHeaders(),
                        responseComposerFactory.composerForServiceDescriptor(request.getServiceDescriptor()), responseHandler, errorHandler);
        transmitter.execute();
    }

    String generateRequestPayload(GarvoTiaRequest request) {
        XMLComposer xmlComposer = new XMLSimpleComposer();
        GarvoTiaXMLWriter garvoTiaRequestXMLWriter = writerFactory.getWriterFor(request.getServiceDescriptor());
        // With no writer for the descriptor, nothing is written and the payload is whatever an
        // untouched composer returns from toString.
        if (null != garvoTiaRequestXMLWriter) {
            garvoTiaRequestXMLWriter.write(request, xmlComposer);
        }
        return xmlComposer.toString();
    }

    Map<String, String> makeHeaders() {
        Map<String, String> headers = new HashMap<String, String>(2);
        // Example: after setChangeId(42) the map holds change-id=42; after resetChangeId it holds
        // change-id=-1, since the field is then -1, not null.
        if (null != changeId) {
            headers.put(HEADER_CHANGE_ID, changeId.toString());
        }

        Optional<String> token = preferences.getSecurityToken();
        // The token header is added only when preferences hold a token; otherwise the map may
        // carry just the change id.
        if (token.isPresent()) {
            headers.put(HEADER_TOKEN, token.get());
        }
        return headers;
    }

    @Override
    public void setServiceUri(String serviceUri) {
        this.serviceUri = serviceUri;
    }

    @Override
    public long getChangeId() {
        // The null branch yields -1, the same value resetChangeId stores.
        return null == changeId ? -1 : changeId;
    }

    @Override
    public void setChangeId(long changeId) {
        this.changeId = changeId;
    }

    @Override
    public void resetChangeId() {
        setChangeId(-1);
    }
}

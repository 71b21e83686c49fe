/*
 * Guice singleton that owns one pooled HttpClient and builds a DeliveryHubRequestTransmitter per
 * request, so every transmitter shares the same connection pool and timeouts. The full URL is the
 * service URL followed by the request's path. The HTTP method comes from the request's descriptor.
 */
package com.garvotia.android.deliveryhub.client.service;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.client.service.composers.GarvoTiaResponseComposer;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.deliveryhub.service.handler.DeliveryHubErrorHandler;

import java.util.Map;

@Singleton
public class RequestTransmitterFactory {

    /**
     * Created once in the constructor and handed to every transmitter, which makes the pool limits
     * apply across all requests together.
     */
    private final HttpClient httpClient;

    /**
     * Field injection happens after the constructor runs, so this field is null inside the
     * constructor and is only set by the time makeTransmitter is called.
     */
    @Inject
    private NetworkActivityObserver networkActivityObserver;

    RequestTransmitterFactory() {

        PoolingClientConnectionManager ccm = new PoolingClientConnectionManager();
        // Allows at most 5 connections to one host and 20 overall; further requests wait for a
        // free connection.
        ccm.setDefaultMaxPerRoute(5);
        ccm.setMaxTotal(20);

        HttpParams params = new BasicHttpParams();
        // Allows 10 seconds to establish a connection and 30 seconds of read inactivity before a
        // timeout.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        // Keepalive probing is switched off on the sockets.
        HttpConnectionParams.setSoKeepalive(params, false);

        httpClient = new DefaultHttpClient(ccm, params);
    }

    public <RESPONSE extends GarvoTiaResponse> DeliveryHubRequestTransmitter<RESPONSE> makeTransmitter(
            String serviceUrl,
            GarvoTiaRequest request,
            String payload,
            Map<String, String> headers,
            GarvoTiaResponseComposer<RESPONSE> responseComposer,
            ResponseHandler<RESPONSE> responseHandler,
            DeliveryHubErrorHandler errorHandler) {

        // Joins the URL and path without adding a separator. Every path starts with a slash, so a
        // base ending in /api becomes /api/location for a location request, and a trailing slash
        // on serviceUrl would produce a double slash.
        return new DeliveryHubRequestTransmitter<RESPONSE>(httpClient, serviceUrl + request.getServicePathWithParameters(), request
                .getServiceDescriptor().getRequestMethod(), payload, headers, responseComposer, responseHandler, errorHandler, networkActivityObserver);
    }



}

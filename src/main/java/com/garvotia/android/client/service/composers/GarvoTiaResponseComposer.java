/*
 * Turns an HTTP status code and body stream into a typed response object for transmitters.
 */
package com.garvotia.android.client.service.composers;

import com.garvotia.android.client.service.response.GarvoTiaResponse;

import java.io.InputStream;

public interface GarvoTiaResponseComposer<RESPONSE extends GarvoTiaResponse> {

    public RESPONSE processResponse(int responseCode, InputStream inputStream);

}

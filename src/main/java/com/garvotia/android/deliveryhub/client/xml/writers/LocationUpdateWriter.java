/*
 * Produces a LocationUpdateReq message: it opens that root, lets the injected LocationWriter add a
 * LocationUpdate element for the request's location, then closes the root.
 */
package com.garvotia.android.deliveryhub.client.xml.writers;

import com.garvotia.android.client.xml.writers.GarvoTiaXMLWriter;
import com.garvotia.android.deliveryhub.client.domain.schema.request.LocationUpdateRequest;
import com.garvotia.common.xml.XMLComposer;

/**
 * Performs serialization from LocationUpdateRequest to a LocationUpdateReq xml message.
 */
public class LocationUpdateWriter implements GarvoTiaXMLWriter<LocationUpdateRequest> {

    LocationWriter locationWriter;
    public LocationUpdateWriter(LocationWriter locationWriter) {
        this.locationWriter = locationWriter;
    }

    @Override
    public void write(LocationUpdateRequest data, XMLComposer composer) {
        composer.initialize("LocationUpdateReq");

        // Must sit between initialize and end, since LocationWriter writes no root of its own.
        locationWriter.write(data.getLocation(),composer);

        composer.end();

    }
}

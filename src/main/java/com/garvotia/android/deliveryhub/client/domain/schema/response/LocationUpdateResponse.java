/*
 * Adds no state to GenericUpdateResponse and only relabels its toString, using the shorter label
 * LocationResponse rather than the class name, followed by a semicolon.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.response;

public class LocationUpdateResponse extends GenericUpdateResponse {

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LocationResponse{");
        sb.append("CommunicationParameters='").append(getCommunicationParameters()).append('\'');
        sb.append(", DataUpdate='").append(getDataUpdate()).append('\'');
        sb.append('}').append(';');
        return sb.toString();
    }
}

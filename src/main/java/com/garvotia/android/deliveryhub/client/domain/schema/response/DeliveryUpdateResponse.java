/*
 * Adds no state to GenericUpdateResponse and only relabels its toString, printing communication
 * parameters and data update under DeliveryUpdateResponse, followed by a semicolon.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.response;

public class DeliveryUpdateResponse extends GenericUpdateResponse {

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DeliveryUpdateResponse{");
        sb.append("CommunicationParameters='").append(getCommunicationParameters()).append('\'');
        sb.append(", DataUpdate='").append(getDataUpdate()).append('\'');
        sb.append('}').append(';');
        return sb.toString();
    }
}

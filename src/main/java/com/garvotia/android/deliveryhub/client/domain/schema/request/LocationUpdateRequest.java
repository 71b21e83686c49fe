/*
 * Holds one LocationReport and points it at the LOCATION entry, an authenticated POST with a body.
 * Besides the getter, it offers only the descriptor, its path and a readable toString.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.request;

import com.garvotia.android.client.service.GarvoTiaServiceDescriptor;
import com.garvotia.android.client.service.request.GarvoTiaRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.LocationReport;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubServiceDescriptor;

/**
 * <p> Used to send location update to server. </p>
 *
 */
public class LocationUpdateRequest implements GarvoTiaRequest {

    /**
     * Final and set once, so the request always describes the report it was built with; a null
     * report is stored without complaint.
     */
    private final LocationReport location;

    public LocationUpdateRequest(LocationReport location) {
        this.location = location;
    }

    public LocationReport getLocation() {
        return location;
    }

    @Override
    public String getServicePathWithParameters() {
        return getServiceDescriptor().getPath();
    }

    @Override
    public GarvoTiaServiceDescriptor getServiceDescriptor() {
        return DeliveryHubServiceDescriptor.LOCATION;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LocationUpdateRequest{");
        // Delegates to the report's own toString inside quotes, e.g. LocationUpdateRequest{
        // LocationReport='...'} with a space after the brace.
        sb.append(" LocationReport='").append(location).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

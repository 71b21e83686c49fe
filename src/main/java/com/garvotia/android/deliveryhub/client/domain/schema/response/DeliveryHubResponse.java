package com.garvotia.android.deliveryhub.client.domain.schema.response;

import com.garvotia.android.client.service.response.GarvoTiaResponse;

/**
 * Marker type grouping delivery hub responses. It adds nothing to GarvoTiaResponse.
 */
public interface DeliveryHubResponse extends GarvoTiaResponse {
}

/*
 * Extends the shared response code with the values a successful sign-in returns. It also
 * implements DeliveryHubResponse, so it can be handled as one of this app's replies.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.response;

import com.garvotia.android.client.service.response.AbstractGarvoTiaResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.Restaurant;

/**
 * The reply to a successful sign-in: the driver's token and id, and the restaurant signed in to.
 */
public class AuthenticateResponse extends AbstractGarvoTiaResponse implements DeliveryHubResponse {

    private String token;
    /**
     * A primitive long, so a reply that carries no driver id leaves 0 here rather than null.
     */
    private long driverId;
    private Restaurant restaurant;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
}

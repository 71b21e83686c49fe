/*
 * Authentication task that shows a non-cancellable progress dialog while it sends the authenticate
 * request. It stores the token, driver and active restaurant details from a successful response in
 * preferences, then returns that response so the base class can notify the registry.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;

import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.AuthenticateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.AuthenticateResponse;
import com.garvotia.android.deliveryhub.util.GhLog;

public class AuthenticateTask extends AbstractDeliveryHubTask<AuthenticateResponse> {

    /**
     * Field initializers run after the super constructor, so app is already set here.
     */
    private final DeliveryHubClient client = app.getClient();
    private final AuthenticateRequest authenticateRequest;


    public AuthenticateTask(Context context, AuthenticateRequest authenticateRequest) {
        super(context, true, false);
        this.authenticateRequest = authenticateRequest;
    }

    @Override
    protected void ifItIsCancelled() {
    }

    /**
     * Filled by the response callback. It stays null if send returns without calling the callback,
     * and the base class then reports the error details instead.
     */
    AuthenticateResponse receivedResponse;
    @Override protected AuthenticateResponse doInBackground(Void... params) {
        client.send(authenticateRequest, new ResponseHandler<AuthenticateResponse>() {
            @Override
            public void responseReceived(final AuthenticateResponse response) {
                receivedResponse = response;
                preferences.setSecurityToken(response.getToken());
                preferences.setDriverId(response.getDriverId());
                preferences.setActiveRestaurantId(response.getRestaurant().getId());
                preferences.setActiveRestaurantName(response.getRestaurant().getName());
                preferences.setActiveRestaurantPhone(response.getRestaurant().getPhone());
                double lat, lon;
                // Latitude and longitude arrive as strings and are parsed separately, so one
                // unparsable value only skips that coordinate and nothing is written for it.
                try {
                    lat = Double.parseDouble(response.getRestaurant().getLatitude());
                    preferences.setActiveRestaurantLatitude(lat);
                } catch (NumberFormatException e) {
                    GhLog.w("Authenticate", "Oh dear, can't parse restaurant latitude: " + response.getRestaurant().getLatitude());
                }

                try {
                    lon = Double.parseDouble(response.getRestaurant().getLongitude());
                    preferences.setActiveRestaurantLongitude(lon);
                } catch (NumberFormatException e) {
                    GhLog.w("Authenticate", "Oh dear, can't parse restaurant longitude: " + response.getRestaurant().getLongitude());
                }
            }
        }, serverErrorHandler);

        return receivedResponse;
    }
}

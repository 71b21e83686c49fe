/*
 * Sends a delivery update built from a SimpleDelivery as a background task and returns the
 * server's GenericUpdateResponse. Unlike LocationUpdateTask, it passes the
 * GenericUpdateResponseHandler straight to client.send. As a result, a response triggers no
 * scheduling and no last-update timestamp.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;

import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeliveryUpdateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

public class UpdateDeliveryTask extends AbstractDeliveryHubTask<GenericUpdateResponse> {
    private final DeliveryHubClient client;
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;
    private final DeliveryUpdateRequest request;

    public UpdateDeliveryTask(Context context, DeliveryHubClient client, DeliveryHubPreferences preferences, DeliveryDao ddao, DeliveryUpdateRequest req) {
        super(context);
        this.client = client;
        this.preferences = preferences;
        this.deliveryDao = ddao;
        this.request = req;
    }


    @Override
    protected void ifItIsCancelled() {
        //TODO: need to mark the request as cancelled?
    }


    @Override
    protected GenericUpdateResponse doInBackground(Void... voids) {
        // A new handler per run, given the client, preferences and DAO for its response handling;
        // the task returns what it holds after send.
        GenericUpdateResponseHandler responseHandler = new GenericUpdateResponseHandler(client, preferences, deliveryDao);
        client.send(request, responseHandler, serverErrorHandler);

        return responseHandler.getResponse();
    }
}

/*
 * Background task, with no dialog, that sends a diner communication request and lets a
 * GenericUpdateResponseHandler apply the data update that comes back.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;

import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DinerCommunicationRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

public class DinerCommunicationTask extends AbstractDeliveryHubTask<GenericUpdateResponse>{

    private final DinerCommunicationRequest request;
    private final DeliveryHubClient client;
    /**
     * This field shadows the base class's preferences field; the instance supplied to the
     * constructor is the one the response handler writes communication settings to.
     */
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;

    public DinerCommunicationTask(Context context, DeliveryHubClient client, DeliveryHubPreferences preferences,
                                  DeliveryDao deliveryDao, DinerCommunicationRequest request) {
        super(context);
        this.request = request;
        this.client = client;
        this.preferences = preferences;
        this.deliveryDao = deliveryDao;
    }

    @Override
    protected void ifItIsCancelled() {
    }

    @Override
    protected GenericUpdateResponse doInBackground(Void... params) {
        GenericUpdateResponseHandler responseHandler = new GenericUpdateResponseHandler(client, preferences, deliveryDao);
        client.send(request, responseHandler, serverErrorHandler);
        // Null when the handler was not called during send; the base class then reports
        // serverErrorHandler's details instead of notifying the registry.
        return responseHandler.getResponse();
    }
}

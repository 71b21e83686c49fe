/*
 * Background task, with no dialog, that requests the driver's deliveries and applies the returned
 * data update to local storage through a GenericUpdateResponseHandler.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;

import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DriverDeliveriesRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

public class DriverDeliveriesTask extends AbstractDeliveryHubTask<GenericUpdateResponse> {

    private final DeliveryHubClient client;
    /**
     * Kept apart from the base class field of the same name; this is the instance the handler
     * updates.
     */
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;
    private final DriverDeliveriesRequest request;

    public DriverDeliveriesTask(Context context, DeliveryHubClient client, DeliveryHubPreferences preferences,
                                DeliveryDao deliveryDao, DriverDeliveriesRequest driverDeliveriesRequest) {
        super(context);
        this.client = client;
        this.preferences = preferences;
        this.deliveryDao = deliveryDao;
        this.request = driverDeliveriesRequest;
    }

    @Override
    protected void ifItIsCancelled() {
    }


    @Override
    protected GenericUpdateResponse doInBackground(Void... params) {
        GenericUpdateResponseHandler responseHandler = new GenericUpdateResponseHandler(client, preferences, deliveryDao);
        // The handler keeps the response it is given and the task returns it after send; a null
        // result sends the base class down its error path.
        client.send(request, responseHandler, serverErrorHandler);
        return responseHandler.getResponse();
    }

}

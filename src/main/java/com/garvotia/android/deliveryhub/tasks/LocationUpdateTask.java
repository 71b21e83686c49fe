/*
 * Sends one location report to the server as a background task and returns the parsed update
 * response. doInBackground wraps a GenericUpdateResponseHandler in an anonymous ResponseHandler
 * and passes it, with the inherited serverErrorHandler, to client.send. When a response arrives,
 * the wrapper first hands it to the wrapped handler, then starts ScheduleNextLocationUpdateService
 * and stamps the current time through the inherited app. The task's result is whatever the wrapped
 * handler holds when client.send returns.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;
import android.content.Intent;

import com.google.common.annotations.VisibleForTesting;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.LocationUpdateRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.location.ScheduleNextLocationUpdateService;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.util.Calendar;

public class LocationUpdateTask extends AbstractDeliveryHubTask<GenericUpdateResponse> {
    private final DeliveryHubClient client;
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;

    /**
     * Package-visible so tests can check which request the factory built.
     */
    @VisibleForTesting
    final LocationUpdateRequest request;

    public LocationUpdateTask(Context context, DeliveryHubClient client, DeliveryHubPreferences preferences, DeliveryDao ddao, LocationUpdateRequest req) {
        super(context);
        this.client = client;
        this.preferences = preferences;
        this.deliveryDao = ddao;
        request = req;
    }


    @Override
    protected void ifItIsCancelled() {
        //TODO: need to mark the request as cancelled?
    }


    @Override
    protected GenericUpdateResponse doInBackground(Void... voids) {
        final GenericUpdateResponseHandler genericResponseHandler =
                new GenericUpdateResponseHandler(client, preferences, deliveryDao);

        // The wrapper adds follow-up work to the standard handling; the delegation comes first so
        // the response is processed before the next update is scheduled.
        ResponseHandler<GenericUpdateResponse> responseHandler = new  ResponseHandler<GenericUpdateResponse>(){
            @Override
            public void responseReceived(GenericUpdateResponse response) {
                genericResponseHandler.responseReceived(response);

                GhLog.d("DHub.Tracking", "Received location update response");
                // If no response arrives, the next update is never scheduled here.
                Intent scheduleNextUpdate = new Intent(context.getApplicationContext(), ScheduleNextLocationUpdateService.class);
                // Both the intent and the service start use the application context rather than
                // the task's own context.
                context.getApplicationContext().startService(scheduleNextUpdate);
                // Records the time of the last answered update, taken from the device clock rather
                // than from Clock.
                app.setLastUpdate(Calendar.getInstance().getTime());
            }
        };

        client.send(request, responseHandler, serverErrorHandler);

        // The result comes only through the delegation above, so it reflects the response the
        // wrapper received.
        return genericResponseHandler.getResponse();
    }
}

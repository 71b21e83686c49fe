/*
 * Background task that sends device info without a dialog and lets a GenericUpdateResponseHandler
 * apply the returned data update. If the server reports an available or required app update, it
 * broadcasts "updateAvailableIntent" locally with the notice and the required flag.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.DeviceInfoRequest;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DeviceInfoResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.util.GhLog;

public class DeviceInfoTask extends AbstractDeliveryHubTask<GenericUpdateResponse> {

    private final DeviceInfoRequest request;
    private final DeliveryHubClient client;
    /**
     * This field shadows the base class's preferences field; the instance given to this
     * constructor is the one handed to the response handler.
     */
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;

    private static final String DEVICE_INFO_TAG = "DHub.DeviceInfoTask";

    public DeviceInfoTask(Context context, DeliveryHubClient client, DeliveryHubPreferences preferences,
                          DeliveryDao deliveryDao, DeviceInfoRequest request) {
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
        GhLog.i(DEVICE_INFO_TAG, "Sending device info");
        GenericUpdateResponseHandler responseHandler = new GenericUpdateResponseHandler(client, preferences, deliveryDao);
        client.send(request, responseHandler, serverErrorHandler);
        // The cast expects the client to deliver a DeviceInfoResponse for this request. A null
        // means the handler was never called, and returning null makes the base class pass the
        // stored error details to the error handler.
        DeviceInfoResponse deviceInfoResponse = (DeviceInfoResponse) responseHandler.getResponse();
        if (deviceInfoResponse == null) {
            return null;
        } else {
            // A required update also passes this test, so the UpdateRequired extra lets receivers
            // tell the two cases apart.
            if (deviceInfoResponse.isUpdateAvailable() || deviceInfoResponse.isUpdateRequired()) {
                final Intent updateAvailableIntent = new Intent("updateAvailableIntent");
                updateAvailableIntent.putExtra("UpdateNotice", deviceInfoResponse.getUpdateNotice());
                updateAvailableIntent.putExtra("UpdateRequired", deviceInfoResponse.isUpdateRequired());
                // Makes updates available locally throughout the app
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateAvailableIntent);
            }
            GhLog.i(DEVICE_INFO_TAG, "Received device info response");
            return deviceInfoResponse;
        }
    }
}

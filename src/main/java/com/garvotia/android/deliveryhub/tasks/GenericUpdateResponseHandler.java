/*
 * Applies a server data update to the local delivery store. Each response is kept for getResponse,
 * and the DAO's 12-hour cleanup runs. The update is applied only if its reference change id
 * matches the client's current id, either by wiping and reloading all deliveries or by applying
 * per-delivery updates, deletes and replacements. It then copies any communication parameters into
 * preferences and advances the client's change id to the update's, so the next update must start
 * from that id.
 */
package com.garvotia.android.deliveryhub.tasks;

import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.CommunicationParameters;
import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.GenericUpdateResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.util.GhLog;

public class GenericUpdateResponseHandler implements ResponseHandler<GenericUpdateResponse> {

    private static final String TAG = "GenericUpdateHandler";

    private final DeliveryHubClient client;
    private final DeliveryHubPreferences preferences;
    private final DeliveryDao deliveryDao;
    /**
     * Null until responseReceived runs; tasks read it through getResponse once the send call
     * returns.
     */
    private GenericUpdateResponse response;

    public GenericUpdateResponseHandler(DeliveryHubClient client, DeliveryHubPreferences preferences, DeliveryDao deliveryDao) {
        this.client = client;
        this.preferences = preferences;
        this.deliveryDao = deliveryDao;
    }

    @Override
    public void responseReceived(final GenericUpdateResponse response) {
        GhLog.d(TAG, "Got response to location update: " + response);
        this.response = response;
        DataUpdate update = response.getDataUpdate();
        // Cleanup runs for every response, before the change id check, so even a rejected update
        // removes old records.
        deliveryDao.deleteDeliveriesMoreThan12HoursOld();
        // Example: with client change id 7, an update from 7 to 8 is applied and the id becomes 8.
        // An update from 6 to 8 is only logged, and both the deliveries and the change id stay as
        // they were.
        if (update.getRefChangeId() != client.getChangeId()) {
            GhLog.w(TAG,
                    "Mismatched change ids; current change id: " + client.getChangeId() + " but received an update from " + update.getRefChangeId() + " to " + update.getChangeId()
            );
        } else {
            if (update.isWipeExistingDeliveryRecords()) {
                GhLog.d(TAG, "Got FULL update from server");
                processFullUpdate(update);
            } else {
                GhLog.d(TAG, "Got partial update from server");
                processPartialUpdates(update);
            }
            /**
             * Check out the communication parameters from the response.
             */
            CommunicationParameters communicationParameters = response.getCommunicationParameters();
            // Missing parameters leave the stored timing and accuracy settings as they were.
            if (communicationParameters != null) {
                preferences.setSecondsToWaitForHighQualityLocationFix(communicationParameters.getAcquireTime());
                preferences.setSecondsBeforeLocationPing(communicationParameters.getSleepTime());
                preferences.setLocationAccuracyThreshold(communicationParameters.getMaxError());
            }

            GhLog.d(TAG, "Change ID is now " + update.getChangeId());
            // Set last, after all store changes, and only on the matching branch.
            client.setChangeId(update.getChangeId());
        }
    }

    private void processPartialUpdates(DataUpdate update) {

        for (SimpleDelivery del : update.getSimpleUpdates()) {
            GhLog.d(TAG, "Updating delivery " + del.getDeliveryId());
            deliveryDao.update(del.getDeliveryId(), del.getDriverId(), del.getStatus());
        }

        for (SimpleDelivery del : update.getDeletes()) {
            GhLog.d(TAG, "Deleting from view delivery " + del.getDeliveryId());
            deliveryDao.delete(del.getDeliveryId());
        }

        // In a partial update, each full update replaces the stored delivery by deleting it first
        // and then saving it.
        for (Delivery del : update.getFullUpdates()) {
            GhLog.d(TAG, "Deleting and recreating delivery " + del.getId());
            deliveryDao.delete(del.getId());
            deliveryDao.save(del);
        }
    }

    private void processFullUpdate(DataUpdate update) {
        GhLog.d(TAG, "Purging all deliveries");
        // Everything is removed before the new set is saved, so deliveries absent from the update
        // are gone.
        deliveryDao.deleteAll();
        for (Delivery del : update.getFullUpdates()) {
            GhLog.d(TAG, "Saving delivery " + del.getId());
            deliveryDao.save(del);
        }
    }

    public GenericUpdateResponse getResponse() {
        return response;
    }
}

/*
 * Intent service counterpart to StartTrackingService: each intent makes the injected tracking
 * manager stop location tracking, using the application context.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Intent;

import com.google.inject.Inject;

import roboguice.service.RoboIntentService;

public class StopTrackingService extends RoboIntentService {

    @Inject private DHubTrackingManager trackingManager;

    public StopTrackingService() {
        super("DeliveryHub.StopTracking");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        trackingManager.stopTrackingLocation(getApplicationContext());
    }
}

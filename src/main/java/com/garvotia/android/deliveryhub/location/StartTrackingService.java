/*
 * Intent service that starts location tracking by calling the injected tracking manager with the
 * application context. Each received intent triggers one call, made on the service's worker thread
 * rather than the main thread.
 */
package com.garvotia.android.deliveryhub.location;

import android.content.Intent;

import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.util.GhLog;

import roboguice.service.RoboIntentService;

public class StartTrackingService extends RoboIntentService {

    @Inject private DHubTrackingManager trackingManager;

    public StartTrackingService() {
        super("DeliveryHub.StartTracking");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GhLog.d("DHub.Tracking", "Start Tracking Service firing");
        trackingManager.startTrackingLocation(getApplicationContext());
    }
}
